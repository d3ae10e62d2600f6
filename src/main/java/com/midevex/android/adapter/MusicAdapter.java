/*
 * Shows music files in a RecyclerView, with an optional header row at the top and a selection mode
 * that can be switched on and off. The header is stored as a null entry at index 0 of the item
 * list, and the header flag makes getItemViewType report that slot as a header row. Turning
 * selection mode on removes that header row and shows a checkbox on each item. While selection
 * mode is on, clicks toggle each item's selected flag instead of being passed to the host. Item
 * rows display name, size, duration and a thumbnail that Fresco loads from the file's path.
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
import android.widget.ImageView;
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
 * Music droplist adapter
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = MusicAdapter.class.getSimpleName();
    /**
     * Backing list for every row. While the header is present, index 0 holds null, so the item at
     * position p is fileItemList.get(p), with the header counted.
     */
    private List<FileItem> fileItemList;
    private Activity mActivity;

    private SetOnItemClickListener setOnItemClickListener;
    private SetOnItemLongClickListener setOnItemLongClickListener;

    /**
     * Must stay in step with the null at index 0. addHeader and deleteHeader change both together.
     */
    private boolean header = false;
    /**
     * When true, checkboxes are visible and item clicks toggle selection instead of reaching the
     * click listener.
     */
    private boolean isSelectedModel = false;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public void setOnItemLongClickListener(
            SetOnItemLongClickListener setOnItemLongClickListener) {
        this.setOnItemLongClickListener = setOnItemLongClickListener;
    }

    public void setOnItemClickListener(SetOnItemClickListener onItemClickListener) {
        setOnItemClickListener = onItemClickListener;
    }

    public MusicAdapter(Activity activity) {
        mActivity = activity;
        fileItemList = new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Only TYPE_HEADER gets header_music. Every other view type is inflated as a music item.
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_music, parent,
                    false);
            holder = new HeaderHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent,
                    false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderHolder) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.headerMusicPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (setOnItemClickListener != null) {
                        // The play control reports the header's own position, which is 0 while the
                        // header is first.
                        setOnItemClickListener.onItemClick(position);
                    }
                }
            });
            headerHolder.headerMusicCheckListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (setOnItemLongClickListener != null) {
                        // The checklist icon fires the same callback as a long press on an item,
                        // so the host handles both in the same way.
                        setOnItemLongClickListener.onItemLongClick();
                    }
                }
            });
        } else if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Returns early on an empty list, so the holder keeps whatever it showed before.
            if (fileItemList == null || fileItemList.size() <= 0) {
                return;
            }
            FileItem fileItem = fileItemList.get(position);
            // A null entry is the header placeholder. It only reaches this branch if a row holding
            // null was typed as an item.
            if (fileItem == null) {
                return;

            }
            itemHolder.titleView.setText(fileItem.getName());
            itemHolder.sizeView.setText(Utils.getDisplaySize(fileItem.getSize()));
            // The duration is formatted by Utils.stringForTime and then placed into the music_time
            // string resource.
            itemHolder.timeView.setText(mActivity.getResources()
                    .getString(R.string.music_time, Utils.stringForTime(fileItem.getDuration())));
            itemHolder.simpleDraweeView.setController(getDraweeController(fileItem.getPath()));

            // The check state is set on every bind because holders are recycled and would
            // otherwise keep the state of a previous row.
            if (fileItem.isSelected()) {
                itemHolder.checkBox.setChecked(true);
            } else {
                itemHolder.checkBox.setChecked(false);
            }

            // All three views send the position captured at this bind. Any later list change must
            // be followed by a notify so that rows are bound again with new positions.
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
                    // Returning false leaves the long press unconsumed, so lifting the finger also
                    // runs this layout's click listener.
                    return false;
                }
            });

            // Visibility is set on every bind, which keeps recycled holders from carrying over
            // another mode's state.
            if (isSelectedModel) {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                itemHolder.checkBox.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The header placeholder is included in this count.
        return fileItemList.size();
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    @Override
    public int getItemViewType(int position) {
        // Examples: with header true, position 0 gives TYPE_HEADER and position 1 gives TYPE_ITEM.
        // With header false, every position gives TYPE_ITEM.
        return position == 0 && header ? TYPE_HEADER : TYPE_ITEM;
    }

    public void addHeader() {
        if (fileItemList != null) {
            // Inserting null at 0 moves every item down one position, so the item at index 0 moves
            // to index 1.
            fileItemList.add(0, null);
            header = true;
            notifyItemInserted(0);
        }
    }

    public void deleteHeader() {
        if (fileItemList != null && fileItemList.size() > 0) {
            // Removes whatever sits at index 0 without checking that it is the placeholder. A full
            // refresh follows because every position shifts.
            fileItemList.remove(0);
            header = false;
            notifyDataSetChanged();
        }
    }

    public void setFileItemList(List<FileItem> fileItemList) {
        // Appends to the current contents instead of replacing them. Null or empty input leaves
        // the list and the view unchanged.
        if (this.fileItemList != null && fileItemList != null && fileItemList.size() > 0) {
            this.fileItemList.addAll(fileItemList);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(FileItem fileItem) {
        if (fileItemList != null) {
            // Removes the first element that is equal to the argument. If none matches, the list
            // stays the same but the view still refreshes.
            fileItemList.remove(fileItem);
            notifyDataSetChanged();
        }
    }

    public void initData() {
        for (FileItem fileItem : fileItemList) {
            // The null header placeholder is skipped.
            if( fileItem != null){
                fileItem.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectModel(boolean selectModel) {
        isSelectedModel = selectModel;
        // Entering selection mode drops the header row and leaving it inserts a new one, so item
        // positions shift by one in each direction.
        if(isSelectedModel){
            deleteHeader();
        } else {
            addHeader();
        }
        // Rebinds every row so checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }

    public boolean isSelectedModel() {
        return isSelectedModel;
    }

    private void doClickItem(ItemHolder itemHolder, int position) {
        // Both toggling and forwarding depend on a click listener being set. Without one, clicks
        // on items do nothing.
        if (setOnItemClickListener != null) {
            FileItem fileItem = fileItemList.get(position);
            // Flips the item's flag and its checkbox directly without notifying the adapter or the
            // host. The host reads selections back from the list.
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
        TextView timeView;

        public ItemHolder(View itemView) {
            super(itemView);

            // The inflated root is itself the clickable LinearLayout. The cast fails if
            // item_music's root is some other type.
            videoLayout = (LinearLayout) itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            cardView = (CardView) itemView.findViewById(R.id.item_music_card);
            // The card color is resolved through UIUtils from the about_folder_card attribute and
            // color resource.
            cardView.setCardBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(itemView.getContext(),
                    R.attr.about_folder_card, R.color.about_folder_card));
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.music_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.item_music_name);
            sizeView = (TextView) itemView.findViewById(R.id.item_music_size);
            timeView = (TextView) itemView.findViewById(R.id.item_music_time);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        LinearLayout headerMusicPlayView;
        ImageView headerMusicCheckListView;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerMusicPlayView = (LinearLayout) itemView.findViewById(R.id.header_music_play_layout);
            headerMusicCheckListView = (ImageView) itemView.findViewById(R.id.header_music_checklist_view);
        }
    }

    /**
     * Receives a row position. The header's play control also uses it.
     */
    public interface SetOnItemClickListener {
         void onItemClick(int position);
    }

    public interface SetOnItemLongClickListener {
        void onItemLongClick();
    }

}
