/* Stand-in for the callback stream extractor (not served by any registry), written from the app's calls. */
package b.a.a;

/** What the page says of the video; the app reads none of it. */
public class b_2 {
}
