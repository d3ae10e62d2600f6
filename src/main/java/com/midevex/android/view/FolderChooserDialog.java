/*
 * A DialogFragment that shows a MaterialDialog list for choosing a directory. Builder stores the
 * two button string ids as fragment arguments and shows the fragment. onCreateDialog starts at
 * external storage and fills the list through getContentsArray, which refreshes mSubFolders and
 * mCanGoUp together. Each tap in onSelection moves mCurrentFolder and reloads the title and items
 * in place. The positive button dismisses the dialog and passes the current folder to the host,
 * which onAttach captured by casting the activity.
 */
package com.midevex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.midevex.android.R;
import com.midevex.android.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the folder tree, starting at external storage, and choose one folder. The
 * list shows the sub-folders of the current folder, after a ".." entry that goes up whenever the
 * current folder has a parent. The host activity must implement FolderCallback: the choose button
 * hands it the current folder.
 */
public class FolderChooserDialog extends DialogFragment implements MaterialDialog.ListCallback {
    private static final String LOG_TAG = "FolderChooserDialog";
    private static final String TAG = "folder_chooser";
    private static final String KEY_CHOOSE_BUTTON = "choose_button";
    private static final String KEY_CANCEL_BUTTON = "cancel_button";

    private FolderCallback mCallback;
    private File mCurrentFolder;
    /**
     * Sub-folders in list order; when mCanGoUp is set they follow the ".." entry, so list index i
     * is mSubFolders index i - 1.
     */
    private List<File> mSubFolders = new ArrayList<>();
    private boolean mCanGoUp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host lacks FolderCallback, so the
        // requirement fails as soon as the fragment is attached.
        mCallback = (FolderCallback) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each creation of the dialog starts again at the external storage root, wherever the user
        // had walked before.
        mCurrentFolder = Environment.getExternalStorageDirectory();
        // Arguments are set only by Builder.show, so a fragment made any other way has none here.
        Bundle args = getArguments();
        // autoDismiss is off so that tapping a folder keeps the dialog open.
        return new MaterialDialog.Builder(getActivity())
                .title(mCurrentFolder.getAbsolutePath())
                .items(getContentsArray())
                .itemsCallback(this)
                .autoDismiss(false)
                .positiveText(args.getInt(KEY_CHOOSE_BUTTON))
                .negativeText(args.getInt(KEY_CANCEL_BUTTON))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog is dismissed before the callback, and the callback gets the
                        // folder whose path the title shows.
                        dismiss();
                        mCallback.onFolderSelection(FolderChooserDialog.this, mCurrentFolder);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Index 0 is the ".." entry only when mCanGoUp is set, and this mapping must stay in step
        // with the labels. With a parent and sub-folders [A, B], index 2 picks B; at a root with
        // no parent, index 0 is A.
        if (mCanGoUp && which == 0) {
            // mCanGoUp was worked out for this same mCurrentFolder, so the parent here is not
            // null.
            mCurrentFolder = mCurrentFolder.getParentFile();
        } else {
            mCurrentFolder = mSubFolders.get(mCanGoUp ? which - 1 : which);
        }
        L.i(LOG_TAG + " onSelection " + mCurrentFolder.getAbsolutePath());
        dialog.setTitle(mCurrentFolder.getAbsolutePath());
        // getContentsArray also recomputes mSubFolders and mCanGoUp for the new folder, so the
        // next tap maps against the list now shown.
        dialog.setItems(getContentsArray());
    }

    /**
     * Reads the sub-folders of mCurrentFolder, sorted by name, and returns the list labels.
     */
    private String[] getContentsArray() {
        mSubFolders.clear();
        // An unreadable folder gives null, so the list shows only ".." when there is a parent, and
        // the user can still climb back.
        File[] files = mCurrentFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    mSubFolders.add(file);
                }
            }
        }
        // Folders are sorted by File.compareTo, which compares paths as text.
        Collections.sort(mSubFolders);
        // getParentFile works on the path alone and is null at a root such as "/", which hides the
        // ".." entry.
        mCanGoUp = mCurrentFolder.getParentFile() != null;
        List<String> labels = new ArrayList<>();
        if (mCanGoUp) {
            labels.add(getString(R.string.folder_chooser_parent));
        }
        for (File folder : mSubFolders) {
            labels.add(folder.getName());
        }
        return labels.toArray(new String[labels.size()]);
    }

    /**
     * The setters only record string ids. show packs them into the arguments, where onCreateDialog
     * reads them, and shows the dialog under TAG.
     */
    public static class Builder {
        private final FragmentActivity mActivity;
        private int mChooseButton;
        private int mCancelButton;

        public Builder(@NonNull FragmentActivity activity) {
            mActivity = activity;
        }

        public Builder chooseButton(@StringRes int chooseButton) {
            mChooseButton = chooseButton;
            return this;
        }

        public Builder cancelButton(@StringRes int cancelButton) {
            mCancelButton = cancelButton;
            return this;
        }

        public FolderChooserDialog show() {
            FolderChooserDialog dialog = new FolderChooserDialog();
            Bundle args = new Bundle();
            args.putInt(KEY_CHOOSE_BUTTON, mChooseButton);
            args.putInt(KEY_CANCEL_BUTTON, mCancelButton);
            dialog.setArguments(args);
            dialog.show(mActivity.getSupportFragmentManager(), TAG);
            return dialog;
        }
    }

    public interface FolderCallback {
        void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder);
    }
}
