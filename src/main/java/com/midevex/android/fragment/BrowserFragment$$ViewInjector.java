/*
 * Binds and unbinds the fragment's view fields: inject finds the required RecyclerView by id in
 * the source and assigns it to the target, and reset sets the field back to null.
 */
package com.midevex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.midevex.android.R;

public class BrowserFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.midevex.android.fragment.BrowserFragment target, Object source) {
    View view;
    // The description string is what findRequiredView reports if no view with this id is found.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(com.midevex.android.fragment.BrowserFragment target) {
    target.mRecyclerView = null;
  }
}
