/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.b;

/** A page that could not be fetched or read. */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
