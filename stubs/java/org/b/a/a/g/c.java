/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a.g;

/** A media format; a() is its name, such as m4a. */
public class c {
    private final String name;

    c(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
