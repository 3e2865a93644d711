/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.g;

import org.json.JSONObject;

/** A video stream: resolution such as 720p, and address. */
public class h {
    private final JSONObject stream;

    public h(JSONObject stream) {
        this.stream = stream;
    }

    public String a() {
        return stream.optString("resolution");
    }

    public String b() {
        return stream.optString("url");
    }
}
