/*
 * Binds six views of a WatchHistoryActivity layout to the activity's fields, and clears them
 * again. inject finds each required view by id in source through the finder and casts it to the
 * field's declared type, including the two material design widget types. reset sets the same six
 * fields back to null.
 */
package com.midevex.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.midevex.android.R;

public class WatchHistoryActivity$$ViewInjector
{
    /**
     * A cast throws ClassCastException if the view found for an id is not of its field's type.
     */
    public static void inject(ButterKnife.Finder finder, final com.midevex.android.activity.WatchHistoryActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (android.support.v7.widget.Toolbar) view;
        view = finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn'");
        target.deleteBtn = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.cancel_delete_btn, "field 'cancelDeleteBtn'");
        target.cancelDeleteBtn = (com.gc.materialdesign.views.ButtonFlat) view;
        view = finder.findRequiredView(source, R.id.progressBarIndeterminate, "field 'progressBarIndeterminate'");
        target.progressBarIndeterminate = (com.gc.materialdesign.views.ProgressBarIndeterminate) view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (android.support.v7.widget.RecyclerView) view;
        view = finder.findRequiredView(source, R.id.footer_watch_history_layout, "field 'footerWatchHistoryLayout'");
        target.footerWatchHistoryLayout = (android.widget.LinearLayout) view;
    }

    /**
     * Nulls every field that inject set, so none can be used afterwards without a new inject.
     */
    public static void reset(com.midevex.android.activity.WatchHistoryActivity target)
    {
        target.toolbar = null;
        target.deleteBtn = null;
        target.cancelDeleteBtn = null;
        target.progressBarIndeterminate = null;
        target.recyclerView = null;
        target.footerWatchHistoryLayout = null;
    }
}
