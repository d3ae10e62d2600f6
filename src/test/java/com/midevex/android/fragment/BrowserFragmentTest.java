/*
 * Drives the Collections tab of MainActivity in Robolectric through its real views. It checks the
 * grid's seeded sites and trailing add card, the add-site dialog's live validation and saving,
 * deletion that only user-saved sites allow, and opening a site under the network and wifi_only
 * rules. open() builds the activity, takes the recycler from the BrowserFragment and waits for the
 * first load, then showCollections() switches tabs and waits for the reload that follows. Loads
 * finish after the main looper has gone idle, so checks on their results go through waitFor, which
 * polls while letting real time pass and running the looper. item() must lay the grid out before
 * any card can be read.
 */
package com.midevex.android.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.midevex.android.R;
import com.midevex.android.activity.MainActivity;
import com.midevex.android.module.WebsiteItem;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The Collections tab of MainActivity: the grid of sites, adding, deleting and opening them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    /**
     * Set by open(), which every test reaches first, directly or through openWithUserSite().
     */
    private MainActivity activity;
    /**
     * Null until open() finds it, so count(), item() and showCollections() all need open() to have
     * run.
     */
    private RecyclerView recycler;

    /**
     * Polls up to 250 rounds. Each round sleeps 20 ms of real time and then advances the main
     * looper by 300 ms, about 5 s of real time and 75 s of looper time in all. A condition already
     * true returns at once, and one still false at the end fails the test through the final
     * assert.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            // idleFor also runs delayed tasks that fall due within the 300 ms, not just those
            // already posted.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(done.call());
    }

    private void click(int tab) {
        activity.findViewById(tab).performClick();
        // Running the posted work here lets the tab switch finish before the next step reads the
        // views.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The count includes the add card, so 7 seeded sites give 8.
     */
    private int count() {
        return recycler.getAdapter().getItemCount();
    }

    /** Lays the grid out and returns the card at the position. */
    private View item(int position) {
        // Robolectric does no real layout pass, and a RecyclerView that is not laid out has no
        // view holders, so findViewHolderForAdapterPosition would return null. Only cards that fit
        // in 1080x1920 are bound, so the position must be on screen.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // Laying out again on each call picks up any adapter change since the previous call.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    /** Shows the Collections tab and waits for the reload that showing it starts. */
    private void showCollections() throws Exception {
        // Uses a one-element array so the anonymous observer can set a flag the lambda below
        // reads.
        final boolean[] reloaded = {false};
        // Registered before the clicks so the reload's notification is not missed. Each call adds
        // one more observer, and earlier ones stay registered but only set their own flags.
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // Switching to Home first makes the Collections click show the tab anew, which is what
        // starts the reload.
        click(R.id.tab_home);
        click(R.id.tab_collections);
        // Only onChanged is overridden, so this wait ends only when the reload notifies a
        // whole-data change, not an insert or removal.
        waitFor(() -> reloaded[0]);
    }

    /**
     * Starts the app, waits for the hidden tab's first load (7 seeded sites and the add card), then
     * shows the tab.
     */
    private void open() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picks the BrowserFragment among the attached fragments. If there were none, recycler
        // would stay null and count() would throw.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowserFragment) {
                recycler = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // Waits for the first load, made while the tab is still hidden: 7 seeded sites plus the
        // add card.
        waitFor(() -> count() == 8);
        showCollections();
    }

    /** A site the user saved earlier, shown when the tab is shown again. */
    private void openWithUserSite() throws Exception {
        open();
        // Saved straight to the database, bypassing the dialog, so only the reload below puts it
        // in the grid: 7 seeded sites, Blog at position 7, then the add card, 9 in all.
        new WebsiteItem("Blog", "blog.example").save();
        showCollections();
        assertEquals(9, count());
    }

    private MaterialDialog addDialog(String name, String url) {
        // The add card is always the last item.
        item(count() - 1).findViewById(R.id.add_collection_view).performClick();
        // The dialog opened by that click is the latest one shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.website_name_edit)).setText(name);
        ((EditText) dialog.findViewById(R.id.website_url_edit)).setText(url);
        return dialog;
    }

    private String dialogText(MaterialDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void seededSitesThenAddCardAndNewSiteIsValidatedSavedAndKept() throws Exception {
        open();
        // The expected poster resource for each seeded position 0 to 6, in grid order.
        int[] posters = {R.mipmap.ic_lab_poster, R.mipmap.ic_mafeng_poster, R.mipmap.ic_fan_poster,
                R.mipmap.ic_youku_poster, R.mipmap.ic_tencent_poster, R.mipmap.ic_iqiyi_poster,
                R.mipmap.ic_le_poster};
        for (int i = 0; i < 7; i++) {
            ImageView poster = (ImageView) item(i).findViewById(R.id.item_collection_drawee_view);
            assertEquals(posters[i], shadowOf(poster.getDrawable()).getCreatedFromResId());
            // Seeded sites show a poster, so the letter prefix stays hidden. The user site at
            // position 7 shows it instead.
            assertEquals(View.GONE, item(i).findViewById(R.id.item_title_prefix_layout).getVisibility());
        }
        assertEquals("理想生活实验室", text(0, R.id.item_collection_title));
        assertEquals("乐视视频", text(6, R.id.item_collection_title));
        // Position 7 holds the add card until a site is added.
        assertNotNull(item(7).findViewById(R.id.footer_card));

        MaterialDialog dialog = addDialog("", "");
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // With both fields empty the positive button starts disabled.
        assertFalse(ok.isEnabled());
        EditText name = (EditText) dialog.findViewById(R.id.website_name_edit);
        EditText url = (EditText) dialog.findViewById(R.id.website_url_edit);
        // Validation runs on every text change, with no click needed, and swaps each field's title
        // between its normal and warning strings.
        url.setText("exam");
        name.setText("M");
        // A one-letter name keeps the button disabled even though the url is acceptable.
        assertFalse(ok.isEnabled());
        assertEquals(activity.getString(R.string.dialog_website_title_warning),
                dialogText(dialog, R.id.website_name_title));
        name.setText("My site");
        assertTrue(ok.isEnabled());
        assertEquals(activity.getString(R.string.dialog_website_title), dialogText(dialog, R.id.website_name_title));
        // "exam" passed the url check but "exa" does not, so a 4-character url is accepted here
        // and a 3-character one is not.
        url.setText("exa");
        assertFalse(ok.isEnabled());
        assertEquals(activity.getString(R.string.dialog_website_url_warning),
                dialogText(dialog, R.id.website_url_title));
        url.setText("example.com");
        assertTrue(ok.isEnabled());
        assertEquals(activity.getString(R.string.dialog_website_url), dialogText(dialog, R.id.website_url_title));
        ok.performClick();

        // The save finishes later, so the test waits for the grid to grow from 8 to 9.
        waitFor(() -> count() == 9);
        assertEquals(activity.getString(R.string.dialog_add_website_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, WebsiteItem.find(WebsiteItem.class, "url = ?", "example.com").size());
        // The new site takes position 7, ahead of the add card, and its prefix is the first letter
        // of its name: "My site" gives "M".
        assertEquals("My site", text(7, R.id.item_collection_title));
        assertEquals("M", text(7, R.id.title_prefix_view));
        assertEquals(View.VISIBLE, item(7).findViewById(R.id.item_title_prefix_layout).getVisibility());

        // Same url under another name: the url alone makes it a duplicate.
        addDialog("Again", "example.com").getActionButton(DialogAction.POSITIVE).performClick();
        final String exists = activity.getString(R.string.dialog_add_website_exist_warning);
        // The rejection toast also comes after the click, so the test waits for it.
        waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, WebsiteItem.find(WebsiteItem.class, "url = ?", "example.com").size());

        // The site comes back after a reload, so it was stored, not only added to the adapter.
        showCollections();
        assertEquals(9, count());
        assertEquals("My site", text(7, R.id.item_collection_title));
    }

    @Test
    public void onlyUserSitesAreDeletedAfterLongPressBookmarkAndConfirm() throws Exception {
        openWithUserSite();
        // A long press on a seeded site does not arm deletion: the cancel view stays hidden.
        item(0).findViewById(R.id.item_collection_drawee_view).performLongClick();
        assertEquals(View.GONE, item(0).findViewById(R.id.cancel_delete_view).getVisibility());
        item(0).findViewById(R.id.bookmark_view).performClick();
        // No dialog has been shown in this test yet, so null proves the tap asked nothing.
        assertNull(ShadowDialog.getLatestDialog());

        // An unarmed user site also asks nothing. The confirm dialog needs a long press first.
        item(7).findViewById(R.id.bookmark_view).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Arming replaces the title with the delete prompt.
        item(7).findViewById(R.id.item_collection_drawee_view).performLongClick();
        assertEquals(activity.getString(R.string.delete_website), text(7, R.id.item_collection_title));
        // Cancelling restores the title and hides the cancel view.
        item(7).findViewById(R.id.cancel_delete_view).performClick();
        assertEquals("Blog", text(7, R.id.item_collection_title));
        assertEquals(View.GONE, item(7).findViewById(R.id.cancel_delete_view).getVisibility());

        // A reload rebinds every card: none stays armed, and a bookmark tap asks nothing.
        item(7).findViewById(R.id.item_collection_drawee_view).performLongClick();
        // The reload rebinds every card after the long press above.
        showCollections();
        for (int i = 0; i < 8; i++) {
            assertEquals(View.GONE, item(i).findViewById(R.id.cancel_delete_view).getVisibility());
        }
        item(7).findViewById(R.id.bookmark_view).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        item(7).findViewById(R.id.item_collection_drawee_view).performLongClick();
        // Armed again, this time to go through with the deletion.
        assertEquals(View.VISIBLE, item(7).findViewById(R.id.cancel_delete_view).getVisibility());
        item(7).findViewById(R.id.bookmark_view).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the positive click posted, which removes the card from the grid.
        shadowOf(getMainLooper()).idle();
        // Back to 8, the 7 seeded sites plus the add card, with the add card moving up to position
        // 7.
        assertEquals(8, count());
        assertNotNull(item(7).findViewById(R.id.footer_card));
        // The database row goes later than the card, so its removal is awaited.
        waitFor(() -> WebsiteItem.find(WebsiteItem.class, "url = ?", "blog.example").isEmpty());
        // The 7 seeded sites are stored rows too, so they remain once Blog is gone.
        assertEquals(7, WebsiteItem.count(WebsiteItem.class));
    }

    /**
     * A connected network of the given type, with subtype 0 and marked available.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    /** Taps the site and returns the url the web view was started with, or null. */
    private String tap(int position) {
        item(position).findViewById(R.id.item_collection_drawee_view).performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only the activity its own
        // click started. Null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Only a start of FinestWebViewActivity counts as opening the site.
        assertEquals(FinestWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Reads the extra named "url".
        return intent.getStringExtra("url");
    }

    @Test
    public void tapOpensTheSiteOnlyOnAnAllowedNetwork() throws Exception {
        openWithUserSite();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi_only", true).commit();
        assertEquals("http://www.toodaylab.com/", tap(0));
        assertEquals("http://blog.example", tap(7));

        // With no active network the tap opens nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(tap(7));
        // No toast has been shown in this test, so null proves that being offline shows nothing.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Mobile data with wifi_only set is refused, with the net_mobile toast.
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertNull(tap(7));
        assertEquals(activity.getString(R.string.net_mobile), ShadowToast.getTextOfLatestToast());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi_only", false).commit();
        // With wifi_only cleared, the same mobile network opens the site.
        assertEquals("http://blog.example", tap(7));
    }
}
