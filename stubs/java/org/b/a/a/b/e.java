/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.b;

/** The server asked for a captcha (HTTP 429). */
public class e extends b_2 {
    public e(String message) {
        super(message);
    }
}
