package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Vertical layout (orientation 1) with children stacked from the top (gravity 48). The header view
 * stays first and the hook views follow it.
 */
final class CanvasHookLayout extends LinearLayout
{

    public CanvasHookLayout(CatalogActivity catalogactivity, Context context)
    {
        super(context);
        hooks = new ArrayList();
        expanded = true;
        activity = catalogactivity;
        setOrientation(1);
        setGravity(48);
        header = new s(catalogactivity, context);
        header.setId(10002);
        header.setOnClickListener(catalogactivity);
        // Builds the hook views once, up front. Later toggles reuse these same views rather than
        // recreating them.
        layoutChildren(createHooks(context), expanded);
    }

    final List createHooks(Context context)
    {
        // The names asked for are always "Flurry_Canvas_Hook_1" to "Flurry_Canvas_Hook_3", in that
        // order.
        List hookList = new ArrayList();
        for(int i = 1; i <= 3; i++)
            hookList.add((new StringBuilder("Flurry_Canvas_Hook_")).append(i).toString());

        Object source;
        Long sourceId;
        // The source id stays null if either activity.f or its c field is null. That null is
        // passed on to e.a as is.
        if(activity.f == null)
            source = null;
        else
            source = activity.f.c;
        if(source != null)
            sourceId = Long.valueOf(((w) (source)).a);
        else
            sourceId = null;
        hookList = activity.e.a(context, hookList, sourceId, 1, true);
        // Each returned hook sends its clicks to the activity, like the header does.
        for(Iterator iterator = hookList.iterator(); iterator.hasNext(); ((z)iterator.next()).setOnClickListener(activity));
        return hookList;
    }

    final void toggle()
    {
        List list = null;
        // Only the flag flips. A null list tells layoutChildren to keep the stored hooks.
        expanded = expanded ^ true;
        layoutChildren(list, expanded);
    }

    final void setHooks(List list)
    {
        layoutChildren(list, expanded);
    }

    private void layoutChildren(List list, boolean flag)
    {
        // Every call rebuilds the children from scratch, with the header re-added first, so it is
        // never duplicated.
        removeAllViews();
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        layoutparams.setMargins(0, 0, 0, 0);
        addView(header, layoutparams);
        // A null list keeps the previous hooks. A non-null list replaces them entirely, and an
        // empty one clears them.
        if(list != null)
        {
            hooks.clear();
            hooks.addAll(list);
        }
        // When collapsed, only the header is shown, but the stored hooks are kept for the next
        // expand.
        if(flag)
        {
            for(Iterator iterator = hooks.iterator(); iterator.hasNext();)
            {
                z hook = (z)iterator.next();
                addView(hook, layoutparams);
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
