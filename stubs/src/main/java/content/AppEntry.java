package content;

import android.app.Activity;

/**
 * Stand-in for the AIR runtime's entry activity, which runs the game. The runtime is a host
 * program and is not rebuilt: VerifyActivity only hands over to this activity.
 */
public class AppEntry extends Activity {
}
