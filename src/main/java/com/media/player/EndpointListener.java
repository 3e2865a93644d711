/*
 * Callbacks EndpointTask makes on the main thread when a lookup starts and when its result is or
 * is not a URL.
 */
package com.media.player;

public interface EndpointListener {
    void onStarted(StreamInfo streamInfo, boolean forceRefresh, int mode);
    void onSuccess(StreamInfo streamInfo, boolean forceRefresh, int elapsed, String endpoint, int mode);
    void onFailure(StreamInfo streamInfo, boolean forceRefresh, String endpoint, int mode, int elapsed);
}
