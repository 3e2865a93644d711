/*
 * Wraps FileProvider so files can be shared as content URIs under an authority made of the package
 * name plus a resolved suffix. It also adds the read-grant flag to intents that carry such URIs.
 */
package com.media.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUris {
    /**
     * Returns null instead of throwing when FileProvider rejects the file, for example when the
     * file lies outside the configured paths.
     */
    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + Strings.resolve(context, R.string.DemographicsIndependentHawkeagleDialects), file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getUriForFile, but builds the File from a path string.
     */
    public static Uri getUriForPath(Context context, String path) {
        try {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + Strings.resolve(context, R.string.DemographicsIndependentHawkeagleDialects), new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void addReadFlag(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
