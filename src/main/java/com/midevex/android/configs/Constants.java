/*
 * Shared constants held as interface fields, which are implicitly public, static and final; nested
 * interfaces group the play-mode, network-type and media-type integer codes.
 */
package com.midevex.android.configs;

import com.midevex.android.module.FileItem;

import java.util.ArrayList;
import java.util.List;

public interface Constants {

    String WIFI_ONLY = "wifi_only";

    /**
     * Being an interface field, this one list is shared across the whole process; the reference
     * cannot change, but its contents can.
     */
    List<FileItem> fileItems = new ArrayList<>();

    interface PLAY_MODEL {
        int SINGLE_CIRCLE = 0;
        int ORDER_PLAYBACK = 1;
        int SHUFFLE = 2;
    }

    interface NETWORK_STATUS {
        int NET_LINK_TYPE_ERROR = -1;
        int NET_LINK_TYPE_MOBILE = 0;
        int NET_LINK_TYPE_WIFI = 1;
    }

    interface MEDIA_TYPE {
        int TYPE_MEDIA_VIDEO = 0;
        int TYPE_MEDIA_AUDIO = 1;
        int TYPE_OTHERS = 2;
    }

}
