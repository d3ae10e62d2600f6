/*
 * Binds FtpTransmissionActivity's eleven view fields to views found through a ButterKnife Finder,
 * and clears them again. inject looks up each id on the given source and casts the result to the
 * field's declared type. reset sets the same eleven fields back to null.
 */
package com.midevex.android.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonFlat;
import com.midevex.android.R;

public class FtpTransmissionActivity$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a missing id makes injection fail with an error naming
   * the field from the description string. A view of a different class fails at the cast with
   * ClassCastException. The fields are package-private, which lets this class assign them
   * directly.
   */
  public static void inject(ButterKnife.Finder finder, final com.midevex.android.activity.FtpTransmissionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ftp_layout, "field 'ftpLayout'");
    target.ftpLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.ftp_info_btn, "field 'ftpInfoBtn'");
    target.ftpInfoBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.network_info_view, "field 'networkInfoView'");
    target.networkInfoView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ftp_prompt_view, "field 'ftpPromptView'");
    target.ftpPromptView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ftp_open_btn, "field 'openFtpBtn'");
    target.openFtpBtn = (ButtonFlat) view;
    view = finder.findRequiredView(source, R.id.ftp_url_view, "field 'ftpUrlView'");
    target.ftpUrlView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ftp_account_layout, "field 'ftpAccountLayout'");
    target.ftpAccountLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ftp_id_view, "field 'ftpIdView'");
    target.ftpIdView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ftp_pwd_view, "field 'ftpPwdView'");
    target.ftpPwdView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ftp_pwd_visible_view, "field 'ftpPwdVisibleView'");
    target.ftpPwdVisibleView = (ImageView) view;
  }

  /**
   * Drops every reference that inject set. Any view field read after this is null until inject
   * runs again.
   */
  public static void reset(com.midevex.android.activity.FtpTransmissionActivity target) {
    target.ftpLayout = null;
    target.toolbar = null;
    target.ftpInfoBtn = null;
    target.networkInfoView = null;
    target.ftpPromptView = null;
    target.openFtpBtn = null;
    target.ftpUrlView = null;
    target.ftpAccountLayout = null;
    target.ftpIdView = null;
    target.ftpPwdView = null;
    target.ftpPwdVisibleView = null;
  }
}
