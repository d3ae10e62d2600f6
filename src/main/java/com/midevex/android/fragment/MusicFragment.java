/*
 * Lists the audio files of one folder in a RecyclerView and lets the user play them or pick some
 * to delete. The folder path comes from the fragment arguments. onCreateView injects the views,
 * sets up the adapter, and starts a worker thread that scans the folder into fileItemList, then
 * posts to mMainHandler, which fills the adapter on the handler's thread. A click copies the
 * adapter's list, minus its leading header, into Constants.fileItems and starts
 * MusicPlayerActivity. A long click enters select mode, whose delete button asks for confirmation,
 * deletes the selected files on another thread and reports each result through mMainHandler.
 */
package com.midevex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.midevex.android.R;
import com.midevex.android.activity.MusicPlayerActivity;
import com.midevex.android.adapter.MediaFilePagerAdapter;
import com.midevex.android.adapter.MusicAdapter;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.L;
import com.midevex.android.utils.Utils;
import com.midevex.android.view.SimpleDividerItemDecoration;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment implements MusicAdapter.SetOnItemClickListener,
                                                       MusicAdapter.SetOnItemLongClickListener {
    private static final String LOG_TAG = "MusicFragment";

    private Activity mActivity;
    private View mRootView;
    private Resources mResources;
    private SharedPreferences sharedPreferences;
    private MusicAdapter mMusicAdapter;

    /**
     * Message codes sent from the worker threads to mMainHandler; on the two delete codes, arg1 is
     * 1 only for the entry at the last index of the list being scanned.
     */
    private static final int MSG_INIT_MUSIC_CONTENT = 0;
    private static final int MSG_DELETE_FILE_SUCCESSFUL = 1;
    private static final int MSG_DELETE_FILE_FAILED = 2;

    @InjectView(R.id.progressBarIndeterminate)
    ProgressBarIndeterminate progressBarIndeterminate;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.footer_music_layout)
    LinearLayout footerMusicLayout;
    @InjectView(R.id.operation_bottom_bar)
    LinearLayout operationBottomBar;
    @InjectView(R.id.operation_delete)
    LinearLayout operationDelete;
    @InjectView(R.id.operation_cancel)
    LinearLayout operationCancel;

    private List<FileItem> fileItemList;  /** Child files content */
    /**
     * Folder to scan, read from the arguments in onCreate; while it is null no scan runs.
     */
    private String parentPath;

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment; the worker threads post here instead of touching views themselves.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent once the scan ends. An empty result leaves the adapter and footer
                // untouched, so only the progress bar changes.
                case MSG_INIT_MUSIC_CONTENT:
                    L.i(LOG_TAG + " MSG_INIT_MUSIC_CONTENT");
                    showProgressIndeterminate(false);
                    if (mMusicAdapter != null && fileItemList != null && fileItemList.size() > 0) {
                        footerMusicLayout.setVisibility(View.GONE);
                        // The header is added before the files; onItemClick and the delete case
                        // treat index 0 of the adapter's list as that header.
                        mMusicAdapter.addHeader();
                        mMusicAdapter.setFileItemList(fileItemList);
                    }
                    break;

                // Sent once per deleted file, with the FileItem in obj; when arg1 is 1 (the last
                // index was reached), the adapter is also reset with initData.
                case MSG_DELETE_FILE_SUCCESSFUL:
                    FileItem item = (FileItem)msg.obj;
                    if (mMusicAdapter != null) {
                        mMusicAdapter.deleteItem(item);
                        if (msg.arg1 == 1) {
                            mMusicAdapter.initData();
                        }
                    }
                    // Once the last file is gone, leaving only the header, the footer is shown again.
                    if (mMusicAdapter != null && mMusicAdapter.getFileItemList().size() <= 1) {
                        footerMusicLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // A failed deletion carries no item, so nothing is removed; an arg1 of 1 still
                // resets the adapter.
                case MSG_DELETE_FILE_FAILED:
                    if (mMusicAdapter != null) {
                        if (msg.arg1 == 1) {
                            mMusicAdapter.initData();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the activity, default preferences and resources for later calls; onCreateView and the
     * click handlers rely on these being set first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mResources = getResources();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments parentPath stays null; fileItemList is created here so the scan thread
        // and the handler share one list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentPath = bundle.getString(MediaFilePagerAdapter.INTENT_FOLDER_PATH);
        }
        fileItemList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters: views are injected before setupUI uses them, and setupUI creates
        // mMusicAdapter before initContent's message can reach the handler that fills it.
        mRootView = inflater.inflate(R.layout.fragment_music, container, false);
        ButterKnife.inject(this, mRootView);
        setupUI();
        initContent();
        return mRootView;
    }

    /**
     * Routes the adapter's click and long-click callbacks to this fragment and both bottom-bar
     * buttons to mClickListener; the bar starts hidden until select mode.
     */
    private void setupUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        mMusicAdapter = new MusicAdapter(mActivity);
        recyclerView.setAdapter(mMusicAdapter);
        mMusicAdapter.setOnItemClickListener(this);
        mMusicAdapter.setOnItemLongClickListener(this);
        operationBottomBar.setVisibility(View.GONE);
        operationDelete.setOnClickListener(mClickListener);
        operationCancel.setOnClickListener(mClickListener);
    }

    private void initContent() {
        // The progress bar is shown only when a scan starts; the handler hides it on
        // MSG_INIT_MUSIC_CONTENT.
        if (parentPath != null) {
            showProgressIndeterminate(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    L.e("Current Thread: " +Thread.currentThread().getName());
                    // Cleared first so a view made again for this fragment lists each file once.
                    fileItemList.clear();
                    // The folder read happens on this new thread, and only audio files are
                    // requested.
                    fileItemList.addAll(Utils.getAllMediaFileList(mActivity, parentPath,
                            Constants.MEDIA_TYPE.TYPE_MEDIA_AUDIO));
                    // obtainMessage targets mMainHandler, so sendToTarget hands the result to the
                    // handler's thread.
                    Message msg = mMainHandler.obtainMessage();
                    msg.what = MSG_INIT_MUSIC_CONTENT;
                    msg.sendToTarget();
                }
            }).start();
        }
    }

    /**
     * Position 0 is the header: it plays from the first file and stores the shuffle "play_model".
     * Any other position p plays file p - 1. For example, position 3 plays index 2. A position
     * beyond the list falls back to index 0.
     */
    @Override
    public void onItemClick(int position) {
        List<FileItem> items = new ArrayList<>();
        if (mMusicAdapter != null) {
            items.addAll(mMusicAdapter.getFileItemList());
        }
        // Fewer than two entries means at most the header, so there is no file to play and the
        // click is ignored.
        if (items == null || items.size() < 2) {
            return;
        }
        // The first entry is the "play all" header
        items.remove(0);
        // The shared static list is replaced with the header-free copy; the index sent as
        // content_current_position points into it.
        Constants.fileItems.clear();
        Constants.fileItems.addAll(items);
        int mCurrentPosition = 0;
        if (position == 0) {
            MiStatInterface.recordCountEvent(mResources.getString(R.string.analytics_tag_music),
                    mResources.getString(R.string.analytics_tag_music_play_all));
            mCurrentPosition = 0;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Play all also stores SHUFFLE under play_model in the default preferences; tapping a
            // single file leaves that setting as it was.
            editor.putInt("play_model", Constants.PLAY_MODEL.SHUFFLE);
            editor.apply();
        } else if (position -1 < items.size()) {
            mCurrentPosition = position - 1;
        }
        // Example: with adapter entries [header, a, b], position 2 gives index 1 and plays b.
        FileItem fileItem = items.get(mCurrentPosition);
        if (fileItem != null) {
            File file = new File(fileItem.getPath());
            // The file path becomes the intent's data URI, and the chosen item and its index
            // travel as extras.
            Intent mpdIntent = new Intent(mActivity, MusicPlayerActivity.class)
                    .setData(Uri.fromFile(file))
                    .putExtra("content_item", fileItem)
                    .putExtra("content_current_position", mCurrentPosition)
                    .putExtra("content_id", "")
                    .putExtra("content_type", 3)
                    .putExtra("provider", "");
            startActivity(mpdIntent);
        }
    }

    @Override
    public void onItemLongClick() {
        MiStatInterface.recordCountEvent(mResources.getString(R.string.analytics_tag_music),
                mResources.getString(R.string.analytics_tag_music_manage));
        enterSelectModel();
    }

    private void deleteFilesFromLocal() {
        // Before any thread starts, a null list or a list with no selected item just resets the
        // adapter via initData and returns.
        if (mMusicAdapter != null) {
            List<FileItem> items = mMusicAdapter.getFileItemList();
            if (items == null) {
                if (mMusicAdapter != null) {
                    mMusicAdapter.initData();
                }
                return;
            }
            boolean existSelectedItem = false;
            for (FileItem item : items) {
                if (item != null && item.isSelected() == true) {
                    existSelectedItem = true;
                    break;
                }
            }
            if (existSelectedItem == false) {
                if (mMusicAdapter != null) {
                    mMusicAdapter.initData();
                }
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " +Thread.currentThread().getName());
                if (mMusicAdapter != null) {
                    // Iterates a copy, so removals the handler makes from the adapter's list while
                    // this loop runs do not change its indices or size.
                    List<FileItem> items = new ArrayList<>(mMusicAdapter.getFileItemList());
                    for (int i = 0; i < items.size(); i++) {
                        FileItem item = items.get(i);
                        if (item != null && item.isSelected() == true) {
                            File file = new File(item.getPath());
                            boolean deleteFileResult;
                            // A file already missing from disk counts as deleted, so its entry is
                            // still removed.
                            if (file.exists()) {
                                deleteFileResult = file.delete();
                            } else {
                                deleteFileResult = true;
                            }
                            Message msg = mMainHandler.obtainMessage();
                            if (deleteFileResult) {
                                msg.what = MSG_DELETE_FILE_SUCCESSFUL;
                                // Example: for entries [header, a, b, c] with b and c selected, b
                                // sends arg1 0 at index 2 and c sends arg1 1 at index 3, so
                                // initData runs after c is removed.
                                if (i == items.size() - 1) {
                                    msg.arg1 = 1;
                                } else {
                                    msg.arg1 = 0;
                                }
                                msg.obj = item;
                            } else {
                                msg.what = MSG_DELETE_FILE_FAILED;
                                if (i == items.size() - 1) {
                                    msg.arg1 = 1;
                                } else {
                                    msg.arg1 = 0;
                                }
                            }
                            msg.sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Turns on the adapter's select mode and shows the delete and cancel bar; a null adapter is
     * only logged, and the bar still shows.
     */
    public void enterSelectModel(){
        L.i(LOG_TAG + " enterSelectModel");
        if (mMusicAdapter != null) {
            mMusicAdapter.setSelectModel(true);
        } else {
            L.e(LOG_TAG + " mMusicAdapter is null");
        }
        operationBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes enterSelectModel: select mode goes off and the bar is hidden.
     */
    public void exitSelectModel(){
        if (mMusicAdapter != null) {
            mMusicAdapter.setSelectModel(false);
        }
        operationBottomBar.setVisibility(View.GONE);
    }

    private void showProgressIndeterminate(boolean show) {
        if (show) {
            progressBarIndeterminate.setVisibility(View.VISIBLE);
        } else {
            progressBarIndeterminate.setVisibility(View.GONE);
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete leaves select mode before asking for confirmation; the dialog's positive
            // button then deletes the items whose isSelected is true. Cancel also resets the
            // adapter with initData.
            switch (v.getId()) {
                case R.id.operation_delete:
                    exitSelectModel();
                    showDeleteLocalFileDialog();
                    break;
                case R.id.operation_cancel:
                    exitSelectModel();
                    if (mMusicAdapter != null) {
                        mMusicAdapter.initData();
                    }
                    break;
            }
        }
    };

    private void showDeleteLocalFileDialog() {
        // Only the positive button deletes; the negative one resets the adapter, and the neutral
        // callback does nothing.
        new MaterialDialog.Builder(mActivity)
                .title(R.string.dialog_delete_local_file_title)
                .content(R.string.dialog_delete_local_file_content)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        deleteFilesFromLocal();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (mMusicAdapter != null) {
                            mMusicAdapter.initData();
                        }
                    }})
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // recordPageStart here and recordPageEnd in onPause bracket each visible period of the
        // music list for analytics.
        MiStatInterface.recordPageStart(mActivity,
                mResources.getString(R.string.analytics_tag_music_list));
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
}
