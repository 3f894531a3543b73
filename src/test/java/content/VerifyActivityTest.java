/*
 * Launches VerifyActivity under Robolectric against UpdateServer. The server serves a fresh copy
 * of the built folder, with update_self.json rewritten to say there is no update. Each test drives
 * the activity with Start.next until it shows a dialog, starts an activity or finishes. Tests
 * change the served files, the shadowed card, the network, the packages and the preferences. This
 * walks the launch checks, the self-update, the version file, the runtime apk and zip, the
 * resource zip with its checksum, and the hand-over to AppEntry. Many asserts pin the exact
 * requests the server received.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.nceo.as.android8560021760.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.adobe.air.ApplicationFileManager;
import com.meltavex.gameskit.renren.RenRenGamesKitMD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** VerifyActivity from its launch, against the update server stand-in serving a copy of the built folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class VerifyActivityTest {

	/**
	 * The app's data folder. runtimeZipIsCheckedUnpackedAndRecorded creates it on the host file
	 * system and deletes it afterwards.
	 */
	static final String DATA = "/data/data/air.nceo.as.android8560021760/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File folder;

	UpdateServer server;

	@Before
	public void serve() throws IOException {
		folder = tmp.newFolder();
		for (File file : UpdateServer.builtFolder().listFiles()) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		}
		// The default answer is no self-update, so launches go straight to the version check.
		write("update_self.json", "{\"update\": false}");
		server = new UpdateServer(folder);
		Start.device(ConnectivityManager.TYPE_WIFI, 1 << 20);
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Moves the report pages back for tests that pointed them at the server.
		LoaderPartsTest.statsPages(LoaderPartsTest.SERVER, LoaderPartsTest.STATS);
	}

	@Test
	public void launchShowsTheSelfUpdateCheckAndStartsTheAnalyticsSession() throws Exception {
		// Stopped before launch, so the first request fails.
		server.stop();
		ActivityController<VerifyActivity> c = launch();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.loadinglayout).getVisibility());
		assertEquals(text(R.string.check_self_version), c.get().loadingTextView.getText().toString());
		// The analytics log shows the user id set to the IMEI, then a session start for this
		// activity.
		assertEquals("user id 860000000000001", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.startsWith("session start content.VerifyActivity"));
		// No server: the self-update check fails.
		assertDialog(text(R.string.network_error_hint), Start.next(c));
	}

	@Test
	public void runReportSendsEachValueUnderItsOwnKeyEncoded() throws Exception {
		// The space and the slash in the model must arrive encoded as + and %2F.
		ShadowBuild.setModel("Nexus 5/X");
		LoaderPartsTest.statsPages(LoaderPartsTest.STATS, LoaderPartsTest.SERVER);
		Start.next(launch());
		String query = LoaderPartsTest.await(server, "/loader_run.html?");
		Map<String, String> values = new HashMap<String, String>();
		// Splits the query on & and each pair at its first =, leaving the values encoded.
		for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
			values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		assertEquals("air.nceo.as.android8560021760", values.get("appid"));
		assertEquals("8560021760", values.get("gameid"));
		assertEquals("1", values.get("f"));
		assertEquals("860000000000001", values.get("imei"));
		assertEquals("Nexus+5%2FX", values.get("devicetype"));
		// The domain key must be present but empty.
		assertEquals("", values.get("domain"));
		assertEquals(Build.VERSION.RELEASE, values.get("deviceversion"));
		assertEquals("wifi", values.get("connecttype"));
	}

	@Test
	public void launchChecksCardAndNetwork() throws Exception {
		// With no mounted card, the first dialog is the no-card hint, and its positive button
		// finishes the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<VerifyActivity> c = launch();
		Start.answer(assertDialog(text(R.string.no_sdcard_hint), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());

		// No network (-1) gives the network error, and its positive button finishes the activity.
		Start.device(-1, 1 << 20);
		c = launch();
		Start.answer(assertDialog(text(R.string.network_error_hint), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());

		Start.device(ConnectivityManager.TYPE_MOBILE, 1 << 20);
		c = launch();
		// On mobile data, the negative button opens the Wi-Fi picker and finishes. The positive
		// button below goes on to the runtime apk install.
		Start.answer(assertDialog(text(R.string.network_3g_hint), Start.next(c)), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", ((Intent) Start.next(c)).getAction());
		assertTrue(c.get().isFinishing());

		c = launch();
		Start.answer(assertDialog(text(R.string.network_3g_hint), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(((Intent) Start.next(c)).getData().getPath().endsWith("Runtime.apk"));
		// The self-update check is the first request.
		assertTrue(server.requests.get(0).startsWith("/update_self.json"));
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void smallScreenWarnsThenGoesOn() throws Exception {
		ActivityController<VerifyActivity> c = launch();
		// A 320x480 dp screen gets a warning first, and accepting it continues the normal launch.
		Start.answer(assertDialog(text(R.string.screen_hint), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(((Intent) Start.next(c)).getData().getPath().endsWith("Runtime.apk"));
		assertTrue(server.requests.get(0).startsWith("/update_self.json?gameid=8560021760&versioncode=1"));
	}

	@Test
	public void versionCheckReadsTheVersionFile() throws Exception {
		ActivityController<VerifyActivity> c = launch();
		Start.next(c);
		// Without the runtime installed, the launch asks for the self-update check, then the
		// version file, then the runtime apk, in that order.
		assertEquals(Arrays.asList("/update_self.json?gameid=8560021760&versioncode=1", "/version.xml", "/Runtime.apk"),
				server.requests);
		VerifyActivity a = c.get();
		// The fields, read by reflection, must match version.xml: resource version 2, its zip
		// link, the zip's MD5 computed here, and the runtime apk and zip links.
		assertEquals("2", field(a, "remoteVersion"));
		assertEquals("http://localhost:8360/szcsj.zip", field(a, "remoteLink"));
		assertEquals(md5("szcsj.zip"), field(a, "remoteCheckSum"));
		assertEquals("http://localhost:8360/Runtime.apk", field(a, "airLink"));
		assertEquals("http://localhost:8360/armb.zip", field(a, "airSoLink"));
		assertEquals(md5("armb.zip"), field(a, "airSoCheckSum"));
	}

	@Test
	public void smallSelfUpdateIsDownloadedOfferedThenTheVersionCheckFollows() throws Exception {
		// The update's apk is small enough for the foreground, so the activity downloads it
		// itself.
		write("update_self.json", "{\"update\": true, \"data\": {\"version\": \"2\", \"url\": \"http://localhost:8360/update.apk\"}}");
		ActivityController<VerifyActivity> c = launch();
		Intent install = (Intent) Start.next(c);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at a file with exactly the served apk's bytes.
		assertTrue(Arrays.equals(bytes(new File(folder, "update.apk")), bytes(new File(install.getData().getPath()))));
		// After the install, the activity resumes and continues with the version check.
		Start.install(c, install.getData().getPath());
		assertTrue(((Intent) Start.next(c)).getData().getPath().endsWith("Runtime.apk"));
		assertTrue(server.requests.contains("/version.xml"));
	}

	@Test
	public void selfUpdateOnTheCardIsOfferedWithoutDownload() throws Exception {
		write("update_self.json", "{\"update\": true, \"data\": {\"version\": \"2\", \"url\": \"http://localhost:8360/update.apk\"}}");
		// An update.apk already in the nceo1 folder on the card is offered as is, and the server
		// never sees a request for it.
		card().mkdirs();
		Files.copy(new File(folder, "update.apk").toPath(), new File(card(), "update.apk").toPath());
		ActivityController<VerifyActivity> c = launch();
		assertEquals(new File(card(), "update.apk").getPath(), ((Intent) Start.next(c)).getData().getPath());
		assertFalse(server.requests.contains("/update.apk"));
	}

	@Test
	public void largeSelfUpdateGoesToUpdateServiceAndTheVersionCheck() throws Exception {
		write("update_self.json", "{\"update\": true, \"data\": {\"version\": \"2\", \"url\": \"http://localhost:8360/big.apk\"}}");
		// 3 MB is over the 2 MB foreground limit. The download goes to UpdateService, targeting
		// the card's update.apk, while the launch goes on.
		Files.write(new File(folder, "big.apk").toPath(), new byte[3 * 1024 * 1024]);
		ActivityController<VerifyActivity> c = launch();
		assertTrue(((Intent) Start.next(c)).getData().getPath().endsWith("Runtime.apk"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://localhost:8360/big.apk", service.getStringExtra("down_url"));
		assertEquals(new File(card(), "update.apk").getPath(), service.getStringExtra("target_file_name"));
	}

	@Test
	public void badServerAnswersShowTheNetworkError() throws Exception {
		// A self-update answer that is not JSON, and then a truncated version.xml, each end in the
		// network error dialog.
		write("update_self.json", "<html>busy</html>");
		Start.answer(assertDialog(text(R.string.network_error_hint), Start.next(launch())), AlertDialog.BUTTON_POSITIVE);
		write("update_self.json", "{\"update\": false}");
		write("version.xml", "<version><resource link=");
		assertDialog(text(R.string.network_error_hint), Start.next(launch()));
	}

	@Test
	public void fullRunInstallsTheRuntimeApkDownloadsTheResourceAndHandsOver() throws Exception {
		LoaderPartsTest.statsPages(LoaderPartsTest.STATS, LoaderPartsTest.SERVER);
		ActivityController<VerifyActivity> c = launch();
		// The first step is the runtime apk install; installing it and resuming lets the launch
		// reach AppEntry.
		Start.install(c, ((Intent) Start.next(c)).getData().getPath());
		Intent entry = (Intent) Start.next(c);
		assertEquals(AppEntry.class.getName(), entry.getComponent().getClassName());
		assertTrue(c.get().isFinishing());
		// The resource zip lands on the card under its final name with no .tmp file left, and its
		// version and link are stored in preferences.
		assertTrue(Arrays.equals(bytes(new File(folder, "szcsj.zip")), bytes(new File(card(), "szcsj.zip"))));
		assertFalse(new File(card(), "szcsj.zip.tmp").exists());
		assertEquals("2", prefs().getString("ver", null));
		assertEquals("http://localhost:8360/szcsj.zip", prefs().getString("link", null));
		// Both the runtime (1001) and the resource (1002) download reports arrive with progress
		// 100.
		LoaderPartsTest.await(server, "&type=1001&progress=100&");
		LoaderPartsTest.await(server, "&type=1002&progress=100&");
	}

	@Test
	public void runtimeZipIsCheckedUnpackedAndRecorded() throws Exception {
		File data = new File(DATA);
		// Finds the highest missing ancestor of DATA, so the finally block deletes only folders
		// this test created.
		File made = data;
		while (!made.getParentFile().exists()) {
			made = made.getParentFile();
		}
		// mkdirs answers false if DATA already exists, so the test needs it absent.
		assertTrue(data.mkdirs());
		try {
			ActivityController<VerifyActivity> c = launch();
			assertEquals(AppEntry.class.getName(), ((Intent) Start.next(c)).getComponent().getClassName());
			// The libCore.so unpacked into DATA must equal the one under stubs/server/armb/lib.
			// so_version must be 1, and the zip must stay on the card.
			assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/armb/lib/libCore.so").toPath()),
					bytes(new File(data, "libCore.so"))));
			assertEquals(1, prefs().getInt("so_version", 0));
			assertTrue(new File(card(), "armb.zip").exists());
			// A libCore.so inside the app: no runtime download.
			new File(data, "lib").mkdir();
			write(new File(data, "lib/libCore.so"), "lib");
			prefs().edit().remove("so_version").commit();
			server.requests.clear();
			assertEquals(AppEntry.class.getName(), ((Intent) Start.next(launch())).getComponent().getClassName());
			assertFalse(server.requests.contains("/armb.zip"));
		} finally {
			delete(made);
		}
	}

	/**
	 * Depth first, so a folder's files go before the folder. listFiles is null for a plain file,
	 * which ends the recursion.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	@Test
	public void runtimeFailureOffersRetryOrExit() throws Exception {
		// This version.xml has no runtime entries. The runtime step fails, positive retries into
		// the same dialog, and negative finishes.
		write("version.xml", "<version><resource link=\"http://localhost:8360/szcsj.zip\" ver=\"2\"/></version>");
		ActivityController<VerifyActivity> c = launch();
		Start.answer(assertDialog(text(R.string.runtime_error_hint), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		Start.answer(assertDialog(text(R.string.runtime_error_hint), Start.next(c)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void sameResourceVersionWithTheZipHandsOverWithoutDownload() throws Exception {
		installRuntime();
		// The stored version equals the served one and the zip is on the card, so no zip is
		// requested.
		prefs().edit().putString("ver", "2").commit();
		card().mkdirs();
		Files.copy(new File(folder, "szcsj.zip").toPath(), new File(card(), "szcsj.zip").toPath());
		ActivityController<VerifyActivity> c = launch();
		assertEquals(AppEntry.class.getName(), ((Intent) Start.next(c)).getComponent().getClassName());
		assertFalse(server.requests.contains("/szcsj.zip"));
	}

	@Test
	public void badResourceChecksumKeepsTheOldZip() throws Exception {
		installRuntime();
		// The checksum in version.xml is replaced with 0, so the downloaded zip fails the check.
		write("version.xml", new String(bytes(new File(folder, "version.xml")), StandardCharsets.UTF_8).replace(md5("szcsj.zip"), "0"));
		card().mkdirs();
		write(new File(card(), "szcsj.zip"), "old");
		ActivityController<VerifyActivity> c = launch();
		assertEquals(AppEntry.class.getName(), ((Intent) Start.next(c)).getComponent().getClassName());
		// The old zip survives the failed check, and the activity still hands over.
		assertEquals("old", new String(bytes(new File(card(), "szcsj.zip")), StandardCharsets.UTF_8));
		// The old zip's version is kept: the next launch downloads the new one again.
		server.requests.clear();
		Start.next(launch());
		assertTrue(server.requests.contains("/szcsj.zip"));
	}

	@Test
	public void badResourceChecksumWithoutOldZipOffersRetryOrExit() throws Exception {
		installRuntime();
		write("version.xml", new String(bytes(new File(folder, "version.xml")), StandardCharsets.UTF_8).replace(md5("szcsj.zip"), "0"));
		ActivityController<VerifyActivity> c = launch();
		// With no old zip, positive retries the download, so the zip is requested twice before
		// negative finishes.
		Start.answer(assertDialog(text(R.string.down_load_error), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		Start.answer(assertDialog(text(R.string.down_load_error), Start.next(c)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(c.get().isFinishing());
		assertEquals(2, server.requests.stream().filter("/szcsj.zip"::equals).count());
	}

	@Test
	public void tooLittleSpaceForTheResource() throws Exception {
		installRuntime();
		// With zero free blocks, the space dialog appears before anything is written, and its
		// positive button finishes.
		Start.device(ConnectivityManager.TYPE_WIFI, 0);
		ActivityController<VerifyActivity> c = launch();
		Start.answer(assertDialog(text(R.string.sdcard_not_enough_space), Start.next(c)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
		assertFalse(new File(card(), "szcsj.zip").exists());
	}

	@Test
	public void innerResourceOfTheRemoteVersionHandsOverWithoutDownload() throws Exception {
		installRuntime();
		File apk = tmp.newFile("inner.apk");
		// Builds an apk holding assets/version/version.xml with ver 2 and adds it to the app's
		// assets by reflection, matching the remote version.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/version/version.xml"));
			zip.write("<version ver=\"2\"/>".getBytes(StandardCharsets.UTF_8));
		}
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(RuntimeEnvironment.getApplication().getAssets(), apk.getPath());
		ActivityController<VerifyActivity> c = launch();
		assertEquals(AppEntry.class.getName(), ((Intent) Start.next(c)).getComponent().getClassName());
		assertFalse(server.requests.contains("/szcsj.zip"));
		// The inner-resource flag must be set after the hand-over.
		assertTrue(ApplicationFileManager.sIsLoadInnerSource);
		// A version file without the version: the inner resource is used.
		write("version.xml", new String(bytes(new File(folder, "version.xml")), StandardCharsets.UTF_8).replace(" ver=\"2\"", ""));
		assertEquals(AppEntry.class.getName(), ((Intent) Start.next(launch())).getComponent().getClassName());
		assertFalse(server.requests.contains("/szcsj.zip"));
	}

	@Test
	public void configRewriteSetsFvalueThenStartsTheResourceDownload() throws Exception {
		// No network keeps the launch from going on by itself, so processConfigXml is called
		// directly.
		Start.device(-1, 1 << 20);
		VerifyActivity a = launch().get();
		card().mkdirs();
		Files.copy(new File(folder, "szcsj.zip").toPath(), new File(card(), "szcsj.zip").toPath());
		a.processConfigXml();
		String xml = a.xmlWriter.toString();
		// The rewritten config must carry the server entry with fvalue 1 and the domain, and the
		// name of the config entry inside the zip must be recorded.
		assertTrue(xml, xml.contains("<server name=\"nceo\" fvalue=\"1\" domain=\"nceo.example\" />"));
		assertEquals("assets/init/constConfig.xml", a.configEntryName);
		// Running the posted work shows the download progress hint at 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format(text(R.string.download_progress_hint), "0"), a.loadingTextView.getText().toString());
	}

	static ActivityController<VerifyActivity> launch() {
		return Robolectric.buildActivity(VerifyActivity.class).setup();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Casts the step, so a step that is an intent fails with ClassCastException rather than an
	 * assertion.
	 */
	static AlertDialog assertDialog(String message, Object step) {
		assertEquals(message, shadowOf((AlertDialog) step).getMessage().toString());
		return (AlertDialog) step;
	}

	/**
	 * The game's folder on the card, nceo1.
	 */
	static File card() {
		return new File(Environment.getExternalStorageDirectory(), "nceo1");
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(VerifyActivity.SHARE_NAME, Context.MODE_PRIVATE);
	}

	static void installRuntime() {
		// A bare package under the runtime's name counts as the runtime being installed.
		PackageInfo air = new PackageInfo();
		air.packageName = "com.adobe.air";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(air);
	}

	static byte[] bytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes into the served folder, changing what the server answers from then on.
	 */
	void write(String name, String text) throws IOException {
		write(new File(folder, name), text);
	}

	/**
	 * MD5 of a served file, as the version file lists it.
	 */
	String md5(String name) {
		return RenRenGamesKitMD5Util.getMD5Hash(new File(folder, name).getPath());
	}

	/**
	 * Reads a private field of the activity by reflection.
	 */
	static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
