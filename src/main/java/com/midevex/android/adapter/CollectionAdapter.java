/*
 * Shows website collections as cards in a RecyclerView, one card per WebsiteItem, with an optional
 * add card at the end. The list websiteItems holds the real entries plus, while footer is true, a
 * trailing null that getItemViewType maps to the add card. The first seven positions get fixed
 * poster images and cannot be deleted. Later entries show a letter badge and are removed through a
 * long press, a tap on the bookmark view and a confirmation dialog. Removal takes the entry out of
 * the list and, on a background thread, out of the database. Tapping a poster opens the site in an
 * in-app browser, subject to network and Wi-Fi-only checks.
 */
package com.midevex.android.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.midevex.android.R;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.WebsiteItem;
import com.midevex.android.utils.DBHelperUtils;
import com.midevex.android.utils.L;
import com.midevex.android.utils.UIUtils;
import com.midevex.android.utils.Utils;
import com.midevex.android.view.BookmarkDisplayView;
import com.midevex.android.view.SquareLayout;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * CollectionAdapter is an adapter for a RecyclerView of website collections.
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * getItemViewType returns this only for the last position while footer is true; every other
     * position is TYPE_ITEM.
     */
    private static final int TYPE_FOOTER = 2;
    private Activity mActivity;
    /**
     * Holds the entries in display order; when footer is true the final element is a null
     * placeholder, so getItemCount includes it.
     */
    private List<WebsiteItem> websiteItems;
    private SharedPreferences sharedPreferences;
    /**
     * Refreshed from preferences on each enterWebsite call.
     */
    private boolean wifiOnly = false;
    /**
     * Used only from the background thread started by deleteWebsiteInSugar.
     */
    private DBHelperUtils dbHelperUtils = new DBHelperUtils();
    /**
     * Set by addFooter and cleared by deleteFooter; tells getItemViewType whether the last
     * position is the add card.
     */
    private boolean footer = false;
    private SetOnAddCollectionListener setOnAddCollectionListener;

    public CollectionAdapter(Activity activity) {
        mActivity = activity;
        websiteItems = new ArrayList<>();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType yields only TYPE_ITEM or TYPE_FOOTER, so one of the two branches below
        // applies.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collection_card, parent, false);
            viewHolder = new ItemHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_collection_card, parent, false);
            viewHolder = new FooterHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            if (websiteItems != null && websiteItems.size() > 0) {
                final WebsiteItem item = websiteItems.get(position);

                // Positions 0 to 6 are the fixed entries, each with its own bundled poster;
                // position 7 and beyond get a plain grey colour instead.
                if (position == 0) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_lab_poster);
                } else if (position == 1) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_mafeng_poster);
                } else if (position == 2) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_fan_poster);
                } else if (position == 3) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_youku_poster);
                } else if (position == 4) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_tencent_poster);
                } else if (position == 5) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_iqiyi_poster);
                } else if (position == 6) {
                    itemHolder.simpleDraweeView.setImageResource(R.mipmap.ic_le_poster);
                } else {
                    itemHolder.simpleDraweeView.setImageResource(R.color.colorLighterGray);
                }

                itemHolder.titleView.setText(item.getName());
                // A recycled holder may still be armed for deletion from the row it showed before.
                itemHolder.cancelWebsiteView.setVisibility(View.GONE);
                // Each listener captures item and position from this bind, which is why changes to
                // the list are followed by notifyDataSetChanged to rebind them.
                itemHolder.simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        L.i("click item " + item.getName() + " " + item.getUrl());

                        if (item != null) {
                            if (!item.getUrl().startsWith("http")) {
                                item.setUrl("http://" + item.getUrl());
                            }
                            enterWebsite(item);
                        }
                    }
                });

                // Only user-added entries (position 7 onward) show a badge with the first
                // character of the name, e.g. "Notes" shows "N".
                if (position <= 6) {
                    itemHolder.titlePrefixLayout.setVisibility(View.GONE);
                } else {
                    itemHolder.titlePrefixLayout.setVisibility(View.VISIBLE);
                    itemHolder.titlePrefixView.setText(item.getName().substring(0, 1));
                }

                itemHolder.simpleDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Arms deletion for user-added entries: the title switches to the delete
                        // prompt and the cancel view appears. Fixed entries ignore the long press
                        // but still consume it by returning true.
                        if (position > 6) {
                            itemHolder.titleView.setText(R.string.delete_website);
                            itemHolder.cancelWebsiteView.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }
                });

                itemHolder.bookmarkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position > 6) {
                            // The bookmark view triggers deletion only while the card is armed, so
                            // a tap without a prior long press does nothing.
                            if (itemHolder.cancelWebsiteView.getVisibility() == View.VISIBLE) {
                                showDeleteWebsiteDialog(position, item, itemHolder);
                            }
                        }
                    }
                });

                itemHolder.cancelWebsiteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disarms the card by restoring its title and hiding the cancel view.
                        itemHolder.titleView.setText(item.getName());
                        itemHolder.cancelWebsiteView.setVisibility(View.GONE);
                    }
                });
            }
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;

            // Both the card and its plus icon forward to the same listener; nothing happens if no
            // listener has been set.
            footerHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setOnAddCollectionListener != null) {
                        setOnAddCollectionListener.onAddCollection();
                    }
                }
            });

            footerHolder.plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setOnAddCollectionListener != null) {
                        setOnAddCollectionListener.onAddCollection();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the footer placeholder too, since it is stored in websiteItems.
        return websiteItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes when an earlier one is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == websiteItems.size() - 1) {
            if (footer) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces the whole list and redraws; a null or empty argument is ignored and the current
     * entries stay. The footer flag is not touched here.
     */
    public void setWebsiteItems(List<WebsiteItem> lists) {
        if (lists != null && lists.size() > 0) {
            websiteItems.clear();
            websiteItems.addAll(lists);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the add card last: with [a, b, null] it removes the null, appends c and adds a new
     * placeholder, giving [a, b, c, null].
     */
    public void addWebsite(WebsiteItem website) {
        if (website != null && websiteItems != null) {
            deleteFooter();
            websiteItems.add(website);
            addFooter();
        }
    }

    public void addFooter() {
        // Needs at least one entry, so an empty list never gets an add card.
        if (websiteItems != null && websiteItems.size() >= 1) {
            // the footer is a null placeholder at the end of the list
            websiteItems.add(null);
            footer = true;
            notifyItemInserted(websiteItems.size() - 1);
        }
    }

    /**
     * Removes the last entry without checking footer, so callers rely on the list ending with the
     * placeholder.
     */
    public void deleteFooter() {
        if (websiteItems != null && websiteItems.size() >= 1) {
            websiteItems.remove(websiteItems.size() - 1);
            footer = false;
            notifyDataSetChanged();
        }
    }

    public void setOnAddCollectionListener(SetOnAddCollectionListener listener) {
        setOnAddCollectionListener = listener;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        SimpleDraweeView simpleDraweeView;
        TextView titleView;
        TextView titlePrefixView;
        SquareLayout titlePrefixLayout;
        BookmarkDisplayView bookmarkView;
        BookmarkDisplayView cancelWebsiteView;

        public ItemHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.item_collection_card);
            cardView.setCardBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(mActivity, R.attr.about_folder_card, R.color.about_folder_card));
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.item_collection_drawee_view);
            titleView = (TextView) itemView.findViewById(R.id.item_collection_title);
            titlePrefixLayout = (SquareLayout) itemView.findViewById(R.id.item_title_prefix_layout);
            titlePrefixView = (TextView) itemView.findViewById(R.id.title_prefix_view);
            bookmarkView = (BookmarkDisplayView) itemView.findViewById(R.id.bookmark_view);
            cancelWebsiteView = (BookmarkDisplayView) itemView.findViewById(R.id.cancel_delete_view);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView plusView;

        public FooterHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.footer_card);
            cardView.setCardBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(mActivity, R.attr.about_folder_card, R.color.colorBlackTransparent2));
            plusView = (ImageView) itemView.findViewById(R.id.add_collection_view);
        }
    }

    /**
     * The positive action removes the row from the adapter and the stored record; the negative one
     * only restores the title. Both hide the cancel view.
     */
    private void showDeleteWebsiteDialog(final int position, final WebsiteItem item, final ItemHolder itemHolder) {
        new MaterialDialog.Builder(mActivity)
                .content(R.string.delete_warning_content)
                .positiveText(R.string.delete_warning_delete)
                .negativeText(R.string.delete_warning_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        deleteWebsite(position);
                        deleteWebsiteInSugar(item);
                        itemHolder.cancelWebsiteView.setVisibility(View.GONE);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        itemHolder.titleView.setText(item.getName());
                        itemHolder.cancelWebsiteView.setVisibility(View.GONE);
                    }
                })
                .show();
    }

    public void deleteWebsite(int position) {
        // Positions at or past the end are ignored. A full refresh rebinds every card, so later
        // rows get listeners holding their new, shifted positions.
        if (websiteItems != null && websiteItems.size() > 0
                && websiteItems.size() > position) {
            websiteItems.remove(position);
            notifyDataSetChanged();
        }
    }

    private void deleteWebsiteInSugar(final WebsiteItem item) {
        // The database delete runs on a new thread so it does not block the UI thread; its result
        // is only logged, and the in-memory list has already been changed by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("Current Thread: " + Thread.currentThread().getName());
                boolean deleteResult = dbHelperUtils.deleteWebsite(item);
                L.e("Delete Result " + deleteResult);
            }
        }).start();
    }

    private void enterWebsite(WebsiteItem item) {
        // Read on every call, so a change to the setting applies to the next click without
        // rebuilding the adapter.
        wifiOnly = sharedPreferences.getBoolean(Constants.WIFI_ONLY, false);

        // With no network nothing happens and no message is shown.
        if (Utils.checkNetwork(mActivity)) {
            // With wifi_only on and a mobile network, a centred toast is shown instead of opening
            // the page.
            if (wifiOnly && Utils.detectNetwork(mActivity) == Constants.NETWORK_STATUS.NET_LINK_TYPE_MOBILE) {
                Toast toast = Toast.makeText(mActivity, R.string.net_mobile, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Opens the item's URL, already given a scheme by the click handler, in an in-app
                // browser titled with the item's name.
                new FinestWebView.Builder(mActivity).theme(R.style.FinestWebViewTheme)
                        .titleDefault(item.getName())
                        .showUrl(true)
                        .statusBarColorRes(R.color.colorPrimaryDark)
                        .toolbarColorRes(R.color.colorPrimary)
                        .titleColorRes(R.color.finestWhite)
                        .urlColorRes(R.color.colorPrimaryLight)
                        .iconDefaultColorRes(R.color.finestWhite)
                        .progressBarColorRes(R.color.finestWhite)
                        .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                        .showSwipeRefreshLayout(true)
                        .swipeRefreshColorRes(R.color.colorPrimary)
                        .menuSelector(R.drawable.selector_light_theme)
                        .menuTextGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL)
                        .menuTextPaddingRightRes(R.dimen.defaultMenuTextPaddingLeft)
                        .dividerHeight(0)
                        .gradientDivider(false)
                        .setCustomAnimations(R.anim.slide_left_in, R.anim.hold,
                                R.anim.hold, R.anim.slide_right_out)
                        .show(item.getUrl());
            }
        }
    }

    /**
     * Implemented by the host to react to the add card being tapped.
     */
    public interface SetOnAddCollectionListener {
        void onAddCollection();
    }
}
