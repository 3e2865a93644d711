package com.media.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

public class ServiceResultReceiver extends ResultReceiver {
    interface ResultListener {
        void onProgressChanged(int resultCode);
        void onIndexed(int resultCode, int index);
        void onRangeReported(int resultCode, int startIndex, int endIndex);
        void onFileReady(int resultCode, int index, File result, int intIndex, StreamInfo endpoint);
        void onSerializedResult(int resultCode, StreamInfo endpoint, boolean isPlaylist, int intIndex, int index);
        void onTextResult(int resultCode, String text, boolean isPlaylist);
        void onMessage(String text);
        void onNumberedMessage(String text, int index);
        void onPairMessage(String text, String otherText);
        void onFlaggedPair(String text, String otherText, boolean isPlaylist);
        void onStateChanged(int index, int intResultCode);
        void onSizeChanged(int index, int width);
        void onCompleted();
        void onFinished(int resultCode, int index);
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

        int index = resultData.getInt(Strings.resolve(context, R.string.MixedConservationAgricultureDensity));

        switch (resultCode)
        {
            case 8200:
                listener.onProgressChanged(index);
                break;
            case 8201:
                String endpoint = resultData.getString(Strings.resolve(context, R.string.PortsDerivedPangrango));
                boolean isPlaylist = resultData.getBoolean(Strings.resolve(context, R.string.ServedPreachingStatesMapping));
                listener.onTextResult(index, endpoint, isPlaylist);
                break;
            case 8202:
                int size = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                listener.onSizeChanged(index, size);
                break;
            case 8203:
                size = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                listener.onFinished(index, size);
                break;
            case 8204:
                listener.onCompleted();
                break;
            case 8270:
                String message = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                listener.onMessage(message);
                break;
            case 8271:
                String occurrences = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                endpoint = resultData.getString(Strings.resolve(context, R.string.PortsDerivedPangrango));
                isPlaylist = resultData.getBoolean(Strings.resolve(context, R.string.ServedPreachingStatesMapping));
                listener.onFlaggedPair(occurrences, endpoint, isPlaylist);
                break;
            case 8273:
                occurrences = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                int occurrenceCount = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                listener.onNumberedMessage(occurrences, occurrenceCount);
                break;
            case 8274:
                occurrences = resultData.getString(Strings.resolve(context, R.string.GeorgeTotalDifferent));
                endpoint = resultData.getString(Strings.resolve(context, R.string.PortsDerivedPangrango));
                listener.onPairMessage(occurrences, endpoint);
                break;
            case 8322:
                listener.onIndexed(index, resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0));
                break;
            case 8333:
                boolean fromCache = resultData.containsKey(Strings.resolve(context, R.string.MarignolliHighLakshmanaSultanateArmy))
                        ? resultData.getBoolean(Strings.resolve(context, R.string.MarignolliHighLakshmanaSultanateArmy)) : false;
                StreamInfo streamInfo = (StreamInfo)resultData.getSerializable(Strings.resolve(context, R.string.FlatterEvolvedMinisterForeignTraditional));
                int weight = resultData.getInt(Strings.resolve(context, R.string.WorldcatWereMenurutOften), -1);
                listener.onSerializedResult(index, streamInfo, fromCache, resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0), weight);
                break;
            case 8344:
                if(resultData.containsKey(Strings.resolve(context, R.string.MidthDueHistoriesBirds))) {
                    int progress = resultData.getInt(Strings.resolve(context, R.string.MidthDueHistoriesBirds));
                    streamInfo = (StreamInfo) resultData.getSerializable(Strings.resolve(context, R.string.FlatterEvolvedMinisterForeignTraditional));
                    File dest = null;
                    if(progress == 100 && resultData.containsKey(Strings.resolve(context, R.string.MinisterPresentSpurts)))
                    {
                        dest = (File)resultData.getSerializable(Strings.resolve(context, R.string.MinisterPresentSpurts));
                    }
                    listener.onFileReady(index, progress, dest, resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0), streamInfo);
                }
                break;
            case 8366:
                int start = resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0);
                int end = resultData.getInt(Strings.resolve(context, R.string.WorldcatWereMenurutOften), -1);
                listener.onRangeReported(index, start, end);
                break;
            case 8377:
                int state = resultData.getInt(Strings.resolve(context, R.string.HubPlantAuthorsRemains), 0);
                listener.onStateChanged(index, state);
                break;
            default:
                break;
        }
    }
}
