/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.d;

import java.io.IOException;

/** The extractor of a playlist page: b() fetches it, j() gives its streams. */
public class a_2 {
    private final org.b.a.a.k service;
    private final String url;
    private org.b.a.a.g_2.a_2<org.b.a.a.g.d> page;

    public a_2(org.b.a.a.k service, String url) {
        this.service = service;
        this.url = url;
    }

    public void b() throws IOException, org.b.a.a.b.b_2 {
        page = service.page(url);
    }

    public org.b.a.a.g_2.a_2<org.b.a.a.g.d> j() {
        return page;
    }
}
