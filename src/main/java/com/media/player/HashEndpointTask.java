/*
 * Resolves a stream address for one item. It looks up cached request data by videoId, builds a URL
 * from resource strings, the id and that data, and reads a JSON reply. The reply is accepted only
 * if a status field equals an expected value and a URL field is present. That URL is returned,
 * with a fixed prefix added when it lacks one. Each call also adds one to one of two counters in
 * the default shared preferences, chosen by whether a reply URL was read.
 */
package com.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

public class HashEndpointTask extends EndpointTask {

    /**
     * Set only after a reply URL has been read; the finally block reads it to choose which counter
     * to increment.
     */
    private boolean hasResponse = false;

    public HashEndpointTask(StreamInfo stream, Context context, boolean isLast, EndpointListener listener) {
        super(stream, context, isLast, listener);
    }

    @Override
    protected String getProviderName() {
        return Strings.resolve(context, R.string.CropsMacmillanAllusion);
    }

    @Override
    protected String resolve() {
        try {
            // fetch request metadata
            String request_info = EndpointCache.resolveCached(context, item.videoId);
            // With no cached data no request is made and null is returned, but the finally block
            // still counts the call as one without a response.
            if (request_info == null) return null;
            // compute target url
            String data_url = Strings.resolve(context, R.string.ShippingCultureArchivedShortlivedSquare).concat(item.videoId)
                    .concat(Strings.resolve(context, R.string.MeetChainPreserveTerracesPopularly)).concat(request_info);
            // issue request to endpoint and validate response
            String json_result = HttpClient.get(data_url);
            JSONObject final_resp = new JSONObject(json_result);
            if (!final_resp.has(Strings.resolve(context, R.string.UrbanCowingLtd)) ||
                    !final_resp.getString(Strings.resolve(context, R.string.UrbanCowingLtd)).equals(Strings.resolve(context, R.string.LinkedSoutheastTunggalRemainingAnd))) return null;
            if (!final_resp.has(Strings.resolve(context, R.string.ReadingeditChildRoadsRepublic))) return null;
            String resp_url = final_resp.getString(Strings.resolve(context, R.string.ReadingeditChildRoadsRepublic));
            hasResponse = true;
            if (resp_url.startsWith(Strings.resolve(context, R.string.CultureeditTaughtJagatkartaBaseOut))) {
                return resp_url;
            } else {
                return Strings.resolve(context, R.string.CultureeditTaughtJagatkartaBaseOut) + final_resp.getString(Strings.resolve(context, R.string.ReadingeditChildRoadsRepublic));
            }
        } catch (HttpClient.HttpException e) {
            e.printStackTrace();
            // HTTP failures return "3" and all other errors return "2", so callers can tell them
            // apart from a rejected reply, which returns null.
            return "3";
        } catch (Exception e) {
            e.printStackTrace();
            return "2";
        } finally {
            // Runs on every exit path, including the returns above, so each call adds one to at
            // most one counter. Its own exceptions are swallowed and cannot replace the returned
            // value.
            try {
                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
                if (hasResponse) {
                    int regTotal = sPref.getInt(Strings.resolve(context, R.string.EndemicGrpNotableClassUrban), 0);
                    sPref.edit().putInt(Strings.resolve(context, R.string.EndemicGrpNotableClassUrban), ++regTotal).apply();
                } else {
                    int regTotal = sPref.getInt(Strings.resolve(context, R.string.CentredBarleyOutskirtsGreenFalls), 0);
                    sPref.edit().putInt(Strings.resolve(context, R.string.CentredBarleyOutskirtsGreenFalls), ++regTotal).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getTimeout() {
        return 2;
    }

    @Override
    protected int getSourceId() {
        return 0;
    }
}
