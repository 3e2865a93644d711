/*
 * Writes a JSON snapshot to a file in the storage directory, on a new thread. Under
 * resource-defined keys it holds three parts: all default shared preferences except four excluded
 * keys, and two arrays of DatabaseHelper entries of kind 1 and kind 0. Each entry is reduced to
 * its id, title and name. The file text is a resource prefix followed by the JSON indented by two
 * spaces.
 */
package com.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferencesExporter {

    private Context context;
    private ExportListener listener;

    public PreferencesExporter(Context c, ExportListener l) {
        this.context = c; this.listener = l;
    }

    public void exportPreferences() {
        // onExportStarted runs on the caller's thread. onExportFinished runs on the worker thread
        // and only on success; after any exception onExportFailed runs there instead.
        listener.onExportStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The FileWriter is opened first and truncates any existing file. If the path
                    // cannot be opened, nothing else runs and onExportFailed fires.
                    FileWriter outputStream = new FileWriter(StorageLocator.getStorageDir(context) + Strings.resolve(context, R.string.PopulousEndemicYingya));
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    JSONObject root = new JSONObject();
                    // getAll() gives a map from key to stored value, so each preference becomes
                    // one field of prefsRoot. Removing keys from prefsRoot below does not change
                    // the stored preferences.
                    JSONObject prefsRoot = new JSONObject(prefs.getAll());
                    JSONArray audioArray = new JSONArray();
                    JSONArray videoArray = new JSONArray();
                    // leave these preference keys out of the export
                    if (prefsRoot.has(Strings.resolve(context, R.string.MayStatistikPeaksAttributed))) {
                        prefsRoot.remove(Strings.resolve(context, R.string.MayStatistikPeaksAttributed));
                    }
                    if (prefsRoot.has(Strings.resolve(context, R.string.NamedBeliefMusicbrainzAnotherComprise))) {
                        prefsRoot.remove(Strings.resolve(context, R.string.NamedBeliefMusicbrainzAnotherComprise));
                    }
                    if (prefsRoot.has(Strings.resolve(context, R.string.PopeBlendingWetYearsPudjangga))) {
                        prefsRoot.remove(Strings.resolve(context, R.string.PopeBlendingWetYearsPudjangga));
                    }
                    if (prefsRoot.has(Strings.resolve(context, R.string.NapoleonicAfternoonsSymbolsGuide))) {
                        prefsRoot.remove(Strings.resolve(context, R.string.NapoleonicAfternoonsSymbolsGuide));
                    }
                    // save records to array
                    ArrayList<CachedItem> audioEntries = DatabaseHelper.getInstance(context).getEntries(0);
                    ArrayList<CachedItem> videoEntries = DatabaseHelper.getInstance(context).getEntries(1);
                    // Entries whose isValid() returns false are left out, so an array can be empty
                    // even when the table has rows.
                    for (CachedItem entry : audioEntries) {
                        if (entry.isValid()) {
                            JSONObject aux = new JSONObject();
                            aux.put(Strings.resolve(context, R.string.StebbingRatarataArts), entry.id);
                            aux.put(Strings.resolve(context, R.string.BuySpeaksVos), entry.title);
                            aux.put(Strings.resolve(context, R.string.BromoBelitungControlContemporary), entry.name);
                            audioArray.put(aux);
                        }
                    }
                    for (CachedItem entry : videoEntries) {
                        if (entry.isValid()) {
                            JSONObject aux = new JSONObject();
                            aux.put(Strings.resolve(context, R.string.StebbingRatarataArts), entry.id);
                            aux.put(Strings.resolve(context, R.string.BuySpeaksVos), entry.title);
                            aux.put(Strings.resolve(context, R.string.BromoBelitungControlContemporary), entry.name);
                            videoArray.put(aux);
                        }
                    }
                    // Kind 1 entries go under the first key and kind 0 entries under the second;
                    // anything that reads the file must use the same keys.
                    root.put(Strings.resolve(context, R.string.CharactersOneAcehMonkPeriods), videoArray);
                    root.put(Strings.resolve(context, R.string.CeramicsHomogeneousShortlivedHavingAcross), audioArray);
                    root.put(Strings.resolve(context, R.string.ProperSquareSlopesMidthBpsgoid), prefsRoot);
                    // write json file
                    outputStream.write(Strings.resolve(context, R.string.GoodsThroughSanskritNeeded) + root.toString(2));
                    outputStream.flush();
                    outputStream.close();
                    // Reached only after the writer is flushed and closed, so a listener that
                    // opens the file here sees the complete content.
                    listener.onExportFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onExportFailed();
                }
            }
        }).start();
    }

    public interface ExportListener {
        void onExportStarted();
        void onExportFinished();
        void onExportFailed();
    }
}
