/*
 * Shows video files in a flat RecyclerView in which every row has the same layout, with no header.
 * Each row shows name, size, played time over duration, a watched mark and a Fresco thumbnail
 * loaded from the file path. A selection-mode flag controls checkbox visibility. While it is on,
 * clicks toggle each item's selected flag in place; while it is off, clicks are forwarded to the
 * host as positions. The host reads selections back through getFileItemList.
 */
package com.midevex.android.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.midevex.android.R;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.UIUtils;
import com.midevex.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video droplist adapter
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = VideoAdapter.class.getSimpleName();

    /**
     * This is the only view type, so every row binds through ItemHolder.
     */
    private static final int TYPE_ITEM = 1;

    private List<FileItem> fileItemList;
    private Activity mActivity;

    private SetOnItemClickListener setOnItemClickListener;
    private SetOnItemLongClickListener setOnItemLongClickListener;

    /**
     * When true, checkboxes are shown and clicks toggle selection instead of being forwarded.
     */
    private boolean isSelectedModel = false;

    public VideoAdapter(Activity activity) {
        mActivity = activity;

        fileItemList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent,
                false);
        holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Returns early on an empty list, leaving the holder's previous content in place.
            if (fileItemList == null || fileItemList.size() <= 0) {
                return;
            }
            final FileItem fileItem = fileItemList.get(position);
            if (fileItem == null) {
                return;
            }

            itemHolder.titleView.setText(fileItem.getName());
            itemHolder.sizeView.setText(Utils.getDisplaySize(fileItem.getSize()));

            // Compares the formatted strings, so a played time that formats the same as the
            // duration counts as fully watched.
            String playedTime = Utils.stringForTime(fileItem.getPlayedTime());
            String durationTime = Utils.stringForTime(fileItem.getDuration());
            if (playedTime.equals(durationTime)) {
                itemHolder.watchedMarkView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.watchedMarkView.setVisibility(View.GONE);
            }
            itemHolder.playedTimeView.setText(playedTime);
            // The slash prefix makes the two views read together as played/duration.
            itemHolder.durationTimeView.setText("/" + durationTime);
            itemHolder.simpleDraweeView.setController(getDraweeController(fileItem.getPath()));

            // Set on every bind so recycled holders do not keep another row's check state.
            if (fileItem.isSelected()) {
                itemHolder.checkBox.setChecked(true);
            } else {
                itemHolder.checkBox.setChecked(false);
            }

            // Each listener captures this bind's position. A later list change needs a notify so
            // that rows are bound again.
            itemHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickItem(itemHolder, position);
                }
            });
            itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickItem(itemHolder, position);
                }
            });
            itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickItem(itemHolder, position);
                }
            });
            itemHolder.videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (setOnItemLongClickListener != null) {
                        setOnItemLongClickListener.onItemLongClick();
                    }
                    // Returning false leaves the long press unconsumed, so releasing also runs
                    // this layout's click listener.
                    return false;
                }
            });

            // Visibility is set on every bind because holders are recycled.
            if (isSelectedModel) {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                itemHolder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return fileItemList.size();
    }

    public List<FileItem> getFileItemList() {
        // Returns the adapter's own list, not a copy. Callers that change it must notify the
        // adapter.
        return fileItemList;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public void setOnItemClickListener(SetOnItemClickListener onItemClickListener) {
        setOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(
            SetOnItemLongClickListener setOnItemLongClickListener) {
        this.setOnItemLongClickListener = setOnItemLongClickListener;
    }

    /**
     * Replaces the contents. Null or empty input keeps the previous list and view, unlike an
     * adapter that clears on empty input.
     */
    public void setFileItemList(List<FileItem> fileItemList) {
        if (this.fileItemList != null && fileItemList != null && fileItemList.size() > 0) {
            this.fileItemList.clear();
            this.fileItemList.addAll(fileItemList);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(FileItem fileItem) {
        if (fileItemList != null) {
            // Removes the first equal element. If none matches, the list is unchanged but the view
            // still refreshes.
            fileItemList.remove(fileItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the selected flag on each item and rebinds so every checkbox shows unchecked.
     */
    public void initData() {
        for (FileItem fileItem : fileItemList) {
                fileItem.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * There is no header to add or remove here, so switching modes only sets the flag and rebinds.
     */
    public void setSelectModel(boolean selectModel) {
        isSelectedModel = selectModel;
        notifyDataSetChanged();
    }

    public boolean isSelectedModel() {
        return isSelectedModel;
    }

    private void doClickItem(ItemHolder itemHolder, int position) {
        // Toggling and forwarding both depend on a click listener being set. Without one, clicks
        // do nothing.
        if (setOnItemClickListener != null) {
            FileItem fileItem = fileItemList.get(position);
            // In selection mode the flag and the checkbox change directly, with no notify and no
            // callback to the host.
            if (isSelectedModel) {
                if (fileItem.isSelected()) {
                    itemHolder.checkBox.setChecked(false);
                    fileItem.setSelected(false);
                } else {
                    itemHolder.checkBox.setChecked(true);
                    fileItem.setSelected(true);
                }
            } else {
                setOnItemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Builds a Fresco controller that loads the local file at path with progressive rendering.
     * path must not be null, because File's constructor throws on null.
     */
    private DraweeController getDraweeController(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest);
        DraweeController draweeController = controllerBuilder.build();

        return draweeController;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        LinearLayout videoLayout;
        CheckBox checkBox;
        CardView cardView;
        SimpleDraweeView simpleDraweeView;
        TextView titleView;
        TextView sizeView;
        TextView watchedMarkView;
        TextView playedTimeView;
        TextView durationTimeView;

        public ItemHolder(View itemView) {
            super(itemView);

            // The inflated root is used as the clickable LinearLayout. The cast fails if
            // item_video's root is some other type.
            videoLayout = (LinearLayout) itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            cardView = (CardView) itemView.findViewById(R.id.item_video_card);
            // The card color is resolved through UIUtils from the about_folder_card attribute and
            // color resource.
            cardView.setCardBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(itemView.getContext(),
                    R.attr.about_folder_card, R.color.about_folder_card));
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.video_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.item_video_name);
            sizeView = (TextView) itemView.findViewById(R.id.item_video_size);
            watchedMarkView = (TextView) itemView.findViewById(R.id.item_video_watched_mark);
            playedTimeView = (TextView) itemView.findViewById(R.id.item_video_played_time);
            durationTimeView = (TextView) itemView.findViewById(R.id.item_video_duration_time);
        }
    }

    /**
     * Called with the clicked row's position.
     */
    public interface SetOnItemClickListener {
        void onItemClick(int position);
    }

    public interface SetOnItemLongClickListener {
        void onItemLongClick();
    }

}
