/*
 * Lists local folders as cards below an optional header row and an optional footer row, all held
 * in one list where the header and footer are null placeholders. The header sits at index 0 and
 * opens a choose-folder dialog through a listener; the footer, when present, sits at index 1 and
 * has no behaviour bound. Folder cards show name, path, child count and size, and report clicks
 * and long presses to the host by adapter position, which counts the placeholders. addFooter and
 * setLocalFolders both expect index 0 to be taken already, so addHeader comes first.
 */
package com.midevex.android.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevex.android.R;
import com.midevex.android.module.DirectoryItem;
import com.midevex.android.utils.UIUtils;
import com.midevex.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeAdapter is an adapter for a RecyclerView of local folders.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private boolean header = false;
    private boolean footer = false;

    private Activity mActivity;
    /**
     * Mixes null placeholders with folders; getItemViewType decides which indexes hold them.
     */
    private List<DirectoryItem> directoryItemList;
    private SetOnItemClickListener setOnItemClickListener;
    private SetOnItemLongClickListener setOnItemLongClickListener;
    private ShowChooseFolderDialogListener showChooseFolderDialogListener;

    public HomeAdapter(Activity activity) {
        mActivity = activity;
        directoryItemList = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder slots are recognised only by position and flag: header at 0, footer at 1.
        // With both set, the first folder is at position 2.
        if (position == 0 && header) {
            return TYPE_HEADER;
        } else if (position == 1 && footer) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_local, parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_local, parent, false);
            holder = new FooterHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
            holder = new ItemHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showChooseFolderDialogListener != null) {
                        showChooseFolderDialogListener.onShowChooseFolderDialog();
                    }
                }
            });
        } else if (holder instanceof FooterHolder) {
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Relies on every position typed as an item holding a real folder.
            DirectoryItem item = directoryItemList.get(position);
            itemHolder.folderName.setText(item.getName());
            itemHolder.folderPath.setText(item.getPath());
            // Fills the folder-info string with the child count and a size text formatted by
            // Utils.getDisplaySize.
            itemHolder.folderInfo.setText(mActivity.getResources()
                    .getString(R.string.item_folder_info,
                            String.valueOf(item.getChildCount()),
                            Utils.getDisplaySize(item.getSize())));

            itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setOnItemClickListener != null) {
                        // Passes the adapter position, which includes the header and footer slots,
                        // so it lines up with getDirectoryItemList and not with a list of folders
                        // alone.
                        setOnItemClickListener.onItemClick(position);
                    }
                }
            });

            // Returning true consumes the long press, so lifting the finger does not also open the
            // folder through the click listener.
            itemHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (setOnItemLongClickListener != null) {
                        setOnItemLongClickListener.onItemLongClick(position);
                    }
                    return true;
                }
            });
        }
    }

    public void setChooseFolderDialogListener(ShowChooseFolderDialogListener listener) {
        showChooseFolderDialogListener = listener;
    }

    public void setOnItemClickListener(SetOnItemClickListener listener) {
        setOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(SetOnItemLongClickListener listener) {
        setOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return directoryItemList.size();
    }

    public List<DirectoryItem> getDirectoryItemList() {
        // Returns the live list, placeholders included; changes made through it are not announced
        // to the RecyclerView.
        return directoryItemList;
    }

    public void addHeader() {
        if (directoryItemList != null) {
            header = true;
            // Inserts a header placeholder at index 0 on every call.
            directoryItemList.add(0, null);
            notifyItemInserted(0);
        }
    }

    public void addFooter() {
        // Needs an entry at index 0, normally the header, so the footer can go at index 1.
        if (directoryItemList != null && directoryItemList.size() > 0) {
            footer = true;
            directoryItemList.add(1, null);
            notifyItemInserted(1);
        }
    }

    public void deleteFooter() {
        // Runs only while footer is set and something sits at index 1.
        if (footer && directoryItemList != null && directoryItemList.size() > 1) {
            footer = false;
            directoryItemList.remove(1);
            notifyDataSetChanged();
        }
    }

    public void addLocalFolder(DirectoryItem item) {
        if (directoryItemList != null) {
            // Appends at the end, after any header and footer.
            directoryItemList.add(item);
            notifyDataSetChanged();
        }
    }

    public void setLocalFolders(List<DirectoryItem> items) {
        if (items != null && items.size() > 0) {
            if (directoryItemList != null) {
                // keep the first entry (the header) and replace everything after it
                // The footer placeholder goes too, so its flag is cleared.
                footer = false;
                int length = directoryItemList.size();
                // Removes from the end down to index 1 so indexes still to be removed do not
                // shift, and index 0 survives. E.g. [h, f, x, y] becomes [h], then the new items
                // go in from index 1.
                for (int i = length - 1; i > 0; i--) {
                    directoryItemList.remove(i);
                }

                directoryItemList.addAll(1, items);
                notifyDataSetChanged();
            }
        }
    }

    public void deleteFolder(int position) {
        if (directoryItemList != null) {
            // Positions past the end are ignored; the position is an adapter position, so the
            // header slot counts.
            if (position < directoryItemList.size()) {
                directoryItemList.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView folderName;
        TextView folderPath;
        TextView folderInfo;

        public ItemHolder(View itemView) {
            super(itemView);

            // The inflated root itself is the card.
            cardView = (CardView) itemView;
            cardView.setCardBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(itemView.getContext(), R.attr.about_folder_card, R.color.about_folder_card));
            folderName = (TextView) itemView.findViewById(R.id.item_folder_name);
            folderPath = (TextView) itemView.findViewById(R.id.item_folder_path);
            folderInfo = (TextView) itemView.findViewById(R.id.item_folder_info);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        LinearLayout footerLayout;

        public FooterHolder(View itemView) {
            super(itemView);

            footerLayout = (LinearLayout) itemView.findViewById(R.id.footer_local_layout);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout;

        public HeaderHolder(View itemView) {
            super(itemView);

            headerLayout = (LinearLayout) itemView.findViewById(R.id.header_local_layout);
        }
    }

    public interface ShowChooseFolderDialogListener {
        void onShowChooseFolderDialog();
    }

    public interface SetOnItemClickListener {
        void onItemClick(int position);
    }

    public interface SetOnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
