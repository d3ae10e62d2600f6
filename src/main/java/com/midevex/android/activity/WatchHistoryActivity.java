/*
 * Lists the videos from the play history database and keeps that list in step with the disk and
 * with playback. Each load runs on a new worker thread that reads all rows, deletes rows whose
 * files are gone, and hands the remaining videos to mMainHandler, which fills the adapter and
 * hides the progress bar. Clicking a row starts VideoPlayerActivity for a result; the returned
 * item is saved to the database and the list reloads. Emptying the history deletes rows and then
 * reloads the same way. mReloadCount ties each handed-over list to its load, so an older list
 * cannot replace a newer one.
 */
package com.midevex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.midevex.android.R;
import com.midevex.android.adapter.WatchHistoryAdapter;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.DBHelperUtils;
import com.midevex.android.utils.L;
import com.midevex.android.utils.Utils;
import com.midevex.android.view.SimpleDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatchHistoryActivity extends AppCompatActivity implements
        WatchHistoryAdapter.SetOnItemClickListener,
        WatchHistoryAdapter.SetOnItemLongClickListener {
    private static final String LOG_TAG = "WatchHistoryActivity";

    /**
     * These are the what codes for mMainHandler. An updated history and an emptied history both
     * lead to a new load, and only a load's own result carries a list.
     */
    private static final int MSG_INIT_WATCH_HISTORY = 0;
    private static final int MSG_UPDATE_WATCH_HISTORY = 1;
    private static final int MSG_EMPTY_ALL_HISTORY = 2;

    /**
     * Request code for the player; onActivityResult acts only on results with this code.
     */
    public static final int REQUEST_CODE_VIDEO = 220;

    /**
     * Shared by the worker threads started in initContent, onActivityResult and emptyAllHistory.
     */
    private DBHelperUtils dbHelperUtils = new DBHelperUtils();

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.delete_btn)
    ImageView deleteBtn;
    @InjectView(R.id.cancel_delete_btn)
    ButtonFlat cancelDeleteBtn;
    @InjectView(R.id.progressBarIndeterminate)
    ProgressBarIndeterminate progressBarIndeterminate;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.footer_watch_history_layout)
    LinearLayout footerWatchHistoryLayout;

    private Activity mActivity;
    private WatchHistoryAdapter mWatchHistoryAdapter;
    /**
     * Holds the last list a load handed over; the clear-history button checks it before offering
     * the dialog.
     */
    private List<FileItem> fileItemList;
    /**
     * Counts the reloads started, so only the newest one's list is shown.
     */
    private int mReloadCount;

    /**
     * Created during construction on the main thread, so messages sent from the worker threads are
     * handled on the main thread, where views may be touched.
     */
    private Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_WATCH_HISTORY:
                    L.i(LOG_TAG + " MSG_INIT_WATCH_HISTORY");
                    // A reload started later is still running and replaces this list.
                    if (msg.arg1 != mReloadCount) {
                        break;
                    }
                    fileItemList = (List<FileItem>) msg.obj;
                    showProgressIndeterminate(false);
                    // An empty list shows the footer and gives the adapter null instead of the
                    // list; a non-empty list hides the footer.
                    if (mWatchHistoryAdapter != null && fileItemList != null) {
                        if (fileItemList.size() > 0) {
                            footerWatchHistoryLayout.setVisibility(View.GONE);
                            mWatchHistoryAdapter.setFileItemList(fileItemList);
                        } else {
                            footerWatchHistoryLayout.setVisibility(View.VISIBLE);
                            mWatchHistoryAdapter.setFileItemList(null);
                        }
                    }
                    break;
                case MSG_UPDATE_WATCH_HISTORY:
                    initContent();
                    break;
                case MSG_EMPTY_ALL_HISTORY:
                    initContent();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);

        mActivity = this;
        ButterKnife.inject(this);

        // Created before initContent, whose worker thread hands over a new list to replace it.
        fileItemList = new ArrayList<>();

        setupUI();
        initContent();
    }

    private void setupUI() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchHistoryActivity.this.onBackPressed();
            }
        });
        // The dialog opens only when the last loaded list has at least one item, so an empty
        // history asks nothing.
        cancelDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileItemList != null && fileItemList.size() > 0) {
                    showEmptyHistoryDialog();
                }
            }
        });
        // The adapter and its listeners are set here, before initContent, so the first handed-over
        // list has an adapter to go into.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        mWatchHistoryAdapter = new WatchHistoryAdapter(mActivity);
        recyclerView.setAdapter(mWatchHistoryAdapter);
        mWatchHistoryAdapter.setOnItemClickListener(this);
        mWatchHistoryAdapter.setOnItemLongClickListener(this);
    }

    private void showEmptyHistoryDialog() {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.dialog_empty_history_title)
                .content(R.string.dialog_empty_history_content)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        emptyAllHistory();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * Reads the history on a worker thread. The progress bar stays visible until
     * MSG_INIT_WATCH_HISTORY of the newest reload is handled.
     */
    private void initContent() {
        showProgressIndeterminate(true);
        // The count is raised on the main thread before the worker starts. Example: two reloads
        // started quickly get 1 and 2. If load 1's list arrives after load 2 started, its 1
        // differs from mReloadCount 2, so it is dropped and the bar stays up.
        final int reload = ++mReloadCount;

        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                // Filled by this thread alone and handed over with the message below.
                List<FileItem> historyItems = new ArrayList<>();
                List<FileItem> items = dbHelperUtils.getAllFileList();

                // Keeps only existing regular files that are videos. Rows for files missing from
                // disk are deleted. Directories stay in the database but are not listed.
                for (FileItem item : items) {
                    File file = new File(item.getPath());
                    if (file.exists() && !file.isDirectory()) {
                        // The media type is judged from the item's name alone.
                        if (Utils.getMediaType(item.getName()) == Constants.MEDIA_TYPE.TYPE_MEDIA_VIDEO) {
                            historyItems.add(item);
                        }
                    }

                    if (!file.exists()) {
                        dbHelperUtils.deleteFileItem(item);
                    }
                }

                // Sent even when no video remains, so the handler can still hide the progress bar
                // and show the footer.
                Message msg = mMainHandler.obtainMessage();
                msg.what = MSG_INIT_WATCH_HISTORY;
                msg.arg1 = reload;
                msg.obj = historyItems;
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    public void onItemClick(final int position) {
        if (mWatchHistoryAdapter != null) {
            List<FileItem> items = mWatchHistoryAdapter.getFileItemList();
            // A position past the end of the adapter's current list makes the click do nothing.
            if (items != null && items.size() > position) {
                FileItem item = items.get(position);
                // The times are compared as formatted text, so a video watched to its shown end
                // starts again from zero. Values that format the same count as equal even when the
                // raw numbers differ.
                if (Utils.getFormatTime(item.getPlayedTime()).equals(Utils.getFormatTime(item.getDuration()))) {
                    item.setPlayedTime(0L);
                }
                File file = new File(item.getPath());
                // onActivityResult reads the same "content_item" key from the result data to save
                // the returned item.
                Intent mpdIntent = new Intent(mActivity, VideoPlayerActivity.class)
                        .setData(Uri.fromFile(file))
                        .putExtra("content_item", item)
                        .putExtra("content_id", "")
                        .putExtra("content_type", 3)
                        .putExtra("provider", "");
                // Started for a result with REQUEST_CODE_VIDEO, so the returned item can be
                // written back to the database.
                startActivityForResult(mpdIntent, REQUEST_CODE_VIDEO);
            }
        }
    }

    @Override
    public void onItemLongClick() {

    }

    private void showProgressIndeterminate(boolean show) {
        if (show) {
            progressBarIndeterminate.setVisibility(View.VISIBLE);
        } else {
            progressBarIndeterminate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data is only logged; nothing is saved or reloaded in that case.
        if (data == null) {
            L.e(LOG_TAG + " data is null");
        }
        if (requestCode == REQUEST_CODE_VIDEO && data != null) {
            final FileItem item = (FileItem) data.getSerializableExtra("content_item");
            if (item != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        L.e("Current Thread: " + Thread.currentThread().getName());
                        // An existing row is updated, otherwise the item is added; a reload is
                        // requested whatever the add result.
                        if (dbHelperUtils.isFileItemExist(item)) {
                            dbHelperUtils.updateFileItem(item);
                        } else {
                            boolean addResult = dbHelperUtils.addFileItem(item);
                            L.i(LOG_TAG + " addResult " + addResult);
                        }
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = MSG_UPDATE_WATCH_HISTORY;
                        msg.sendToTarget();
                    }
                }).start();
            }
        }
    }

    /**
     * Runs only from the dialog's positive button, and then requests a reload through
     * MSG_EMPTY_ALL_HISTORY.
     */
    private void emptyAllHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                dbHelperUtils.deleteAllFileItem();
                Message msg = mMainHandler.obtainMessage();
                msg.what = MSG_EMPTY_ALL_HISTORY;
                msg.sendToTarget();
            }
        }).start();
    }
}
