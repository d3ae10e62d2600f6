/*
 * Shows watch history as a RecyclerView of videos grouped by a time label that
 * Utils.getHistoryTime derives from each item's history value. getItemViewType compares a row's
 * label with the label of the row above it. A row starts a group, and gets a layout with a label
 * heading, when it is first or its label differs. Both row kinds share one binding path, which
 * shows title, a watched or time-left status, and a Fresco thumbnail. Clicks and long presses are
 * forwarded to the host with no selection mode. The list is assumed to be ordered so that equal
 * labels are next to each other.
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
 * Watch history droplist adapter
 */
public class WatchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for rows whose label matches the previous row.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * Used for the first row and for each row whose label differs from the one above it.
     */
    private static final int TYPE_GROUP = 2;

    private List<FileItem> fileItemList;
    private Activity mActivity;

    private SetOnItemClickListener setOnItemClickListener;
    private SetOnItemLongClickListener setOnItemLongClickListener;

    public WatchHistoryAdapter(Activity context) {
        mActivity = context;

        fileItemList = new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // Group rows use item_video_with_group, which adds the label heading on top of the normal
        // item views.
        if (viewType == TYPE_GROUP) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_with_group,
                    parent,
                    false);
            holder = new GroupItemHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video,
                    parent,
                    false);
            holder = new ItemHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // GroupItemHolder extends ItemHolder, so after its label is set it goes through the same
        // bindNormalItem path.
        if (holder instanceof GroupItemHolder) {
            GroupItemHolder groupItemHolder = (GroupItemHolder) holder;
            if (fileItemList == null || fileItemList.size() <= 0) {
                return;
            }
            FileItem fileItem = fileItemList.get(position);
            if (fileItem == null) {
                return;
            }

            // Computes the same label that getItemViewType used to decide this row starts a group.
            groupItemHolder.groupTimeView.setText(Utils.getHistoryTime(fileItem.getHistory(),
                    mActivity));

            bindNormalItem(position, groupItemHolder);
        } else {
            // Any holder that is not a group holder is an ItemHolder, because onCreateViewHolder
            // creates only these two kinds.
            ItemHolder itemHolder = (ItemHolder) holder;
            bindNormalItem(position, itemHolder);
        }
    }

    private void bindNormalItem(final int position, final ItemHolder itemHolder) {

        if (fileItemList == null || fileItemList.size() == 0) {
            return;
        }
        FileItem fileItem = fileItemList.get(position);

        if (fileItem == null) {
            return;
        }
        itemHolder.titleView.setText(fileItem.getName());

        // Remaining time is duration minus played time. For example, a duration of 90000 and a
        // played time of 30000 give 60000 to format.
        String lastTime = Utils.stringForTime(
                (fileItem.getDuration() - fileItem.getPlayedTime()));

        String playedTime = Utils.stringForTime(
                fileItem.getPlayedTime());
        String durationTime = Utils.stringForTime(
                fileItem.getDuration());

        // Compares formatted strings, so times that format identically count as watched and show
        // video_watched in blue.
        if (playedTime.equals(durationTime)) {
            itemHolder.playStatusView.setText(
                    mActivity.getResources().getString(R.string.video_watched));
            itemHolder.playStatusView
                    .setTextColor(mActivity.getResources().getColor(R.color.colorBlue));
        } else {
            // The left_time resource is a format string that receives the remaining time.
            itemHolder.playStatusView.setText(
                    String.format(mActivity.getResources().getString(R.string.left_time),
                            lastTime));
            itemHolder.playStatusView
                    .setTextColor(mActivity.getResources().getColor(R.color.colorBlackTransparent));
        }

        itemHolder.simpleDraweeView.setController(getDraweeController(fileItem.getPath()));

        // Each listener captures this bind's position. Changes to the list must be followed by a
        // notify so that rows are bound again.
        itemHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickItem(position);
            }
        });
        itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickItem(position);
            }
        });
        itemHolder.videoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickItem(position);
            }
        });
        itemHolder.videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (setOnItemLongClickListener != null) {
                    setOnItemLongClickListener.onItemLongClick();
                }
                // Returning true consumes the long press, so lifting the finger does not also open
                // the item through the click listener.
                return true;
            }
        });

    }

    /**
     * Replaces the contents, and null or empty input clears the list. Either way the view
     * refreshes.
     */
    public void setFileItemList(List<FileItem> fileItemList) {

        if (this.fileItemList != null && fileItemList != null && fileItemList.size() > 0) {
            this.fileItemList.clear();
            this.fileItemList.addAll(fileItemList);
            notifyDataSetChanged();
        } else {
            this.fileItemList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return fileItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always starts a group. For example, labels X, X, Y at positions 0 to 2 give
        // GROUP, ITEM, GROUP.
        int type = TYPE_GROUP;
        if (position != 0) {

            // Each row is typed against the row before it, so removing or reordering items can
            // change neighbouring rows' types. A full refresh handles that.
            String timeNow = Utils.getHistoryTime(fileItemList.get(position).getHistory(),
                    mActivity);
            String timePast = Utils.getHistoryTime(fileItemList.get(position - 1).getHistory(),
                    mActivity);

            if (timeNow.equals(timePast)) {
                type = TYPE_ITEM;
            } else {
                type = TYPE_GROUP;
            }
        }
        return type;
    }

    public void setOnItemClickListener(SetOnItemClickListener onItemClickListener) {
        setOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(
            SetOnItemLongClickListener setOnItemLongClickListener) {
        this.setOnItemLongClickListener = setOnItemLongClickListener;
    }

    public void deleteItem(FileItem fileItem) {
        if (fileItemList != null) {
            fileItemList.remove(fileItem);
            // A full refresh is needed because removing one row can change whether the next row
            // starts a group.
            notifyDataSetChanged();
        }
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    /**
     * No selection handling exists here. Every click is forwarded, as long as a listener is set.
     */
    private void doClickItem(int position) {
        if (setOnItemClickListener != null) {
            setOnItemClickListener.onItemClick(position);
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
        View videoInfo;
        TextView titleView;
        TextView playStatusView;

        public ItemHolder(View itemView) {
            super(itemView);

            // The inflated root is used as the clickable LinearLayout. Both layouts must have a
            // LinearLayout as their root.
            videoLayout = (LinearLayout) itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            cardView = (CardView) itemView.findViewById(R.id.item_video_card);
            cardView.setCardBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(itemView.getContext(),
                    R.attr.about_folder_card, R.color.about_folder_card));
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.video_thumbnail);
            videoInfo = itemView.findViewById(R.id.item_video_info_layout);
            titleView = (TextView) itemView.findViewById(R.id.item_video_name);
            // The status text goes into the view with id item_video_size, which both row layouts
            // share.
            playStatusView = (TextView) itemView.findViewById(R.id.item_video_size);
        }
    }

    /**
     * Adds only the group label view. All other views are found by the ItemHolder constructor in
     * the same inflated layout.
     */
    private class GroupItemHolder extends ItemHolder {

        TextView groupTimeView;

        public GroupItemHolder(View itemView) {
            super(itemView);
            groupTimeView = (TextView) itemView.findViewById(R.id.item_group_time);
        }
    }

    public interface SetOnItemClickListener {
        void onItemClick(int position);
    }

    public interface SetOnItemLongClickListener {
        void onItemLongClick();
    }

}
