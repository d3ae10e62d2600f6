/*
 * Stored as a row through SugarRecord and Serializable so it can travel in an intent or bundle. It
 * holds a folder's name, path, media file count and total size, with plain accessors and no
 * checks.
 */
package com.midevex.android.module;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * A folder the user added, with how many media files it holds and their total size.
 */
public class DirectoryItem extends SugarRecord implements Serializable {
    private String name;
    private String path;
    private long size;
    private int childCount;

    /**
     * SugarRecord builds loaded rows through this no-argument constructor.
     */
    public DirectoryItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
