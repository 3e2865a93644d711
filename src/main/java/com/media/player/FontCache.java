/*
 * Caches typefaces loaded from assets by name, so each asset is read once per process, and all
 * access holds a lock on the map. A failed load returns null and caches nothing, so the next call
 * tries again.
 */
package com.media.player;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface getTypeface(Context context, String name) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(name)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), name);
                    typefaces.put(name, typeface);
                } catch (Exception e) {
                    return null;
                }
            }
            return typefaces.get(name);
        }
    }
}
