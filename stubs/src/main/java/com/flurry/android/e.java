package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flurry's catalog: makes one hook view for each hook name asked for, and records
 * the events its hooks report.
 */
final class e {

	final List<f> events = new ArrayList<f>();

	List a(Context context, List names, Long sourceId, int count, boolean canvas) {
		List<z> hooks = new ArrayList<z>();
		for (Object name : names) {
			hooks.add(new z(context, this, (String) name, sourceId));
		}
		return hooks;
	}

	void a(f event) {
		events.add(event);
	}
}
