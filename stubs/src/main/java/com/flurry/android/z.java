package com.flurry.android;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for Flurry's canvas hook view: shows its hook name and reports to its catalog.
 */
final class z extends TextView {

	private final e catalog;

	final Long sourceId;

	z(Context context, e catalog, String name, Long sourceId) {
		super(context);
		this.catalog = catalog;
		this.sourceId = sourceId;
		setText(name);
	}

	e a() {
		return catalog;
	}
}
