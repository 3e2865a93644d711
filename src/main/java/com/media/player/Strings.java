/*
 * Turns string resources into plain text: it decrypts each one with a shared AesCipher, unescapes
 * HTML and then Java escapes, and caches the result by resource id. resolve is synchronized, so
 * the static cipher, flags and cache all change under one lock.
 */
package com.media.player;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class Strings {

    private static boolean decoded = false;
    private static AesCipher cipher;
    private static ConcurrentHashMap<Integer, String> cache = new ConcurrentHashMap<>();
    private static boolean bypassDecode = false;

    private static void ensureCipher(Context context) {
        if (cipher == null) {
            cipher = new AesCipher();
            bypassDecode = false;
        }
    }

    // Resource strings are stored encrypted; falls back to the raw resource value if decryption fails.
    public static synchronized String resolve(Context context, int resId) {
        String encoded;
        ensureCipher(context);
        if (bypassDecode) {
            return context.getString(resId);
        }
        try {
            if (cache.containsKey(resId)) {
                return cache.get(resId);
            }
            encoded = context.getString(resId);
            String decrypted = new String(cipher.decrypt(encoded));
            String decoded = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(decrypted));
            // The local variable decoded hides the static flag only inside this block, so the next
            // line sets the flag.
            cache.putIfAbsent(resId, decoded);
            Strings.decoded = true;
            return decoded;
        } catch (Exception e) {
            // In this block decoded is the static flag. Once any string has decrypted, a later
            // failure returns the raw resource text without caching it. Before that, raw values
            // are cached.
            if (cache.containsKey(resId))
                return cache.get(resId);
            encoded = context.getString(resId);
            if (decoded) return encoded;
            cache.putIfAbsent(resId, encoded);
            return encoded;
        }
    }

    /**
     * Returns "0".
     */
    public static String zeroString() {
        return String.valueOf(0);
    }

    public static String emptyString() {
        return "";
    }
}
