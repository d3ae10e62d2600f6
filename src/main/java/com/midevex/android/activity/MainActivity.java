/*
 * Hosts three tab views over one fragment container. On a fresh start it adds all three fragments
 * in one transaction; after a re-creation it finds the restored ones by tag. Either way it then
 * selects Home. Every tab click goes through one shared listener to selectTab, which marks exactly
 * one tab and shows its fragment in a single transaction. Folder choices from FolderChooserDialog
 * arrive here because the activity implements the callback, and go straight on to the home
 * fragment.
 */
package com.midevex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.midevex.android.R;
import com.midevex.android.fragment.BrowserFragment;
import com.midevex.android.fragment.HomeFragment;
import com.midevex.android.fragment.SettingFragment;
import com.midevex.android.view.FolderChooserDialog;

import java.io.File;

/**
 * The launcher: Home, Collections and Settings tabs over one fragment container. Each fragment is
 * added once and the tabs only show and hide them, so HomeFragment and BrowserFragment reload in
 * onHiddenChanged. The options menu opens the watch history and the FTP transfer screens.
 */
public class MainActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {
    private static final String LOG_TAG = "MainActivity";

    /**
     * Each tag names one fragment in the container so onCreate can look it up again after
     * re-creation; the lookup and the add below both use these tags.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_COLLECTIONS = "collections";
    private static final String TAG_SETTINGS = "settings";

    private TextView mTabHome;
    private TextView mTabCollections;
    private TextView mTabSettings;

    private HomeFragment mHomeFragment;
    private BrowserFragment mBrowserFragment;
    private SettingFragment mSettingFragment;

    /**
     * One listener serves all three tabs; selectTab tells them apart by comparing the clicked view
     * with the tab fields.
     */
    View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectTab(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mTabHome = (TextView) findViewById(R.id.tab_home);
        mTabCollections = (TextView) findViewById(R.id.tab_collections);
        mTabSettings = (TextView) findViewById(R.id.tab_settings);
        mTabHome.setOnClickListener(mTabClickListener);
        mTabCollections.setOnClickListener(mTabClickListener);
        mTabSettings.setOnClickListener(mTabClickListener);

        // After a re-creation the fragment manager has restored the three fragments already.
        FragmentManager fragmentManager = getSupportFragmentManager();
        mHomeFragment = (HomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        mBrowserFragment = (BrowserFragment) fragmentManager.findFragmentByTag(TAG_COLLECTIONS);
        mSettingFragment = (SettingFragment) fragmentManager.findFragmentByTag(TAG_SETTINGS);
        // The three fragments are added in one committed transaction, so the home fragment being
        // present stands for all three.
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
            mBrowserFragment = new BrowserFragment();
            mSettingFragment = new SettingFragment();
            // Adding rather than replacing keeps all three fragments and their views in the
            // container; after this, only show and hide change which one is visible.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, mHomeFragment, TAG_HOME)
                    .add(R.id.fragment_container, mBrowserFragment, TAG_COLLECTIONS)
                    .add(R.id.fragment_container, mSettingFragment, TAG_SETTINGS)
                    .commit();
        }
        // Runs on every creation, re-creation included, so Home is shown again even if another tab
        // was active before.
        selectTab(mTabHome);
    }

    /**
     * Highlights the tab and shows its fragment, hiding the other two.
     */
    private void selectTab(View tab) {
        // Comparing by reference selects exactly one tab when the view is one of the three; any
        // other view clears all three tabs and hides all three fragments.
        mTabHome.setSelected(tab == mTabHome);
        mTabCollections.setSelected(tab == mTabCollections);
        mTabSettings.setSelected(tab == mTabSettings);
        // All show and hide steps go into one transaction, so the swap commits as a single step
        // and two fragments never appear at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        showFragment(transaction, mHomeFragment, tab == mTabHome);
        showFragment(transaction, mBrowserFragment, tab == mTabCollections);
        showFragment(transaction, mSettingFragment, tab == mTabSettings);
        transaction.commit();
    }

    /**
     * Only queues the show or hide on the caller's transaction; nothing takes effect until
     * selectTab commits.
     */
    private static void showFragment(FragmentTransaction transaction, Fragment fragment, boolean show) {
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids handled here consume the event; any other id falls through to the default handling.
        switch (item.getItemId()) {
            case R.id.action_watch_history:
                startActivity(new Intent(this, WatchHistoryActivity.class));
                return true;
            case R.id.action_ftp_transmission:
                startActivity(new Intent(this, FtpTransmissionActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The chooser reports to its host activity; the folder belongs to HomeFragment.
     */
    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        // mHomeFragment is set in onCreate, which runs before any dialog can report a folder.
        mHomeFragment.onFolderSelection(dialog, folder);
    }
}
