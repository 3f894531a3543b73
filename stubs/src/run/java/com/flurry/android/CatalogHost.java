package com.flurry.android;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for Flurry's catalog, which builds CanvasHookLayout, under Robolectric: it builds the
 * layout for the catalog stand-in's activity and prints its children after each step.
 * Run: mvn test -Dtest=CatalogHost
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogHost {

	@Test
	public void run() {
		CatalogActivity activity = Robolectric.setupActivity(CatalogActivity.class);
		CanvasHookLayout layout = new CanvasHookLayout(activity, activity);
		System.out.println("built: " + children(layout));
		layout.toggle();
		System.out.println("toggled: " + children(layout));
		layout.toggle();
		System.out.println("toggled again: " + children(layout));
		layout.setHooks(new ArrayList());
		System.out.println("hooks set to none: " + children(layout));
	}

	static String children(ViewGroup layout) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			texts.append(i == 0 ? "" : ", ").append(((TextView) layout.getChildAt(i)).getText());
		}
		return texts.toString();
	}
}
