/*
 * Wraps the record classes' static find, save, delete and listAll calls for saved folders, files
 * and websites. Each single add method first runs the matching existence check, which queries by
 * path for folders and files and by url for websites. It saves only when no row matches, so adding
 * the same path a second time returns false. Add and delete methods catch exceptions, print the
 * trace and return false or zero instead of throwing.
 */
package com.midevex.android.utils;

import com.midevex.android.module.DirectoryItem;
import com.midevex.android.module.FileItem;
import com.midevex.android.module.WebsiteItem;

import java.util.List;

public class DBHelperUtils {

    private static final String LOG_TAG = "DBHelperUtils";

    public DBHelperUtils() {
    }

    public boolean addFolderItem(DirectoryItem folderItem) {
        boolean result = false;
        // Duplicates are found by path alone, so two items with different names but the same path
        // count as one.
        boolean isFolderItemExist = isFolderItemExist(folderItem);
        if (isFolderItemExist == false) {
            try {
                DirectoryItem.save(folderItem);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.i(LOG_TAG + " This item '" + folderItem.getName() + "' has exist!");
        }

        return result;
    }

    public boolean deleteFolderItem(DirectoryItem folderItem) {
        boolean result = false;
        try {
            // false is returned both when the delete reports failure and when it throws.
            result = DirectoryItem.delete(folderItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<DirectoryItem> getAllFolderItems() {
        return DirectoryItem.listAll(DirectoryItem.class);
    }

    public boolean isFolderItemExist(DirectoryItem item) {

        boolean isExist = false;
        // Any non-empty match counts as existing, and a null result is treated the same as an
        // empty list.
        List<DirectoryItem> folderItems = DirectoryItem.find(DirectoryItem.class, "path = ?", item.getPath());
        if (folderItems != null && folderItems.size() > 0) {
            L.i(LOG_TAG + " You have added this item");
            isExist = true;
        } else {
            isExist = false;
        }

        return isExist;
    }

    public boolean isFileItemExist(FileItem item) {
        boolean isExist = false;
        List<FileItem> fileItems = FileItem.find(FileItem.class, "path = ?", item.getPath());
        if (fileItems != null && fileItems.size() > 0) {
            L.i(LOG_TAG + " You have added this item '" + item.getName() + "'");
            isExist = true;
        } else {
            isExist = false;
        }

        return isExist;
    }

    public boolean addFileItem(FileItem fileItem) {
        boolean result = false;
        boolean isFileItemExist = isFileItemExist(fileItem);
        if (isFileItemExist == false) {
            try {
                fileItem.save();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.i(LOG_TAG + " This item '" + fileItem.getName() + "' has exist!");
        }

        return result;
    }

    public boolean deleteFileItem(FileItem fileItem) {
        boolean result = false;
        try {
            result = FileItem.delete(fileItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int deleteAllFileItem() {
        int result = 0;
        try {
            // The returned count stays 0 if deleteAll throws, which looks the same as having
            // nothing to delete.
            result = FileItem.deleteAll(FileItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<FileItem> findFileItem(FileItem item) {
        List<FileItem> fileItems = FileItem.find(FileItem.class, "path = ?", item.getPath());
        if (fileItems != null && fileItems.size() > 0) {
            L.i(LOG_TAG + " You have added this item '" + item.getName() + "'");
        } else {
            // Callers get null instead of an empty list when no row has this path, so they must
            // check for null before iterating.
            fileItems = null;
        }

        return fileItems;
    }

    public void updateFileItem(FileItem fileItem) {
        // Exceptions are not caught here, so a failing update reaches the caller, and the count is
        // only logged, not returned.
        long updateCount = fileItem.update();

        L.i(LOG_TAG + " updateFileItem item '" + fileItem.getName() + "' , updateCount " + updateCount);
    }

    public List<FileItem> getAllFileList() {
        // Rows are ordered by the history column, largest value first.
        return FileItem.listAll(FileItem.class, "history DESC");
    }

    public void addWebsites(List<WebsiteItem> websites) {
        for (WebsiteItem web : websites) {
            // Unlike addWebsite, save exceptions are not caught here, so one failure stops the
            // loop and leaves the earlier websites saved.
            if (!isWebsiteExist(web)) {
                WebsiteItem.save(web);
            }
        }
    }

    public boolean addWebsite(WebsiteItem website) {
        boolean result = false;
        boolean isWebsiteExist = isWebsiteExist(website);
        if (isWebsiteExist == false) {
            try {
                website.save();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.i(LOG_TAG + " This item '" + website.getName() + "' has exist!");
        }

        return result;
    }

    public boolean isWebsiteExist(WebsiteItem website) {
        boolean isExist = false;
        // Websites are matched by url, and the name is used only for the log message.
        List<WebsiteItem> items = WebsiteItem.find(WebsiteItem.class, "url = ?", website.getUrl());
        if (items != null && items.size() > 0) {
            L.i(LOG_TAG + " You have added this item '" + website.getName() + "'");
            isExist = true;
        } else {
            isExist = false;
        }

        return isExist;
    }

    public boolean deleteWebsite(WebsiteItem website) {
        boolean result = false;
        try {
            result = WebsiteItem.delete(website);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<WebsiteItem> getAllWebsites() {
        return WebsiteItem.listAll(WebsiteItem.class);
    }



}
