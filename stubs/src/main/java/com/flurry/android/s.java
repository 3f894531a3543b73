package com.flurry.android;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for Flurry's catalog header view.
 */
final class s extends TextView {

	s(CatalogActivity activity, Context context) {
		super(context);
		setText("Flurry Catalog");
	}
}
