package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the AIR extension API: a context's functions by name, and the activity the host
 * runs it in, handed over by the host through setActivity.
 */
public abstract class FREContext {

	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/**
	 * Null until setActivity; AIR supplies its own activity.
	 */
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
