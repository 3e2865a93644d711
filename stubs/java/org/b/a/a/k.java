/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a;

import android.net.Uri;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The streaming service: makes the extractors. Pages are JSON from the service's server, whose
 * address the system property stubs.server may change (the stubs server's own default otherwise).
 */
public class k {
    static final String SERVER = System.getProperty("stubs.server", "http://127.0.0.1:8765");
    private final b_2 downloader;

    k(b_2 downloader) {
        this.downloader = downloader;
    }

    /** The stream page of a video address. */
    public org.b.a.a.f.b.a.f c(String url) {
        return new org.b.a.a.f.b.a.f(this, url);
    }

    /** A search for words (or an address) in a country. */
    public org.b.a.a.f.b.a.e a(String query, String country) {
        return new org.b.a.a.f.b.a.e(this, SERVER + "/search/streams?q=" + Uri.encode(query) + "&country=" + Uri.encode(country));
    }

    public org.b.a.a.d.a_2 b(String playlistUrl) {
        return new org.b.a.a.d.a_2(this, playlistUrl);
    }

    public org.b.a.a.a.a_2 a(String channelUrl) {
        return new org.b.a.a.a.a_2(this, channelUrl);
    }

    /** Fetches a page through the app's fetcher and reads it as JSON. */
    public JSONObject fetch(String url) throws IOException, org.b.a.a.b.b_2 {
        if (downloader == null) throw new org.b.a.a.b.b_2("No downloader");
        String body = downloader.a(url);
        if (body == null) throw new org.b.a.a.b.b_2("Empty page: " + url);
        try {
            JSONObject page = new JSONObject(body);
            if (page.has("error")) throw new org.b.a.a.b.b_2(page.getString("error"));
            return page;
        } catch (JSONException e) {
            throw new org.b.a.a.b.b_2("Not a page: " + url);
        }
    }

    /** A page of stream items: "items" and the address of the next page, "next". */
    public <T extends d_2> g_2.a_2<T> page(String url) throws IOException, org.b.a.a.b.b_2 {
        return g_2.a_2.read(fetch(url));
    }
}
