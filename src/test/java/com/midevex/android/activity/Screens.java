/*
 * Static helpers shared by the screen tests. Two polling loops wait for work on other threads:
 * waitUntil advances the main looper between checks so posted UI updates land, while waitGone only
 * sleeps, for background deletes that need no main-thread step. The view helpers search a view
 * tree by id, read TextView texts in tree order and climb from a matching text to its RecyclerView
 * row. The dialog helpers act on the most recently shown MaterialDialog.
 */
package com.midevex.android.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Shared by the screen tests: waits for thread work, reads rows, presses dialog buttons. */
final class Screens {
    /** Runs the main looper (with frames) until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 20 ms looper time plus 10 ms of real sleep, at least 3 s of real
        // time for worker threads before failing.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The real sleep gives worker threads time to finish; idling the looper alone does not
            // wait for them.
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /** Waits, without running the main looper, until a worker thread has deleted the files. */
    static void waitGone(File... files) throws InterruptedException {
        // Up to 500 checks 10 ms apart, at least 5 s in all; every file must be gone in the same
        // pass.
        for (int i = 0; i < 500; i++) {
            boolean gone = true;
            for (File file : files) {
                gone &= !file.exists();
            }
            if (gone) {
                return;
            }
            Thread.sleep(10);
        }
        fail("files not deleted");
    }

    /**
     * Depth first, with a parent before its children, so matches come out in the order they appear
     * in the tree.
     */
    static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(root, id)) {
            // Throws ClassCastException if a view with this id is not a TextView.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The list row holding the TextView with this id and text. */
    static View row(View root, int id, String text) {
        for (View view : find(root, id)) {
            if (((TextView) view).getText().toString().equals(text)) {
                // Climbs to the RecyclerView's direct child, the item view that clicks go to; with
                // no RecyclerView above, the climb fails with a cast or null error.
                while (!(view.getParent() instanceof RecyclerView)) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Holds a finger on the view's left edge, half way down, past the long-press timeout. */
    static void hold(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // One pixel in from the left edge keeps the touch point inside the view.
        float x = at[0] + 1;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing past the long-press timeout lets the posted long-press check fire while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog dialog() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File file(File folder, String name, int bytes) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds that many zero bytes, so its length equals bytes.
            out.write(new byte[bytes]);
        }
        return file;
    }
}
