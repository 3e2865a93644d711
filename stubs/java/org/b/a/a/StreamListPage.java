/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a;

import java.io.IOException;

/** A page that lists streams (a channel's or a playlist's): b() fetches it, j() gives its streams. */
public class StreamListPage {
    private final k service;
    private final String url;
    private g_2.a_2<org.b.a.a.g.d> page;

    protected StreamListPage(k service, String url) {
        this.service = service;
        this.url = url;
    }

    public void b() throws IOException, org.b.a.a.b.b_2 {
        page = service.page(url);
    }

    public g_2.a_2<org.b.a.a.g.d> j() {
        return page;
    }
}
