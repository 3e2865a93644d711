package com.media.player;

import java.io.File;
import java.io.Serializable;

/**
 * One downloaded entry as DatabaseHelper.getEntries reads it: name is the url column, which holds
 * the item's title, and title and path are the title column, which holds the file path. It is
 * keyed by the video id.
 */
public class CachedItem implements Serializable {
    public String id;
    public String title;
    public String name;
    public String key;
    public String path;
    public boolean selected;
    public boolean bold;

    public CachedItem(String name, String title, String id) {
        this.name = name;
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
