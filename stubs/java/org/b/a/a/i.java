/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a;

/** Holds the fetcher and hands out the one streaming service. */
public class i {
    private static b_2 downloader;

    public static b_2 a() {
        return downloader;
    }

    public static void a(b_2 d) {
        downloader = d;
    }

    public static k a(int serviceId) {
        return new k(downloader);
    }
}
