/*
 * Resolves a playable address for item.videoUrl in two stages. First it asks a library extractor
 * for a list and returns the b() value of the entry whose a() text holds the largest number. If
 * that gives nothing or throws, it starts an asynchronous parser whose callback sets resolvedUrl
 * or timedOut, and polls those volatile fields from the background thread for up to 80 seconds.
 * The result is "1" when the parser gives up or the wait runs out and null on an unexpected
 * exception; EndpointTask treats anything that does not parse as a URL as a failure.
 */
package com.media.player;

import android.content.Context;
import android.util.SparseArray;

import okhttp3.OkHttpClient;

public class EdgeEndpointTask extends EndpointTask {
    /**
     * Written by the parser callback, possibly on another thread, and read by the polling loop;
     * volatile makes that write visible to the loop.
     */
    private volatile String resolvedUrl = null;
    private volatile boolean timedOut = false;

    public EdgeEndpointTask(StreamInfo item, Context context, boolean forceRefresh, EndpointListener listener) {
        super(item, context, forceRefresh, listener);
    }

    @Override
    protected String resolve() {
        try {
            int maxResolution = 0;
            // Reset at the start of each run so an earlier run's failure does not end this run's
            // wait at once.
            timedOut = false;

            String url = "http://"+item.videoUrl;

            try {
                // Both shared instances are set up only when absent, so later runs reuse them.
                if(HttpFetcher.getInstance() == null)
                {
                    HttpFetcher.initialize(new OkHttpClient.Builder());
                }

                if(org.b.a.a.i.a() == null)
                {
                    org.b.a.a.i.a(HttpFetcher.getInstance());
                }

                org.b.a.a.f.b.a.f extractor = (org.b.a.a.f.b.a.f) org.b.a.a.i.a(0).c(url);
                extractor.b();
                String itag = "";

                for (org.b.a.a.g.h stream : extractor.k()) {
                    // Keeps only the digits of the text and parses them: a text such as 720p gives
                    // 720. Text with no digits gives an empty string, Integer.valueOf throws, and
                    // the catch below sends control to the second stage.
                    int resolution = Integer.valueOf(extractDigits(stream.a()));
                    // Strict comparison keeps the first of several equal values.
                    if (resolution > maxResolution) {
                        maxResolution = resolution;
                        itag = stream.b();
                    }
                }

                // Returns only when some entry had a positive number and a non-empty tag;
                // otherwise the second stage runs.
                if (maxResolution > 0 && itag != null && !itag.isEmpty()) {
                    return itag;
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            
            b.a.a.c ytParse = new b.a.a.c(context) {
                @Override
                public void a(SparseArray<b.a.a.d> sparseArray, b.a.a.b_2 vMeta) {
                    try {
                        if (sparseArray != null) {
                            // Key 22 is used directly when present; otherwise the loop picks,
                            // among entries whose b() is non-null with a positive a(), the one
                            // with the largest d(), and its b().b() becomes the key looked up
                            // below.
                            int selectedItag = 22;

                            // Check preferred itag 22 first
                            if (sparseArray.get(22) == null) {
                                int bestRes = -1;

                                for (int i = 0; i < sparseArray.size(); i++) {
                                    b.a.a.d videoItag = sparseArray.get(sparseArray.keyAt(i));
                                    int resolution = videoItag.b() != null ? videoItag.b().d() : -1;

                                    if (videoItag.b() != null && videoItag.b().a() > 0) {
                                        // bestRes starts at -1, so the first qualifying entry
                                        // always replaces it.
                                        if (bestRes < resolution) {
                                            bestRes = resolution;
                                            selectedItag = videoItag.b().b();
                                        }
                                    }
                                }
                            }

                            // If nothing qualified, selectedItag is still 22, which is absent
                            // here, so the run is marked timed out.
                            if(selectedItag > 0 && sparseArray.get(selectedItag) != null)
                            {
                                resolvedUrl = sparseArray.get(selectedItag).a();
                            } else {
                                timedOut = true;
                            }
                        }
                        else
                        {
                            timedOut = true;
                        }
                    }
                    catch (Exception e) {
                        timedOut = true;
                        e.printStackTrace();
                    }
                }
            };
            // Returns before the callback fires; the outcome is seen only through the fields
            // polled below.
            ytParse.a(url, true, true);

            long t1 = System.currentTimeMillis();
            // Checks every 200 ms and stops on a URL, a failure flag, or after 80000 ms.
            while (resolvedUrl == null &&
                    !timedOut &&
                    ((System.currentTimeMillis() - t1) < 80000)) {
                Thread.sleep(200);
            }

            if (resolvedUrl != null) {
                return resolvedUrl;
            }

            // "1" does not parse as a URL, so deliverResult reports it through onFailure.
            return "1";
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps characters with codes 48 to 57, the ASCII digits, in their original order; "abc" gives
     * an empty string.
     */
    public static String extractDigits(final CharSequence in) {
        final StringBuilder out = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            final char c = in.charAt(i);
            if (c > 47 && c < 58) {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    protected int getTimeout() {
        return 100;
    }

    @Override
    protected int getSourceId() {
        return 1;
    }

    @Override
    protected String getProviderName() {
        return "Edge";
    }
}
