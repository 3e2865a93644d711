/*
 * Loads a list of videos on a background thread through an extractor library and reports them to a
 * PageLoadListener. onPreExecute notifies the listener, registers HttpFetcher with the library,
 * and rewrites a few resolved alias inputs, marking them as alias URLs. loadStreams then takes one
 * of three paths: alias URLs go through session.b, URLs containing a resolved marker go through
 * session.a, and all others go through videoExtractor, either with the streamSet passed in or with
 * a fresh one. Each item becomes a StreamInfo with download flags from DatabaseHelper, and
 * onPostExecute hands the list, or an error, to the listener.
 */
package com.media.player;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.b.a.a.d_2;
import org.b.a.a.g_2;

public class VideoLoader extends AsyncTask {
    Context context;
    /**
     * May be replaced in loadStreams, and is passed back to the listener together with
     * videoExtractor on success.
     */
    g_2.a_2<d_2> streamSet;
    org.b.a.a.f.b.a.e videoExtractor;
    PageLoadTask.PageLoadListener listener;
    private boolean isAudioOnly;
    private String videoUrl;
    private boolean isAliasUrl = false;

    /**
     * Number of STREAM items that collectStreams skips before it starts adding results.
     */
    private int offset = 0;
    private int resultCode;
    private final String urlPrefixPattern = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
    /**
     * Tried in order after the prefix is removed, and group 1 of the first match is the id. The
     * last pattern can match zero characters at the start, so it always matches and may yield "".
     */
    private final String[] idPatterns = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};

    VideoLoader(String videoUrl, g_2.a_2<d_2> streamSet, org.b.a.a.f.b.a.e videoExtractor,
                boolean isAudioOnly, Context context, PageLoadTask.PageLoadListener listener, int offset) {
        this.videoUrl = videoUrl;
        this.context = context;
        this.listener = listener;
        this.isAudioOnly = isAudioOnly;
        this.streamSet = streamSet;
        this.videoExtractor = videoExtractor;
        this.offset = offset;
    }

    private String extractId(String url) {
        final String videoId;
        url = stripPrefix(url);

        for (String pattern : idPatterns) {
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(url);
            if (matcher.find()) {
                videoId = matcher.group(1);
                return videoId;
            }
        }
        return null;
    }

    /**
     * String.replace removes every literal occurrence of the matched text, not only the leading
     * one.
     */
    private String stripPrefix(String url) {
        Pattern pattern = Pattern.compile(urlPrefixPattern);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            url = url.replace(matcher.group(), "");
        }
        return url;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(videoUrl, isAudioOnly);
        HttpFetcher.initialize(new OkHttpClient.Builder());
        org.b.a.a.i.a(HttpFetcher.getInstance());
        if (videoUrl.equals(Strings.resolve(context, R.string.SilveryVeryMouthLoosely))) {
            videoUrl = Strings.resolve(context, R.string.ParkYavaPrincipalitiesLionsAlas);
            isAliasUrl = true;
        }
        if (videoUrl.equals(Strings.resolve(context, R.string.ClassicAlleviateCanTotal))) {
            videoUrl = Strings.resolve(context, R.string.InitiallyEraReportedDemography);
            isAliasUrl = true;
        }
        if (videoUrl.equals(Strings.resolve(context, R.string.DayWikivoyageMillionsForces))) {
            videoUrl = Strings.resolve(context, R.string.ConfinedUseReksodiharjolilleyCallGorontalo);
            isAliasUrl = true;
        }
        if (videoUrl.equals(Strings.resolve(context, R.string.SugarcaneGoodsIndigoQuinineShrine))) {
            videoUrl = Strings.resolve(context, R.string.CholeraTransmigrationRemainsSoutheast);
            isAliasUrl = true;
        }
        if (videoUrl.contains(Strings.resolve(context, R.string.MendutOverallIntroductionFinfishAmbonese))) {
            isAliasUrl = true;
        }

        super.onPreExecute();
    }

    /**
     * A b_2 exception or an IOException makes the result null, which deliverResult reports to the
     * listener as error code 1.
     */
    protected ArrayList<StreamInfo> loadStreams(Object... params) {
        ArrayList<StreamInfo> result = new ArrayList<>();
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            org.b.a.a.k session = org.b.a.a.i.a(0);
            boolean streamSetUsed = streamSet != null;
            // Built from session.a(videoUrl, "tr") only when none was supplied, and this happens
            // even when the alias or marker path is then taken.
            if (videoExtractor == null) {
                videoExtractor = (org.b.a.a.f.b.a.e) session.a(videoUrl, "tr");
            }
            if (isAliasUrl) {
                org.b.a.a.d.a_2 video = session.b(videoUrl);
                video.b();
                result = collectStreamsFrom(db, video.j());
            } else if (videoUrl.contains(Strings.resolve(context, R.string.SpecialcapitalregionofjakartaGelmanRespectively)) ||
                    videoUrl.contains(Strings.resolve(context, R.string.SpecialcapitalregionofjakartaGelmanRespectively))) {
                org.b.a.a.a.a_2 channel = session.a(videoUrl);
                channel.b();
                result = collectStreamsFrom(db, channel.j());
            } else {
                // When a streamSet was given, videoExtractor.a receives streamSet.c() and its
                // result replaces streamSet. Otherwise b() runs first and j() supplies the set.
                if (streamSetUsed) {
                    streamSet = videoExtractor.a(streamSet.c());
                } else {
                    videoExtractor.b();
                    streamSet = videoExtractor.j();
                }
                result = collectStreams(db, streamSet);
            }
        } catch (org.b.a.a.b.b_2 e) {
            e.printStackTrace();
            result = null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadStreams(params);
    }

    /**
     * Only STREAM items count toward offset. With offset 2 and items S, X, S, S, S (X being
     * another kind), the first two S items are skipped and the last two are returned.
     */
    private ArrayList<StreamInfo> collectStreams(DatabaseHelper db, g_2.a_2<d_2> streamSet) {
        ArrayList<StreamInfo> result = new ArrayList<>();
        int count = 0;
        for (d_2 info : streamSet.b()) {
            if (info.a() == d_2.a_2.STREAM) {
                org.b.a.a.g.d stream = (org.b.a.a.g.d) info;
                if (offset > count) {
                    count++;
                    continue;
                }

                result.add(toStreamInfo(db, stream));
                count++;
            }
        }
        return result;
    }

    /**
     * offset is not applied on this path.
     */
    private ArrayList<StreamInfo> collectStreamsFrom(DatabaseHelper db, g_2.a_2<org.b.a.a.g.d> streamSet) {
        ArrayList<StreamInfo> result = new ArrayList<>();
        for (org.b.a.a.g.d stream : streamSet.b()) {
            result.add(toStreamInfo(db, stream));
        }
        return result;
    }

    private StreamInfo toStreamInfo(DatabaseHelper db, org.b.a.a.g.d stream) {
        String title = stream.d();
        String channelName = stream.f();
        String duration = formatDuration(stream.g());
        String thumbnailUrl = stream.e();
        // The id is taken from the same value that becomes videoUrl, and each item costs two
        // hasEntry queries.
        final String id = extractId(stream.c());
        // audioDownloaded and videoDownloaded record whether rows of type 0 and type 1 exist for
        // this id.
        boolean audioDownloaded = db.hasEntry(id, 0);
        boolean videoDownloaded = db.hasEntry(id, 1);
        StreamInfo streamInfo = new StreamInfo(context, title, channelName, thumbnailUrl,
                stream.c(), id, audioDownloaded, videoDownloaded);
        // New StreamInfo objects keep timestamp -1, so getDisplayDate shows this duration label.
        streamInfo.setLabel(duration);
        return streamInfo;
    }

    /**
     * Negative durations become 0. For example, 125 gives "2:05", 3,725 gives "1:02:05", and
     * 90,061 gives "1:01:01:01".
     */
    private static String formatDuration(long duration) {
        if (duration < 0) {
            duration = 0;
        }
        final long sec = duration % 60;
        long min = duration / 60;
        long hours = min / 60;
        final long days = hours / 24;
        min %= 60;
        hours %= 24;

        if (days > 0) return String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, min, sec);
        else if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, min, sec);
        else return String.format(Locale.US, "%d:%02d", min, sec);
    }

    protected void deliverResult(ArrayList<StreamInfo> streams) {
        if (streams != null)
            listener.onSuccess(streams, null, isAudioOnly, resultCode, streamSet, videoExtractor);
        else listener.onError(1, videoUrl);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the list from loadStreams, or null after a caught exception.
        deliverResult((ArrayList<StreamInfo>) result);
    }
}
