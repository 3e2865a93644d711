/*
 * Resolves a playable address for an item's videoUrl in two stages. The first asks the org.b.a.a
 * library for a stream list and keeps the entry with the largest a() whose c().a() matches a
 * string resource. If nothing qualifies or anything throws, a b.a.a.c lookup starts, and its
 * callback fills the volatile fields while resolve() polls them. Returns the address, "1" when the
 * callback fails or 20 seconds pass, and null on any other exception.
 */
package com.media.player;

import android.content.Context;
import android.util.SparseArray;

public class ServerAddressTask extends EndpointTask {

    /**
     * Volatile so that writes made by the callback on another thread are seen by the polling loop
     * in resolve().
     */
    private volatile String address = null;
    private volatile boolean callbackFailed = false;

    ServerAddressTask(StreamInfo stream, Context context, boolean isLast, EndpointListener listener) {
        super(stream, context, isLast, listener);
    }

    @Override
    protected String getProviderName() {
        return Strings.resolve(context, R.string.CompanyReadingeditDiscussShaivismAgriculture);
    }

    @Override
    protected String resolve() {
        try {
            String url = "http://" + item.videoUrl;
            try {
                // The fetcher and the library are set up on first use and reused by later calls.
                if (HttpFetcher.getInstance() == null) {
                    HttpFetcher.initialize(new okhttp3.OkHttpClient.Builder());
                }
                if (org.b.a.a.i.a() == null) {
                    org.b.a.a.i.a(HttpFetcher.getInstance());
                }
                org.b.a.a.f.b.a.f yt = (org.b.a.a.f.b.a.f) org.b.a.a.i.a(0).c(url);
                yt.b();
                // max_res starts at 0, so only entries with a positive a() can win. For matching
                // entries with 360, 720 and 480, the one with 720 is kept.
                int max_res = 0;
                String video_url = Strings.emptyString();

                for (org.b.a.a.g.a_2 quality : yt.j()) {
                    if (quality.a() > max_res && quality.c().a().equalsIgnoreCase(Strings.resolve(context, R.string.BeenMuslimSpurred))) {
                        max_res = quality.a();
                        video_url = quality.b();
                    }
                }
                // A zero max_res or an empty URL falls through to the callback stage instead of
                // failing.
                if (max_res > 0 && video_url != null && !video_url.isEmpty()) {
                    return video_url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            new b.a.a.c(context) {
                @Override
                public void a(SparseArray<b.a.a.d> ytFiles, b.a.a.b_2 videoMeta) {
                    try {
                        callbackFailed = false;
                        if (ytFiles != null) {
                            int bestId = 140;
                            int bestScore = -1;
                            if (ytFiles.get(140) == null) {
                                // search for best quality
                                for (int i = 0; i < ytFiles.size(); i++) {
                                    b.a.a.d file = ytFiles.get(ytFiles.keyAt(i));
                                    int curScore = file.b() != null ? file.b().a() : -1;
                                    if (file.b() != null && file.b().a() > 0 && file.b().d() <= 0 &&
                                            (curScore > bestScore)) {
                                        bestId = file.b().b();
                                        bestScore = curScore;
                                    }
                                }
                            }
                            // If 140 is absent and nothing qualified, bestId stays 140 and the
                            // callback fails, so the loop stops waiting.
                            if (bestId > 0 && ytFiles.get(bestId) != null) {
                                address = ytFiles.get(bestId).a();
                            } else {
                                callbackFailed = true;
                            }
                        } else {
                            callbackFailed = true;
                        }
                    } catch (Exception e) {
                        callbackFailed = true;
                        e.printStackTrace();
                    }
                }
            }.a(url, true, true);
            long cur_time = System.currentTimeMillis();
            // Polls every 200 ms until the callback sets address or the failure flag, and gives up
            // after 20000 ms. An interrupt lands in the outer catch and returns null.
            while (address == null && !callbackFailed && (System.currentTimeMillis() - cur_time) < 20000) {
                Thread.sleep(200);
            }
            if (address != null) {
                return address;
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getTimeout() {
        return 3;
    }

    @Override
    protected int getSourceId() {
        return 0;
    }
}
