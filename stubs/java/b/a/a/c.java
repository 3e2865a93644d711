/* Stand-in for the callback stream extractor (not served by any registry), written from the app's calls. */
package b.a.a;

import android.content.Context;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the formats of a stream page on its own thread and reports them, keyed by itag, to
 * a(SparseArray, meta); a page that can't be read reports null.
 */
public abstract class c {
    public c(Context context) {
    }

    public abstract void a(SparseArray<d> files, b_2 meta);

    public void a(final String url, boolean parseDash, boolean includeWebm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<d> files = null;
                b_2 meta = null;
                try {
                    JSONObject page = new JSONObject(read(url));
                    JSONArray formats = page.getJSONArray("formats");
                    files = new SparseArray<>();
                    for (int n = 0; n < formats.length(); n++) {
                        JSONObject format = formats.getJSONObject(n);
                        f kind = new f(format.getInt("itag"), format.optInt("bitrate", -1), format.optInt("height", -1));
                        files.put(kind.b(), new d(format.getString("url"), kind));
                    }
                    meta = new b_2();
                } catch (Exception e) {
                    files = null;
                }
                a(files, meta);
            }
        }).start();
    }

    private static String read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
