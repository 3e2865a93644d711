/*
 * Calls the app's network classes directly, without an activity, against the stubs server started
 * before each test. load() runs one PageLoadTask, records whichever callback arrives first and
 * polls until it has; it returns the rows on success and null after an error. A success's continue
 * token is kept in nextToken for the next call. Other tests run SyncRecordsTask and
 * ConfigFetchTask to completion and call the address providers' resolve() synchronously. They then
 * check the rows, callbacks and counters left in the default shared preferences.
 */
package com.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.d_2;
import org.b.a.a.g_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's network classes against the stubs server. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubsServer.start();
    }

    /** Loads one page and returns what the listener got: the rows, or null after onError (its code in errorCode). */
    private List<StreamInfo> load(String title, String token) throws Exception {
        // Holds an Integer after an error or the row list after a success; the type of the first
        // element decides what load returns.
        final List<Object> result = new ArrayList<>();
        new PageLoadTask(title, token, false, app, new PageLoadTask.PageLoadListener() {
            public void onStart(String title, boolean forceReload) {
            }

            public void onError(int errorCode, String title) {
                result.add(errorCode);
            }

            public void onSuccess(ArrayList<StreamInfo> rows, String continueToken, boolean forceReload, int continueOffset,
                                  g_2.a_2<d_2> itemsPage, org.b.a.a.f.b.a.e infoItemsPage) {
                result.add(rows);
                // Kept in a field so the test can pass it to the next load.
                nextToken = continueToken;
            }
        }).execute();
        StubsServer.await(() -> !result.isEmpty());
        return result.get(0) instanceof List ? (List<StreamInfo>) result.get(0) : null;
    }

    private String nextToken;

    private static List<String> titles(List<StreamInfo> rows) {
        List<String> titles = new ArrayList<>();
        for (StreamInfo row : rows) titles.add(row.title);
        return titles;
    }

    @Test
    public void pageLoadTaskReadsTrendingSearchAndAlternatePages() throws Exception {
        List<StreamInfo> trending = load("", null);
        assertEquals(List.of("Nova Lights - Northern Sky", "Harbor Tides - Salt and Stone", "Morning Markets Report"), titles(trending));
        assertEquals("harbor02", trending.get(1).videoId);
        // The row's address is stored without a scheme.
        assertEquals("127.0.0.1:8765/watch?v=harbor02", trending.get(1).videoUrl);
        // Three trending rows come with continue token 3. Loading with that token gives two rows
        // and a null token, so that page is the last.
        assertEquals("3", nextToken);
        assertEquals(List.of("Pixel Quest Speedrun", "Budget Talks Explained"), titles(load("", "3")));
        assertEquals(null, nextToken);
        assertEquals(List.of("Cup Final Highlights"), titles(load("final", null)));
        List<StreamInfo> news = load("News", null);
        assertEquals(List.of("market03", "budget07"), List.of(news.get(0).videoId, news.get(1).videoId));
    }

    @Test
    public void pageLoadTaskDropsASpentEndpointAndReportsItsStatusWhenNoneIsLeft() throws Exception {
        // The spent address is made the preferred endpoint, yet the load still returns a row
        // because the task drops it and goes on with the working endpoint.
        EndpointPool.addEndpoint(app, "127.0.0.1:8765/spent");
        EndpointPool.setPreferred("127.0.0.1:8765/spent");
        assertEquals(List.of("Pixel Quest Speedrun"), titles(load("speedrun", null)));
        // Removing the working endpoint and adding back the spent one, which the previous load
        // dropped, leaves no usable endpoint, so load returns null.
        EndpointPool.removeEndpoint("127.0.0.1:8765");
        EndpointPool.addEndpoint(app, "127.0.0.1:8765/spent");
        try {
            assertEquals(null, load("speedrun", null));
        } finally {
            // Runs even when the assertion fails: the pool is reached through static methods, and
            // other loads depend on the working endpoint being there.
            EndpointPool.addEndpoint(app, "127.0.0.1:8765");
        }
    }

    @Test
    public void pageLoadTaskReportsAServerThatDoesNotAnswer() throws Exception {
        StubsServer.stop();
        assertEquals(null, load("", null));
    }

    @Test
    public void syncRecordsTaskFillsDurationsAndDetails() throws Exception {
        // The search rows include forest06 and harbor02, whose durations and descriptions the sync
        // fills in.
        ArrayList<StreamInfo> rows = new ArrayList<>(load("rain harbor", null));
        ArticleAdapter adapter = new ArticleAdapter(rows, app, null, false);
        SyncRecordsTask task = new SyncRecordsTask(adapter, app);
        task.execute();
        StubsServer.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // 3600 + 1800 + 5 = 5405 s, or 5405000 ms. Displayed as 01:30:05, it becomes 1:30:05 once
        // the leading zero is stripped.
        assertEquals((3600 + 1800 + 5) * 1000L, adapter.findItemByKey("forest06").timestamp);
        assertEquals("1:30:05", adapter.findItemByKey("forest06").getDisplayDate(app).replaceFirst("^0", ""));
        assertEquals(3725 * 1000L, adapter.findItemByKey("harbor02").timestamp);
        assertEquals("A live set by the sea.", adapter.findItemByKey("harbor02").description);
    }

    @Test
    public void syncRecordsTaskFillsTheItemsAfterALiveOneWithoutADuration() throws Exception {
        // radio08 comes first and gets no duration, staying at -1, but its author is filled and
        // harbor02 after it still receives its duration.
        ArticleAdapter adapter = new ArticleAdapter(new ArrayList<>(List.of(item("radio08"), item("harbor02"))), app, null, false);
        SyncRecordsTask task = new SyncRecordsTask(adapter, app);
        task.execute();
        StubsServer.await(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(-1, adapter.findItemByKey("radio08").timestamp);
        assertEquals("Night Radio", adapter.findItemByKey("radio08").author);
        assertEquals(3725 * 1000L, adapter.findItemByKey("harbor02").timestamp);
    }

    @Test
    public void configFetchTaskAppliesFirstRunEntryAndLaterRemoteData() throws Exception {
        final List<String> calls = new ArrayList<>();
        ConfigFetchTask.ConfigCallback callback = new ConfigFetchTask.ConfigCallback() {
            public void onRemoteDataLoaded(int totalResults, String securityToken, String sessionId, String metadata) {
                calls.add("remote " + metadata);
            }

            public void onEntryReceived(String entry, boolean bold, boolean showBanner, String bannerUrl) {
                calls.add("entry " + entry + " " + bold + " " + bannerUrl);
            }

            public void onFinished() {
                calls.add("finished");
            }
        };
        new ConfigFetchTask(app, callback).execute();
        // A first run delivers only onEntryReceived, with no remote data or finish call.
        StubsServer.await(() -> calls.size() == 1);
        assertEquals("entry com.media.player true http://127.0.0.1:8765/thumbs/aurora01.png", calls.get(0));
        // The first run also sets the shared retry delays to 2, 3 and 10 and stores the notice
        // address.
        assertEquals(List.of(2, 3, 10), List.of(EndpointTask.retryDelays[0], EndpointTask.retryDelays[1], EndpointTask.retryDelays[2]));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("http://127.0.0.1:8765/files/update.bin?version=1", prefs.getString("notice", null));

        // Moves the last config time back two days (2 * 86400000 ms) and sets two failures.
        // apply() updates the in-memory preferences at once, so the task started next sees them.
        prefs.edit().putLong("config_time", System.currentTimeMillis() - 2 * 86400000L).putInt("resolve_failures", 2).apply();
        new ConfigFetchTask(app, callback).execute();
        StubsServer.await(() -> calls.size() == 3);
        // The later run reports remote data with a summary of the counters, then finishes.
        assertEquals(List.of("remote 0 resolved, 2 failed", "finished"), calls.subList(1, 3));
        assertEquals(10, EndpointTask.retryDelays[0]);
        // The run puts 10 first in the delays, resets the failure count to 0 and stores a refresh
        // interval of 120.
        assertEquals(0, prefs.getInt("resolve_failures", -1));
        assertEquals(120, prefs.getInt("refresh_interval", 0));
    }

    private StreamInfo item(String id) {
        return new StreamInfo(app, id, "Channel", "http://127.0.0.1:8765/thumbs/" + id + ".png", "127.0.0.1:8765/watch?v=" + id, id, false, false);
    }

    @Test
    public void addressProvidersResolveAudioAndVideoOfTwoItems() {
        for (String id : new String[]{"aurora01", "league04"}) {
            StreamInfo item = item(id);
            String audio = "http://127.0.0.1:8765/media/" + id + ".mp3?bitrate=128";
            assertEquals(audio, new HashEndpointTask(item, app, false, null).resolve());
            // GigaEndpointTask answers with the server's /go/ address, which redirects to the same
            // file HashEndpointTask returns.
            assertEquals("http://127.0.0.1:8765/go/media/" + id + ".mp3?bitrate=128", new GigaEndpointTask(item, app, false, null).resolve());
            assertEquals(audio, new ServerAddressTask(item, app, false, null).resolve());
            assertEquals("http://127.0.0.1:8765/media/" + id + ".mp4?height=720", new EdgeEndpointTask(item, app, false, null).resolve());
        }
        // After two items, the success counter reads 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("resolve_successes", 0));
    }

    @Test
    public void addressProvidersReportAnUnknownVideo() {
        StreamInfo missing = item("missing9");
        assertEquals(null, new HashEndpointTask(missing, app, false, null).resolve());
        // For an unknown video the providers return different values (null, 3 and 1), and the
        // failure counter ends at 1.
        assertEquals("3", new GigaEndpointTask(missing, app, false, null).resolve());
        assertEquals("1", new ServerAddressTask(missing, app, false, null).resolve());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("resolve_failures", 0));
    }
}
