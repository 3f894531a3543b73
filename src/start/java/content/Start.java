package content;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import content.def.AppEntryConst;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: runs VerifyActivity from its launch under Robolectric, against the update server
 * stand-in serving the folder the build fills, as a user would: each dialog answered with its
 * positive button, each apk the app asks to install installed and the activity resumed. It
 * prints each step until the app hands over to the game. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

	/**
	 * Off by default, so tests that reuse next and answer print nothing. Only run turns printing
	 * on.
	 */
	static boolean print;

	@Test
	public void run() throws Exception {
		print = true;
		// Sends Android log output to the console so it interleaves with the printed steps.
		ShadowLog.stream = System.out;
		UpdateServer server = new UpdateServer(UpdateServer.builtFolder());
		try {
			device(ConnectivityManager.TYPE_WIFI, 1 << 20);
			ActivityController<VerifyActivity> controller = Robolectric.buildActivity(VerifyActivity.class).setup();
			Object step;
			// Stops on null (the activity finished) and on any started intent that is not
			// ACTION_VIEW, such as the hand-over to the game.
			while ((step = next(controller)) != null) {
				if (step instanceof AlertDialog) {
					// Always the positive button, like a user who accepts every prompt.
					answer((AlertDialog) step, AlertDialog.BUTTON_POSITIVE);
				} else if (Intent.ACTION_VIEW.equals(((Intent) step).getAction())) {
					install(controller, ((Intent) step).getData().getPath());
				} else {
					break;
				}
			}
			File card = new File(AppEntryConst.FILE_PATH);
			System.out.println("files on the card, " + card + ":");
			for (File file : card.listFiles()) {
				System.out.println("  " + file.getName() + " " + file.length() + " bytes");
			}
			System.out.println("preferences:");
			Map<String, ?> prefs = controller.get().getSharedPreferences(VerifyActivity.SHARE_NAME, Context.MODE_PRIVATE).getAll();
			for (Map.Entry<String, ?> pref : prefs.entrySet()) {
				System.out.println("  " + pref.getKey() + " = " + pref.getValue());
			}
			System.out.println("requests the update server answered: " + server.requests);
		} finally {
			server.stop();
		}
	}

	/**
	 * The device: a mounted card with the given free blocks, the given network (-1 none), and its
	 * IMEI.
	 */
	public static void device(int networkType, int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same count is registered as total, free and available blocks. A count of 0 makes any
		// download too big.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network, which HttpHelp.checkNetState reports as 0.
		shadowOf(conMan).setActiveNetworkInfo(networkType < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType,
						TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
		// The tests build their expected IMEI and UUID values from this exact number.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** A tap on one of the dialog's buttons. */
	static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the next step is looked
		// for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system's part of an install: the apk's package installed, then the activity resumed. */
	static void install(ActivityController<VerifyActivity> controller, String apk) {
		PackageInfo info = controller.get().getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
		shadowOf(controller.get().getPackageManager()).installPackage(info);
		say("installed " + info.packageName + " version " + info.versionCode);
		// Pause then resume is the return from the installer, so the activity's resume logic runs
		// with the package now present.
		controller.pause().resume();
	}

	/**
	 * Runs the activity's work until it shows a dialog (returned), starts an activity (its intent
	 * returned) or finishes (null), printing the screen's texts as they change.
	 */
	static Object next(ActivityController<VerifyActivity> controller) throws InterruptedException {
		VerifyActivity activity = controller.get();
		String screen = "";
		// A wall-clock budget of 20 s per step. Going over it fails the run with an
		// AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			String now = text(activity.loadingTextView) + " | " + text(activity.speedTextView);
			if (!now.equals(screen)) {
				say("screen: " + now);
				screen = now;
			}
			// The latest dialog stays reported after it is dismissed, so isShowing tells a new
			// prompt from one already answered.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				say("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
				return dialog;
			}
			// Each started intent is taken off the queue, so it is returned only once.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				say("started: " + started + (started.getData() == null ? "" : " " + started.getData().getPath()));
				return started;
			}
			if (activity.isFinishing()) {
				say("finished");
				return null;
			}
			// An idle looper means the work is on other threads. Wait 20 ms of real time, then
			// advance the looper clock 100 ms so delayed posts fire.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			} else {
				// One task at a time, so text changes between tasks are printed.
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		throw new AssertionError("nothing happened in 20 s");
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private static void say(String line) {
		if (print) {
			System.out.println(line);
		}
	}
}
