/*
 * Shows a switch for the preference stored under Constants.WIFI_ONLY, along with the installed app
 * version. The switch starts from the stored value in the default shared preferences and writes
 * each change back there. The version text comes from the package manager. Page start and end are
 * reported to analytics on resume and pause.
 */
package com.midevex.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.Switch;
import com.midevex.android.R;
import com.midevex.android.configs.Constants;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class SettingFragment extends Fragment {
    private static final String LOG_TAG = "SettingActivity";

    private Activity mActivity;
    private View mRootView;
    private SharedPreferences sharedPreferences;
    private Resources mResources;

    @InjectView(R.id.switchView)
    Switch mSwitchView;
    @InjectView(R.id.version)
    TextView mVersionView;

    private boolean wifiOnly = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mResources = getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        ButterKnife.inject(this, mRootView);
        // A missing key reads as false, so the switch starts unchecked on first run.
        wifiOnly = sharedPreferences.getBoolean(Constants.WIFI_ONLY, false);
        mSwitchView.setChecked(wifiOnly);
        mSwitchView.setOncheckListener(new Switch.OnCheckListener() {
            @Override
            public void onCheck(Switch view, boolean check) {
                // Each toggle is saved with commit, which writes synchronously, so the value is
                // stored before the listener returns.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(Constants.WIFI_ONLY, check);
                editor.commit();
            }
        });
        // versionName fills the setting_version_content format; if the lookup throws, the stack
        // trace is printed and the text keeps its layout value.
        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            String versionName = pInfo.versionName;
            mVersionView.setText(getResources().getString(R.string.setting_version_content, versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRootView;
    }

    /**
     * Pairs with recordPageEnd in onPause to bracket the time the settings page is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(mActivity,
                mResources.getString(R.string.analytics_tag_setting));
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
}
