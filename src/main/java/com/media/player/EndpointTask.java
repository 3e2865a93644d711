/*
 * Base for one-shot background lookups of a stream endpoint. onPreExecute reports onStarted,
 * doInBackground runs the subclass's resolve, and onPostExecute hands the string to deliverResult.
 * A result that parses as a URL goes to onSuccess and anything else to onFailure, each tagged with
 * the subclass's source id and timeout.
 */
package com.media.player;

import android.content.Context;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class EndpointTask extends AsyncTask {
    StreamInfo item;
    Context context;
    EndpointListener listener;
    boolean forceRefresh;

    public static int[] retryDelays = {2, 3, 10};
    public static int[] fallbackDelays = {2, 3, 10};

    public EndpointTask(StreamInfo item, Context context, boolean forceRefresh, EndpointListener listener) {
        this.item = item;
        this.context = context;
        this.forceRefresh = forceRefresh;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before resolve starts.
        listener.onStarted(item, forceRefresh, getSourceId());
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);
    }

    protected String runInBackground(Object... params) {
        return resolve();
    }

    protected void deliverResult(String endpoint) {
        try {
            // Only URL syntax is checked; non-URL strings returned by subclasses, such as "1",
            // reach onFailure as the endpoint argument. getTimeout is passed where the listener
            // expects an elapsed time, in a different position for each callback.
            new URL(endpoint);
            listener.onSuccess(item, forceRefresh, getTimeout(), endpoint, getSourceId());
        }
        catch (MalformedURLException e) {
            listener.onFailure(item, forceRefresh, endpoint, getSourceId(), getTimeout());
        }

        super.onPostExecute(endpoint);
    }

    protected abstract int getTimeout();
    protected abstract String resolve();
    protected abstract int getSourceId();

    protected abstract String getProviderName();
}
