/* Stand-in for the stream extractor library (not served by any registry), written from the app's calls. */
package org.b.a.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** List pages. */
public class g_2 {
    /** One page of items, with the address of the next page (null on the last). */
    public static class a_2<T> {
        private final List<T> items;
        private final String next;

        a_2(List<T> items, String next) {
            this.items = items;
            this.next = next;
        }

        @SuppressWarnings("unchecked")
        static <T> a_2<T> read(JSONObject page) {
            List<T> items = new ArrayList<>();
            JSONArray array = page.optJSONArray("items");
            for (int n = 0; array != null && n < array.length(); n++) {
                items.add((T) new org.b.a.a.g.d(array.optJSONObject(n)));
            }
            return new a_2<>(items, page.isNull("next") ? null : page.optString("next"));
        }

        public List<T> b() {
            return items;
        }

        public String c() {
            return next;
        }
    }
}
