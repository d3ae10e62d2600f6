/*
 * Binds the video list screen's views to the fields of a VideoFragment by looking each one up by
 * resource id in a given source, and releases them again. inject has to run once the layout exists
 * and before any of the six fields is read. reset sets the same six fields back to null.
 */
package com.midevex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.midevex.android.R;

public class VideoFragment$$ViewInjector {
    /**
     * Each findRequiredView call gets a field description to use when the id cannot be found. The
     * view it returns is then cast to the type of the field it is stored in.
     */
    public static void inject(ButterKnife.Finder finder, final VideoFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progressBarIndeterminate, "field 'progressBarIndeterminate'");
        target.progressBarIndeterminate = (ProgressBarIndeterminate) view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.footer_video_layout, "field 'footerVideoLayout'");
        target.footerVideoLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.operation_bottom_bar, "field 'operationBottomBar'");
        target.operationBottomBar = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.operation_delete, "field 'operationDelete'");
        target.operationDelete = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.operation_cancel, "field 'operationCancel'");
        target.operationCancel = (LinearLayout) view;
    }

    /**
     * Nulls exactly the fields that inject filled, so the fragment holds no references to a
     * destroyed layout.
     */
    public static void reset(VideoFragment target) {
        target.progressBarIndeterminate = null;
        target.recyclerView = null;
        target.footerVideoLayout = null;
        target.operationBottomBar = null;
        target.operationDelete = null;
        target.operationCancel = null;
    }
}
