/*
 * Runs the launcher Activity under Robolectric with native graphics, then polls until the list
 * shows rows whose thumbnails are all set, or until thirty seconds pass. It then prints the status
 * text and each visible row's labels, and draws the whole window into a PNG under target.
 * thumbnailsShown is the wait condition. Each poll idles the main looper for 50 ms of simulated
 * time and then sleeps 50 ms of real time, which gives threads outside the looper time to run.
 */
package com.media.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of the host's part only: shows the launcher Activity under Robolectric, lets the app load
 * its first list from the stubs server, prints what the screen holds and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {
    @Test
    public void show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The deadline is computed once in the initializer. The loop stops when thumbnailsShown is
        // true or after about 30 s of wall time, and the test goes on either way, so a slow load
        // still yields a printout and a screenshot of whatever is there.
        for (long end = System.currentTimeMillis() + 30000; !thumbnailsShown(list) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One more simulated second lets callbacks posted by the last loads run before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Status: " + ((android.widget.TextView) activity.findViewById(R.id.status)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            ArticleAdapter.ArticleViewHolder row = (ArticleAdapter.ArticleViewHolder) list.getChildViewHolder(list.getChildAt(i));
            System.out.println(row.titleView.getText() + " | " + row.summaryView.getText() + " | " + row.subtitleView.getText()
                    + " | " + row.audioButton.getText() + " " + row.videoButton.getText() + " " + row.playButton.getText() + " " + row.linkButton.getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory, and FileOutputStream
        // throws if the target directory does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /** The list shows rows, and each visible row's thumbnail is set. */
    static boolean thumbnailsShown(RecyclerView list) {
        // Only the rows currently attached as children are checked, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ArticleAdapter.ArticleViewHolder) list.getChildViewHolder(list.getChildAt(i))).thumbnailView.getDrawable() == null) return false;
        }
        // With zero children the loop checks nothing, so this guard keeps an empty list from
        // counting as shown.
        return list.getChildCount() > 0;
    }
}
