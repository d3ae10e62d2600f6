/*
 * Plays one video from the intent's data URI into a SurfaceView, resuming from the played time
 * stored in the passed FileItem. The player is prepared asynchronously in onCreate. Meanwhile the
 * surface callback attaches and detaches the display as the surface comes and goes. onPrepared
 * seeks and starts, and video size changes resize the surface to fit. onResume and onPause restart
 * and pause playback, and finish() writes the duration, position and play time back into the item
 * as the activity result.
 */
package com.midevex.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.midevex.android.R;
import com.midevex.android.module.FileItem;
import com.midevex.android.utils.L;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.IOException;

/**
 * Plays the video given as the intent data from the played time of "content_item". On leaving, or
 * when playback ends, the item is returned as the result with the position reached, the duration
 * and the time of this play.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private static final String LOG_TAG = "VideoPlayerActivity";

    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    private FileItem mFileItem;
    /**
     * Set once onPrepared runs; until then start(), pause() and the result in finish() are all
     * skipped.
     */
    private boolean mPrepared;
    /**
     * Set at the end of playback so finish() records the full duration and onResume does not
     * restart a finished video.
     */
    private boolean mCompleted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // The item supplies only the title, the start position and the record to return; the
        // stream itself comes from getIntent().getData().
        mFileItem = (FileItem) getIntent().getSerializableExtra("content_item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mFileItem.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed ends in finish(), so the toolbar sets the result the
                // same way the back key does.
                VideoPlayerActivity.this.onBackPressed();
            }
        });

        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // A stored position of 0 starts from the beginning without a seek; seekTo takes
                // milliseconds as an int, hence the cast.
                if (mFileItem.getPlayedTime() > 0) {
                    mp.seekTo((int) mFileItem.getPlayedTime());
                }
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCompleted = true;
                // Finishing on completion returns the item at once, marked as fully played.
                finish();
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fitVideoSize(width, height);
            }
        });
        try {
            mMediaPlayer.setDataSource(this, getIntent().getData());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            L.e(LOG_TAG + " setDataSource " + e.getMessage());
        }
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The null check covers callbacks that arrive after onDestroy has released and cleared
            // the player.
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mMediaPlayer != null) {
                // Detaching keeps the player from drawing into a destroyed surface; surfaceCreated
                // attaches the new one.
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Scales the surface to fill its parent as far as the video's aspect ratio allows.
     */
    private void fitVideoSize(int videoWidth, int videoHeight) {
        View parent = (View) mSurfaceView.getParent();
        // A zero size means no video size yet or a parent not laid out; the surface then keeps its
        // current size.
        if (videoWidth == 0 || videoHeight == 0 || parent.getWidth() == 0) {
            return;
        }
        // Example: parent 1080x1920 and video 1280x720 give min(0.84375, 2.667) = 0.84375, so the
        // surface is 1080x607 and fills the width with space above and below.
        float scale = Math.min((float) parent.getWidth() / videoWidth,
                (float) parent.getHeight() / videoHeight);
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * The platform's back handling may end the activity without calling finish(), so back goes
     * through finish() here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Every way out (back, the toolbar, the end of playback) passes here, so the result is set
     * before the activity goes. Nothing is returned when the file never got ready to play.
     */
    @Override
    public void finish() {
        if (mPrepared && mMediaPlayer != null) {
            // getDuration reports -1 when no duration is available, so only a positive value
            // replaces the stored one.
            long duration = mMediaPlayer.getDuration();
            if (duration > 0) {
                mFileItem.setDuration(duration);
            }
            // A completed play stores the whole duration as the position, so the item reads as
            // watched to the end instead of keeping the last position reported.
            mFileItem.setPlayedTime(mCompleted ? mFileItem.getDuration()
                    : mMediaPlayer.getCurrentPosition());
            // Stamps this play in milliseconds since the epoch.
            mFileItem.setHistory(System.currentTimeMillis());
            setResult(RESULT_OK, new Intent().putExtra("content_item", mFileItem));
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(this, getString(R.string.analytics_tag_video_player));
        // Restarts after a pause, but not before preparation (onPrepared starts it then) or after
        // the video has ended.
        if (mPrepared && !mCompleted) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
        // isPlaying is only asked once the player is prepared; pausing here lets onResume continue
        // from the same spot.
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after release so the surface callbacks and finish() see no player.
        mMediaPlayer.release();
        mMediaPlayer = null;
    }
}
