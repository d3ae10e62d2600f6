/*
 * Drives the folder screen that splits one directory into a video page and a music page, over real
 * files written to external storage before each test. Each test opens the activity with a
 * DirectoryItem for the Mix folder and reads the pages' lists, which fill in later, so checks go
 * through Screens.waitUntil. Taps start the player activities, whose intents are inspected, and a
 * simulated video result must update both the shown and the stored played time. Multi-select
 * delete ends in a confirmation dialog; the files vanish on another thread, awaited with waitGone
 * before the empty footer is expected.
 */
package com.midevex.android.activity;

import static com.midevex.android.activity.Screens.file;
import static com.midevex.android.activity.Screens.find;
import static com.midevex.android.activity.Screens.press;
import static com.midevex.android.activity.Screens.row;
import static com.midevex.android.activity.Screens.texts;
import static com.midevex.android.activity.Screens.waitGone;
import static com.midevex.android.activity.Screens.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.midevex.android.R;
import com.midevex.android.fragment.HomeFragment;
import com.midevex.android.fragment.MusicFragment;
import com.midevex.android.fragment.VideoFragment;
import com.midevex.android.module.DirectoryItem;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.DBHelperUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {
    /**
     * The folder the setup writes into and the activity is opened on.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Mix");
    private File v1, v2, m1, m2;
    private MediaListActivity activity;

    @Before
    public void openFolder() throws Exception {
        // Sizes make the size column show both forms: 2048 bytes reads "2.0 KB" and 100 reads "100
        // B".
        v1 = file(folder, "v1.mp4", 2048);
        v2 = file(folder, "v2.mp4", 100);
        m1 = file(folder, "m1.mp3", 10);
        m2 = file(folder, "m2.mp3", 20);
        DirectoryItem item = new DirectoryItem();
        item.setName("Mix");
        item.setPath(folder.getAbsolutePath());
        // The folder goes in under the same extra key HomeFragment uses, as if it had been tapped
        // there.
        activity = Robolectric.buildActivity(MediaListActivity.class, new Intent()
                .putExtra(HomeFragment.INTENT_FOLDER_ITEM, item)).setup().get();
    }

    /**
     * Returns the view of the first added fragment of that class, and throws an AssertionError
     * naming the class when there is none instead of returning null.
     */
    private View page(Class<?> kind) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(kind);
    }

    /**
     * Idling after the click lets posted work such as fragment changes or dialogs run before the
     * next check.
     */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsFollowTapsAndSwipes() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals("Mix", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The video tab starts selected because the pager opens on page 0.
        assertTrue(activity.findViewById(R.id.tab_video).isSelected());
        click(activity.getWindow().getDecorView(), R.id.tab_music);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_music).isSelected());
        assertFalse(activity.findViewById(R.id.tab_video).isSelected());
        // Moving the pager directly, as a swipe would, must move the tab selection too, so the
        // tabs follow the pager and not only their own clicks.
        pager.setCurrentItem(0);
        assertTrue(activity.findViewById(R.id.tab_video).isSelected());
        assertFalse(activity.findViewById(R.id.tab_music).isSelected());
    }

    @Test
    public void videosPlaySaveThePlayedTimeAndDelete() throws Exception {
        // The rows appear later, so poll until both names are listed in this order.
        waitUntil(() -> texts(page(VideoFragment.class), R.id.item_video_name).equals(asList("v1.mp4", "v2.mp4")));
        assertEquals(asList("2.0 KB", "100 B"), texts(page(VideoFragment.class), R.id.item_video_size));
        // Neither file has been played, so both durations still read 00:00.
        assertEquals(asList("/00:00", "/00:00"), texts(page(VideoFragment.class), R.id.item_video_duration_time));

        row(page(VideoFragment.class), R.id.item_video_name, "v1.mp4").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared because a fragment's startActivityForResult goes
        // through its activity, which packs the fragment's index into the upper bits of the
        // request code.
        assertEquals(VideoFragment.REQUEST_CODE_VIDEO, started.requestCode & 0xffff);
        assertEquals(Uri.fromFile(v1), started.intent.getData());
        FileItem played = (FileItem) started.intent.getSerializableExtra("content_item");
        // 65000 ms is 1 min 5 s, shown below as "01:05".
        played.setPlayedTime(65000L);
        // The result is delivered to the activity, which routes it to the fragment that asked for
        // it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("content_item", played));
        waitUntil(() -> texts(page(VideoFragment.class), R.id.item_video_played_time).equals(asList("01:05", "00:00")));
        // The played time must also be stored in the database, found by the same item.
        assertEquals(65000L, new DBHelperUtils().findFileItem(played).get(0).getPlayedTime());
        // Played up to its (zero) duration counts as watched.
        assertEquals(View.GONE, find(page(VideoFragment.class), R.id.item_video_watched_mark).get(0).getVisibility());
        assertEquals(View.VISIBLE, find(page(VideoFragment.class), R.id.item_video_watched_mark).get(1).getVisibility());

        // Runs the select-and-delete flow twice, first closing the dialog with the negative button
        // and then confirming, so selection mode must start again after a cancelled round.
        for (DialogAction answer : new DialogAction[]{DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            row(page(VideoFragment.class), R.id.item_video_name, "v1.mp4").performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, page(VideoFragment.class).findViewById(R.id.operation_bottom_bar).getVisibility());
            row(page(VideoFragment.class), R.id.item_video_name, "v1.mp4").performClick();
            row(page(VideoFragment.class), R.id.item_video_name, "v2.mp4").performClick();
            click(page(VideoFragment.class), R.id.operation_delete);
            press(answer);
        }
        // Deletion happens off the main thread, so the files are polled without idling the looper.
        waitGone(v1, v2);
        // With every row gone, the footer shown for an empty list must appear.
        waitUntil(() -> texts(page(VideoFragment.class), R.id.item_video_name).isEmpty()
                && page(VideoFragment.class).findViewById(R.id.footer_video_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void musicPlaysAllOrOneFileAndDeletes() throws Exception {
        // Moves to the music page, as a user would, before reading its rows.
        click(activity.getWindow().getDecorView(), R.id.tab_music);
        waitUntil(() -> texts(page(MusicFragment.class), R.id.item_music_name).equals(asList("m1.mp3", "m2.mp3")));
        assertEquals(asList("10 B", "20 B"), texts(page(MusicFragment.class), R.id.item_music_size));

        // A view made again for the same fragment lists each file once.
        Fragment music = activity.getSupportFragmentManager().getFragments().get(1);
        // commitNow applies each step at once, so the fragment's view is destroyed and then built
        // again while the fragment keeps the list it already loaded.
        activity.getSupportFragmentManager().beginTransaction().detach(music).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(music).commitNow();
        waitUntil(() -> texts(page(MusicFragment.class), R.id.item_music_name).equals(asList("m1.mp3", "m2.mp3")));

        // The header button plays the whole list from index 0 and must leave play_model stored as
        // 2 in the default preferences.
        page(MusicFragment.class).findViewById(R.id.header_music_play_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("content_current_position", -1));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("play_model", -1));

        // A tapped row passes its own index, 1 for m2.mp3, and that file as the intent's data.
        row(page(MusicFragment.class), R.id.item_music_name, "m2.mp3").performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("content_current_position", -1));
        assertEquals(Uri.fromFile(m2), started.getData());

        // The same select-and-delete steps as for videos, confirmed at once.
        row(page(MusicFragment.class), R.id.item_music_name, "m1.mp3").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(page(MusicFragment.class), R.id.item_music_name, "m1.mp3").performClick();
        row(page(MusicFragment.class), R.id.item_music_name, "m2.mp3").performClick();
        click(page(MusicFragment.class), R.id.operation_delete);
        press(DialogAction.POSITIVE);
        waitGone(m1, m2);
        waitUntil(() -> texts(page(MusicFragment.class), R.id.item_music_name).isEmpty()
                && page(MusicFragment.class).findViewById(R.id.footer_music_layout).getVisibility() == View.VISIBLE);
    }
}
