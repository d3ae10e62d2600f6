/*
 * Binds five views of a MediaListActivity layout to the activity's fields, and clears them again.
 * inject looks up each required view by its id in source through the finder and casts it to the
 * field's type. reset sets the same five fields back to null.
 */
package com.midevex.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.midevex.android.R;

public class MediaListActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final com.midevex.android.activity.MediaListActivity target, Object source)
    {
        View view;
        // The text argument names the target field, so a failed lookup can report which binding
        // was missing.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (android.support.v7.widget.Toolbar) view;
        view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
        target.titleView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.tab_video, "field 'tabVideo'");
        target.tabVideo = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.tab_music, "field 'tabMusic'");
        target.tabMusic = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        target.viewPager = (android.support.v4.view.ViewPager) view;
    }

    /**
     * After this call the activity must not use these fields until inject runs again.
     */
    public static void reset(com.midevex.android.activity.MediaListActivity target)
    {
        target.toolbar = null;
        target.titleView = null;
        target.tabVideo = null;
        target.tabMusic = null;
        target.viewPager = null;
    }
}
