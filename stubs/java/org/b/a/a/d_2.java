/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a;

/** An item of a list page. */
public abstract class d_2 {
    public enum a_2 { STREAM, PLAYLIST, CHANNEL }

    public abstract a_2 a();
}
