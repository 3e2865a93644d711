/*
 * Loads one page of stream items in the background and reports it to a PageLoadListener on the
 * main thread. onPreExecute calls onStart and doInBackground runs requestArticles. onPostExecute
 * then passes the list to onSuccess or, when the list is null, passes errorCode to onError.
 * requestArticles takes an endpoint from EndpointPool and builds either a title-based URL or, for
 * four specific titles, an alternate query. It fetches JSON through HttpClient and turns each
 * entry into a StreamInfo whose download flags come from DatabaseHelper.
 */
package com.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

import org.b.a.a.d_2;
import org.b.a.a.g_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadTask extends AsyncTask {
    String title;
    Context context;
    String query;
    /**
     * Starts as the page token from the constructor and is appended to the outgoing URL. After the
     * response it is replaced by the response's cursor, or by null when the response has none, and
     * that value goes to onSuccess.
     */
    private String continueToken;
    PageLoadListener listener;
    private boolean forceReload;
    /**
     * Keeps its previous value, 0 at first, when the response lacks the object that holds it.
     */
    private int continueOffset;
    /**
     * Once set it stays true for this task, including recursive retries, which rebuild query from
     * the new endpoint.
     */
    private boolean useAlternateQuery = false;
    /**
     * Endpoint behind the current request; setPreferred and removeEndpoint both act on it.
     */
    private String token = "";

    @Override
    protected Object doInBackground(Object[] objects) {
        // The parameters are ignored; everything the request needs comes from the constructor.
        return fetchArticles(objects);
    }

    // Called when the task finishes its job
    @Override
    protected void onPostExecute(Object o) {
        // A null list means no endpoint could be used or the request failed. An empty list still
        // counts as success.
        onArticlesLoaded((ArrayList<StreamInfo>) o);
    }

    /**
     * query is not set here; it stays null unless the title matches one of the alternate titles in
     * requestArticles.
     */
    PageLoadTask(String title, String pageToken, boolean reload, Context context, PageLoadListener listener) {
        this.title = title;
        this.context = context;
        this.continueToken = pageToken;
        this.listener = listener;
        this.forceReload = reload;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before any network work starts.
        this.listener.onStart(title, forceReload);
        super.onPreExecute();
    }

    protected ArrayList<StreamInfo> fetchArticles(Object... params) {
        return requestArticles();
    }

    protected void onArticlesLoaded(ArrayList<StreamInfo> items) {
        if (items != null) {
            // The last two arguments are always null from this task.
            listener.onSuccess(items, continueToken, forceReload, continueOffset, null, null);
        } else {
            // errorCode stays 1 unless a failed request replaced it with its status.
            listener.onError(errorCode, title);
        }
    }

    /**
     * This is reported when no endpoint is available at all. A failed request's status (-1 when
     * no answer came) overwrites it, so after retries the listener gets the last such status.
     */
    private int errorCode = 1;



    /**
     * Returns null when EndpointPool yields no endpoint or the request fails with a status outside
     * 400–410. Otherwise it returns a list, which is empty when the body could not be parsed. A
     * 400–410 status removes the endpoint and calls this method again, so each retry uses up one
     * endpoint and the retry's result replaces this one.
     */
    private ArrayList<StreamInfo> requestArticles() {
        String endpointHost = EndpointPool.getEndpoint(context);
        if (endpointHost != null) {
            token = endpointHost;
            // Some titles use an alternate query built from the endpoint
            if (title.equals(Strings.resolve(context, R.string.SilveryVeryMouthLoosely))) {
                query = String.format(Strings.resolve(context, R.string.PandemicsSquareSaba), endpointHost);
                useAlternateQuery = true;
            }
            if (title.equals(Strings.resolve(context, R.string.ClassicAlleviateCanTotal))) {
                query = String.format(Strings.resolve(context, R.string.IslandKementerianDropped), endpointHost);
                useAlternateQuery = true;
            }
            if (title.equals(Strings.resolve(context, R.string.DayWikivoyageMillionsForces))) {
                query = String.format(Strings.resolve(context, R.string.StateRemnantsComparatively), endpointHost);
                useAlternateQuery = true;
            }
            if (title.equals(Strings.resolve(context, R.string.SugarcaneGoodsIndigoQuinineShrine))) {
                query = String.format(Strings.resolve(context, R.string.ShapedScriptCentreFound), endpointHost);
                useAlternateQuery = true;
            }

            ArrayList<StreamInfo> items = new ArrayList<>();
            String json;
            String clippedTitle;
            try {
                json = HttpClient.get(useAlternateQuery ? buildQueryWithCursor(query) : buildUrl(title));
                // The endpoint is marked preferred as soon as the GET returns, before parsing, so
                // an endpoint whose body fails to parse is still preferred.
                EndpointPool.setPreferred(token);
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                try {
                    JSONObject jObj = new JSONObject(json);
                    if (jObj.has(Strings.resolve(context, R.string.ErectusMarriageLowlyingInitially))) {
                        continueToken = jObj.getString(Strings.resolve(context, R.string.ErectusMarriageLowlyingInitially));
                    } else {
                        continueToken = null;
                    }
                    try {
                        if (jObj.has(Strings.resolve(context, R.string.LanguageseditBuyConflict)))
                            continueOffset = (jObj.getJSONObject(Strings.resolve(context, R.string.LanguageseditBuyConflict))).getInt(Strings.resolve(context, R.string.StoryStatisticsCenterSevere));
                    } catch (Exception e) {
                        continueOffset = 0;
                        e.printStackTrace();
                    }
                    // An absent or JSON-null array leaves the list empty, which still reaches
                    // onSuccess.
                    if (!jObj.isNull(Strings.resolve(context, R.string.MixedGenerallyEvolutionarilyCribb))) {
                        JSONArray jArray = jObj.getJSONArray(Strings.resolve(context, R.string.MixedGenerallyEvolutionarilyCribb));
                        for (int i = 0; i < jArray.length(); i++) {
                            // Each entry is parsed in its own try, so a malformed entry is skipped
                            // and the rest are kept.
                            try {
                                JSONObject oneObject = (JSONObject) jArray.get(i);
                                String videoId;
                                clippedTitle = oneObject.getJSONObject(Strings.resolve(context, R.string.MetropolitanDegreesChristmas)).getString(Strings.resolve(context, R.string.ProgressivelyEcosystemsContributesConflict));
                                String channelName = oneObject.getJSONObject(Strings.resolve(context, R.string.MetropolitanDegreesChristmas)).getString(Strings.resolve(context, R.string.PopulationSugrivaRuledAdherentsClerics));
                                String thumbnailUrl = oneObject.getJSONObject(Strings.resolve(context, R.string.MetropolitanDegreesChristmas)).getJSONObject(Strings.resolve(context, R.string.TheseRefinedSavannaEndemicContact)).getJSONObject(Strings.resolve(context, R.string.NkcIncFundamentalCan)).getString(Strings.resolve(context, R.string.YingyaiSinghasariLiteraturePer));
                                Object videoLocationRef = oneObject.get(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates));
                                // We choose the proper reference method:
                                if (!useAlternateQuery && videoLocationRef instanceof String) {
                                    videoId = oneObject.getString(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates));
                                } else if (!useAlternateQuery) {
                                    videoId = oneObject.getJSONObject(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates)).getString(Strings.resolve(context, R.string.OriginalAcademyFishing));
                                } else {
                                    videoId = oneObject.getJSONObject(Strings.resolve(context, R.string.CitedEditionsReligious)).getJSONObject(Strings.resolve(context, R.string.HelpAscendantEncouraged)).getString(Strings.resolve(context, R.string.FlourishedGoldLandmassTaughtLinked));
                                }
                                // The URL is a fixed resource prefix with the id appended
                                // unencoded.
                                String videoUrl = Strings.resolve(context, R.string.BaliRefinedContactShiftedBelief) + videoId;
                                // The second argument selects the stored type that is checked: 0
                                // feeds audioDownloaded and 1 feeds videoDownloaded.
                                boolean audioDownloaded = db.hasEntry(videoId, 0);
                                boolean videoDownloaded = db.hasEntry(videoId, 1);
                                items.add(new StreamInfo(context, clippedTitle, channelName, thumbnailUrl, videoUrl, videoId, audioDownloaded, videoDownloaded));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } // end for
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (HttpClient.HttpException e) {
                // Set before retrying, so that an exhausted pool reports this status. Any other
                // status fails the request with that status.
                this.errorCode = e.getStatusCode();
                // Drop the failing endpoint and retry with the next one
                if (e.getStatusCode() >= 400 && e.getStatusCode() <= 410) {
                    EndpointPool.removeEndpoint(token);
                    items = requestArticles();
                } else {
                    items = null;
                }
                e.printStackTrace();
            }
            return items;
        } else {
            return null;
        }
    }

    private String buildUrl(String title) {
        StringBuilder url = new StringBuilder();
        // The pool is asked again here and token takes that answer, so after a normal request
        // setPreferred and removeEndpoint act on the endpoint this URL was built with.
        String accessToken = EndpointPool.getEndpoint(context);
        token = accessToken;

        // An empty title builds the trending form; any other title builds a search URL with the
        // title URI-encoded.
        if (title.length() == 0) {
            String trendingUrl = String.format(
                    Strings.resolve(context, R.string.LegendsDryFamiliesBilingual),
                    accessToken);

            url.append(trendingUrl);
            // With an empty title this appends nothing.
            url.append(Uri.encode(title));
            String country = Locale.getDefault().getCountry();
            // getCountry returns a two-letter code such as US, an empty string, or a three-digit
            // region such as 419; only the two-letter form is appended.
            if (country != null && country.length() == 2) {
                url.append(Strings.resolve(context, R.string.ThomasAristocracyStamfordGreenIjen));
                url.append(country);
            }
            url.append(Strings.resolve(context, R.string.PatternThereDynastySupported));
        } else {
            String searchUrl = String.format(
                    Strings.resolve(context, R.string.TamilsAndrewTradeBuddhism),
                    accessToken);
            url.append(searchUrl);
            url.append(Uri.encode(title));
        }
        // The cursor is appended as is, without URI encoding, and buildQueryWithCursor does the
        // same.
        if (this.continueToken != null) {
            url.append(Strings.resolve(context, R.string.HumiditySharpFebruaryMaduraGedhe));
            url.append(this.continueToken);
        }
        return url.toString();
    }

    /**
     * Used only for alternate queries, which already carry the endpoint, so only the cursor is
     * added.
     */
    private String buildQueryWithCursor(String _query) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(_query);
        if (this.continueToken != null) {
            strBuilder.append(Strings.resolve(context, R.string.HumiditySharpFebruaryMaduraGedhe));
            strBuilder.append(this.continueToken);
        }
        return strBuilder.toString();
    }


    /**
     * Every callback runs on the main thread, from onPreExecute or onPostExecute.
     */
    public interface PageLoadListener {
        void onStart(String title, boolean forceReload);

        void onError(int errorCode, String title);

        void onSuccess(ArrayList<StreamInfo> result, String continueToken, boolean forceReload,
                       int continueOffset, g_2.a_2<d_2> itemsPage, org.b.a.a.f.b.a.e infoItemsPage);
    }
}
