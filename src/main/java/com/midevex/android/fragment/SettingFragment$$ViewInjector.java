/*
 * Binds SettingFragment's switch and version text view by id from the inflated source into its
 * fields; reset sets both back to null.
 */
package com.midevex.android.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.Switch;
import com.midevex.android.R;

public class SettingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switchView, "field 'mSwitchView'");
    target.mSwitchView = (Switch) view;
    view = finder.findRequiredView(source, R.id.version, "field 'mVersionView'");
    target.mVersionView = (TextView) view;
  }

  public static void reset(SettingFragment target) {
    target.mSwitchView = null;
    target.mVersionView = null;
  }
}
