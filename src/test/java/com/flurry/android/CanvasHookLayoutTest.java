/*
 * Builds a CanvasHookLayout from a CatalogActivity set up by Robolectric and checks its children.
 * The children are a header followed by three hooks, toggled away and back as the same view
 * objects, then emptied by setHooks. The hooks also carry the source id of the shown record.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The canvas hooks as the catalog builds and drives them. */
@RunWith(RobolectricTestRunner.class)
public class CanvasHookLayoutTest {

	CatalogActivity activity;

	@Before
	public void catalog() {
		activity = Robolectric.setupActivity(CatalogActivity.class);
	}

	@Test
	public void headerThenHooksThatCollapseAndExpandAsTheSameViews() {
		CanvasHookLayout layout = new CanvasHookLayout(activity, activity);
		assertEquals("Flurry Catalog, Flurry_Canvas_Hook_1, Flurry_Canvas_Hook_2, Flurry_Canvas_Hook_3",
				CatalogHost.children(layout));
		assertEquals(10002, layout.getChildAt(0).getId());
		assertTrue(layout.getChildAt(1).hasOnClickListeners());
		assertNull(((z) layout.getChildAt(1)).sourceId);
		assertEquals(3, activity.e.events.size());
		assertEquals(3, activity.e.events.get(0).a);
		Object hook = layout.getChildAt(2);
		// Collapsing removes the hook views from the layout, but getHooks still holds all three.
		layout.toggle();
		assertEquals("Flurry Catalog", CatalogHost.children(layout));
		assertEquals(3, layout.getHooks().size());
		layout.toggle();
		// Expanding again re-adds the views it removed, not new ones.
		assertSame(hook, layout.getChildAt(2));
		assertEquals(4, layout.getChildCount());
		layout.setHooks(new ArrayList());
		assertEquals("Flurry Catalog", CatalogHost.children(layout));
		assertTrue(layout.getHooks().isEmpty());
	}

	@Test
	public void hooksCarryTheSourceIdOfTheShownRecord() {
		// With a record set before construction, the third hook (child 3, after the header)
		// carries its id 42 as a Long.
		activity.f = new f((byte) 1, 0);
		activity.f.c = new w(42);
		CanvasHookLayout layout = new CanvasHookLayout(activity, activity);
		assertEquals(Long.valueOf(42), ((z) layout.getChildAt(3)).sourceId);
	}
}
