/*
 * Stores a website's display name and address as a SugarRecord row, with plain accessors and no
 * checks on either value.
 */
package com.midevex.android.module;

import com.orm.SugarRecord;

/**
 * A website in the collections grid.
 */
public class WebsiteItem extends SugarRecord {
    private String name;
    private String url;

    /**
     * SugarRecord needs this to load rows.
     */
    public WebsiteItem() {
    }

    public WebsiteItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
