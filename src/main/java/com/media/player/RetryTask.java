/*
 * EndpointTask variant whose resolve waits three seconds and then returns a fixed string, with
 * fixed timeout, source id and provider name.
 */
package com.media.player;

import android.content.Context;

public class RetryTask extends EndpointTask {

    public RetryTask(StreamInfo item, Context context, boolean useAlternate, EndpointListener callback) {
        super(item, context, useAlternate, callback);
    }

    @Override
    protected String resolve() {
        try {
            // The wait blocks the calling thread; an interrupt ends it early, but the fixed result
            // is still returned.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "5";
    }

    @Override
    protected int getTimeout() {
        return 9000;
    }

    @Override
    protected int getSourceId() {
        return 0;
    }

    @Override
    protected String getProviderName() {
        return "Rowan";
    }
}
