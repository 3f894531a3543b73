/*
 * Exercises the loader's building blocks against UpdateServer at localhost:8360, which serves a
 * temporary folder holding a copy of the built update.apk. Each test starts with Wi-Fi and a card
 * with free blocks, set up through Start.device. Tests that need the stats reports point the
 * report pages at that server by rewriting their static page fields. Every test ends by stopping
 * the server and rewriting the pages back.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import air.nceo.as.android8560021760.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.meltavex.gameskit.renren.Loader_report;
import com.meltavex.gameskit.renren.RenRenGamesKitMD5Util;

import content.util.HttpHelp;
import content.util.MultiDownLoadManager;
import content.util.ProgressCallBack;
import content.util.ResourceIdManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The parts the loader's jobs rest on: reports, the update service, HTTP, downloads, resource ids and MD5. */
@RunWith(RobolectricTestRunner.class)
public class LoaderPartsTest {

	/**
	 * This is the host part of the report pages as built; statsPages swaps it with SERVER.
	 */
	static final String STATS = "https://stats.example/";

	static final String SERVER = "http://localhost:8360/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File folder;

	UpdateServer server;

	Context context;

	@Before
	public void serve() throws IOException {
		folder = tmp.newFolder();
		// Only update.apk is copied, so any other file exists only if a test writes it.
		Files.copy(new File(UpdateServer.builtFolder(), "update.apk").toPath(), new File(folder, "update.apk").toPath());
		server = new UpdateServer(folder);
		Start.device(ConnectivityManager.TYPE_WIFI, 1 << 20);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// This runs even when a test never moved the pages, because replacing a host that is
		// absent changes nothing.
		statsPages(SERVER, STATS);
	}

	@Test
	public void downloadStatisticsSendOneReportOnTerminal() throws Exception {
		statsPages(STATS, SERVER);
		LoadReportMgr mgr = new LoadReportMgr(Robolectric.setupActivity(Activity.class), "1001");
		mgr.start();
		mgr.update(40);
		assertTrue(server.requests.isEmpty());
		mgr.terminal();
		// The report arrives from terminal's own thread, so await polls for it. The query must
		// carry type 1001 and the last progress, 40.
		assertTrue(await(server, "gameid=8560021760&f=1&").contains("&type=1001&progress=40&"));
		// start and update sent nothing, so terminal's request is the only one.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void updateServiceDownloadsThenAsksToInstall() throws Exception {
		File target = new File(Environment.getExternalStorageDirectory(), "update.apk");
		Intent intent = new Intent().putExtra("down_url", "http://localhost:8360/update.apk")
				.putExtra("target_file_name", target.getPath());
		// Robolectric runs onStartCommand, but the download thread is real, so the loop polls for
		// up to 5 s (200 × 25 ms) for the install intent.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		Intent install = null;
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(25);
			install = shadowOf(service).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(target.getPath(), install.getData().getPath());
		// The saved apk must match the served one byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(folder, "update.apk").toPath()), Files.readAllBytes(target.toPath())));
	}

	@Test
	public void commonGetUrlRequestEncodesValuesAndReadsJson() throws Exception {
		HttpHelp http = HttpHelp.getInstance(context);
		VerifyActivityTest.write(new File(folder, "update_self.json"), "{\"update\": false}");
		// The two values fill the update_self_url resource in order, encoded, so a b&c becomes
		// a+b%26c.
		assertFalse(http.commonGetUrlRequest(R.string.update_self_url, new String[] { "a b&c", "1" }).getBoolean("update"));
		assertEquals("/update_self.json?gameid=a+b%26c&versioncode=1", server.requests.get(0));
		VerifyActivityTest.write(new File(folder, "update_self.json"), "busy");
		// A body that is not JSON gives null. A deleted file makes the server answer a non-200
		// code, so the request throws KukaException.
		assertNull(http.commonGetUrlRequest(R.string.update_self_url, new String[] { "1", "1" }));
		new File(folder, "update_self.json").delete();
		try {
			http.commonGetUrlRequest(R.string.update_self_url, new String[] { "1", "1" });
			fail();
		} catch (HttpHelp.KukaException expected) {
		}
	}

	@Test
	public void foregroundDownloadsStayWithinTheSizeLimit() throws Exception {
		// This file is one byte over the 2 MB limit, while the built update.apk counts as small
		// enough.
		Files.write(new File(folder, "big.apk").toPath(), new byte[HttpHelp.FOREGROUND_MAX_SIZE + 1]);
		assertTrue(HttpHelp.getInstance(context).isDownLoadForgound("http://localhost:8360/update.apk"));
		assertFalse(HttpHelp.getInstance(context).isDownLoadForgound("http://localhost:8360/big.apk"));
	}

	@Test
	public void downloadReportsTooLittleSpaceAndFailures() {
		List<String> calls = new ArrayList<String>();
		ProgressCallBack callBack = new ProgressCallBack() {
			public void updateProgress(float progress) {
				calls.add("progress " + progress);
			}

			public void updateSpeed(float speed) {
			}

			public void downFinished(int state) {
				calls.add("finished " + state);
			}
		};
		File target = new File(tmp.getRoot(), "update.apk");
		// One available block is less than update.apk's length, so downFile answers 1 without
		// creating the file or calling back.
		ShadowStatFs.registerStats(tmp.getRoot(), 1, 1, 1);
		assertEquals(1, new MultiDownLoadManager().downFile("http://localhost:8360/update.apk", target.getPath(), callBack));
		assertFalse(target.exists());
		assertTrue(calls.isEmpty());
		// A failed download still answers 0, and its only callback is finished 0.
		assertEquals(0, new MultiDownLoadManager().downFile("http://localhost:8360/missing.apk", target.getPath(), callBack));
		assertEquals(Arrays.asList("finished 0"), calls);
	}

	@Test
	public void resourceIdsAreFoundByName() {
		ResourceIdManager.getInstance().init("air.nceo.as.android8560021760.R");
		// Both ids are read through R$layout and R$string by reflection, and an unknown name
		// answers 0.
		assertEquals(0x7f030007, ResourceIdManager.getInstance().getId("layout.verify_activity"));
		assertEquals(R.string.fvalue, ResourceIdManager.getInstance().getId("string.fvalue"));
		assertEquals(0, ResourceIdManager.getInstance().getId("string.missing"));
	}

	@Test
	public void md5OfTextAndOfFiles() throws Exception {
		// abc hashes the same as text and as a file, and a missing file gives null.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", RenRenGamesKitMD5Util.getMD5("abc"));
		File file = tmp.newFile();
		VerifyActivityTest.write(file, "abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", RenRenGamesKitMD5Util.getMD5Hash(file.getPath()));
		assertNull(RenRenGamesKitMD5Util.getMD5Hash(new File(tmp.getRoot(), "missing").getPath()));
	}

	/** The first request the server got that holds the text, waited for up to 5 s. */
	static String await(UpdateServer server, String text) throws InterruptedException {
		// 200 polls 25 ms apart bound the wait at about 5 s.
		for (int i = 0; i < 200; i++) {
			synchronized (server.requests) {
				for (String request : server.requests) {
					if (request.contains(text)) {
						return request;
					}
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no request with " + text + " in " + server.requests);
	}

	/** Moves the stats pages of the run report and the download statistics from one host to another. */
	static void statsPages(String from, String to) throws Exception {
		// Both report classes keep their URL template in a static field named page, which is
		// rewritten here by reflection.
		for (Class<?> reporter : Arrays.asList(Loader_report.class, LoadReportMgr.class)) {
			Field page = reporter.getDeclaredField("page");
			page.setAccessible(true);
			// Every occurrence of from is replaced, so calling again with the hosts swapped undoes
			// the change.
			page.set(null, ((String) page.get(null)).replace(from, to));
		}
	}
}
