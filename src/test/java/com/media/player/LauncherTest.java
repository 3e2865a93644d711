/*
 * Starts the stubs server, builds MainActivity and waits for the first trending page before each
 * test, then drives the activity through its options menu. menu() writes the query field before
 * clicking an item, so the search and link actions have their input in place. awaitRows then polls
 * until loading has ended, the list has the expected size and the last row's duration has arrived.
 */
package com.media.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher Activity against the stubs server: lists, search, next page, links, details, compact list. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    MainActivity activity;

    @Before
    public void open() throws Exception {
        StubsServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitRows(3);
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (StreamInfo row : activity.rows) titles.add(row.title);
        return titles;
    }

    /** Waits for that many rows with their durations filled in. */
    void awaitRows(int count) throws Exception {
        // The last row's timestamp stays -1 until durations are filled. Checking it as well as the
        // size keeps tests from reading rows before their durations appear.
        StubsServer.await(() -> !activity.loading && activity.rows.size() == count && activity.rows.get(count - 1).timestamp != -1);
    }

    void menu(int id, String text) {
        activity.queryView.setText(text);
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void opensWithTrendingRowsAndDurations() {
        assertEquals(List.of("Nova Lights - Northern Sky", "Harbor Tides - Salt and Stone", "Morning Markets Report"), titles(activity));
        assertEquals(activity.adapter, activity.listView.getAdapter());
        assertEquals("04:05", activity.rows.get(0).getDisplayDate(activity));
        // Row 1 is harbor02, whose duration is 3725 s (ServerRepliesTest asserts 3725000 ms). That
        // is 1 h 2 min 5 s, so it shows as 01:02:05, while rows under an hour show only minutes
        // and seconds.
        assertEquals("01:02:05", activity.rows.get(1).getDisplayDate(activity));
    }

    @Test
    public void searchesByWordsAndAppendsTheNextPage() throws Exception {
        menu(MainActivity.MENU_SEARCH, "city");
        awaitRows(2);
        assertEquals(List.of("Morning Markets Report", "Budget Talks Explained"), titles(activity));
        menu(MainActivity.MENU_SEARCH, "sky");
        awaitRows(1);
        assertEquals(List.of("Nova Lights - Northern Sky"), titles(activity));
        // An empty query returns to the three trending rows. The next-page item then appends to
        // them, giving five rows.
        menu(MainActivity.MENU_SEARCH, "");
        awaitRows(3);
        menu(MainActivity.MENU_MORE, "");
        awaitRows(5);
        // Rows 3 and 4 are the page the server returns for continue token 3, the same titles
        // ServerRepliesTest reads directly.
        assertEquals(List.of("Pixel Quest Speedrun", "Budget Talks Explained"), titles(activity).subList(3, 5));
    }

    @Test
    public void opensAliasChannelAndVideoLinks() throws Exception {
        // A bare word given as a link is taken as an alias and opens one row.
        menu(MainActivity.MENU_LINK, "Sports");
        awaitRows(1);
        assertEquals(List.of("Cup Final Highlights"), titles(activity));
        // The channel name arrives percent-encoded, with its space as %20, and still selects the
        // two City Desk rows.
        menu(MainActivity.MENU_LINK, "http://127.0.0.1:8765/channel/City%20Desk");
        awaitRows(2);
        assertEquals(List.of("Morning Markets Report", "Budget Talks Explained"), titles(activity));
        assertEquals("10:10", activity.rows.get(0).getDisplayDate(activity));
        // A watch link without a scheme loads the single item named by its v parameter.
        menu(MainActivity.MENU_LINK, "127.0.0.1:8765/watch?v=arcade05");
        awaitRows(1);
        assertEquals("arcade05", activity.rows.get(0).videoId);
    }

    @Test
    public void unknownVideoLinkReportsAnErrorAndKeepsTheRows() throws Exception {
        menu(MainActivity.MENU_LINK, "127.0.0.1:8765/watch?v=missing9");
        // The status line shows the load error, while the list keeps the three trending rows.
        StubsServer.await(() -> activity.statusView.getText().toString().equals("Could not load (1)"));
        assertEquals(3, activity.rows.size());
    }

    @Test
    public void linkSearchesPageOnThroughTheStreamSet() throws Exception {
        // Several words given as a link run as a search, and the next-page item continues that
        // same result set, giving five rows in this order.
        menu(MainActivity.MENU_LINK, "city final sky speedrun");
        awaitRows(3);
        menu(MainActivity.MENU_MORE, "");
        awaitRows(5);
        assertEquals(List.of("Nova Lights - Northern Sky", "Morning Markets Report", "Cup Final Highlights",
                "Pixel Quest Speedrun", "Budget Talks Explained"), titles(activity));
    }

    @Test
    public void compactRowOpensTheItemsLink() {
        // Robolectric does not lay out views by itself, so the list is measured and laid out at
        // 1080 by 1920 to create the child views getChildAt reads.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_COMPACT);
        activity.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.listView.layout(0, 0, 1080, 1920);
        activity.listView.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:8765/watch?v=harbor02", opened.getDataString());
    }
}
