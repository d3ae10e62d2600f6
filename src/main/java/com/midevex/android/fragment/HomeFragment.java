/*
 * Shows the folders saved in a local database as a list, and lets the user add a folder through a
 * chooser, open one, or delete one after confirming. Database reads and writes and the disk scans
 * run on new threads that never touch views. Each thread posts a Message with a what code to
 * mMainHandler, and only that handler changes the adapter and the progress bar. initContent runs
 * once the views are injected in onCreateView and again on every resume or unhide, so two loads
 * can run at the same time. The adapter's row 0 is a header, and its footer is removed when folder
 * rows arrive and added back when only the header is left.
 */
package com.midevex.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.midevex.android.R;
import com.midevex.android.activity.MediaListActivity;
import com.midevex.android.adapter.HomeAdapter;
import com.midevex.android.module.DirectoryItem;
import com.midevex.android.utils.DBHelperUtils;
import com.midevex.android.utils.L;
import com.midevex.android.utils.Utils;
import com.midevex.android.view.FolderChooserDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter calls the four listener methods from its rows, and the folder chooser delivers the
 * picked folder through onFolderSelection.
 */
public class HomeFragment extends Fragment implements HomeAdapter.ShowChooseFolderDialogListener,
        FolderChooserDialog.FolderCallback, HomeAdapter.SetOnItemClickListener,
        HomeAdapter.SetOnItemLongClickListener{
    private static final String LOG_TAG = "HomeFragment";

    public static final String INTENT_FOLDER_ITEM = "intent_folder_item";
    /**
     * Message codes for mMainHandler; each one picks a branch of its switch, and the background
     * threads and the delete dialog send them.
     */
    private static final int MSG_UPDATE_ADAPTER = 0;
    private static final int MSG_DELETE_FOLDER = 1;
    private static final int MSG_ERROR_ADD_FOLDER = 2;
    private static final int MSG_INIT_CONTENT = 3;
    private static final int MSG_DELETE_FOLDER_IN_DB_SUCCESSFUL = 4;
    private static final int MSG_DELETE_FOLDER_IN_DB_FAILED = 5;
    /**
     * Request code passed with the storage permission request in onShowChooseFolderDialog.
     */
    private static final int STORAGE_PERMISSION_CODE = 0;

    /**
     * Set in onAttach and used as the context for the layout manager, adapter, dialogs, toasts,
     * permission checks and analytics calls.
     */
    private Activity mActivity;
    private Resources mResources;
    private View mRootView;
    private HomeAdapter mHomeAdapter;
    /**
     * Replaced by the list carried in each MSG_INIT_CONTENT message.
     */
    private List<DirectoryItem> directoryItemList;

    /**
     * Left package-visible so HomeFragment$$ViewInjector, in the same package, can assign these
     * fields directly.
     */
    @InjectView(R.id.progressBarIndeterminate)
    ProgressBarIndeterminate progressBarIndeterminate;
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        directoryItemList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Injection must come before setupUI and initContent, because both use recyclerView and
        // progressBarIndeterminate.
        ButterKnife.inject(this, mRootView);
        setupUI();
        initContent();
        return mRootView;
    }

    /**
     * Wires the adapter to this fragment's callbacks, then adds the header and, with no folders
     * loaded yet, the footer.
     */
    private void setupUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mHomeAdapter = new HomeAdapter(mActivity);
        recyclerView.setAdapter(mHomeAdapter);
        mHomeAdapter.setChooseFolderDialogListener(this);
        mHomeAdapter.setOnItemClickListener(this);
        mHomeAdapter.setOnItemLongClickListener(this);
        mHomeAdapter.addHeader();
        mHomeAdapter.addFooter();
    }

    /**
     * Loads the saved folders on a new thread and checks each one against the disk before handing
     * them to the UI. Folders that are gone are dropped from both the list and the database. For
     * folders still present, the media size and count are measured again, and when either value
     * changed the row is rewritten by deleting and re-adding it. For example, a stored size of 100
     * that now measures 120 is saved anew even if the count stays 3.
     */
    private void initContent() {
        L.i(LOG_TAG + " initContent ");
        // Shown before the thread starts and hidden only when the handler receives
        // MSG_INIT_CONTENT.
        showProgressIndeterminate(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                DBHelperUtils dbHelperUtils = new DBHelperUtils();
                List<DirectoryItem> items = dbHelperUtils.getAllFolderItems();
                // Handler() with no arguments is bound to the looper of the thread that
                // constructed the fragment, so the message is processed there and not on this
                // worker.
                Message msg = mMainHandler.obtainMessage();
                // Each run fills a list of its own and hands it to the handler, so overlapping
                // runs don't mix their rows and a folder deleted from the database does not come
                // back. With no entries it stays empty, and the message below is still sent so
                // the progress bar hides.
                List<DirectoryItem> folderItems = new ArrayList<>();
                if (items != null && items.size() > 0) {
                    L.i(LOG_TAG + " init item size "+ items.size());
                    Iterator<DirectoryItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        DirectoryItem item = iterator.next();
                        File file = new File(item.getPath());
                        // Only a path that still exists and is a directory keeps its row.
                        if (null != file && file.exists() && file.isDirectory()) {
                            //Update info for this folder
                            long size = item.getSize();
                            int childCount = item.getChildCount();
                            // If measuring throws, the stored size and count are kept.
                            try {
                                size = Utils.getAllMediaFilesSize(file);
                                childCount = Utils.getMediaFilesCount(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The database is left untouched when neither value changed, so an
                            // unchanged folder costs no writes.
                            if (size != item.getSize() || childCount != item.getChildCount()) {
                                item.setSize(size);
                                item.setChildCount(childCount);
                                dbHelperUtils.deleteFolderItem(item);
                                dbHelperUtils.addFolderItem(item);
                            }
                        } else {//Can't find this folder
                            iterator.remove();
                            dbHelperUtils.deleteFolderItem(item);
                        }
                    }
                    // By this point items has already lost the rows removed by the iterator.
                    folderItems.addAll(items);
                } else {
                    L.e(LOG_TAG + " init no items ");
                }
                msg.what = MSG_INIT_CONTENT;
                msg.obj = folderItems;
                msg.sendToTarget();
            }
        }).start();
    }



    /**
     * Opens the folder chooser only when both read and write storage permissions are held.
     * Otherwise it requests both, and this call ends without opening the chooser.
     */
    @Override
    public void onShowChooseFolderDialog() {
        L.i(LOG_TAG + " onShowChooseFolderDialog");
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The cast requires the hosting activity to be a FragmentActivity, or a
            // ClassCastException is thrown here.
            new FolderChooserDialog.Builder((FragmentActivity) mActivity)
                    .chooseButton(R.string.dialog_choose_btn)
                    .cancelButton(R.string.dialog_cancel)
                    .show();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Measures the chosen folder, inserts it into the database on a new thread, and then reports
     * back with MSG_UPDATE_ADAPTER or MSG_ERROR_ADD_FOLDER. Both of those branches hide the
     * progress bar shown here.
     */
    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull final File folder) {
        L.i(LOG_TAG + " onFolderSelection "+ folder.getAbsolutePath());
        showProgressIndeterminate(true);
        MiStatInterface.recordCountEvent(mResources.getString(R.string.analytics_tag_main_page), mResources.getString(R.string.analytics_tag_choose_folder));
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                DirectoryItem item = new DirectoryItem();
                if (folder != null && folder.isDirectory()) {
                    item.setName(folder.getName());
                    // A failed count leaves the item's child count as it was, while a failed size
                    // measurement sets the size to 0.
                    try {
                        item.setChildCount(Utils.getMediaFilesCount(folder));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setPath(folder.getAbsolutePath());
                    try {
                        item.setSize(Utils.getAllMediaFilesSize(folder));
                    } catch (Exception e) {
                        item.setSize(0l);
                        e.printStackTrace();
                    }
                }
                DBHelperUtils dbHelperUtils = new DBHelperUtils();
                boolean addResult = dbHelperUtils.addFolderItem(item);
                L.i(LOG_TAG + " add result "+ addResult);
                Message msg = mMainHandler.obtainMessage();
                // The item is sent in both cases, but only the success branch reads it.
                if (addResult) {
                    msg.what = MSG_UPDATE_ADAPTER;
                    msg.obj = item;
                } else {
                    msg.what = MSG_ERROR_ADD_FOLDER;
                    msg.obj = item;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Removes the row on a new thread after the adapter has already dropped it. The result only
     * chooses which message is logged.
     */
    private void deleteFolderFromDB(final DirectoryItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                DBHelperUtils dbHelperUtils = new DBHelperUtils();
                boolean deleteResult = dbHelperUtils.deleteFolderItem(item);
                Message msg = mMainHandler.obtainMessage();
                if (deleteResult) {
                    msg.what = MSG_DELETE_FOLDER_IN_DB_SUCCESSFUL;
                } else {
                    msg.what = MSG_DELETE_FOLDER_IN_DB_FAILED;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Position 0 is the header and is skipped, and the size check keeps a stale position from
     * reading past the list. The tapped folder goes to MediaListActivity under INTENT_FOLDER_ITEM.
     */
    @Override
    public void onItemClick(int position) {
        if (null != mHomeAdapter && position > 0) {
            List<DirectoryItem> items = mHomeAdapter.getDirectoryItemList();
            if (null != items && position < items.size()) {
                DirectoryItem item = items.get(position);
                Intent intent = new Intent(mActivity, MediaListActivity.class);
                intent.putExtra(INTENT_FOLDER_ITEM, item);
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation before deleting. On OK, the folder's path goes to the handler, which
     * does the removal on the handler's thread.
     */
    @Override
    public void onItemLongClick(final int position) {
        if (position > 0) {
            final String path = mHomeAdapter.getDirectoryItemList().get(position).getPath();
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.dialog_delete_folder_title)
                    .content(R.string.dialog_delete_folder_content)
                    .positiveText(R.string.dialog_ok)
                    .negativeText(R.string.dialog_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Message msg = mMainHandler.obtainMessage();
                            msg.what = MSG_DELETE_FOLDER;
                            // The folder's path is captured when the long click happens, and the
                            // handler finds its row again, as a reload may have moved it.
                            msg.obj = path;
                            msg.sendToTarget();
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
    }

    /**
     * GONE also frees the bar's layout space while it is hidden.
     */
    private void showProgressIndeterminate(boolean show) {
        if (show) {
            progressBarIndeterminate.setVisibility(View.VISIBLE);
        } else {
            progressBarIndeterminate.setVisibility(View.GONE);
        }
    }

    /**
     * Every adapter change happens in these branches, on the handler's thread, so the worker
     * threads and the adapter never touch each other directly.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_ADAPTER:
                    L.i(LOG_TAG + " MSG_UPDATE_ADAPTER");
                    showProgressIndeterminate(false);
                    DirectoryItem item = (DirectoryItem) msg.obj;
                    if (null != mHomeAdapter && null != item) {
                        // The footer is removed before the new folder row is appended.
                        mHomeAdapter.deleteFooter();
                        mHomeAdapter.addLocalFolder(item);
                    }
                    break;
                case MSG_DELETE_FOLDER:
                    L.i(LOG_TAG + " MSG_DELETE_FOLDER");
                    // The confirmed folder's row is looked up by its path. Stopping at the header
                    // (position 0) means a reload dropped it, and nothing is deleted.
                    List<DirectoryItem> folders = null != mHomeAdapter ? mHomeAdapter.getDirectoryItemList() : null;
                    // The search runs from the last row down. With a header and three folders, the
                    // size is 4, so it checks 3, then 2, then 1. If the path matches at 2, it
                    // stops there. If no row matches, it reaches 0.
                    int position = null != folders ? folders.size() - 1 : 0;
                    while (position > 0 && (null == folders.get(position)
                            || !folders.get(position).getPath().equals(msg.obj))) {
                        position--;
                    }
                    if (position > 0) {
                        DirectoryItem directoryItem = folders.get(position);
                        mHomeAdapter.deleteFolder(position);
                        // The adapter row is removed right away, and the database delete follows
                        // on its own thread.
                        deleteFolderFromDB(directoryItem);
                        // A size below 2 means only the header remains, so the footer is shown
                        // again.
                        if (null != mHomeAdapter.getDirectoryItemList() && mHomeAdapter.getDirectoryItemList().size() < 2) {
                            mHomeAdapter.addFooter();
                        }
                    }
                    break;
                case MSG_ERROR_ADD_FOLDER:
                    L.i(LOG_TAG + " MSG_ERROR_ADD_FOLDER");
                    showProgressIndeterminate(false);
                    Toast toast = Toast.makeText(mActivity, R.string.error_add_folder, Toast.LENGTH_SHORT);
                    // The toast is centred instead of using the default position.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case MSG_INIT_CONTENT:
                    L.i(LOG_TAG + " MSG_INIT_CONTENT");
                    showProgressIndeterminate(false);
                    // Unchecked cast; initContent always sends a List<DirectoryItem> here, empty
                    // when nothing was saved.
                    directoryItemList = (List<DirectoryItem>) msg.obj;
                    // A non-empty result replaces the adapter's folders and removes the footer.
                    if (null != directoryItemList && directoryItemList.size() > 0 && null != mHomeAdapter) {
                        L.i(LOG_TAG + " directoryItemList SIZE " + directoryItemList.size());
                        mHomeAdapter.deleteFooter();
                        mHomeAdapter.setLocalFolders(directoryItemList);
                    } else if (null != mHomeAdapter && mHomeAdapter.getItemCount() > 1
                            && null != mHomeAdapter.getDirectoryItemList().get(1)) {
                        // The last listed folders left the disk: their rows go and the footer
                        // shows again.
                        while (mHomeAdapter.getItemCount() > 1) {
                            mHomeAdapter.deleteFolder(1);
                        }
                        mHomeAdapter.addFooter();
                    }
                    break;
                // Both database-delete outcomes are only logged; the adapter row is already gone
                // either way.
                case MSG_DELETE_FOLDER_IN_DB_SUCCESSFUL:
                    L.i(LOG_TAG + " MSG_DELETE_FOLDER_IN_DB_SUCCESSFUL");
                    break;
                case MSG_DELETE_FOLDER_IN_DB_FAILED:
                    L.e(LOG_TAG + " MSG_DELETE_FOLDER_IN_DB_FAILED");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads when the fragment is shown again, so folders changed on disk in the meantime are
     * checked again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initContent();
        }
    }

    /**
     * Starts the analytics page record, which onPause ends, and reloads the folders on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(mActivity, mResources.getString(R.string.analytics_tag_main_page));
        initContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

}
