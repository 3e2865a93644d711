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
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CachedHttpDataSource implements com.d.a.j {

    private final Call.Factory client;
    private final Cache cache;

    /**
     * Creates the named subdirectory under the app cache dir on first use.
     */
    private static File getCacheDir2(Context context) {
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
                .a();
    }

    public CachedHttpDataSource(Context context, long maxSize) {
        this(getCacheDir2(context), maxSize);
    }

    public CachedHttpDataSource(File cacheDir, long maxSize) {
        this(buildClient(cacheDir, maxSize));
    }

    public CachedHttpDataSource(OkHttpClient client) {
        this.client = client;
        this.cache = client.h();
    }

    @Override
    public com.d.a.j.a_2 a(Uri uri, int policy) throws IOException {
        CacheControl cacheControl = null;

        if (policy != 0) {
            if (com.d.a.r.c(policy)) {
                cacheControl = CacheControl.b;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!com.d.a.r.a(policy)) {
                    builder.a();
                }
                if (!com.d.a.r.b(policy)) {
                    builder.b();
                }
                cacheControl = builder.d();
            }
        }

        Request.Builder reqBuilder = new Request.Builder().a(uri.toString());
        if (cacheControl != null) {
            reqBuilder.cacheControl(cacheControl);
        }

        Response response = client.newCall(reqBuilder.a()).a();
        int responseCode = response.c();
        // Any status of 300 or above is a failure. The body is closed before throwing so the
        // connection is released, and the status code goes into the exception.
        if (responseCode >= 300) {
            response.h().close();
            throw new com.d.a.j.b_2(responseCode + response.e(), policy, responseCode);
        }

        boolean fromCache = response.k() != null;
        ResponseBody body = response.h();
        return new com.d.a.j.a_2(body.d(), fromCache, body.b());
    }
}
