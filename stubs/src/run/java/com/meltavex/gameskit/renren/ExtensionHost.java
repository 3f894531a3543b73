package com.meltavex.gameskit.renren;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import content.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the extension's host, the AIR runtime, under Robolectric: it loads the extension,
 * has it create its context, hands the context the running activity and calls each function by
 * its name, printing what came back. Run: mvn test -Dtest=ExtensionHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHost {

	static final String[] FUNCTIONS = { "GamesKitRENREN_getDeviceType", "GamesKitRENREN_getDeviceVersion",
			"GamesKitRENREN_getAppType", "GamesKitRENREN_getUUID1", "GamesKitRENREN_getUUID2",
			"GamesKitRENREN_getIMEI", "GamesKitRENREN_getMAC", "GamesKitRENREN_getConnectType",
			"GamesKitRENREN_getDetailDeviceType", "GamesKitRENREN_isJailBroken", "GamesKitRENREN_getAppVersion",
			"GamesKitRENREN_getAppID", "GamesKitRENREN_getGameID", "GamesKitRENREN_getDomain", "GamesKitRENREN_getF",
			"GamesKitRENREN_getSDKVersion", "GamesKitRENREN_printLog" };

	@Test
	public void run() throws Exception {
		Start.device(ConnectivityManager.TYPE_WIFI, 1 << 20);
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShadowLog.stream = System.out;
		FREContext context = load(activity);
		for (String name : FUNCTIONS) {
			System.out.println(name + " -> " + call(context, name, "hello from the host"));
		}
	}

	/** Loads the extension and its context for the activity, as the runtime does. */
	public static FREContext load(Activity activity) {
		FREExtension extension = new RenRenGamesKitExtension();
		extension.initialize();
		// AIR passes the context type the ActionScript side asks for; this host always passes an
		// empty one.
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		return context;
	}

	/** Calls one function by its name with string arguments; its answer as a string, or null. */
	public static String call(FREContext context, String name, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		FREObject result = context.getFunctions().get(name).call(context, objects);
		return result == null ? null : result.getAsString();
	}
}
