/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.g;

import org.json.JSONObject;

/** A stream in a list: address, name, thumbnail, uploader and duration in seconds. */
public class d extends org.b.a.a.d_2 {
    private final JSONObject item;

    public d(JSONObject item) {
        this.item = item;
    }

    @Override
    public a_2 a() {
        return a_2.STREAM;
    }

    public String c() {
        return item.optString("url");
    }

    public String d() {
        return item.optString("name");
    }

    public String e() {
        return item.optString("thumbnail");
    }

    public String f() {
        return item.optString("uploader");
    }

    public long g() {
        return item.optLong("duration", -1);
    }
}
