/*
 * Returns a string for an id from a remote service, caching the last response in default shared
 * preferences for one hour. When the cache is stale it sends the id, its AES-encrypted hex form
 * and the package name in one GET; a response longer than ten characters is stored with the
 * current time and returned, anything shorter gives null. While the cache is fresh the stored
 * value is returned without a network call, whichever id was asked for. Any exception yields null.
 */
package com.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

class EndpointCache {
    static String resolveCached(Context context, String originalId) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String hash = null;

            if (isCacheExpired(sp)) {
                AesCipher aes = new AesCipher();
                byte[] encrypted = aes.encrypt(originalId);
                final String tempHash = AesCipher.bytesToHex(encrypted);

                String url = Strings
                        .resolve(context, R.string.FactForWatching)
                        .concat(Strings.resolve(context, R.string.VellaStructureReliedEight))
                        .concat(tempHash)
                        .concat(Strings.resolve(context, R.string.RangesNorthwesternDepartmentBuffalo))
                        .concat(originalId).concat(Strings.resolve(context, R.string.ControlEthnicPrincipalVast))
                        .concat(context.getPackageName());

                final String response = HttpClient.get(url);

                // Shorter responses are not stored, so the next call tries the network again.
                if (response != null && !response.isEmpty() && response.length() > 10) {
                    hash = response;
                    sp.edit()
                            .putString(Strings.resolve(context, R.string.SouthPopulousNeverthelessThey), response)
                            .putLong(Strings.resolve(context, R.string.JawaRuralLive), System.currentTimeMillis())
                            .apply();
                }
            } else {
                // Null if nothing has been stored under this key yet.
                hash = sp.getString(Strings.resolve(context, R.string.SouthPopulousNeverthelessThey), null);
            }

            return hash;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True when the stored time is more than one hour old; a missing time reads as 0, so the first
     * call always counts as expired.
     */
    private static boolean isCacheExpired(SharedPreferences sp) {
        return sp.getLong("hashtime", 0) < (System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS);
    }
}
