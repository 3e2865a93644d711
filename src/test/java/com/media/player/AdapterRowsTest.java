/*
 * Checks under Robolectric that each adapter binds an item's text into its row views. For
 * ArticleAdapter these are the title, the summary and the four button labels. For EntryAdapter
 * they are the entry's path and the subtitle shown for mode 0.
 */
package com.media.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void articleRowShowsItemAndButtonLabels() {
        ArrayList<StreamInfo> items = new ArrayList<>();
        items.add(new StreamInfo(app, "First song", "Channel", "http://127.0.0.1:1/t.png", "127.0.0.1:1/watch?v=a1", "a1", false, false));
        // A null listener is enough because no button is clicked.
        ArticleAdapter adapter = new ArticleAdapter(items, app, null, false);
        FrameLayout parent = new FrameLayout(app);
        // The holder is created and bound by hand, without a RecyclerView, so only the binding is
        // under test.
        ArticleAdapter.ArticleViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("First song", holder.titleView.getText().toString());
        assertEquals("Channel", holder.summaryView.getText().toString());
        assertEquals("Audio", holder.audioButton.getText().toString());
        assertEquals("Video", holder.videoButton.getText().toString());
        assertEquals("Play", holder.playButton.getText().toString());
        assertEquals("Link", holder.linkButton.getText().toString());
    }

    @Test
    public void entryRowShowsPathAndRemoveLabel() {
        ArrayList<CachedItem> entries = new ArrayList<>();
        // The constructor takes name, title and id, and the title argument is the file path that
        // the entry row's title view is expected to show.
        entries.add(new CachedItem("Song", "/sdcard/Song.mp3", "a1"));
        // Mode 0, with the subtitle expected to read Audio, and a null listener because nothing is
        // clicked.
        EntryAdapter adapter = new EntryAdapter(entries, null, 0);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder((EntryAdapter.EntryViewHolder) holder, 0);
        assertEquals("/sdcard/Song.mp3", ((EntryAdapter.EntryViewHolder) holder).title.getText().toString());
        assertEquals("Audio", ((EntryAdapter.EntryViewHolder) holder).subtitle.getText().toString());
    }
}
