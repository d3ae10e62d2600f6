/*
 * Binds the two views HomeFragment needs by looking up their ids under source through the finder
 * and assigning them to the fragment's fields; reset clears both fields so the views can be
 * released.
 */
package com.midevex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.midevex.android.R;

public class HomeFragment$$ViewInjector {
    /**
     * Each lookup is required, so a layout without one of these ids fails here, and the quoted
     * field name says which field it was.
     */
    public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progressBarIndeterminate, "field 'progressBarIndeterminate'");
        target.progressBarIndeterminate = (ProgressBarIndeterminate) view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) view;
    }

    public static void reset(HomeFragment target) {
        target.progressBarIndeterminate = null;
        target.recyclerView = null;
    }
}
