/* Stand-in for the callback stream extractor (not served by any registry), written from the app's calls. */
package b.a.a;

/** A file of a stream: its address and format. */
public class d {
    private final String url;
    private final f format;

    d(String url, f format) {
        this.url = url;
        this.format = format;
    }

    public String a() {
        return url;
    }

    public f b() {
        return format;
    }
}
