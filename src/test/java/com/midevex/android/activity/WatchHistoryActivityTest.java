/*
 * Exercises the watch history screen end to end, over the Sugar database and files in a temporary
 * folder. Items are saved through DBHelperUtils, the screen loads them away from the main thread,
 * and rows are checked for day headers, names and a status of time left or watched. A replay goes
 * through VideoPlayerActivityTest's helpers and its result must be stored and shown. Finally,
 * clearing through a confirmation dialog while a long reload is running must empty both the list
 * and the database.
 */
package com.midevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.midevex.android.R;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.DBHelperUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** The watch history screen over Sugar's real database and real files. */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryActivityTest {
    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final DBHelperUtils db = new DBHelperUtils();
    private WatchHistoryActivity activity;
    private RecyclerView list;

    /**
     * Creates the file only when onDisk is set, so an item can point at a missing file; every item
     * gets the 600000 ms duration, and the save must succeed.
     */
    private FileItem saved(String name, boolean onDisk, long history, long played) throws Exception {
        File file = new File(tmp.getRoot(), name);
        if (onDisk) {
            assertTrue(file.createNewFile());
        }
        FileItem item = VideoPlayerActivityTest.item(file.getPath(), played,
                VideoPlayerActivityTest.DURATION);
        item.setHistory(history);
        assertTrue(db.addFileItem(item));
        return item;
    }

    /**
     * Unlike Screens.waitUntil, this runs only the work already due without advancing the clock,
     * for up to 100 rounds 50 ms apart.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private String rowText(int position, int id) {
        // Throws NullPointerException if no row is laid out at that position.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertRow(int position, String group, String name, String status) {
        if (group != null) {
            assertEquals(group, rowText(position, R.id.item_group_time));
        } else {
            // A row on the same day as the row above has no header view at all.
            assertEquals(null, list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.item_group_time));
        }
        assertEquals(name, rowText(position, R.id.item_video_name));
        assertEquals(status, rowText(position, R.id.item_video_size));
    }

    @Test
    public void historyListsReplaysSavesAndClears() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                VideoPlayerActivityTest.DURATION, 0));
        long now = System.currentTimeMillis();
        // latest and earlier are today, gone.mp4 has no file on disk, and old.mp4 is a day back
        // and fully played.
        FileItem latest = saved("latest.mp4", true, now, 60000);
        saved("earlier.mp4", true, now - 1000, 0);
        saved("gone.mp4", false, now - 2000, 0);
        saved("old.mp4", true, now - DAY, VideoPlayerActivityTest.DURATION);

        activity = Robolectric.buildActivity(WatchHistoryActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only three rows: the item whose file is missing is left out.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        String today = activity.getString(R.string.history_today);
        // 60000 of 600000 ms played leaves 540000 ms, "09:00 left"; an unplayed item shows "10:00
        // left" and a fully played one "Watched".
        assertRow(0, today, "latest.mp4", "09:00 left");
        assertRow(1, null, "earlier.mp4", "10:00 left");
        assertRow(2, activity.getString(R.string.history_yesterday), "old.mp4", "Watched");
        assertEquals(View.GONE, activity.findViewById(R.id.footer_watch_history_layout).getVisibility());
        // The database holds three entries too, so the missing file's entry was deleted, not just
        // hidden.
        assertEquals(3, db.getAllFileList().size());

        // A held touch on a row opens nothing.
        Screens.hold(activity, list.findViewHolderForAdapterPosition(1).itemView);
        // Null means the held touch started no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A tap replays from the played time; the returned item is saved and listed first.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent play = shadow.getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // old.mp4 was fully played, so replay starts it from 0 instead of at its end.
        assertEquals(0, ((FileItem) play.getSerializableExtra("content_item")).getPlayedTime());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Compared whole, because the activity itself starts the player, with no fragment index
        // packed into the code.
        assertEquals(WatchHistoryActivity.REQUEST_CODE_VIDEO, started.requestCode);
        FileItem sent = (FileItem) started.intent.getSerializableExtra("content_item");
        assertEquals(latest.getPath(), sent.getPath());
        assertEquals(60000, sent.getPlayedTime());

        // Plays 5 s from 60000 in a real player activity, and its result is handed back to the
        // history screen.
        Intent result = VideoPlayerActivityTest.playAndLeave(started.intent, 5000);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        // 60000 plus 5000 must be stored as 65000, which leaves 535000 ms, "08:55 left".
        waitUntil(() -> db.findFileItem(latest).get(0).getPlayedTime() == 65000);
        waitUntil(() -> "08:55 left".equals(rowText(0, R.id.item_video_size)));
        assertRow(0, today, "latest.mp4", "08:55 left");
        // Still three entries: the returned item updates its row instead of adding one.
        assertEquals(3, db.getAllFileList().size());

        // Clear, confirmed while a long history reloads after playback, empties the list and the
        // database.
        for (int i = 0; i < 300; i++) {
            // 300 more unplayed items, all older than gone.mp4, make the reload after the next
            // result long.
            saved(i + ".mp4", true, now - 3000 - i, 0);
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        started = shadow.getNextStartedActivityForResult();
        // Handing the earlier result back again starts a reload of the longer list.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        // Spins until the reload posts something to the main looper, so the clear below happens
        // while that reload is under way.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cancel_delete_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // Waits half a second and idles again so that late reload work has landed; the list must
        // still be empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_watch_history_layout).getVisibility());
        // The database must be empty as well, including the 300 added items.
        assertTrue(db.getAllFileList().isEmpty());
    }
}
