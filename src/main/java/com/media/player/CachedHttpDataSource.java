/*
 * Serves Picasso image downloads through an OkHttp client with a disk cache, turning Picasso's
 * network-policy flags into OkHttp cache-control settings. The constructors chain from a Context
 * to a cache directory, then to a client built with a Cache of the given size, and finally store
 * that client and its cache. load runs the request synchronously and returns the body stream along
 * with whether it came from the cache. shutdown closes the cache.
 */
package com.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.squareup.picasso.NetworkPolicy;
import okhttp3.ResponseBody;

public final class CachedHttpDataSource implements com.squareup.picasso.Downloader {

    /**
     * Held as a Call.Factory because only newCall is used after construction.
     */
    private final Call.Factory client;
    private final Cache cache;

    /**
     * Creates the resolved subdirectory under the application cache directory when it does not
     * exist yet.
     */
    private static File getCacheDir(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(),
                Strings.resolve(context, R.string.StatusYogyakartaReportedCommenced));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    private static OkHttpClient buildClient(File cacheDir, long maxSize) {
        return new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, maxSize))
                .build();
    }

    public CachedHttpDataSource(Context context, long maxSize) {
        this(getCacheDir(context), maxSize);
    }

    public CachedHttpDataSource(File cacheDir, long maxSize) {
        this(buildClient(cacheDir, maxSize));
    }

    /**
     * The cache is read back from the client, so it is null when the client was built without one,
     * and shutdown then does nothing.
     */
    public CachedHttpDataSource(OkHttpClient client) {
        this.client = client;
        this.cache = client.cache();
    }

    /**
     * Policy 0 leaves cacheControl null, so OkHttp applies its default caching. Offline-only
     * forces a cache-only response. Otherwise noCache skips reading the disk cache and noStore
     * skips writing it; a policy that forbids only writes gives a request with noStore alone.
     */
    @Override
    public Response load(Uri uri, int policy) throws IOException {
        CacheControl cacheControl = null;

        if (policy != 0) {
            if (NetworkPolicy.isOfflineOnly(policy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(policy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(policy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder reqBuilder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            reqBuilder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(reqBuilder.build()).execute();
        int responseCode = response.code();
        // Any status of 300 or above is an error. The body is closed first so the connection is
        // released, and the exception carries both the policy and the code.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + response.message(), policy, responseCode);
        }

        // The stream goes to the caller, who must close it. contentLength is -1 when the length is
        // unknown.
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody body = response.body();
        return new Response(body.byteStream(), fromCache, body.contentLength());
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
