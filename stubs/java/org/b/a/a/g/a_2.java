/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.g;

import org.json.JSONObject;

/** An audio stream: bitrate, address and format. */
public class a_2 {
    private final JSONObject stream;

    public a_2(JSONObject stream) {
        this.stream = stream;
    }

    public int a() {
        return stream.optInt("bitrate");
    }

    public String b() {
        return stream.optString("url");
    }

    public c c() {
        return new c(stream.optString("format"));
    }
}
