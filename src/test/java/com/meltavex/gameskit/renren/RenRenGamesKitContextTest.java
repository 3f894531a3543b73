/*
 * Loads the extension's context over a plain Activity on a device faked by Start.device, then
 * calls its functions by name through ExtensionHost.call. Each test checks the string a function
 * answers. Values come from the build, the shadowed system services and the manifest. A missing
 * value or a failure answers the string null, while printLog answers a real null.
 */
package com.meltavex.gameskit.renren;

import static com.meltavex.gameskit.renren.ExtensionHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;

import content.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

/** The extension's functions, called by name through the context, as its host does. */
@RunWith(RobolectricTestRunner.class)
public class RenRenGamesKitContextTest {

	Activity activity;

	FREContext context;

	@Before
	public void load() {
		// Sets Wi-Fi, a mounted card, and the IMEI that the identifiers test expects.
		Start.device(ConnectivityManager.TYPE_WIFI, 1 << 20);
		activity = Robolectric.setupActivity(Activity.class);
		context = ExtensionHost.load(activity);
	}

	@Test
	public void deviceFunctions() throws Exception {
		// Both device-type functions answer the model set here.
		ShadowBuild.setModel("Nexus 5");
		assertEquals("Nexus 5", call(context, "GamesKitRENREN_getDeviceType"));
		assertEquals("Nexus 5", call(context, "GamesKitRENREN_getDetailDeviceType"));
		assertEquals(Build.VERSION.RELEASE, call(context, "GamesKitRENREN_getDeviceVersion"));
		assertEquals("android", call(context, "GamesKitRENREN_getAppType"));
		// On this device isJailBroken answers false, and the SDK version is a fixed string.
		assertEquals("false", call(context, "GamesKitRENREN_isJailBroken"));
		assertEquals("1.0.9", call(context, "GamesKitRENREN_getSDKVersion"));
	}

	@Test
	public void identifiers() throws Exception {
		ShadowSystemProperties.override("ro.serialno", "SN42");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The expected id is the MD5 of the serial, IMEI and MAC joined by underscores, and both
		// UUID functions must give it.
		String uuid = RenRenGamesKitMD5Util.getMD5("SN42_860000000000001_aa:bb:cc:dd:ee:ff");
		assertEquals(uuid, call(context, "GamesKitRENREN_getUUID1"));
		assertEquals(uuid, call(context, "GamesKitRENREN_getUUID2"));
		assertEquals("860000000000001", call(context, "GamesKitRENREN_getIMEI"));
		// The MAC comes back with its colons removed.
		assertEquals("aabbccddeeff", call(context, "GamesKitRENREN_getMAC"));
	}

	@Test
	public void connectTypes() throws Exception {
		assertEquals("wifi", call(context, "GamesKitRENREN_getConnectType"));
		ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile with the UMTS subtype answers 3G, changing the subtype to EDGE answers 2G, and no
		// active network answers null.
		Start.device(ConnectivityManager.TYPE_MOBILE, 1 << 20);
		assertEquals("3G", call(context, "GamesKitRENREN_getConnectType"));
		shadowOf(conMan.getActiveNetworkInfo()).setSubType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals("2G", call(context, "GamesKitRENREN_getConnectType"));
		shadowOf(conMan).setActiveNetworkInfo(null);
		assertEquals("null", call(context, "GamesKitRENREN_getConnectType"));
	}

	@Test
	public void appFunctionsReadTheManifest() throws Exception {
		assertEquals("air.nceo.as.android8560021760", call(context, "GamesKitRENREN_getAppID"));
		assertEquals("0.0.1", call(context, "GamesKitRENREN_getAppVersion"));
		assertEquals("8560021760", call(context, "GamesKitRENREN_getGameID"));
		assertEquals("nceo.example", call(context, "GamesKitRENREN_getDomain"));
		assertEquals("1", call(context, "GamesKitRENREN_getF"));
		// versionCode 1002003 must come back as 1.2.3.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 1002003;
		Bundle metaData = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		// The asserts below require that string values put under these metadata keys make the
		// functions answer null.
		metaData.putString("renrengameskit_gameid", "8560021760");
		metaData.putString("renrengameskit_domain", "nceo.example");
		metaData.putString("renrengameskit_f", "1");
		assertEquals("1.2.3", call(context, "GamesKitRENREN_getAppVersion"));
		assertEquals("null", call(context, "GamesKitRENREN_getGameID"));
		assertEquals("null", call(context, "GamesKitRENREN_getDomain"));
		assertEquals("null", call(context, "GamesKitRENREN_getF"));
	}

	@Test
	public void printLogLogsItsTextAndAFailureGivesNull() throws Exception {
		assertNull(call(context, "GamesKitRENREN_printLog", "hello"));
		// Entry 1 under the extension's tag holds the printed text.
		assertEquals("hello", ShadowLog.getLogsForTag(RenRenGamesKitExtension.TAG).get(1).msg);
		// Without its argument, printLog answers the string null, and so does getIMEI once the
		// context has no activity.
		assertEquals("null", call(context, "GamesKitRENREN_printLog"));
		context.setActivity(null);
		assertEquals("null", call(context, "GamesKitRENREN_getIMEI"));
	}
}
