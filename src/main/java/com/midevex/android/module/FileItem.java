package com.midevex.android.module;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * A media file: its place on disk, its length, and how far it has been played. Rows are keyed on
 * the unique path, which update() uses to find the stored row.
 */
public class FileItem extends SugarRecord implements Serializable {
    private String name;
    @Unique
    private String path;
    private long size;
    /**
     * Length of the media in ms.
     */
    private long duration;
    /**
     * Position reached in ms.
     */
    private long playedTime;
    /**
     * Time of the last play in ms since the epoch.
     */
    private long history;
    private boolean selected;

    public FileItem() {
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public long getHistory() {
        return history;
    }

    public void setHistory(long history) {
        this.history = history;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
