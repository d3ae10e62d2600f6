/*
 * Checks DBHelperUtils against a real Sugar database for three kinds of record. Folders are keyed
 * by path, played files are keyed by path and listed newest first by history, and websites are
 * keyed by url. Each test adds, looks up, lists and deletes through the one helper field, and
 * expects the tables it touches to start empty.
 */
package com.midevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midevex.android.module.DirectoryItem;
import com.midevex.android.module.FileItem;
import com.midevex.android.module.WebsiteItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DBHelperUtils on Sugar's real database, set up by MyApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperUtilsTest {
    /**
     * JUnit creates a new test instance for every test, so each test gets its own helper.
     */
    private final DBHelperUtils db = new DBHelperUtils();

    private static FileItem fileItem(String path, long history) {
        FileItem item = new FileItem();
        // The name is the path without its first character: "/a.mp4" gives "a.mp4".
        item.setName(path.substring(1));
        item.setPath(path);
        item.setHistory(history);
        return item;
    }

    @Test
    public void foldersAreAddedOncePerPathAndDeleted() {
        DirectoryItem folder = new DirectoryItem();
        folder.setName("Movies");
        folder.setPath("/sdcard/Movies");
        assertTrue(db.addFolderItem(folder));

        DirectoryItem samePath = new DirectoryItem();
        samePath.setName("Other name");
        samePath.setPath("/sdcard/Movies");
        // Identity is by path alone, so a different name under the same path still counts as
        // existing.
        assertTrue(db.isFolderItemExist(samePath));
        assertFalse(db.addFolderItem(samePath));

        List<DirectoryItem> folders = db.getAllFolderItems();
        assertEquals(1, folders.size());
        // The folder keeps the name it was first added with.
        assertEquals("Movies", folders.get(0).getName());
        assertTrue(db.deleteFolderItem(folders.get(0)));
        assertTrue(db.getAllFolderItems().isEmpty());
    }

    @Test
    public void fileItemsAreUpdatedByPathListedNewestFirstAndDeleted() {
        assertTrue(db.addFileItem(fileItem("/a.mp4", 1000L)));
        assertTrue(db.addFileItem(fileItem("/b.mp4", 5000L)));
        // A second add for a path already stored returns false.
        assertFalse(db.addFileItem(fileItem("/a.mp4", 2000L)));
        // A lookup with no match returns null rather than an empty list.
        assertNull(db.findFileItem(fileItem("/none.mp4", 0L)));

        // Another instance with the same path, as the video screen saves a returned item.
        FileItem played = fileItem("/a.mp4", 9000L);
        played.setPlayedTime(42000L);
        assertTrue(db.isFileItemExist(played));
        // Updates the stored row by path, even though the object was built separately from the one
        // that was added.
        db.updateFileItem(played);
        List<FileItem> found = db.findFileItem(fileItem("/a.mp4", 0L));
        assertEquals(1, found.size());
        assertEquals(42000L, found.get(0).getPlayedTime());

        List<FileItem> all = db.getAllFileList();
        assertEquals(2, all.size());
        // Newest first by history. The update raised a.mp4's history to 9000, above b.mp4's 5000.
        // With the original 1000, b.mp4 would have come first.
        assertEquals("/a.mp4", all.get(0).getPath());
        assertEquals("/b.mp4", all.get(1).getPath());

        assertTrue(db.deleteFileItem(all.get(1)));
        assertFalse(db.isFileItemExist(fileItem("/b.mp4", 0L)));
        // Returns the number of rows deleted: one, since only a.mp4 was left.
        assertEquals(1, db.deleteAllFileItem());
        assertTrue(db.getAllFileList().isEmpty());
    }

    @Test
    public void websitesAreAddedOncePerUrlAndDeleted() {
        // Duplicate urls within a batch are also skipped: 3 given, 2 stored.
        db.addWebsites(Arrays.asList(new WebsiteItem("A", "http://a.com"),
                new WebsiteItem("A again", "http://a.com"), new WebsiteItem("B", "http://b.com")));
        assertEquals(2, db.getAllWebsites().size());

        assertFalse(db.addWebsite(new WebsiteItem("Other", "http://b.com")));
        assertTrue(db.addWebsite(new WebsiteItem("C", "http://c.com")));
        List<WebsiteItem> sites = db.getAllWebsites();
        assertEquals(3, sites.size());

        // The list keeps insertion order, so index 0 is "A". The check below confirms that row
        // went.
        assertTrue(db.deleteWebsite(sites.get(0)));
        assertFalse(db.isWebsiteExist(new WebsiteItem("A", "http://a.com")));
        assertEquals(2, db.getAllWebsites().size());
    }
}
