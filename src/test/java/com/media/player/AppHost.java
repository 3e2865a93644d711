/*
 * Base for Robolectric tests that drive the whole app. Before each test it starts the stubs
 * server, creates PlaybackService and registers its binder, then launches MainActivity and waits
 * for a first page of three rows. runServices takes each intent the app started off the shadow
 * application and delivers it to the matching service controller. await repeats that on every
 * poll, so service work keeps moving while a test waits. holder and row lay the list out at a
 * fixed size before looking up a row, and done and downloaded check the results.
 */
package com.media.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The host's part: the launcher Activity with the stubs server, and the services run as the system would. */
public abstract class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    ServiceController<TenggaraPramoedyaProducerAugust> downloads;
    ServiceController<PlaybackService> playback;
    int startId;

    @Before
    public void open() throws Exception {
        StubsServer.start();
        playback = Robolectric.buildService(PlaybackService.class).create();
        // Registering the binder is what lets MainActivity's bindService reach this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), playback.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fixture expects exactly three rows once the first page has loaded.
        StubsServer.await(() -> !activity.loading && activity.rows.size() == 3);
    }

    /** Hands the services the intents the app started, as the system would: with copies of the items. */
    void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getExtras() == null) continue;
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // Writing the item out and reading it back replaces it with a copy, so a service
                // cannot change the Activity's object. Only results sent through the receiver
                // reach the row.
                if (value instanceof StreamInfo || value instanceof CachedItem) {
                    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    new java.io.ObjectOutputStream(bytes).writeObject(value);
                    intent.putExtra(key, (java.io.Serializable) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject());
                }
            }
            // Playback intents go to the one controller created in open. Every other component is
            // treated as the download service, which is created on first use with that intent.
            if (intent.getComponent().getClassName().equals(PlaybackService.class.getName())) {
                // startId grows across both services, so every command gets a distinct id.
                playback.withIntent(intent).startCommand(0, ++startId);
            } else {
                if (downloads == null) downloads = Robolectric.buildService(TenggaraPramoedyaProducerAugust.class, intent).create();
                downloads.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        StubsServer.await(() -> {
            runServices();
            return condition.call();
        });
    }

    /** The list's row at that position, laid out afresh so that it shows the adapter's latest state. */
    android.support.v7.widget.RecyclerView.ViewHolder holder(int position) {
        // A fixed 1080 by 4000 layout binds the adapter's pending changes into views without a
        // real window.
        activity.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.listView.layout(0, 0, 1080, 4000);
        return activity.listView.findViewHolderForAdapterPosition(position);
    }

    ArticleAdapter.ArticleViewHolder row(int position) {
        return (ArticleAdapter.ArticleViewHolder) holder(position);
    }

    /** The row shows the finished file, and the file, tagged, is recorded. */
    boolean done(int position, int type) {
        StreamInfo item = activity.rows.get(position);
        // The row must be in state 3 in memory and also have a database entry for its video id and
        // type.
        return (type == 0 ? item.audioState : item.videoState) == 3 && DatabaseHelper.getInstance(app).hasEntry(item.videoId, type);
    }

    File downloaded(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

}
