/*
 * Sends the query text as one named parameter to a URL from a string resource, on the AsyncTask
 * background thread. The result comes back through ResultListener on the main thread. A non-empty
 * reply counts as success. An empty reply counts as failure, and so does an exception, which
 * postForm turns into null.
 */
package com.media.player;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class PostRequestTask extends AsyncTask {

    private Context context;
    private ResultListener listener;
    private String query;

    @Override
    protected Object doInBackground(Object[] params) {
        return postForm(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    public PostRequestTask(Context context, ResultListener listener, String query) {
        this.context = context; this.listener = listener; this.query = query;
    }

    protected String postForm(Object... arguments) {
        try {
            Map<String, String> postCfg = new HashMap<>();
            postCfg.put(Strings.resolve(context, R.string.AvailableBringingRockyYieldsWho), query);
            return HttpClient.getWithParams(Strings.resolve(context, R.string.IslamAwakeningNormallySerayuPossibility), postCfg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void handleResult(String result) {
        // For example, a reply of "" from the server still leads to onFailure, just like a null
        // from a caught exception.
        if (result != null && result.length() > 0) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
        super.onPostExecute(result);
    }

    public interface ResultListener {
        void onSuccess();
        void onFailure();
    }
}
