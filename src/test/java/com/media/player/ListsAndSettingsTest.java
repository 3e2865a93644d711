/*
 * Checks what the app does once files are downloaded: the per-kind downloaded lists, the settings
 * sheet and its effect on tagging, backup export and import, and the menu's file fetch and query,
 * all against the stubs server. downloadAudio taps every given row's audio button first and then
 * waits for all of them together. entry() reads a downloaded list's row through holder(). Tests
 * that check the status line first wait for start-up work or wait on stored data, because the
 * activity's own start-up also writes that line.
 */
package com.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The downloaded lists, the settings sheet, backup export and import, the file fetch and the query. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndSettingsTest extends AppHost {

    void downloadAudio(int... positions) throws Exception {
        for (int position : positions) row(position).audioButton.performClick();
        await(() -> {
            // Returns false as soon as any row is unfinished, so the wait holds until every given
            // position is done.
            for (int position : positions) if (!done(position, 0)) return false;
            return true;
        });
    }

    EntryAdapter.EntryViewHolder entry(int position) {
        // Used only while a downloaded list is showing, where the holders are EntryAdapter's.
        return (EntryAdapter.EntryViewHolder) holder(position);
    }

    @Test
    public void downloadedListsSelectOpenRemoveAndDropMissingEntries() throws Exception {
        downloadAudio(0, 1);
        row(0).videoButton.performClick();
        await(() -> done(0, 1));
        // The video list holds only row 0's file, since only row 0 had its video downloaded.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_VIDEO);
        assertEquals(1, activity.listView.getAdapter().getItemCount());
        assertEquals("Video", entry(0).subtitle.getText().toString());
        entry(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", view.getType());
        // Spaces in the file name are percent-encoded as %20 in the content URI.
        assertEquals("content://com.media.player.fileprovider/files/Nova%20Lights%20-%20Northern%20Sky.mp4", view.getDataString());

        shadowOf(activity).clickMenuItem(MainActivity.MENU_AUDIO);
        RecyclerView.Adapter<?> list = activity.listView.getAdapter();
        assertEquals(2, list.getItemCount());
        // The entry's title shows the file's absolute path.
        assertEquals(downloaded("Harbor Tides - Salt and Stone.mp3").getAbsolutePath(), entry(0).title.getText().toString());

        entry(0).itemView.performClick();
        // Tapping an audio entry starts a service rather than an activity and passes the entry as
        // a serializable extra under episode.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("Harbor Tides - Salt and Stone", ((CachedItem) play.getSerializableExtra("episode")).name);
        assertEquals("Play", entry(0).subtitle.getText().toString());

        // Removal takes two taps. The first turns the action into a Sure? prompt, and the second
        // removes the entry from the list along with its database row.
        entry(0).action.performClick();
        assertEquals("Sure?", entry(0).action.getText().toString());
        entry(0).action.performClick();
        assertEquals(1, list.getItemCount());
        assertFalse(DatabaseHelper.getInstance(app).hasEntry("harbor02", 0));

        // Deleting the file behind the remaining entry makes the next tap drop the entry and its
        // database row and report the missing path instead of playing.
        downloaded("Nova Lights - Northern Sky.mp3").delete();
        entry(0).itemView.performClick();
        assertEquals(0, list.getItemCount());
        assertEquals("File missing: " + downloaded("Nova Lights - Northern Sky.mp3").getAbsolutePath(), activity.statusView.getText().toString());
        assertFalse(DatabaseHelper.getInstance(app).hasEntry("aurora01", 0));
    }

    ConsentDialogFragment.SettingsFragment openSettings() throws Exception {
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SETTINGS);
        // The sheet and its inner settings fragment appear only after the click is processed, so
        // each is polled for before use.
        StubsServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag(ConsentDialogFragment.class.getName()) != null);
        ConsentDialogFragment sheet = (ConsentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ConsentDialogFragment.class.getName());
        StubsServer.await(() -> sheet.getChildFragmentManager().findFragmentById(R.id.macmillanlargercapita) != null);
        return (ConsentDialogFragment.SettingsFragment) sheet.getChildFragmentManager().findFragmentById(R.id.macmillanlargercapita);
    }

    @Test
    public void settingsSwitchesChangeTaggingAndClosingStoresConsent() throws Exception {
        downloadAudio(0);
        assertNull(new Mp3File(downloaded("Nova Lights - Northern Sky.mp3")).getId3v2Tag().getAlbumImage());
        assertEquals("Nova Lights", new Mp3File(downloaded("Nova Lights - Northern Sky.mp3")).getId3v2Tag().getArtist());

        ConsentDialogFragment.SettingsFragment settings = openSettings();
        Preference embedCover = settings.findPreference("embed_cover");
        assertEquals("Embed cover", embedCover.getTitle().toString());
        // The first download had no album image, so embed cover starts off and this click turns it
        // on.
        embedCover.performClick();
        settings.findPreference("personal_ads").performClick();
        ((ConsentDialogFragment) settings.getParentFragment()).dismiss();
        // Dismissing the sheet stores consent; the wait ends once the consent status reads
        // PERSONALIZED.
        StubsServer.await(() -> ConsentInformation.getInstance(app).getConsentStatus() == ConsentStatus.PERSONALIZED);

        downloadAudio(1);
        Mp3File tagged = new Mp3File(downloaded("Harbor Tides - Salt and Stone.mp3"));
        // The download made after the sheet closed carries the cover.
        assertNotNull(tagged.getId3v2Tag().getAlbumImage());
        // The sheet stored the split switch as it showed it, off: no title or artist is taken apart.
        assertNull(tagged.getId3v2Tag().getArtist());
    }

    @Test
    public void exportThenImportOnAFreshInstallGivesBackSettingsAndEntries() throws Exception {
        downloadAudio(0, 1);
        // commit() writes synchronously, so the export below sees both values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("embed_cover", true).putFloat("volume", 0.5f).commit();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_EXPORT);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("Exported"));

        // Clearing preferences, deleting the database and building a new activity reproduce a
        // fresh install, while the exported file is left in place for the import.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.deleteDatabase("media.db");
        StubsServer.resetApp();
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_IMPORT);
        // The new Activity's own start-up writes the status line too: wait on what the import stores.
        StubsServer.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("embed_cover", false)
                && DatabaseHelper.getInstance(app).getEntries(0).size() == 2);
        // A delta of 0 requires the float to come back exactly.
        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("volume", 0), 0);
    }

    @Test
    public void importOfABackupWithoutSettingsReportsTheFailure() throws Exception {
        // Waits until start-up work has stored the notice preference, so its own writes to the
        // status line cannot race the import's message.
        StubsServer.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("notice", null) != null);
        try (java.io.FileWriter backup = new java.io.FileWriter(downloaded("backup.json"))) {
            // A backup holding only a playlists key, with no settings, makes the import fail.
            backup.write("{\"playlists\": []}");
        }
        shadowOf(activity).clickMenuItem(MainActivity.MENU_IMPORT);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("Import failed"));
    }

    @Test
    public void fileFetchAndQuerySucceedAgainstTheServerAndFailWhenItIsDown() throws Exception {
        StubsServer.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("notice", null) != null);
        shadowOf(activity).clickMenuItem(MainActivity.MENU_FETCH);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("Fetched update.bin"));
        // The fetched file lands among the downloads and is then opened through the FileProvider.
        assertEquals(20000, downloaded("update.bin").length());
        assertEquals("content://com.media.player.fileprovider/files/update.bin", shadowOf(activity).getNextStartedActivity().getDataString());
        // With external storage reported as unknown, the fetch fails even though the server
        // answers. Storage is set back to mounted before the query.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        shadowOf(activity).clickMenuItem(MainActivity.MENU_FETCH);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("File fetch failed"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.queryView.setText("city");
        shadowOf(activity).clickMenuItem(MainActivity.MENU_QUERY);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("Query sent"));

        // With the server stopped, both the fetch and the query report failure.
        StubsServer.stop();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_FETCH);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("File fetch failed"));
        shadowOf(activity).clickMenuItem(MainActivity.MENU_QUERY);
        StubsServer.await(() -> activity.statusView.getText().toString().equals("Query failed"));
    }
}
