/*
 * Lazily builds one shared Picasso that downloads through a CachedHttpDataSource, and returns that
 * same instance on every later call.
 */
package com.media.player;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageLoaderHolder {
    private static Picasso instance;

    private ImageLoaderHolder(Context context) {
        CachedHttpDataSource cach= new CachedHttpDataSource(context,Integer.MAX_VALUE);
        Picasso.Builder builder=new Picasso.Builder(context);
        builder.downloader(cach);
        Picasso created = builder.build();
        instance = created;
    }

    public static Picasso getInstance(Context context) {
        if (instance == null) {
            // The constructor's only effect is storing the built Picasso in the static field; the
            // holder object itself is discarded.
            new ImageLoaderHolder(context);
            return instance;
        } else {
            return instance;
        }
    }

}
