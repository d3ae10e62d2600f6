/*
 * Stand-in for ExoPlayer 1's VerboseLogUtil (ExoPlayer 1 is not served by any registry). The app
 * plays media with the platform's players, so there are no ExoPlayer tags to log.
 */
package com.google.android.exoplayer.util;

public class VerboseLogUtil {

    public static void setEnableAllTags(boolean enable) {
    }
}
