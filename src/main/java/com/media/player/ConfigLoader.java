/*
 * Restores app state from a JSON file in the app's storage directory on a background thread. It
 * copies the scalar entries of one nested object into the default shared preferences, skipping
 * four reserved keys, and sets a flag in the same batch. It then adds database entries from two
 * optional arrays, tagging the first array's entries 0 and the second's 1. When the file is absent
 * no callback fires; otherwise onLoadStart comes first, then onLoadComplete or, on any exception,
 * onLoadFailed, all on the worker thread, so a receiver that touches views must post to the main
 * thread itself.
 */
package com.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigLoader {
    /**
     * Used for string resolution, the storage directory, preferences and the database, all from
     * the worker thread.
     */
    private Context context;
    private LoadCallback callback;

    public ConfigLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns at once; each call starts its own new thread, and calls are not serialized against
     * each other.
     */
    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The directory is joined to the resolved name by plain string concatenation,
                    // so the resolved name has to carry its own leading separator for the path to
                    // land inside the directory.
                    File configFile = new File(StorageLocator.getStorageDir(context) + Strings.resolve(context, R.string.PopulousEndemicYingya));

                    if(configFile.exists())
                    {
                        callback.onLoadStart();

                        FileInputStream fis = new FileInputStream(configFile);
                        // The whole file is read into one byte array before parsing, so the JSON
                        // must fit in memory.
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        fis.close();

                        String json = new String(buffer);
                        JSONObject obj = new JSONObject(json);

                        // getJSONObject throws if this section is missing, which jumps to
                        // onLoadFailed before any preference is written.
                        JSONObject prefs = obj.getJSONObject(Strings.resolve(context, R.string.ProperSquareSlopesMidthBpsgoid));
                        Iterator<String> keys = prefs.keys();
                        // One editor gathers every copied value so that apply() below commits them
                        // as a single batch.
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

                        while (keys.hasNext()) {
                            String key = keys.next();

                            Object obj2 = prefs.get(key);

                            // These four keys are never taken from the file, so whatever the
                            // device already holds for them survives the import.
                            if (key.equals(Strings.resolve(context, R.string.NamedBeliefMusicbrainzAnotherComprise))
                                    || key.equals(Strings.resolve(context, R.string.PopeBlendingWetYearsPudjangga))
                                    || key.equals(Strings.resolve(context, R.string.NapoleonicAfternoonsSymbolsGuide))
                                    || key.equals(Strings.resolve(context, R.string.PopulousDbcdffbddafcccdaMasjidCliffsJavas))) {
                                continue;
                            }

                            // The type checks follow how org.json parses numbers: whole numbers
                            // come back as Integer or Long depending on size and decimals as
                            // Double, which is narrowed to float because SharedPreferences has no
                            // double. Example: 3 goes to putInt, 3000000000 to putLong, 1.5 to
                            // putFloat as 1.5f. Nested objects, arrays and JSON null match no
                            // branch and are not copied.
                            if (obj2 instanceof Boolean) {
                                edit.putBoolean(key, (boolean)obj2);
                            }
                            else if (obj2 instanceof String) {
                                edit.putString(key, (String)obj2);
                            }
                            else if (obj2 instanceof Integer) {
                                edit.putInt(key, (int)obj2);
                            }
                            else if (obj2 instanceof Float || obj2 instanceof Double) {
                                edit.putFloat(key, ((Number)obj2).floatValue());
                            }
                            else if (obj2 instanceof Long) {
                                edit.putLong(key, (long)obj2);
                            }
                        }

                        // Written after the loop and before apply() so it commits with the
                        // imported values; it is set even when the section held no usable keys.
                        edit.putBoolean(Strings.resolve(context, R.string.MayStatistikPeaksAttributed), true);
                        edit.apply();

                        // Preferences are already applied at this point, so a failure in the
                        // arrays below still leaves them imported while onLoadFailed is reported.
                        DatabaseHelper db = DatabaseHelper.getInstance(context);

                        // Each array is optional. An entry whose path field names a file absent on
                        // this device is skipped, while a missing field inside any entry throws
                        // and ends the rest of the import.
                        if (obj.has(Strings.resolve(context, R.string.CeramicsHomogeneousShortlivedHavingAcross))) {
                            JSONArray info = obj.getJSONArray(Strings.resolve(context, R.string.CeramicsHomogeneousShortlivedHavingAcross));
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject info_obj = info.getJSONObject(i);

                                // The same field is read again as addEntry's second argument, so
                                // the stored path is exactly the one checked for existence here.
                                String imagePath = info_obj.getString(Strings.resolve(context, R.string.BuySpeaksVos));
                                File imageFile = new File(imagePath);

                                if(imageFile.exists())
                                {
                                    // The last argument 0 marks entries from the first array; the
                                    // loop below passes 1 for the second array.
                                    db.addEntry(
                                            info_obj.getString(Strings.resolve(context, R.string.StebbingRatarataArts)),
                                            info_obj.getString(Strings.resolve(context, R.string.BuySpeaksVos)),
                                            info_obj.getString(Strings.resolve(context, R.string.BromoBelitungControlContemporary)),
                                            0);
                                }
                            }
                        }
                        if (obj.has(Strings.resolve(context, R.string.CharactersOneAcehMonkPeriods))) {
                            JSONArray info = obj.getJSONArray(Strings.resolve(context, R.string.CharactersOneAcehMonkPeriods));
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject info_obj = info.getJSONObject(i);

                                String imagePath = info_obj.getString(Strings.resolve(context, R.string.BuySpeaksVos));
                                File imageFile = new File(imagePath);

                                if(imageFile.exists())
                                {
                                    db.addEntry(
                                            info_obj.getString(Strings.resolve(context, R.string.StebbingRatarataArts)),
                                            info_obj.getString(Strings.resolve(context, R.string.BuySpeaksVos)),
                                            info_obj.getString(Strings.resolve(context, R.string.BromoBelitungControlContemporary)),
                                            1);
                                }
                            }
                        }

                        // Reached only after both optional arrays have been processed without an
                        // exception.
                        callback.onLoadComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onLoadFailed();
                }
            }
        }).start();
    }

    /**
     * Implementations are called on the loader's background thread, not the main thread.
     */
    public interface LoadCallback {
        void onLoadStart();
        void onLoadComplete();
        void onLoadFailed();
    }
}
