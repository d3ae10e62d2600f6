/*
 * Lists the video files of one folder, lets the user play them, and lets the user select and
 * delete several at once. Three methods do slow work on new threads: initContent loads the file
 * list, deleteFilesFromLocal removes files, and onActivityResult writes playback state to the
 * local database. Each of these posts a message to mMainHandler, which then updates the adapter,
 * the footer and the progress bar. A long click shows the bottom bar, and its delete button opens
 * a confirmation dialog before any file is removed. After the player returns, the list is reloaded
 * so that it shows the stored played time.
 */
package com.midevex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.midevex.android.activity.VideoPlayerActivity;
import com.midevex.android.adapter.MediaFilePagerAdapter;
import com.midevex.android.adapter.VideoAdapter;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.DBHelperUtils;
import com.midevex.android.utils.L;
import com.midevex.android.utils.Utils;
import com.midevex.android.view.SimpleDividerItemDecoration;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements VideoAdapter.SetOnItemClickListener,
        VideoAdapter.SetOnItemLongClickListener {

    /**
     * Used to start the player and to recognise its result in onActivityResult.
     */
    public static final int REQUEST_CODE_VIDEO = 220;

    /**
     * These message codes are sent by the worker threads and handled in mMainHandler.
     */
    private static final int MSG_INIT_VIDEO_CONTENT = 0;
    private static final int MSG_DELETE_FILE_SUCCESSFUL = 1;
    private static final int MSG_DELETE_FILE_FAILED = 2;
    private static final int MSG_UPDATE_CONTENT = 3;

    private static final String LOG_TAG = "VideoFragment";
    private View mRootView;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;
    @InjectView(R.id.progressBarIndeterminate)
    ProgressBarIndeterminate progressBarIndeterminate;
    @InjectView(R.id.operation_bottom_bar)
    LinearLayout operationBottomBar;
    @InjectView(R.id.operation_delete)
    LinearLayout operationDelete;
    @InjectView(R.id.operation_cancel)
    LinearLayout operationCancel;
    @InjectView(R.id.footer_video_layout)
    LinearLayout footerVideoLayout;

    private VideoAdapter mVideoAdapter;
    /**
     * Comes from the fragment arguments. While it is null, initContent loads nothing.
     */
    private String parentPath;
    /**
     * The loading thread clears and refills this list, and MSG_INIT_VIDEO_CONTENT then hands the
     * same object to the adapter.
     */
    private List<FileItem> fileItemList;
    private DBHelperUtils dbHelperUtils = new DBHelperUtils();
    private Activity mActivity;
    /**
     * Captured in onAttach so that onResume can read the analytics page name.
     */
    private Resources mResources;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mResources = getResources();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This key is shared with MediaFilePagerAdapter, which supplies the folder path.
            parentPath = bundle.getString(MediaFilePagerAdapter.INTENT_FOLDER_PATH);
        }
        fileItemList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_video, container, false);
        // Injection has to come before setupUI, because setupUI dereferences the injected views.
        ButterKnife.inject(this, mRootView);
        setupUI();
        initContent();
        return mRootView;
    }

    private void setupUI() {
        //设置RecyclerView为List列表
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        mVideoAdapter = new VideoAdapter(mActivity);
        recyclerView.setAdapter(mVideoAdapter);
        mVideoAdapter.setOnItemClickListener(this);
        mVideoAdapter.setOnItemLongClickListener(this);
        // The bar stays hidden until a long click calls enterSelectModel.
        operationBottomBar.setVisibility(View.GONE);
        operationDelete.setOnClickListener(mClickListener);
        operationCancel.setOnClickListener(mClickListener);
    }

    /**
     * Shows the progress bar and then loads the folder's videos on a new thread.
     * MSG_INIT_VIDEO_CONTENT hides the progress bar again.
     */
    private void initContent() {
        if (parentPath != null) {
            showProgressIndeterminate(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    L.e("Current Thread: " + Thread.currentThread().getName());
                    // The list is cleared first because a reload after playback reuses the same
                    // object. Without this, the entries would be duplicated.
                    fileItemList.clear();
                    List<FileItem> items = Utils.getAllMediaFileList(mActivity, parentPath,
                            Constants.MEDIA_TYPE.TYPE_MEDIA_VIDEO);
                    for (FileItem item : items) {
                        // For a file that has a stored record, the played time is taken from the
                        // first database match so that viewing progress survives between visits.
                        // Other files keep the played time that getAllMediaFileList gave them.
                        if (dbHelperUtils.isFileItemExist(item)) {
                            //本地数据库中的项目
                            List<FileItem> findItemList = dbHelperUtils.findFileItem(item);
                            long playedTime = findItemList.get(0).getPlayedTime();
                            item.setPlayedTime(playedTime);
                        } else {
                            //本地数据库中没有的项目
                            L.e(LOG_TAG + " item '" + item.getName() + "' does not exist");
                        }
                    }
                    fileItemList.addAll(items);
                    // The UI may only be touched on the handler's thread, so the result is posted
                    // there instead of being applied here.
                    Message msg = mMainHandler.obtainMessage();
                    msg.what = MSG_INIT_VIDEO_CONTENT;
                    msg.sendToTarget();
                }
            }).start();
        }
    }

    @Override
    public void onItemClick(int position) {
        if (mVideoAdapter != null) {
            List<FileItem> items = mVideoAdapter.getFileItemList();
            // Guards against a position that lies outside the adapter's current list.
            if (items != null && items.size() > position) {
                FileItem item = items.get(position);
                //判断视频是否播放过，如果播放过是否播放完
                if (Utils.getFormatTime(item.getPlayedTime()).equals(Utils.getFormatTime(item.getDuration()))) {
                    item.setPlayedTime(0L);
                }

                File file = new File(item.getPath());
                // The item travels to the player under "content_item", and onActivityResult reads
                // it back from the result under the same key.
                Intent mpdIntent = new Intent(mActivity, VideoPlayerActivity.class)
                        .setData(Uri.fromFile(file))
                        .putExtra("content_item", item)
                        .putExtra("content_id", "")
                        .putExtra("content_type", 3)
                        .putExtra("provider", "");
                startActivityForResult(mpdIntent, REQUEST_CODE_VIDEO);
            }
        }
    }


    @Override
    public void onItemLongClick() {
        enterSelectModel();
    }

    /**
     * Created without a Looper, this handler runs on the thread that constructs the fragment.
     * Every message from the worker threads is applied there.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_VIDEO_CONTENT:
                    L.i(LOG_TAG + " MSG_INIT_VIDEO_CONTENT");
                    showProgressIndeterminate(false);
                    // An empty result leaves the footer as it was and does not pass the list to
                    // the adapter.
                    if (mVideoAdapter != null && fileItemList != null && fileItemList.size() > 0) {
                        footerVideoLayout.setVisibility(View.GONE);
                        mVideoAdapter.setFileItemList(fileItemList);
                    }
                    break;
                case MSG_UPDATE_CONTENT:
                    initContent();
                    break;
                // arg1 is 1 only for the entry at the last position of the copied list. Only in
                // that case is the adapter's initData called.
                case MSG_DELETE_FILE_SUCCESSFUL:
                    FileItem item = (FileItem) msg.obj;
                    if (mVideoAdapter != null) {
                        mVideoAdapter.deleteItem(item);
                        if (msg.arg1 == 1) {
                            mVideoAdapter.initData();
                        }
                    }
                    // The footer is shown again once the deletes have emptied the list.
                    if (mVideoAdapter != null && mVideoAdapter.getFileItemList().size() == 0) {
                        footerVideoLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // A failed delete leaves the item in the list. Only the last-position flag is
                // acted on.
                case MSG_DELETE_FILE_FAILED:
                    if (mVideoAdapter != null) {
                        if (msg.arg1 == 1) {
                            mVideoAdapter.initData();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Deletes every selected item's file on a new thread and sends one message per selected item.
     */
    private void deleteFilesFromLocal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                if (mVideoAdapter != null) {
                    boolean deleteFileResult;
                    // A copy is iterated because the handler removes entries from the adapter's
                    // list while this loop is still running.
                    List<FileItem> items = new ArrayList<>(mVideoAdapter.getFileItemList());
                    for (int i = 0; i < items.size(); i++) {
                        FileItem item = items.get(i);
                        if (item.isSelected()) {
                            File file = new File(item.getPath());
                            if (file.exists()) {
                                deleteFileResult = file.delete();
                            } else {
                                // A file that is already missing counts as deleted, so its entry
                                // still disappears from the list.
                                deleteFileResult = true;
                            }
                            Message msg = mMainHandler.obtainMessage();
                            if (deleteFileResult) {
                                msg.what = MSG_DELETE_FILE_SUCCESSFUL;
                                // For example, with 5 items, only i == 4 gives arg1 = 1, and only
                                // if that item is selected.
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
     * Switches the adapter into selection mode and shows the delete/cancel bar.
     */
    public void enterSelectModel() {
        L.i(LOG_TAG + " enterSelectModel");
        if (mVideoAdapter != null) {
            mVideoAdapter.setSelectModel(true);
        } else {
            L.e(LOG_TAG + " mVideoAdapter is null");
        }
        operationBottomBar.setVisibility(View.VISIBLE);
    }

    public void exitSelectModel() {
        if (mVideoAdapter != null) {
            mVideoAdapter.setSelectModel(false);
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

    /**
     * Both buttons leave select mode first, which hides the bar. Delete then asks for
     * confirmation, and cancel calls initData on the adapter.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.operation_delete:
                    exitSelectModel();
                    showDeleteLocalFileDialog();
                    break;
                case R.id.operation_cancel:
                    exitSelectModel();
                    if (mVideoAdapter != null) {
                        mVideoAdapter.initData();
                    }
                    break;
            }
        }
    };

    /**
     * The positive button runs deleteFilesFromLocal. The negative button calls initData without
     * deleting anything.
     */
    private void showDeleteLocalFileDialog() {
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
                        if (mVideoAdapter != null) {
                            mVideoAdapter.initData();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            L.e(LOG_TAG + " data is null");
        }
        // Only results from the player request that carry data are handled. A null intent is
        // logged and then ignored.
        if (requestCode == REQUEST_CODE_VIDEO && data != null) {
            final FileItem item = (FileItem) data.getSerializableExtra("content_item");
            if (item != null) {
                //更新状态到数据库
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        L.e("Current Thread: " + Thread.currentThread().getName());
                        if (dbHelperUtils.isFileItemExist(item)) {
                            dbHelperUtils.updateFileItem(item);
                        } else {
                            final boolean addResult = dbHelperUtils.addFileItem(item);
                            L.i(LOG_TAG + " addResult " + addResult);
                        }
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = MSG_UPDATE_CONTENT;
                        msg.sendToTarget();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from resources captured in onAttach.
        MiStatInterface.recordPageStart(mActivity, mResources.getString(R.string.analytics_tag_movie_list));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page view that onResume started.
        MiStatInterface.recordPageEnd();
    }

}
