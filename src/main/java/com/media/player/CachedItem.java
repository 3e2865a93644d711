package com.media.player;

import java.io.File;
import java.io.Serializable;

/**
 * One downloaded entry as DatabaseHelper.getEntries reads it: the url column holds the item's
 * title, the title column the file path. It is keyed by the video id.
 */
public class CachedItem implements Serializable {
    public String id;
    public String title;
    public String thumbnail;
    public String key;
    public String path;
    public boolean selected;
    public boolean bold;

    public CachedItem(String thumbnail, String title, String id) {
        this.thumbnail = thumbnail;
        this.title = title;
        this.id = id;
        this.key = id;
        this.path = title;
    }

    public boolean isAvailable() {
        return path != null && new File(path).exists();
    }

    public boolean isValid() {
        return id != null && !id.isEmpty() && title != null && !title.isEmpty();
    }
}
