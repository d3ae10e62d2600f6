/*
 * Tests the video player over a MediaPlayer shadow that reports 600000 ms for any file, and
 * provides the helpers the watch history test reuses to build items and start intents and to play
 * and then leave. Time moves on by idling the main looper, and the result set on back or on
 * completion must carry the item with its played time, duration and history time filled in.
 */
package com.midevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.midevex.android.module.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video player on Robolectric's MediaPlayer, every file 10 minutes long. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * 600000 ms is 10 minutes; WatchHistoryActivityTest also uses it as every item's duration.
     */
    static final int DURATION = 600000;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // Records each player made, so a test can read its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The intent VideoFragment and WatchHistoryActivity start the player with. */
    static Intent playIntent(FileItem item) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .setData(Uri.fromFile(new File(item.getPath())))
                .putExtra("content_item", item)
                .putExtra("content_id", "")
                .putExtra("content_type", 3)
                .putExtra("provider", "");
    }

    /**
     * The name is the path's last segment, so "/sdcard/movie.mp4" gives "movie.mp4".
     */
    static FileItem item(String path, long playedTime, long duration) {
        FileItem item = new FileItem();
        item.setName(new File(path).getName());
        item.setPath(path);
        item.setPlayedTime(playedTime);
        item.setDuration(duration);
        return item;
    }

    /** Plays the intent's file for the given time, then presses back; returns the result. */
    static Intent playAndLeave(Intent intent, long playMs) {
        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Playback moves forward by playMs from wherever the item's played time started it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs));
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // Fails here unless back finished the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void startsAtPlayedTimeAndBackReturnsPosition() {
        long before = System.currentTimeMillis();
        // The item has 120000 ms played and duration 0, so the player must seek to 120000 before
        // playing.
        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                playIntent(item("/sdcard/movie.mp4", 120000, 0))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals(120000, player.getCurrentPosition());

        // 5 s of looper time moves playback to 125000 ms, which back then returns as the played
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FileItem result = (FileItem) shadowOf(activity).getResultIntent()
                .getSerializableExtra("content_item");
        assertEquals("/sdcard/movie.mp4", result.getPath());
        assertEquals(125000, result.getPlayedTime());
        // The duration comes from the player, 600000, replacing the item's 0.
        assertEquals(DURATION, result.getDuration());
        // History is a wall-clock time taken while the test ran.
        assertTrue(result.getHistory() >= before && result.getHistory() <= System.currentTimeMillis());
    }

    @Test
    public void playingToTheEndReturnsPlayedTimeEqualToDuration() {
        // Starting at 595000 leaves 5 s of the 600000 ms file, so 6 s of looper time runs past its
        // end.
        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                playIntent(item("/sdcard/movie.mp4", 595000, 0))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Completion finishes the activity by itself, without back.
        assertTrue(activity.isFinishing());
        FileItem result = (FileItem) shadowOf(activity).getResultIntent()
                .getSerializableExtra("content_item");
        // At the end the played time equals the whole duration.
        assertEquals(DURATION, result.getPlayedTime());
        assertEquals(DURATION, result.getDuration());
    }
}
