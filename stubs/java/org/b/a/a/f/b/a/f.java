/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.f.b.a;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stream extractor: b() fetches the stream page, j() its audio, k() its video streams. */
public class f {
    private final org.b.a.a.k service;
    private final String url;
    private JSONObject page;

    public f(org.b.a.a.k service, String url) {
        this.service = service;
        this.url = url;
    }

    public void b() throws IOException, org.b.a.a.b.b_2 {
        page = service.fetch(url);
    }

    public List<org.b.a.a.g.a_2> j() {
        List<org.b.a.a.g.a_2> streams = new ArrayList<>();
        JSONArray audio = page.optJSONArray("audio");
        for (int n = 0; audio != null && n < audio.length(); n++) {
            streams.add(new org.b.a.a.g.a_2(audio.optJSONObject(n)));
        }
        return streams;
    }

    public List<org.b.a.a.g.h> k() {
        List<org.b.a.a.g.h> streams = new ArrayList<>();
        JSONArray video = page.optJSONArray("video");
        for (int n = 0; video != null && n < video.length(); n++) {
            streams.add(new org.b.a.a.g.h(video.optJSONObject(n)));
        }
        return streams;
    }
}
