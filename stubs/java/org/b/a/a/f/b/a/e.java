/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.f.b.a;

import java.io.IOException;

import org.b.a.a.d_2;
import org.b.a.a.g_2;

/** The search extractor: b() fetches the first page, j() gives it, a(next) fetches a later one. */
public class e {
    private final org.b.a.a.k service;
    private final String url;
    private g_2.a_2<d_2> first;

    public e(org.b.a.a.k service, String url) {
        this.service = service;
        this.url = url;
    }

    public void b() throws IOException, org.b.a.a.b.b_2 {
        first = service.page(url);
    }

    public g_2.a_2<d_2> j() {
        return first;
    }

    public g_2.a_2<d_2> a(String nextPageUrl) throws IOException, org.b.a.a.b.b_2 {
        return service.page(nextPageUrl);
    }
}
