package com.flurry.android;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for Flurry's app catalog activity (an ad service, not rebuilt): what CanvasHookLayout
 * reads of it. e makes the hooks and records their events, f is the shown record with its source.
 */
public class CatalogActivity extends Activity implements View.OnClickListener {

	e e = new e();

	f f;

	private long sessionId = System.currentTimeMillis();

	@Override
	public void onClick(View view) {
		android.util.Log.i("CatalogActivity", "click " + view);
	}

	static long access$1800(CatalogActivity activity) {
		return activity.sessionId;
	}
}
