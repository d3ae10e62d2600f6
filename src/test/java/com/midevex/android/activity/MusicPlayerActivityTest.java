/*
 * Runs the music player against Robolectric's MediaPlayer shadow, which reports a 3000 ms duration
 * for any source, so advancing the main looper's clock moves playback on. The playlist is the
 * static Constants.fileItems, refilled before each test, and the play mode is read from default
 * shared preferences, which tests write before starting when they need a mode other than the
 * default. Every MediaPlayer created is recorded, so a test can ask whether playback carries on
 * after a file ends.
 */
package com.midevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.midevex.android.R;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The music player over a three-file list, every file 3 s long. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final List<MediaPlayer> players = new ArrayList<>();
    private MusicPlayerActivity activity;

    @Before
    public void setUp() {
        // The second MediaInfo argument is the preparation delay, 0, so preparing completes
        // without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each player made, so players.get(0) is the first one the activity created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The list is static and shared, so it is emptied first; otherwise entries left by an
        // earlier test would lengthen the playlist.
        Constants.fileItems.clear();
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            FileItem item = new FileItem();
            item.setName(name);
            item.setPath("/sdcard/Music/" + name);
            Constants.fileItems.add(item);
        }
    }

    /** Starts the player the way MusicFragment does, on the file at that index. */
    private void start(int position) {
        FileItem item = Constants.fileItems.get(position);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class)
                .setData(Uri.fromFile(new File(item.getPath())))
                .putExtra("content_item", item)
                .putExtra("content_current_position", position)
                .putExtra("content_id", "")
                .putExtra("content_type", 3)
                .putExtra("provider", "");
        // setup runs the activity through create, start and resume; idling then runs the posted
        // preparation and playback start.
        activity = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays on until the current file has ended; returns the name shown then. */
    private String afterFileEnds() {
        // 3000 ms is one whole file, so idling that long carries playback past its completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return text(R.id.music_name);
    }

    @Test
    public void orderPlaybackGoesOnInListOrderAndStopsAfterTheLast() {
        // Starting at b.mp3 leaves one file after it, so the second completion reaches the end of
        // the list.
        start(1);
        assertEquals("b.mp3", text(R.id.music_name));
        assertEquals(activity.getString(R.string.play_model_order_playback),
                text(R.id.music_play_model));
        // After 1000 ms of the 3000 ms file the label reads "00:01 / 00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01 / 00:03", text(R.id.music_time));

        assertEquals("c.mp3", afterFileEnds());
        // The first player is still playing c.mp3, so the same player is reused for the next file.
        assertTrue(players.get(0).isPlaying());
        // c.mp3 is last, so order playback stops instead of wrapping to a.mp3, and the button
        // shows its play label again.
        assertEquals("c.mp3", afterFileEnds());
        assertFalse(players.get(0).isPlaying());
        assertEquals(activity.getString(R.string.music_play), text(R.id.music_play_pause));
    }

    @Test
    public void singleCircleRepeatsTheFile() {
        // commit writes synchronously, so the mode is stored before the activity reads it.
        prefs.edit().putInt("play_model", Constants.PLAY_MODEL.SINGLE_CIRCLE).commit();
        start(2);
        assertEquals("c.mp3", afterFileEnds());
        assertEquals("c.mp3", afterFileEnds());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void shufflePicksAnotherFileEachTime() {
        prefs.edit().putInt("play_model", Constants.PLAY_MODEL.SHUFFLE).commit();
        start(0);
        String previous = "a.mp3";
        // Each of ten completions must move to a file other than the one just played.
        for (int i = 0; i < 10; i++) {
            String next = afterFileEnds();
            assertNotEquals(previous, next);
            previous = next;
        }
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void modeButtonStepsThroughModesAndStoresThem() {
        start(0);
        // Starting from the default order mode, each tap moves one step, from shuffle to single
        // circle and back to order, and each step must be stored and labelled.
        int[] modes = {Constants.PLAY_MODEL.SHUFFLE, Constants.PLAY_MODEL.SINGLE_CIRCLE,
                Constants.PLAY_MODEL.ORDER_PLAYBACK};
        int[] labels = {R.string.play_model_shuffle, R.string.play_model_single_circle,
                R.string.play_model_order_playback};
        for (int i = 0; i < modes.length; i++) {
            activity.findViewById(R.id.music_play_model).performClick();
            assertEquals(modes[i], prefs.getInt("play_model", -1));
            assertEquals(activity.getString(labels[i]), text(R.id.music_play_model));
        }
    }
}
