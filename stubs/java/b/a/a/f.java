/* Stand-in for the callback stream extractor (not served by any registry), written from the app's calls. */
package b.a.a;

/** A format: audio bitrate (-1 for none), itag and video height (-1 for none). */
public class f {
    private final int itag;
    private final int audioBitrate;
    private final int height;

    f(int itag, int audioBitrate, int height) {
        this.itag = itag;
        this.audioBitrate = audioBitrate;
        this.height = height;
    }

    public int a() {
        return audioBitrate;
    }

    public int b() {
        return itag;
    }

    public int d() {
        return height;
    }
}
