package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Flurry's analytics agent (an outside analytics service, not rebuilt): it logs the
 * user id and the session start it is handed.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void setUserId(String userId) {
		Log.i(TAG, "user id " + userId);
	}

	/**
	 * Only logs; Flurry's real agent starts a reported session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start " + context.getClass().getName() + " " + apiKey);
	}
}
