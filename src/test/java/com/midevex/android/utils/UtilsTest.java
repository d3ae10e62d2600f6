/*
 * Tests the static helpers of Utils in Robolectric. It covers media type from the file extension,
 * scanning a folder tree into FileItems with durations read through the shadowed
 * MediaMetadataRetriever, and counting and sizing media files. It also covers formatting of byte
 * sizes, play times and history day labels. Files are written under the app's files directory, and
 * the retriever's result for each path is set before the scan.
 */
package com.midevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.midevex.android.module.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The application context, whose files directory holds the scanned tree.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the folder if needed and a file of the given number of zero bytes, so its size is
     * known exactly.
     */
    private static File write(File folder, String name, int bytes) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    @Test
    public void mediaTypeFollowsExtensionInAnyCase() {
        // The type follows the text after the last dot, case ignored: 0 for these video
        // extensions, 1 for audio, 2 otherwise. "a.b.flac" gives audio, while "mp4" without a dot
        // and "mp4.srt" give 2.
        assertEquals(0, Utils.getMediaType("movie.MP4"));
        assertEquals(0, Utils.getMediaType("clip.3gp"));
        assertEquals(1, Utils.getMediaType("song.Mp3"));
        assertEquals(1, Utils.getMediaType("a.b.flac"));
        assertEquals(2, Utils.getMediaType("notes.txt"));
        assertEquals(2, Utils.getMediaType("mp4"));
        assertEquals(2, Utils.getMediaType("mp4.srt"));
    }

    @Test
    public void folderScanFindsMediaOfTheTypeInSubFoldersInNameOrder() throws IOException {
        File root = new File(context.getFilesDir(), "media");
        // The tree: b.mp4 (300 bytes), sub/a.mkv (200), song.mp3 (50) and notes.txt (1000).
        File video = write(root, "b.mp4", 300);
        File broken = write(new File(root, "sub"), "a.mkv", 200);
        write(root, "song.mp3", 50);
        write(root, "notes.txt", 1000);
        // The shadow returns this duration only for b.mp4's path.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        // Reading a.mkv throws, and the scan still lists it, with duration 0.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()),
                new IllegalArgumentException("unreadable"));

        List<FileItem> videos = Utils.getAllMediaFileList(context, root.getPath(), 0);
        assertEquals(2, videos.size());
        // Sorted by name across folders: sub/a.mkv comes before b.mp4 even though it is a level
        // deeper.
        assertEquals("a.mkv", videos.get(0).getName());
        assertEquals(broken.getAbsolutePath(), videos.get(0).getPath());
        assertEquals(200L, videos.get(0).getSize());
        assertEquals(0L, videos.get(0).getDuration());
        assertEquals("b.mp4", videos.get(1).getName());
        assertEquals(61000L, videos.get(1).getDuration());

        List<FileItem> audios = Utils.getAllMediaFileList(context, root.getPath(), 1);
        assertEquals(1, audios.size());
        assertEquals("song.mp3", audios.get(0).getName());

        // mp4, mkv and mp3 count and the txt file does not: 3 files, 300 + 200 + 50 = 550 bytes.
        assertEquals(3, Utils.getMediaFilesCount(root));
        assertEquals(550L, Utils.getAllMediaFilesSize(root));

        File missing = new File(root, "missing");
        // A missing folder gives an empty list and a zero count instead of an error.
        assertTrue(Utils.getAllMediaFileList(context, missing.getPath(), 0).isEmpty());
        assertEquals(0, Utils.getMediaFilesCount(missing));
    }

    @Test
    public void displaySizeUsesTheLargestWholeUnit() {
        // Below 1024 the size stays in whole bytes. Above, it uses the largest unit reached, with
        // one decimal: 1536 / 1024 = 1.5 KB, 12897485 / 1048576 ≈ 12.30 MB, and 1181116006 /
        // 1073741824 ≈ 1.09999 GB, which rounds to 1.1.
        assertEquals("0 B", Utils.getDisplaySize(0));
        assertEquals("1023 B", Utils.getDisplaySize(1023));
        assertEquals("1.5 KB", Utils.getDisplaySize(1536));
        assertEquals("12.3 MB", Utils.getDisplaySize(12897485));
        assertEquals("1.1 GB", Utils.getDisplaySize(1181116006L));
    }

    @Test
    public void timeTextIsMinutesUnderAnHourAndHoursFromAnHourOn() {
        // Milliseconds are cut to whole seconds: 999 gives 0 s, and 3599999 gives 3599 s, 59:59.
        // From 3600000 on, an unpadded hour field is added: 3723000 is 1 h 2 min 3 s.
        assertEquals("00:00", Utils.stringForTime(999));
        assertEquals("01:05", Utils.stringForTime(65000));
        assertEquals("59:59", Utils.stringForTime(3599999));
        assertEquals("1:00:00", Utils.stringForTime(3600000));
        assertEquals("1:02:03", Utils.stringForTime(3723000));
        // Played and total time count as equal when they match to the second.
        assertEquals("01:02:03", Utils.getFormatTime(3723000));
        // getFormatTime always pads hours to two digits, unlike stringForTime.
        assertEquals(Utils.getFormatTime(61000), Utils.getFormatTime(61999));
    }

    @Test
    public void historyLabelIsTodayYesterdayOrTheDate() {
        Calendar day = Calendar.getInstance();
        // The label compares calendar days with the current time, not 24-hour spans.
        assertEquals("Today", Utils.getHistoryTime(day.getTimeInMillis(), context));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Yesterday", Utils.getHistoryTime(day.getTimeInMillis(), context));
        day.add(Calendar.DAY_OF_YEAR, -1);
        // Older days show the year, month and day, zero-padded and joined by hyphens.
        String twoDaysAgo = String.format("%1$tY-%1$tm-%1$td", day);
        assertEquals(twoDaysAgo, Utils.getHistoryTime(day.getTimeInMillis(), context));
        day.set(2016, Calendar.MARCH, 4, 23, 59);
        // A fixed past date checks the same format late in the day.
        assertEquals("2016-03-04", Utils.getHistoryTime(day.getTimeInMillis(), context));
    }
}
