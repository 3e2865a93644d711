/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.a;

/** The extractor of a channel page. */
public class a_2 extends org.b.a.a.StreamListPage {
    public a_2(org.b.a.a.k service, String url) {
        super(service, url);
    }
}
