/*
 * Screen that starts and stops the FTP server by sending start and stop broadcasts, and shows its
 * state: the address URL, the user name and a password that can be masked or shown. The open
 * button reads mOpenedFTP, which updateRunningState sets from FsService.isRunning. The server's
 * started, stopped and failed-to-start broadcasts come back through mFsActionsReceiver, which
 * calls updateRunningState again. The receiver is registered only between onResume and onPause, so
 * broadcasts sent while paused are missed and onResume refreshes the state itself.
 */
package com.midevex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ButtonFlat;
import com.midevex.android.R;
import com.midevex.android.swiftp.FsService;
import com.midevex.android.swiftp.FsSettings;
import com.midevex.android.utils.L;
import com.midevex.android.utils.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.net.InetAddress;

public class FtpTransmissionActivity extends AppCompatActivity {
    private static final String LOG_TAG = FtpTransmissionActivity.class.getSimpleName();

    /**
     * Filled by ButterKnife.inject in onCreate through FtpTransmissionActivity$$ViewInjector,
     * which assigns these package-private fields directly.
     */
    @InjectView(R.id.ftp_layout) FrameLayout ftpLayout;
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.ftp_info_btn) ImageView ftpInfoBtn;
    @InjectView(R.id.network_info_view) TextView networkInfoView;
    @InjectView(R.id.ftp_prompt_view) TextView ftpPromptView;
    @InjectView(R.id.ftp_open_btn) ButtonFlat openFtpBtn;
    @InjectView(R.id.ftp_url_view) TextView ftpUrlView;
    @InjectView(R.id.ftp_account_layout) LinearLayout ftpAccountLayout;
    @InjectView(R.id.ftp_id_view) TextView ftpIdView;
    @InjectView(R.id.ftp_pwd_view) TextView ftpPwdView;
    @InjectView(R.id.ftp_pwd_visible_view) ImageView ftpPwdVisibleView;


    private Resources mResources;
    private SharedPreferences sharedPreferences;
    /**
     * Its pending callbacks and messages are cleared on each server broadcast.
     */
    private Handler mHandler = new Handler();
    /**
     * Copy of FsService.isRunning as of the last updateRunningState call. The open button uses it
     * to choose between start and stop.
     */
    private boolean mOpenedFTP = false;
    /**
     * True while the password is shown in clear text. Flipped by each click on the visibility
     * icon.
     */
    private boolean mPwdVisible = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ftp_info_btn:
                    Snackbar.make(ftpLayout, R.string.ftp_prompt_before_open_more, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.ftp_ok, null)
                    .show();
                    break;
                case R.id.ftp_open_btn:
                    if (!mOpenedFTP) {
                        L.i(LOG_TAG + " Start FTP Server");

                        // A new password from genRandomNum(6) is stored before the start broadcast
                        // goes out, so each start uses a fresh one.
                        FsSettings.setPassWord(Utils.genRandomNum(6));
                        startFtpServer();
                        // The analytics count event is recorded only when opening, not when
                        // closing.
                        MiStatInterface.recordCountEvent(mResources.getString(R.string.analytics_tag_ftp),
                                mResources.getString(R.string.analytics_tag_ftp_open));
                    } else {
                        L.i(LOG_TAG + " Stop FTP Server");
                        // Neither the button text nor mOpenedFTP changes here. Both follow the
                        // server's stopped broadcast through updateRunningState.
                        stopFtpServer();
                    }
                    break;
                case R.id.ftp_pwd_visible_view:
                    String pwd;
                    // Rewrites the password line from FsSettings. It is masked through
                    // Utils.transformPassword when hidden and plain when shown.
                    if (mPwdVisible) {
                        mPwdVisible = false;
                        ftpPwdVisibleView.setImageResource(R.mipmap.ic_invisible);
                        pwd = FsSettings.getPassWord();
                        ftpPwdView.setText(String.format(getResources()
                                .getString(R.string.ftp_pwd), Utils.transformPassword(pwd)));
                    } else {
                        mPwdVisible = true;
                        ftpPwdVisibleView.setImageResource(R.mipmap.ic_visible);
                        pwd = FsSettings.getPassWord();
                        ftpPwdView.setText(String.format(getResources()
                                .getString(R.string.ftp_pwd), pwd));
                    }
                    break;
            }
        }
    };

    BroadcastReceiver mFsActionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.i(LOG_TAG + "action received: " + intent.getAction());
            // removeCallbacksAndMessages(null) drops every pending item on mHandler before the UI
            // is refreshed from the server state.
            mHandler.removeCallbacksAndMessages(null);
            updateRunningState();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_transmission);
        // Must run after setContentView and before any view field is used below.
        ButterKnife.inject(this);

        mResources = getResources();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Set again in onResume, so network changes made while away are shown on return.
        networkInfoView.setText(Utils.getNetworkInfo(this));
        updateRunningState();


        openFtpBtn.setOnClickListener(clickListener);
        ftpInfoBtn.setOnClickListener(clickListener);
        ftpPwdVisibleView.setOnClickListener(clickListener);
    }

    private void startFtpServer() {
        // Sent as a plain broadcast. The outcome comes back as one of the three actions registered
        // in onResume.
        Intent intent = new Intent("com.midevex.android.swiftp.ACTION_START_FTPSERVER");
        sendBroadcast(intent);
    }

    private void stopFtpServer() {
        Intent intent = new Intent("com.midevex.android.swiftp.ACTION_STOP_FTPSERVER");
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MiStatInterface.recordPageStart(this, mResources.getString(R.string.analytics_tag_ftp_transmission));
        updateRunningState();
        networkInfoView.setText(Utils.getNetworkInfo(this));
        L.i(LOG_TAG + " onResume: Registering the FTP server actions");
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.midevex.android.swiftp.FTPSERVER_STARTED");
        actionFilter.addAction("com.midevex.android.swiftp.FTPSERVER_STOPPED");
        actionFilter.addAction("com.midevex.android.swiftp.FTPSERVER_FAILEDTOSTART");
        // Paired with unregisterReceiver in onPause. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay in these matching
        // callbacks.
        registerReceiver(mFsActionsReceiver, actionFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MiStatInterface.recordPageEnd();
        L.i(LOG_TAG + " onPause: Unregistering the FTPServer actions");
        unregisterReceiver(mFsActionsReceiver);
    }

    /**
     * Reads FsService.isRunning and lays out the screen to match. When running, the button reads
     * close, the URL is built from the local address and the FsSettings port, and the account
     * lines show the user name and the masked password. When stopped, the button reads open and
     * the URL and account views are hidden.
     */
    private void updateRunningState() {
        Resources res = getResources();
        if (FsService.isRunning()) {
            mOpenedFTP = true;
            openFtpBtn.setText(res.getString(R.string.ftp_close));
            InetAddress address = FsService.getLocalInetAddress();
            // With no address the URL view shows that it can't be read. The visibility of the
            // account layout is left as it was.
            if (address == null) {
                L.i(LOG_TAG + " Unable to retrieve wifi ip address");
                ftpPromptView.setText(res.getString(R.string.ftp_prompt_after_open));
                ftpUrlView.setVisibility(View.VISIBLE);
                ftpUrlView.setText(res.getString(R.string.cant_get_url));
            } else {
                ftpPromptView.setText(res.getString(R.string.ftp_prompt_after_open));
                String ipText = "ftp://" + address.getHostAddress() + ":"
                        + FsSettings.getPortNumber() + "/";
                ftpUrlView.setVisibility(View.VISIBLE);
                ftpUrlView.setText(ipText);

                ftpAccountLayout.setVisibility(View.VISIBLE);
                String userName = FsSettings.getUserName();
                String pwd = FsSettings.getPassWord();
                ftpIdView.setText(String.format(getResources()
                        .getString(R.string.ftp_id), userName));
                ftpPwdView.setText(String.format(getResources()
                        .getString(R.string.ftp_pwd), Utils.transformPassword(pwd)));
            }
        } else {
            mOpenedFTP = false;
            openFtpBtn.setText(res.getString(R.string.ftp_open));
            ftpPromptView.setText(res.getString(R.string.ftp_prompt_before_open));
            ftpUrlView.setVisibility(View.GONE);
            ftpAccountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with start_splash set to 1.
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
        // creating another.
        super.onBackPressed();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("start_splash", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
