/*
 * Drives the app through the main list's row buttons in a Robolectric host and checks the results
 * on disk, in the database, in notifications and in the player. Each test taps a row's audio,
 * video or play button, then polls with await until the row's state or done(row, kind) changes,
 * with kind 0 paired with audio taps and 1 with video taps. Only then does it read files through
 * downloaded(name). Playback tests register media info for the downloaded path before tapping
 * Play, because the shadow player needs it to prepare that source.
 */
package com.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Downloads and playback started from the main list's buttons, the services run by the host. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppHost {
    @Test
    public void downloadsAudioAndVideoOfTwoItemsIntoTaggedRecordedFiles() throws Exception {
        // One kind at a time: the host hands an intent's item over only when it runs the service.
        row(0).audioButton.performClick();
        row(1).audioButton.performClick();
        // Both rows are polled in one condition, so the video taps below start only after both
        // audio files are complete.
        await(() -> done(0, 0) && done(1, 0));
        row(0).videoButton.performClick();
        row(1).videoButton.performClick();
        await(() -> done(0, 1) && done(1, 1));
        // A finished download turns the row's button into Open; row 0's audio and row 1's video
        // cover one button of each kind.
        assertEquals("Open", row(0).audioButton.getText().toString());
        assertEquals("Open", row(1).videoButton.getText().toString());
        Mp3File audio = new Mp3File(downloaded("Nova Lights - Northern Sky.mp3"));
        assertEquals("Northern Sky", audio.getId3v2Tag().getTitle());
        assertEquals("Nova Lights", audio.getId3v2Tag().getArtist());
        // Row 1's name splits at the dash the same way, leaving Salt and Stone as the tag title.
        assertEquals("Salt and Stone", new Mp3File(downloaded("Harbor Tides - Salt and Stone.mp3")).getId3v2Tag().getTitle());
        assertEquals(144000, downloaded("Harbor Tides - Salt and Stone.mp4").length());
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // Each download also leaves a database entry keyed by video id and kind, so two rows and
        // two kinds give four entries.
        assertTrue(db.hasEntry("aurora01", 0) && db.hasEntry("aurora01", 1) && db.hasEntry("harbor02", 0) && db.hasEntry("harbor02", 1));
        // Reads the notification posted under row 0's id and unwraps its PendingIntent to the
        // Intent it fires when tapped.
        Intent opens = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(activity.rows.get(0).id).contentIntent).getSavedIntent();
        assertEquals("audio/mpeg", opens.getType());
        // The file is offered through the app's FileProvider authority rather than as a file path.
        assertTrue(opens.getDataString().startsWith("content://com.media.player.fileprovider/"));
    }

    @Test
    public void retryDelaysOrderTheProvidersAndARedirectIsFollowed() throws Exception {
        // retryDelays is a static array, so this assignment replaces the delays for every
        // EndpointTask that reads it afterwards.
        EndpointTask.retryDelays = new int[]{10, 2, 3};
        row(2).audioButton.performClick();
        await(() -> done(2, 0));
        assertEquals("Morning Markets Report", new Mp3File(downloaded("Morning Markets Report.mp3")).getId3v2Tag().getTitle());
        // GigaEndpointTask answered first, through the server's redirect; HashEndpointTask never counted a try.
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("resolve_successes", 0));
    }

    @Test
    public void secondTapCancelsARunningDownloadAndLeavesNoFile() throws Exception {
        row(2).videoButton.performClick();
        // Waits until the row reaches state 4, the point at which this test expects a second tap
        // to cancel the transfer.
        await(() -> activity.rows.get(2).videoState == 4);
        row(2).videoButton.performClick();
        await(() -> activity.rows.get(2).videoState == 0);
        assertEquals("Video", row(2).videoButton.getText().toString());
        // Gives any write still in flight after the cancel time to create the file before the
        // check below.
        Thread.sleep(300);
        assertFalse(downloaded("Morning Markets Report.mp4").exists());
    }

    @Test
    public void videoBesideAFileOfTheSameTitleKeepsTheVideoExtension() throws Exception {
        // An empty file takes the name the video would use, so the download must choose another.
        // With Nova Lights - Northern Sky.mp4 taken, it writes Nova Lights - Northern Sky_1.mp4
        // and keeps the .mp4 extension.
        downloaded("Nova Lights - Northern Sky.mp4").getParentFile().mkdirs();
        downloaded("Nova Lights - Northern Sky.mp4").createNewFile();
        row(0).videoButton.performClick();
        await(() -> done(0, 1));
        assertTrue(downloaded("Nova Lights - Northern Sky_1.mp4").length() > 0);
    }

    @Test
    public void downloadThatTimesOutFreesItsRow() throws Exception {
        // The address takes the connection and never answers: the service's read times out after 20 s.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // Port 0 lets the OS pick a free port. The socket is never accepted from, but the OS
            // still completes the connection. onSuccess is called directly so the row downloads
            // from this address instead of a resolved one.
            activity.onSuccess(activity.rows.get(1), false, 100, "http://127.0.0.1:" + silent.getLocalPort() + "/harbor02.mp4", 1);
            await(() -> activity.rows.get(1).videoState == 4);
            // The row goes back to 0 only once the read timeout fires, so this wait lasts past
            // those 20 s.
            await(() -> activity.rows.get(1).videoState == 0);
        }
        assertEquals("Video", row(1).videoButton.getText().toString());
    }

    @Test
    public void failingServerShowsTheFailureOnTheRow() throws Exception {
        // With the stubs server stopped, the download's request fails, which drives the row to
        // state -1 with a Retry button and a failure status line.
        StubsServer.stop();
        row(0).audioButton.performClick();
        await(() -> activity.rows.get(0).audioState == -1);
        assertEquals("Retry", row(0).audioButton.getText().toString());
        assertEquals("Download failed", activity.statusView.getText().toString());
    }

    @Test
    public void playsReportsProgressSeeksAndStops() throws Exception {
        row(0).audioButton.performClick();
        await(() -> done(0, 0));
        // Registers a 100000 ms duration with no preparation delay for this exact path, which the
        // shadow player needs before it can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded("Nova Lights - Northern Sky.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        row(0).playButton.performClick();
        // State 2 is what the row holds while playing; the button then offers Stop.
        await(() -> activity.rows.get(0).playState == 2);
        assertEquals("Stop", row(0).playButton.getText().toString());
        await(() -> activity.seekBar.getProgress() > 0);
        // With the 100000 ms duration registered above, the wait below expects progress 50 to put
        // the player at or past 50000 ms, half way through.
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onProgressChanged(activity.seekBar, 50, true);
        // The host's service instance is the one the activity is bound to, so the position checked
        // next belongs to the player the seek reached.
        assertEquals(playback.get(), activity.playbackService);
        await(() -> playback.get().player.getCurrentPosition() >= 50000);
        row(0).playButton.performClick();
        await(() -> activity.rows.get(0).playState == 0);
        // Stopping leaves the status line as it was while playing.
        assertEquals("Playing - Nova Lights - Northern Sky", activity.statusView.getText().toString());

        row(0).playButton.performClick();
        await(() -> activity.rows.get(0).playState == 2);
        // A ringing call state stops playback and resets the row to Play without a tap.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        await(() -> activity.rows.get(0).playState == 0);
        assertEquals("Play", row(0).playButton.getText().toString());
    }

    @Test
    public void playerThatNeverPlayedIsReleasedWhenTheServiceEnds() {
        // As on a device, stop() on a player that never started throws.
        shadowOf(playback.get().player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Ending the service must still clear the player field, even though stop() would throw on
        // a player in this state.
        playback.destroy();
        assertNull(playback.get().player);
    }
}
