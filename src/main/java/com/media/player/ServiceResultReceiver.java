/*
 * Turns result codes sent through a ResultReceiver into calls on ResultListener, each code reading
 * its own Bundle extras under resolved key names. Codes 8200 to 8204 cover track playback, 8270 to
 * 8274 episode playback, and 8322 to 8377 download events; unknown codes are ignored. Callbacks
 * run on the Handler given to the constructor.
 */
package com.media.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

public class ServiceResultReceiver extends ResultReceiver {
    interface ResultListener {
        void onTrackStopped(int trackId);
        void onDownloadRetrying(int trackId, int type);
        void onDownloadStarted(int trackId, int type, int flags);
        void onDownloadProgress(int trackId, int progress, File file, int type, StreamInfo track);
        void onDownloadFailed(int trackId, StreamInfo track, boolean noStorage, int type, int flags);
        void onTrackStarted(int trackId, String title, boolean streaming);
        void onEpisodeStopped(String key);
        void onEpisodeProgress(String key, int progress);
        void onEpisodeMissing(String key, String title);
        void onEpisodeStarted(String key, String title, boolean streaming);
        void onDownloadCancelled(int trackId, int type);
        void onTrackBuffered(int trackId, int percent);
        void onPlaybackError();
        void onTrackProgress(int trackId, int progress);
    }

    private ResultListener listener;
    private Context context;

    public ServiceResultReceiver(Handler handler, ResultListener listener, Context context) {
        super(handler);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // Read for every code, including episode codes that never pass it on; getInt gives 0 when
        // the extra is absent.
        int trackId = resultData.getInt(Strings.resolve(context, R.string.MixedConservationAgricultureDensity));

        switch (resultCode)
        {
            case 8200:
                listener.onTrackStopped(trackId);
                break;
            // The title and streaming flag use the same keys as the episode-start case below.
            case 8201:
                String title = resultData.getString(Strings.resolve(context, R.string.PortsDerivedPangrango));
                boolean streaming = resultData.getBoolean(Strings.resolve(context, R.string.ServedPreachingStatesMapping));
                listener.onTrackStarted(trackId, title, streaming);
                break;
            // 8202 and 8203 read the same extra, as buffering percent and playback progress
            // respectively.
            case 8202:
                int percent = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                listener.onTrackBuffered(trackId, percent);
                break;
            case 8203:
                int progress = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                listener.onTrackProgress(trackId, progress);
                break;
            // Carries no extras besides the trackId already read.
            case 8204:
                listener.onPlaybackError();
                break;
            // Episode codes identify the item by a string key instead of trackId; no case handles
            // 8272.
            case 8270:
                String key = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                listener.onEpisodeStopped(key);
                break;
            case 8271:
                key = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                title = resultData.getString(Strings.resolve(context, R.string.PortsDerivedPangrango));
                streaming = resultData.getBoolean(Strings.resolve(context, R.string.ServedPreachingStatesMapping));
                listener.onEpisodeStarted(key, title, streaming);
                break;
            case 8273:
                key = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                progress = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                listener.onEpisodeProgress(key, progress);
                break;
            case 8274:
                key = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                title = resultData.getString(Strings.resolve(context, R.string.PortsDerivedPangrango));
                listener.onEpisodeMissing(key, title);
                break;
            // The type extra defaults to 0 when absent, here and in every later download case.
            case 8322:
                listener.onDownloadRetrying(trackId, resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0));
                break;
            // noStorage is false when its extra is absent, and flags defaults to -1 rather than 0.
            case 8333:
                boolean noStorage = resultData.containsKey(Strings.resolve(context, R.string.MarignolliHighLakshmanaSultanateArmy))
                        ? resultData.getBoolean(Strings.resolve(context, R.string.MarignolliHighLakshmanaSultanateArmy)) : false;
                // getSerializable gives null when the extra is missing, so track may be null.
                StreamInfo track = (StreamInfo)resultData.getSerializable(Strings.resolve(context, R.string.FlatterEvolvedMinisterForeignTraditional));
                int flags = resultData.getInt(Strings.resolve(context, R.string.WorldcatWereMenurutOften), -1);
                listener.onDownloadFailed(trackId, track, noStorage, resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0), flags);
                break;
            // A progress event without the progress extra is dropped with no callback.
            case 8344:
                if(resultData.containsKey(Strings.resolve(context, R.string.MidthDueHistoriesBirds))) {
                    progress = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                    track = (StreamInfo) resultData.getSerializable(Strings.resolve(context, R.string.FlatterEvolvedMinisterForeignTraditional));
                    File file = null;
                    // A file is attached only at 100 percent and only when the sender included it;
                    // otherwise file stays null.
                    if(progress == 100 && resultData.containsKey(Strings.resolve(context, R.string.MinisterPresentSpurts)))
                    {
                        file = (File)resultData.getSerializable(Strings.resolve(context, R.string.MinisterPresentSpurts));
                    }
                    listener.onDownloadProgress(trackId, progress, file, resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0), track);
                }
                break;
            // Start events read the same type and flags extras, with the same defaults, as the
            // failure case.
            case 8366:
                int type = resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0);
                flags = resultData.getInt(Strings.resolve(context, R.string.WorldcatWereMenurutOften), -1);
                listener.onDownloadStarted(trackId, type, flags);
                break;
            // Cancellation passes only the trackId and type.
            case 8377:
                type = resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0);
                listener.onDownloadCancelled(trackId, type);
                break;
            default:
                break;
        }
    }
}
