/*
 * Static helpers for the app's media lists, display strings and network status. getMediaType sorts
 * a file into video, audio or other by its extension. Every media query is built on the recursive
 * getMediaFiles walk, which keeps only video and audio files: the count and total size use it
 * directly, and getAllMediaFileList also narrows it to one type and reads each file's duration
 * through MediaMetadataRetriever. The formatting helpers turn byte counts and millisecond times
 * into text. The network helpers read the active connection from ConnectivityManager, and
 * getNetworkInfo turns detectNetwork's result into a labelled line.
 */
package com.midevex.android.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.midevex.android.R;
import com.midevex.android.configs.Constants;
import com.midevex.android.module.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final String LOG_TAG = "Utils";

    /**
     * Extensions are lower case and have no dot; getMediaType lowers the name's extension before
     * the lookup, so "CLIP.MP4" matches "mp4".
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "avi", "3gp",
            "mov", "flv", "wmv", "rmvb", "ts", "webm", "m4v");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "aac", "flac",
            "ogg", "m4a", "wma", "ape", "amr");

    /**
     * Constants.MEDIA_TYPE of the file, by its extension in any case.
     */
    public static int getMediaType(String fileName) {
        // lastIndexOf takes only the final extension: "clip.part.mkv" gives "mkv", while
        // "movie.mp4.zip" gives "zip" and is OTHERS. A name without a dot is OTHERS, and so is one
        // ending in a dot, whose extension is empty.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return Constants.MEDIA_TYPE.TYPE_OTHERS;
        }
        // Locale.US keeps lower-casing the same on every device; under a Turkish locale, for
        // example, "AVI" would not lower to "avi".
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        if (VIDEO_EXTENSIONS.contains(extension)) {
            return Constants.MEDIA_TYPE.TYPE_MEDIA_VIDEO;
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            return Constants.MEDIA_TYPE.TYPE_MEDIA_AUDIO;
        }
        return Constants.MEDIA_TYPE.TYPE_OTHERS;
    }

    /**
     * The files of the given media type in the folder and its sub-folders, in name order; empty
     * for a missing folder.
     */
    public static List<FileItem> getAllMediaFileList(Context context, String folderPath, int type) {
        List<FileItem> fileItems = new ArrayList<>();
        // The walk has already dropped non-media files, and this test keeps just the requested
        // type. Each kept file costs one metadata read, so the run time grows with the number of
        // matching files.
        for (File file : getMediaFiles(new File(folderPath))) {
            if (getMediaType(file.getName()) == type) {
                FileItem item = new FileItem();
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                item.setSize(file.length());
                item.setDuration(getDuration(file.getAbsolutePath()));
                fileItems.add(item);
            }
        }
        // The sort ignores case: "b.mp4" and "A.mp4" come out as "A.mp4", "b.mp4". Same-named
        // files from different sub-folders both stay, in walk order, because Collections.sort is
        // stable.
        Collections.sort(fileItems, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return fileItems;
    }

    /**
     * The video and audio files of the folder and its sub-folders; empty for a missing folder.
     */
    private static List<File> getMediaFiles(File folder) {
        List<File> mediaFiles = new ArrayList<>();
        // listFiles returns null for a missing path, a plain file or an unreadable folder, so
        // every caller gets an empty list, 0 files or 0 bytes.
        File[] files = folder.listFiles();
        if (files == null) {
            return mediaFiles;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Sub-folder contents are spliced in where the folder appears, so the result is
                // depth-first in listFiles order, which is unsorted.
                mediaFiles.addAll(getMediaFiles(file));
            } else if (getMediaType(file.getName()) != Constants.MEDIA_TYPE.TYPE_OTHERS) {
                mediaFiles.add(file);
            }
        }
        return mediaFiles;
    }

    /**
     * The media length in ms, 0 where the file can't be read.
     */
    private static long getDuration(String path) {
        // The duration stays 0 when the source can't be opened or has no duration key. It also
        // stays 0 when the value isn't a number, because the catch takes the NumberFormatException
        // from parseLong as well.
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                duration = Long.parseLong(value);
            }
        } catch (Exception e) {
            L.e(LOG_TAG + " Unable to read the duration of " + path + ": " + e);
        } finally {
            // release sits in finally so the native retriever is freed on every path. Its own
            // exception is only printed, so a duration already read is still returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * How many video and audio files the folder and its sub-folders hold.
     */
    public static int getMediaFilesCount(File folder) {
        // Each call walks the whole tree again, as getAllMediaFilesSize does.
        return getMediaFiles(folder).size();
    }

    /**
     * Total bytes of the video and audio files in the folder and its sub-folders.
     */
    public static long getAllMediaFilesSize(File folder) {
        long size = 0;
        for (File file : getMediaFiles(folder)) {
            size += file.length();
        }
        return size;
    }

    /**
     * e.g. "0 B", "1.5 KB", "12.3 MB", "1.1 GB".
     */
    public static String getDisplaySize(long bytes) {
        // Below 1024 the raw count is shown with no decimals: 0 gives "0 B" and 1023 gives "1023
        // B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // One division before the loop makes KB the smallest unit: 1536 gives 1.5, shown as "1.5
        // KB", and 12,897,485 gives 12595.2 KB, then 12.3 MB. The loop stops at TB, so 2048 TB
        // stays "2048.0 TB".
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The default locale picks the decimal separator, so some devices show "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    /**
     * "mm:ss" under an hour, "h:mm:ss" from an hour on.
     */
    public static String stringForTime(long timeMs) {
        // Milliseconds are dropped, not rounded: 59,999 ms is 59 s, giving "00:59"; 3,725,000 ms
        // is 3725 s, giving 1 h 2 min 5 s, shown as "1:02:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The time to the second, "HH:mm:ss".
     */
    public static String getFormatTime(long timeMs) {
        // Unlike stringForTime, there are always three fields and the hours are not wrapped:
        // 90,061,000 ms gives "25:01:01".
        long totalSeconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600,
                (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    /**
     * The watch history group label: today, yesterday, else the date as yyyy-MM-dd.
     */
    public static String getHistoryTime(long time, Context context) {
        // Both calendars use the default time zone, so days start at local midnight.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return context.getString(R.string.history_today);
        }
        // Calendar.add rolls the larger fields, so going back from 1 January lands on 31 December
        // of the year before; isSameDay then compares that year too.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, today)) {
            return context.getString(R.string.history_yesterday);
        }
        // Any other day, older or in the future, is shown as a date; a new formatter is made on
        // each call.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * Comparing DAY_OF_YEAR alone would match the same date in different years, so YEAR is checked
     * as well.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * n random decimal digits.
     */
    public static String genRandomNum(int n) {
        // Each digit is 0 to 9 and leading zeros are kept, so n = 6 can give "042917"; n of 0 or
        // less gives "".
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * As many '*' as the password has characters.
     */
    public static String transformPassword(String password) {
        // Only the length survives: "abc" gives "***" and "" gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    /**
     * This is false both with no active network and with one that isn't connected yet.
     */
    public static boolean checkNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Constants.NETWORK_STATUS of the active network.
     */
    public static int detectNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return Constants.NETWORK_STATUS.NET_LINK_TYPE_ERROR;
        }
        // Any other connected type besides Wi-Fi and mobile is reported as ERROR, the same as
        // having no network.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constants.NETWORK_STATUS.NET_LINK_TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return Constants.NETWORK_STATUS.NET_LINK_TYPE_MOBILE;
        }
        return Constants.NETWORK_STATUS.NET_LINK_TYPE_ERROR;
    }

    /**
     * The network line of the FTP screen: Wi-Fi with its name, mobile network or no network.
     */
    public static String getNetworkInfo(Context context) {
        switch (detectNetwork(context)) {
            case Constants.NETWORK_STATUS.NET_LINK_TYPE_WIFI:
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // getSSID wraps a name it can decode in double quotes. Both quotes are stripped
                // only when present at both ends; the length check keeps a lone '"' from becoming
                // substring(1, 0).
                String ssid = wifiManager.getConnectionInfo().getSSID();
                if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                return context.getString(R.string.network_wifi, ssid);
            case Constants.NETWORK_STATUS.NET_LINK_TYPE_MOBILE:
                return context.getString(R.string.network_mobile);
            default:
                return context.getString(R.string.network_none);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // This uses the given context directly, while the Wi-Fi lookup above goes through the
        // application context.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
