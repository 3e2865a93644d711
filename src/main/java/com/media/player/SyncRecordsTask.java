/*
 * Refreshes adapter items whose timestamp is still -1. buildIdList collects up to 50 of their
 * videoIds, and syncRecords sends them in one request. It copies duration, author and description
 * from each returned JSON item onto the adapter entry matched by key. The result is the number of
 * entries updated, or null when the request, parsing or item list fails. showResult then refreshes
 * the adapter on the main thread only for a non-null count.
 */
package com.media.player;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRecordsTask extends AsyncTask {

    Context context;
    ArticleAdapter adapter;

    @Override
    protected Object doInBackground(Object[] params) {
        return syncRecords(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Integer) o);
    }

    public SyncRecordsTask(ArticleAdapter adapter, Context c) {
        this.adapter = adapter;
        this.context = c;
    }

    protected Integer syncRecords(Object... arguments) {
        try {
            String ids = buildIdList();
            // fetch json info
            String url = String.format(Strings.resolve(context, R.string.TransportSundaneseCultureFields), ids);
            String json_result = HttpClient.get(url);
            // parse response
            try {
                int total = 0;
                JSONObject obj = new JSONObject(json_result);
                // isNull is true both for a missing key and for a JSON null, so either case
                // returns null and nothing is refreshed.
                if (!obj.isNull(Strings.resolve(context, R.string.MixedGenerallyEvolutionarilyCribb))) {
                    JSONArray itemArray = obj.getJSONArray(Strings.resolve(context, R.string.MixedGenerallyEvolutionarilyCribb));
                    for (int i=0; i<itemArray.length(); ++i) {
                        obj = (JSONObject)itemArray.get(i);
                        // Declared per item, so a missing field is null and not the previous
                        // item's value. Only description falls back, to "0".
                        String keyword = null;
                        String duration = null;
                        String author = null;
                        String description = null;
                        try {
                            duration = ((JSONObject)obj.get(Strings.resolve(context, R.string.YearsAcehEstatesLarger))).
                                    getString(Strings.resolve(context, R.string.EvidencedDiverseWuruk));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            author = ((JSONObject)obj.get(Strings.resolve(context, R.string.DataNoticesVillagesIts)))
                                    .getString(Strings.resolve(context, R.string.NeedsFailureDescendedBringingSpine));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            description = ((JSONObject)obj.get(Strings.resolve(context, R.string.DataNoticesVillagesIts)))
                                    .getString(Strings.resolve(context, R.string.PlantationStraitAlreadySoloIndies));
                        } catch (Exception e) {
                            description = String.valueOf(0);
                            e.printStackTrace();
                        }
                        try {
                            keyword = obj.getString(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Items whose key is not in the adapter are skipped and not counted. An item
                        // without a duration, such as a live one, keeps its timestamp.
                        StreamInfo stream = adapter.findItemByKey(keyword);
                        if (stream != null) {
                            // Entries that still have timestamp -1 after this pass are picked
                            // again by the next buildIdList.
                            if (duration != null) stream.timestamp = parseDuration(duration);
                            stream.author = author;
                            stream.description = description;
                            total++;
                        }
                    }
                    // A count of 0 is still non-null, so showResult refreshes the adapter even
                    // when nothing matched.
                    return total;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String buildIdList() {
        int sent_total = 0;
        StringBuilder stringBuilder = new StringBuilder();
        // Stops after 50 matching items or at the end of the adapter, whichever comes first. Items
        // with any timestamp other than -1 are skipped.
        for (int i=0; i<adapter.getItemCount() && sent_total < 50; i++) {
            StreamInfo item = adapter.getItem(i);
            if (item.timestamp == -1) {
                sent_total++;
                stringBuilder.append(item.videoId);
                // No comma follows the 50th id, so with 50 pending items the list ends with that
                // id.
                if (sent_total < 50) {
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    protected void showResult(Integer result) {
        if (result != null) {
            adapter.notifyDataSetChanged();
        }
        super.onPostExecute(result);
    }

    /**
     * Returns milliseconds. The first two characters are dropped. For each of three markers in
     * turn, worth 3600, 60 and 1 seconds, the digits before the marker are multiplied by its value
     * and by 1000 and added. For example, 2 before the first marker and 5 before the third give
     * 2*3600*1000 + 5*1000 = 7205000.
     */
    public long parseDuration(String raw_value) {
        String sec_s = raw_value.substring(2);
        Object[][] pairs = { { Strings.resolve(context, R.string.VarietiesTwothirdsSurrender), 60 * 60 }, { Strings.resolve(context, R.string.SeaCanExpansionBatikHorace), 60 }, { Strings.resolve(context, R.string.CompanyHighestFlatter), 1} };
        long duration = 0;
        for (Object[] pair: pairs) {
            int idx = sec_s.indexOf((String)pair[0]);
            if (idx != -1) {
                String only_nr = sec_s.substring(0, idx);
                duration += Integer.parseInt(only_nr) * (int)pair[1] * 1000;
                // Drops the number and one more character, so each marker is taken to be one
                // character long and later markers are searched only in the text after it.
                sec_s = sec_s.substring(only_nr.length() + 1);
            }
        }
        return duration;
    }
}
