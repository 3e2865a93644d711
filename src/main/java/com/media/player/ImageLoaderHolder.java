package com.media.player;

import android.content.Context;

import com.d.a.u;

/**
 * Lazily built shared instance of u, backed by a CachedHttpDataSource with an Integer.MAX_VALUE
 * size.
 */
public class ImageLoaderHolder {
    private static u instance;

    private ImageLoaderHolder(Context context) {
        CachedHttpDataSource cach= new CachedHttpDataSource(context,Integer.MAX_VALUE);
        u.a_2 builder=new u.a_2(context);
        builder.a(cach);
        u created = builder.a();
        // The constructor publishes the instance itself; getInstance relies on this side effect.
        instance = created;
    }

    public static u getInstance(Context context) {
        if (instance == null) {
            new ImageLoaderHolder(context);
            return instance;
        } else {
            return instance;
        }
    }

}
