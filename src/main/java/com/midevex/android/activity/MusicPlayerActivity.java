/*
 * Plays audio files from the shared list Constants.fileItems with one MediaPlayer, starting from
 * the item and index passed in the intent. play() resets the player and prepares it
 * asynchronously. onPrepared starts playback, and until then mPrepared keeps the play button and
 * the time display idle. When a file ends, playNext picks the next index by the play model, while
 * the previous and next buttons step through the list with wrap-around. A handler loop refreshes
 * the time every second until onDestroy removes its messages and releases the player.
 */
package com.midevex.android.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midevex.android.R;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.L;
import com.midevex.android.utils.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.IOException;
import java.util.Random;

/**
 * Plays Constants.fileItems from "content_current_position". When a file ends, the next one is
 * chosen by the "play_model" preference (Constants.PLAY_MODEL).
 */
public class MusicPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "MusicPlayerActivity";

    /**
     * The only message the handler reacts to; each one it handles posts itself again a second
     * later.
     */
    private static final int MSG_UPDATE_TIME = 0;

    private TextView mNameView;
    private TextView mTimeView;
    private Button mPlayPauseBtn;
    private Button mPlayModelBtn;

    private SharedPreferences mSharedPreferences;
    private MediaPlayer mMediaPlayer;
    private FileItem mFileItem;
    /**
     * Index of the playing item in Constants.fileItems; previous, next and shuffle all count from
     * it.
     */
    private int mCurrentPosition;
    /**
     * Kept in step with the "play_model" preference so the choice survives leaving the screen.
     */
    private int mPlayModel;
    /**
     * False from reset until onPrepared; it guards start() and the position and duration reads,
     * which need a prepared player.
     */
    private boolean mPrepared;
    private Random mRandom = new Random();

    /**
     * Refreshes the elapsed time once a second while the activity lives.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_TIME) {
                updateTime();
                // The loop stops only when onDestroy removes the pending message.
                sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        mNameView = (TextView) findViewById(R.id.music_name);
        mTimeView = (TextView) findViewById(R.id.music_time);
        mPlayPauseBtn = (Button) findViewById(R.id.music_play_pause);
        mPlayModelBtn = (Button) findViewById(R.id.music_play_model);
        mPlayPauseBtn.setOnClickListener(this);
        mPlayModelBtn.setOnClickListener(this);
        findViewById(R.id.music_previous).setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to order playback when no mode has been stored yet.
        mPlayModel = mSharedPreferences.getInt("play_model", Constants.PLAY_MODEL.ORDER_PLAYBACK);
        showPlayModel();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation ends, so every play() call begins playing
                // without a button press.
                mPrepared = true;
                mp.start();
                mPlayPauseBtn.setText(R.string.music_pause);
                updateTime();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });

        // The index is read apart from the item, so the caller must pass the position that
        // content_item holds in Constants.fileItems for previous and next to step from the right
        // place.
        mCurrentPosition = getIntent().getIntExtra("content_current_position", 0);
        play((FileItem) getIntent().getSerializableExtra("content_item"));
        // Starts the once-a-second time refresh; updateTime shows nothing until the first file is
        // prepared.
        mMainHandler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    private void play(FileItem item) {
        mFileItem = item;
        mNameView.setText(item.getName());
        // Cleared before the reset so the play button and the time display ignore the player while
        // it prepares the new source.
        mPrepared = false;
        // reset() returns the player to the idle state, the only one where setDataSource is
        // accepted, whatever it was doing before.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(item.getPath());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            L.e(LOG_TAG + " setDataSource " + e.getMessage());
        }
    }

    /**
     * Keeps the index and the playing item in step; every move by list position goes through here.
     */
    private void playPosition(int position) {
        mCurrentPosition = position;
        play(Constants.fileItems.get(position));
    }

    /**
     * Called when a file ends. SINGLE_CIRCLE plays it again, SHUFFLE picks any other file and
     * ORDER_PLAYBACK takes the following one, stopping after the last.
     */
    private void playNext() {
        int size = Constants.fileItems.size();
        int next;
        if (mPlayModel == Constants.PLAY_MODEL.SINGLE_CIRCLE) {
            play(mFileItem);
            return;
        } else if (mPlayModel == Constants.PLAY_MODEL.SHUFFLE && size > 1) {
            // Drawn from the other size - 1 files, so the same one never comes twice in a row.
            next = mRandom.nextInt(size - 1);
            // Example with 5 files and current index 2: nextInt(4) gives 0 to 3, and 2 and 3 shift
            // up to 3 and 4, so the results are 0, 1, 3 and 4.
            if (next >= mCurrentPosition) {
                next++;
            }
        } else if (mPlayModel == Constants.PLAY_MODEL.SHUFFLE) {
            // With one file shuffle replays the same index; with none, the range check below stops
            // playback instead.
            next = mCurrentPosition;
        } else {
            next = mCurrentPosition + 1;
        }
        // Out of range means order playback passed the last file or the list is empty; playback
        // stops and the button offers play again.
        if (next >= 0 && next < size) {
            playPosition(next);
        } else {
            mPlayPauseBtn.setText(R.string.music_play);
        }
    }

    @Override
    public void onClick(View v) {
        int size = Constants.fileItems.size();
        switch (v.getId()) {
            case R.id.music_play_pause:
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPlayPauseBtn.setText(R.string.music_play);
                } else if (mPrepared) {
                    mMediaPlayer.start();
                    mPlayPauseBtn.setText(R.string.music_pause);
                }
                break;
            case R.id.music_previous:
                if (size > 0) {
                    // Adding size before the modulo keeps the index non-negative: at 0 with 4
                    // files, (0 - 1 + 4) % 4 = 3, the last file.
                    playPosition((mCurrentPosition - 1 + size) % size);
                }
                break;
            case R.id.music_next:
                if (size > 0) {
                    // Wraps from the last file to the first: at 3 with 4 files, (3 + 1) % 4 = 0.
                    // Unlike playNext, the buttons ignore the play model.
                    playPosition((mCurrentPosition + 1) % size);
                }
                break;
            case R.id.music_play_model:
                mPlayModel = (mPlayModel + 1) % 3;
                // Stored at once, so the new mode applies to the next completion and to later
                // visits.
                mSharedPreferences.edit().putInt("play_model", mPlayModel).apply();
                showPlayModel();
                break;
        }
    }

    private void showPlayModel() {
        switch (mPlayModel) {
            case Constants.PLAY_MODEL.SINGLE_CIRCLE:
                mPlayModelBtn.setText(R.string.play_model_single_circle);
                break;
            case Constants.PLAY_MODEL.SHUFFLE:
                mPlayModelBtn.setText(R.string.play_model_shuffle);
                break;
            // Any stored value other than the two named modes shows as order playback, which
            // matches playNext's final branch.
            default:
                mPlayModelBtn.setText(R.string.play_model_order_playback);
                break;
        }
    }

    private void updateTime() {
        if (mPrepared) {
            mTimeView.setText(getString(R.string.music_play_time,
                    Utils.stringForTime(mMediaPlayer.getCurrentPosition()),
                    Utils.stringForTime(mMediaPlayer.getDuration())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing opens here and closes in onPause, so each visible period is
        // recorded once.
        MiStatInterface.recordPageStart(this, getString(R.string.analytics_tag_music_player));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending time updates are removed before release so none of them reads the position of a
        // released player.
        mMainHandler.removeMessages(MSG_UPDATE_TIME);
        mMediaPlayer.release();
        mMediaPlayer = null;
    }
}
