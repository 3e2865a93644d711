/*
 * Fetches a JSON configuration on a background thread, caches it in the default shared preferences
 * and applies its fields, reporting results through ConfigCallback. onPreExecute uses the stored
 * fetch time to decide whether the cached copy is still fresh and whether the request carries a
 * fetch flag. doInBackground then either returns the cached string or performs the request, and
 * onPostExecute hands the result to applyResponse. The isFresh, shouldFetch and isFirstRun fields
 * carry those decisions between these steps, so onPreExecute must run first, as AsyncTask.execute
 * ensures. Parsed values update EndpointTask.retryDelays, EndpointPool and several preference
 * keys.
 */
package com.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetchTask extends AsyncTask<Object, Void, String> {
    /**
     * Set only when no fetch time is stored; it adds an extra query parameter that marks the first
     * request.
     */
    private boolean isFirstRun;
    private SharedPreferences prefs;
    /**
     * True when the last fetch is more than a day old; it adds a flag parameter to the request.
     */
    private boolean shouldFetch;
    /**
     * True while the last fetch is within the refresh interval; the cached response is reused and
     * no fetch time or counters are written back.
     */
    private boolean isFresh;
    private ConfigCallback callback;
    private Context context;

    /**
     * Preferences come from the context's default SharedPreferences; the callback receives parsed
     * results on the main thread.
     */
    ConfigFetchTask(Context context, ConfigCallback callback) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.callback = callback;
    }

    protected void onPreExecute() {
        try {
            // A stored time of zero means no fetch has completed yet.
            long lastFetch = prefs.getLong(Strings.resolve(context, R.string.NapoleonicAfternoonsSymbolsGuide), 0L);
            if (lastFetch == 0L) {
                shouldFetch = true;
                isFirstRun = true;
            } else {
                // Refresh interval in minutes, kept between one hour and one day.
                int interval = prefs.getInt(Strings.resolve(context, R.string.DepressedCeremonialVol), 60);
                if (interval > 1440) {
                    interval = 1440;
                } else if (interval < 60) {
                    interval = 60;
                }
                // With an interval of 120 minutes and a last fetch 90 minutes ago, isFresh is true
                // and no request is made. At 3 hours ago isFresh is false and a request is made,
                // but shouldFetch stays false until the fetch is over 1440 minutes old. The int
                // products stay in range because the interval is capped at 1440.
                isFresh = lastFetch > System.currentTimeMillis() - (long) (interval * 60 * 1000);
                if (lastFetch < System.currentTimeMillis() - (long) (1440 * 60 * 1000)) {
                    shouldFetch = true;
                } else {
                    shouldFetch = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading preferences leaves isFresh false, so a request is still
            // made, but without the fetch flag.
            shouldFetch = false;
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object ...params) {
        // Runs off the main thread; its result is passed to onPostExecute.
        return requestConfig(params);
    }

    protected String requestConfig(Object ...params) {
        if (isFresh) {
            // Returns the cached response. applyResponse then parses it again but does not
            // re-cache it or update the fetch time.
            return prefs.getString(Strings.resolve(context, R.string.PopulousDbcdffbddafcccdaMasjidCliffsJavas), null);
        }

        try {
            Map<String, String> queryParams = new HashMap<>();
            // Each parameter group has its own catch, so a failure in one still lets the request
            // go out with the parameters gathered so far.
            try {
                queryParams.put(Strings.resolve(context, R.string.RemainingAnthropologicalLions), context.getPackageName());
                queryParams.put(Strings.resolve(context, R.string.PeriodseditAwakeningPmid), Strings.zeroString());
                // If the versionCode lookup fails, the catch below skips the remaining parameters,
                // but the request is still sent.
                queryParams.put(Strings.resolve(context, R.string.SilvaPortuguesePot), String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
                try {
                    queryParams.put(Strings.resolve(context, R.string.EntireNotableIncludingRelativelyPeriod), String.valueOf(Build.VERSION.SDK_INT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Counters are sent under the same keys they are stored under, using 0 when
                    // absent; a successful network fetch resets them to zero.
                    queryParams.put(Strings.resolve(context, R.string.CentredBarleyOutskirtsGreenFalls), String.valueOf(prefs.getInt(Strings.resolve(context, R.string.CentredBarleyOutskirtsGreenFalls), 0)));
                    queryParams.put(Strings.resolve(context, R.string.EndemicGrpNotableClassUrban), String.valueOf(prefs.getInt(Strings.resolve(context, R.string.EndemicGrpNotableClassUrban), 0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (shouldFetch) {
                    queryParams.put(Strings.resolve(context, R.string.TropicalStebbingEruptionsThatPresent), Strings.resolve(context, R.string.LowlyingIndustryHatleySubsequently));
                }
                if (isFirstRun) {
                    queryParams.put(Strings.resolve(context, R.string.ThroughoutAttractsSmallholdersLondon), Strings.resolve(context, R.string.LowlyingIndustryHatleySubsequently));
                }
                try {
                    queryParams.put(Strings.resolve(context, R.string.EtymologyeditBorneoGrewCivil), String.valueOf(prefs.getInt(Strings.resolve(context, R.string.EtymologyeditBorneoGrewCivil), 0)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the body from HttpClient; any exception yields null, which applyResponse
            // treats as no data.
            return HttpClient.getWithParams(Strings.resolve(context, R.string.CribbPandemicsDominant), queryParams);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Caches a network response, then applies each known field in turn. Each optional block has
     * its own catch, so one malformed field does not stop the rest.
     */
    protected void applyResponse(String response) {
        if (response != null) {
            try {
                if (!isFresh) {
                    // Storing the raw string lets a later run within the refresh interval reuse it
                    // from requestConfig.
                    prefs.edit().putString(Strings.resolve(context, R.string.PopulousDbcdffbddafcccdaMasjidCliffsJavas), response).apply();
                }

                JSONObject config = new JSONObject(response);
                try {
                    if (config.has(Strings.resolve(context, R.string.LanguageRoutesInterpretationFive))) {
                        JSONArray delays = config.getJSONArray(Strings.resolve(context, R.string.LanguageRoutesInterpretationFive));
                        int[] delayArray = new int[delays.length()];
                        for (int i = 0; i < delays.length(); i++) {
                            delayArray[i] = delays.getInt(i);
                        }
                        // An empty array leaves the current retry delays in place.
                        if (delayArray.length > 0) {
                            EndpointTask.retryDelays = delayArray;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (config.has(Strings.resolve(context, R.string.DepressedCeremonialVol))) {
                        int userInterval = config.getInt(Strings.resolve(context, R.string.DepressedCeremonialVol));
                        // Only the 1440-minute upper bound is applied here; values under 60 are
                        // raised when onPreExecute reads them back.
                        if (userInterval > 1440) {
                            userInterval = 1440;
                        }
                        prefs.edit().putInt(Strings.resolve(context, R.string.DepressedCeremonialVol),
                                userInterval).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (config.has(Strings.resolve(context, R.string.MountTantuNoticesArchitectureAnanta))) {
                        JSONArray endpoints = config.getJSONArray(Strings.resolve(context, R.string.MountTantuNoticesArchitectureAnanta));
                        for (int i = 0; i < endpoints.length(); i++) {
                            // Endpoints are added in array order. A non-string element throws on
                            // the cast and ends the loop, keeping the endpoints added before it.
                            EndpointPool.addEndpoint(context, (String) endpoints.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (config.has(Strings.resolve(context, R.string.PopeBlendingWetYearsPudjangga))) {
                        prefs.edit().putString(Strings.resolve(context, R.string.PopeBlendingWetYearsPudjangga),
                                config.getString(Strings.resolve(context, R.string.PopeBlendingWetYearsPudjangga))).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike the blocks above, a failure here goes to the outer catch and skips
                // everything after it, including the fetch-time update.
                if (config.has(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates))) {
                    prefs.edit().putString(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates),
                            config.getString(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates))).apply();
                }

                if (config.has(Strings.resolve(context, R.string.RemainingAnthropologicalLions))) {
                    // Lower-cased with a fixed locale, so the result does not depend on the device
                    // language.
                    String name = config.getString(Strings.resolve(context, R.string.RemainingAnthropologicalLions))
                            .trim().toLowerCase(Locale.ENGLISH);
                    // optString gives an empty string for a missing key; validUrl turns anything
                    // that does not parse as a URL into an empty string.
                    String banner = config.optString(Strings.resolve(context, R.string.BecameDeficiencyBangladesh)).trim();
                    banner = validUrl(banner);
                    try {
                        prefs.edit().putString(Strings.resolve(context, R.string.NamedBeliefMusicbrainzAnotherComprise), name).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both flags default to false when absent; a present but non-boolean value
                    // throws and goes to the outer catch.
                    callback.onEntryReceived(name,
                            config.has(Strings.resolve(context, R.string.ThroughoutAttractsSmallholdersLondon)) && config.getBoolean(Strings.resolve(context, R.string.ThroughoutAttractsSmallholdersLondon)),
                            config.has(Strings.resolve(context, R.string.PeriodseditAwakeningPmid)) && config.getBoolean(Strings.resolve(context, R.string.PeriodseditAwakeningPmid)),
                            banner
                    );
                    // Returning here skips the fetch-time update and counter reset below, and
                    // onFinished is not called on this path.
                    return;
                } else if (config.has(Strings.resolve(context, R.string.SouthcentralPriorConnectedBase))) {
                    JSONObject remote = config.getJSONObject(Strings.resolve(context, R.string.SouthcentralPriorConnectedBase));
                    // The callback fires only when all four keys are present; if any is missing it
                    // is skipped without notice.
                    if (remote.has(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates))
                            && remote.has(Strings.resolve(context, R.string.RenderingPrimarilyIndigenousLandmass))
                            && remote.has(Strings.resolve(context, R.string.BaliTogetherBaduy))
                            && remote.has(Strings.resolve(context, R.string.HuansPostArchivedKangeaneseHorace))) {
                        callback.onRemoteDataLoaded(remote.getInt(Strings.resolve(context, R.string.DominatesOutlyingBasukiStraitIndicates)),
                                remote.getString(Strings.resolve(context, R.string.RenderingPrimarilyIndigenousLandmass)),
                                remote.getString(Strings.resolve(context, R.string.BaliTogetherBaduy)),
                                remote.getString(Strings.resolve(context, R.string.HuansPostArchivedKangeaneseHorace)));
                    }
                }

                // Only network responses reset the timer and the three counters sent with the
                // request; a cached response leaves them unchanged.
                if (!isFresh) {
                    prefs.edit().putLong(Strings.resolve(context, R.string.NapoleonicAfternoonsSymbolsGuide), System.currentTimeMillis())
                            .putInt(Strings.resolve(context, R.string.CentredBarleyOutskirtsGreenFalls), 0)
                            .putInt(Strings.resolve(context, R.string.EndemicGrpNotableClassUrban), 0)
                            .putInt(Strings.resolve(context, R.string.EtymologyeditBorneoGrewCivil), 0)
                            .apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for a null response and after the remote-data branch, but not after the early
        // return above.
        callback.onFinished();
        super.onPostExecute(response);
    }

    /**
     * Returns the input when it parses as both a URL and a URI, and an empty string otherwise;
     * null and empty input also give an empty string.
     */
    private String validUrl(String url) {
        try {
            if (url != null && !url.isEmpty()) {
                new URL(url).toURI();
                return url;
            } else {
                return Strings.emptyString();
            }
        } catch (URISyntaxException | MalformedURLException e) {
            return Strings.emptyString();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // All result handling lives in applyResponse.
        applyResponse(response);
    }

    /**
     * For one response, at most one of onRemoteDataLoaded and onEntryReceived is called;
     * onFinished follows on every path except the entry branch.
     */
    public interface ConfigCallback {
        void onRemoteDataLoaded(int totalResults, String securityToken, String sessionId, String metadata);
        void onEntryReceived(String entry, boolean bold, boolean showBanner, String bannerUrl);
        void onFinished();
    }
}
