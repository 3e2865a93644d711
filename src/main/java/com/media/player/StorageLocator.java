package com.media.player;

import android.content.Context;

import java.io.File;

/**
 * The app's one storage directory: downloads, the fetched file and the backup file all live here.
 * Null when no external storage is mounted.
 */
public class StorageLocator {
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }
}
