/*
 * Shows saved websites in a two-column grid and lets the user add new ones through a dialog. A
 * static list of preset sites is built once when the class loads. Whenever the fragment's view is
 * created or it is shown again, a delayed message starts a background thread; that thread writes
 * the presets to the database, reads back every stored site and sends the result to a main-thread
 * Handler, which hands the list to the adapter. Adding a site runs a duplicate check and an insert
 * on a worker thread. The Handler then shows a toast for the outcome and reloads the list after a
 * successful insert.
 */
package com.midevex.android.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.midevex.android.R;
import com.midevex.android.adapter.CollectionAdapter;
import com.midevex.android.module.WebsiteItem;
import com.midevex.android.utils.DBHelperUtils;
import com.midevex.android.utils.L;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

public class BrowserFragment extends Fragment implements CollectionAdapter.SetOnAddCollectionListener {

    private static String LOG_TAG = "HomeFragment";

    /**
     * Delay in milliseconds before the queued refresh message is handled by mMainHandler.
     */
    private static final long DELAY_TIME = 300l;

    /**
     * Codes stored in msg.what; worker threads pick one to report their outcome, and mMainHandler
     * switches on it.
     */
    private static final int MSG_FIND_CONTENT_SUCCESSFUL = 0;
    private static final int MSG_NEED_REFRESH = 1;
    private static final int MSG_ADD_DATA_SUCCESSFUL = 2;
    private static final int MSG_ADD_WEBSITE_FAILED = 3;
    private static final int MSG_ADD_WEBSITE_EXIST = 4;

    private Resources mResources;
    private Activity mActivity;

    private View mRootView;

    private CollectionAdapter mCollectionAdapter;

    /**
     * Set by the generated injector inside onCreateView, so it is null before the view exists.
     */
    @InjectView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private DBHelperUtils dbHelperUtils = new DBHelperUtils();

    /**
     * Preset sites, filled once by the static initializer and shared by all instances; every load
     * passes them to addWebsites again.
     */
    private static List<WebsiteItem> websiteItems = new ArrayList<>();

    /**
     * Filled by the loader thread and then handed to the adapter on the main thread by the
     * Handler.
     */
    private List<WebsiteItem> collectionItems = new ArrayList<>();

    static {
        // Static initializers run in source order, so websiteItems already exists here and
        // addItem's null check passes.
        addItem("理想生活实验室", "http://www.toodaylab.com/");
        addItem("蚂蜂窝", "https://m.mafengwo.cn/");
        addItem("爱范儿", "http://www.ifanr.com/");
        addItem("优酷", "http://www.youku.com");
        addItem("腾讯视频", "http://m.v.qq.com");
        addItem("爱奇艺", "http://m.iqiyi.com");
        addItem("乐视视频", "http://m.le.com");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the activity and resources are set by the time the
        // layout manager, adapter, toasts and analytics use them.
        this.mActivity = activity;
        this.mResources = this.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_browser, container, false);
        // Must come before any use of mRecyclerView, because the injector is what assigns that
        // field.
        ButterKnife.inject(this, mRootView);

        GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCollectionAdapter = new CollectionAdapter(mActivity);
        mRecyclerView.setAdapter(mCollectionAdapter);
        // The adapter's add action calls back into onAddCollection, which opens the add-website
        // dialog.
        mCollectionAdapter.setOnAddCollectionListener(this);

        // Called after the adapter is attached, so the Handler has an adapter to pass the loaded
        // list to.
        initContent();

        return mRootView;
    }

    /**
     * The Runnable is invoked directly with run(), not on a new thread, so this only queues
     * MSG_NEED_REFRESH to fire after 300 ms; the Handler then starts the loader thread.
     */
    public void initContent() {
        new Runnable() {
            @Override
            public void run() {
                mMainHandler.sendEmptyMessageDelayed(MSG_NEED_REFRESH, DELAY_TIME);
            }
        }.run();
    }

    /**
     * Appends one preset with the given name and URL; the static initializer calls it seven times.
     */
    private static void addItem(String name, String url) {
        if (websiteItems != null) {
            WebsiteItem item = new WebsiteItem();
            item.setName(name);
            item.setUrl(url);
            websiteItems.add(item);
        }
    }

    /**
     * On a new thread, stores the presets, then reads every saved site. collectionItems is
     * replaced only when that read returns at least one site, so an empty result keeps the
     * previous list. It then sends MSG_FIND_CONTENT_SUCCESSFUL with arg1 set to the preset count
     * (7 with the current static list), not the number of sites read.
     */
    private void initCollectionContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                dbHelperUtils.addWebsites(websiteItems);
                List<WebsiteItem> items = dbHelperUtils.getAllWebsites();
                L.i(LOG_TAG + " items size " + items.size());
                if (items != null && items.size() > 0) {
                    collectionItems.clear();
                    collectionItems.addAll(items);
                }
                Message msg = mMainHandler.obtainMessage();
                msg.what = MSG_FIND_CONTENT_SUCCESSFUL;
                msg.arg1 = websiteItems != null ? websiteItems.size() : 0;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment,
     * normally the main thread, so handleMessage can touch views and show toasts.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_CONTENT_SUCCESSFUL:
                    L.i(LOG_TAG + " MSG_FIND_CONTENT_SUCCESSFUL " + msg.arg1);
                    // Guards against a result arriving before onCreateView has created the
                    // adapter.
                    if (mCollectionAdapter != null) {
                        mCollectionAdapter.setWebsiteItems(collectionItems);
                        mCollectionAdapter.addFooter();
                    }
                    break;
                case MSG_NEED_REFRESH:
                    initCollectionContent();
                    break;
                case MSG_ADD_DATA_SUCCESSFUL:
                    Toast.makeText(mActivity, R.string.dialog_add_website_done, Toast.LENGTH_SHORT).show();
                    // A successful insert triggers a full reload, so the new site shows up in the
                    // grid.
                    initCollectionContent();
                    break;
                case MSG_ADD_WEBSITE_FAILED:
                    Toast.makeText(mActivity, R.string.dialog_add_website_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_ADD_WEBSITE_EXIST:
                    Toast.makeText(mActivity, R.string.dialog_add_website_exist_warning, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(LOG_TAG + " onHiddenChanged " + hidden);
        // Reloads only when the fragment becomes visible; hiding it does nothing.
        if (!hidden) {
            initContent();
        }
    }

    @Override
    public void onAddCollection() {
        addFavoriteWebsiteDialog();
    }

    /**
     * Builds the add-site dialog. Its positive button is enabled only while the name has at least
     * 2 characters and the URL at least 4, as checked by the two text watchers. On click, the
     * entered values go to insertDataToSugarDB.
     */
    private void addFavoriteWebsiteDialog() {
        MaterialDialog mDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.dialog_add_website_title)
                .customView(R.layout.dialog_add_favorite_website, true)
                .positiveText(R.string.dialog_add_website_positive_text)
                .negativeText(R.string.dialog_add_website_negative_text)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText nameEditText = (EditText) dialog.getCustomView().findViewById(R.id.website_name_edit);
                        EditText urlEditText = (EditText) dialog.getCustomView().findViewById(R.id.website_url_edit);
                        // The text is used as typed; apart from the length gate, no trimming or
                        // URL format check happens here.
                        WebsiteItem item = new WebsiteItem(nameEditText.getText().toString(), urlEditText.getText().toString());
                        insertDataToSugarDB(item);
                    }
                })
                .build();
        final View positiveAction = mDialog.getActionButton(DialogAction.POSITIVE);
        final EditText nameEditText = (EditText) mDialog.getCustomView().findViewById(R.id.website_name_edit);
        final EditText urlEditText = (EditText) mDialog.getCustomView().findViewById(R.id.website_url_edit);
        final TextView websiteNameTitle = (TextView) mDialog.getCustomView().findViewById(R.id.website_name_title);
        final TextView websiteUrlTitle = (TextView) mDialog.getCustomView().findViewById(R.id.website_url_title);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher also reads the other field's current text, so both limits must
                // hold; for example, a 2-character name with a 3-character URL keeps the button
                // disabled.
                positiveAction.setEnabled(s.toString().length() >= 2 && urlEditText.getText().length() >= 4);
                // While the name is shorter than 2 characters, its label shows the warning text
                // instead of the normal title.
                if (s.toString().length() < 2) {
                    websiteNameTitle.setText(R.string.dialog_website_title_warning);
                } else {
                    websiteNameTitle.setText(R.string.dialog_website_title);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, seen from the URL side: at least 4 URL characters
                // and at least 2 name characters.
                positiveAction.setEnabled(s.toString().length() >= 4 && nameEditText.getText().length() >= 2);
                // While the URL is shorter than 4 characters, its label shows the warning text.
                if (s.toString().length() < 4) {
                    websiteUrlTitle.setText(R.string.dialog_website_url_warning);
                } else {
                    websiteUrlTitle.setText(R.string.dialog_website_url);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mDialog.show();
        // Both fields start empty and the watchers fire only on later edits, so the button has to
        // be disabled explicitly here.
        positiveAction.setEnabled(false);
    }

    /**
     * On a worker thread, checks for a matching stored site first and reports
     * MSG_ADD_WEBSITE_EXIST without inserting. Otherwise it inserts the site and reports success
     * or failure based on addWebsite's result. Each call sends one message.
     */
    private void insertDataToSugarDB(final WebsiteItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                Message msg = mMainHandler.obtainMessage();
                if (dbHelperUtils.isWebsiteExist(item)) {
                    L.i(LOG_TAG + " item " + item.getName() + " " + item.getUrl() + " exists!");
                    msg.what = MSG_ADD_WEBSITE_EXIST;
                } else {
                    boolean addResult = dbHelperUtils.addWebsite(item);
                    if (addResult) {
                        msg.what = MSG_ADD_DATA_SUCCESSFUL;
                    } else {
                        msg.what = MSG_ADD_WEBSITE_FAILED;
                    }
                }
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing under the collections tag; onPause ends it with recordPageEnd, so
        // every resume is paired with one pause.
        MiStatInterface.recordPageStart(mActivity, mResources.getString(R.string.analytics_tag_collections));
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
}
