/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a;

import java.io.IOException;
import java.util.Map;

/** The page fetcher that the app hands to the extractor (HttpFetcher implements it). */
public interface b_2 {
    String a(String url, String acceptLanguage) throws IOException, org.b.a.a.b.e;

    String a(String url, Map<String, String> headers) throws IOException, org.b.a.a.b.e;

    String a(String url) throws IOException, org.b.a.a.b.e;
}
