/*
 * Binds the six views MusicFragment uses from a view source into its package-visible fields, and
 * clears them again. inject looks up each id with findRequiredView, passing a label naming the
 * target field, and casts the result to that field's type. reset sets the same six fields back to
 * null.
 */
package com.midevex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.midevex.android.R;

public class MusicFragment$$ViewInjector {
  /**
   * Reached through ButterKnife.inject from MusicFragment.onCreateView with the inflated root as
   * source; a cast fails if the layout gives an id a different view type.
   */
  public static void inject(ButterKnife.Finder finder, final MusicFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBarIndeterminate, "field 'progressBarIndeterminate'");
    target.progressBarIndeterminate = (ProgressBarIndeterminate) view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.footer_music_layout, "field 'footerMusicLayout'");
    target.footerMusicLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.operation_bottom_bar, "field 'operationBottomBar'");
    target.operationBottomBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.operation_delete, "field 'operationDelete'");
    target.operationDelete = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.operation_cancel, "field 'operationCancel'");
    target.operationCancel = (LinearLayout) view;
  }

  /**
   * Drops all six view references and touches nothing else.
   */
  public static void reset(MusicFragment target) {
    target.progressBarIndeterminate = null;
    target.recyclerView = null;
    target.footerMusicLayout = null;
    target.operationBottomBar = null;
    target.operationDelete = null;
    target.operationCancel = null;
  }
}
