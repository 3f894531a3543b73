/*
 * Builds a vertical list with a header view on top and a set of hook views below it, all sending
 * clicks to the owning CatalogActivity. The constructor creates the header and asks createHooks
 * for the initial hook views. The hooks list is shared state: setHooks replaces it, and toggle
 * flips the expanded flag and redraws from the stored list. Every redraw goes through
 * layoutChildren, which rebuilds all children from scratch.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout with children stacked from the top. The header view stays first and the hook
 * views follow it.
 */
final class CanvasHookLayout extends LinearLayout
{

    /**
     * Starts expanded, so the first layout shows the hooks; the header gets id 10002 and the
     * activity as its click listener.
     */
    public CanvasHookLayout(CatalogActivity catalogActivity, Context context)
    {
        super(context);
        hooks = new ArrayList();
        expanded = true;
        activity = catalogActivity;
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
        header = new s(catalogActivity, context);
        header.setId(10002);
        header.setOnClickListener(catalogActivity);
        layoutChildren(createHooks(context), expanded);
    }

    /**
     * Three numbered names are passed to activity.e.a, which returns the list of z views used as
     * hooks.
     */
    final List createHooks(Context context)
    {
        List hookList = new ArrayList();
        for(int i = 1; i <= 3; i++)
            hookList.add("Flurry_Canvas_Hook_" + i);

        w source;
        Long sourceId;
        // The id is null when either activity.f or its c field is null.
        if(activity.f == null)
            source = null;
        else
            source = activity.f.c;
        if(source != null)
            sourceId = source.a;
        else
            sourceId = null;
        hookList = activity.e.a(context, hookList, sourceId, 1, true);
        for(Object hook : hookList)
            ((z)hook).setOnClickListener(activity);
        return hookList;
    }

    /**
     * Passing null keeps the stored hooks, so only their visibility changes.
     */
    final void toggle()
    {
        expanded = !expanded;
        layoutChildren(null, expanded);
    }

    final void setHooks(List newHooks)
    {
        layoutChildren(newHooks, expanded);
    }

    private void layoutChildren(List newHooks, boolean showHooks)
    {
        // Clearing first keeps the header at index 0 and stops duplicate children piling up across
        // calls.
        removeAllViews();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(header, layoutParams);
        // A null list leaves the previous hooks in place.
        if(newHooks != null)
        {
            hooks.clear();
            hooks.addAll(newHooks);
        }
        if(showHooks)
        {
            // Each hook that is shown is also handed a new f value built from the activity.
            for(Object item : hooks)
            {
                z hook = (z)item;
                addView(hook, layoutParams);
                hook.a().a(new f((byte)3, CatalogActivity.access$1800(activity)));
            }

        }
        refreshDrawableState();
    }

    final List getHooks()
    {
        return hooks;
    }

    private CatalogActivity activity;
    private List hooks;
    private View header;
    private boolean expanded;
}
