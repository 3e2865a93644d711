/*
 * Downloads media streams to files on background threads, driven by the intents that start this
 * service. A start intent carrying the extra read as videoId cancels a running download. One
 * carrying a StreamInfo posts a notification, reports code 8366 to its ResultReceiver, picks an
 * output file and starts a DownloadTask thread registered in activeThreads. The task streams the
 * body to the file, reporting progress with code 8344 and a notification, then tags, scans and
 * records the file. Download errors go to handleFailure, which reports a final failure (8333) or
 * marks a retry (8322) and restarts the service with the same intent; cancellations and
 * interrupted reads are reported with 8377.
 */
package com.media.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TenggaraPramoedyaProducerAugust extends Service {
    /**
     * Content intent for in-progress notifications: it starts this service with an empty intent,
     * which matches neither branch of onStartCommand, so tapping only ensures the channel exists.
     */
    private PendingIntent notificationIntent;
    /**
     * handleFailure gives up and reports a final failure once track.retryCount reaches this value.
     */
    private static int maxRetries = 10;
    /**
     * Keyed by videoId, plus a resource suffix when type is 1, so audio and video downloads of one
     * track can be cancelled separately. Entries are removed only by cancelDownload, so threads
     * that finished on their own stay in the map.
     */
    private Map<String, Thread> activeThreads = new HashMap<>();

    @Override
    public void onCreate() {
        // Request code 0 and no flags; the wrapped intent has no extras.
        notificationIntent = PendingIntent.getService(this, 0, new Intent(), 0);
        super.onCreate();
    }

    /**
     * The cancel check runs first and returns early, so an intent carrying both extras only
     * cancels. Both paths return START_REDELIVER_INTENT, so the system redelivers the last intent
     * if the process is killed before stopSelf.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Failure to create the channel is only logged; the notifications below are still
            // attempted.
            createNotificationChannel(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int notificationId =0;
        if (intent != null && intent.hasExtra(Strings.resolve(this,R.string.SystemThirdNetherlandsSurakartaTotal))) {
            String videoId = intent.getStringExtra(Strings.resolve(this,R.string.SystemThirdNetherlandsSurakartaTotal));
            // Note the argument order below: this value is passed as cancelDownload's type, and
            // the DominatesOutlyingBasukiStraitIndicates value, which other bundles use for
            // track.id, becomes its trackId.
            int id = intent.getIntExtra(Strings.resolve(this,R.string.IsoPopularityIndiaAgricultureProvinces),0);
            cancelDownload( videoId, intent.getIntExtra(Strings.resolve(this,R.string.DominatesOutlyingBasukiStraitIndicates),0),id, intent.getParcelableExtra(Strings.resolve(this,R.string.SinghasariGoodRangesOpened)));
            return START_REDELIVER_INTENT;
        }

        if (intent != null && intent.hasExtra(Strings.resolve(this,R.string.FlatterEvolvedMinisterForeignTraditional))) {

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            String channelId = Strings.resolve(this,R.string.HoutmanMangroveHoraceAfford);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            StreamInfo track = (StreamInfo) intent.getSerializableExtra(Strings.resolve(this,R.string.FlatterEvolvedMinisterForeignTraditional));
            int type = intent.getIntExtra(Strings.resolve(this,R.string.JulyExplainedTarumaTies), 0);
            // Defaults to -1 when absent. It overwrites track.type below and reaches DownloadTask,
            // where 0 disables automatic redirect following.
            int downloadFlags = intent.getIntExtra(Strings.resolve(this,R.string.WorldcatWereMenurutOften), -1);
            // Must be present: it is used right below without a null check, and handleFailure
            // reads it again from the same intent.
            ResultReceiver resultReceiver = intent.getParcelableExtra(Strings.resolve(this,R.string.SinghasariGoodRangesOpened));

            // Indeterminate progress until the task computes a real percentage.
            builder.setContentTitle(track.title)
                    .setContentText(Strings.resolve(this,R.string.VolumeJosephUjung))
                    .setContentIntent(notificationIntent)
                    .setProgress(100, 0, true)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // Notification id rule used everywhere in this class: track id, plus 1000 when the
            // type is non-zero. For example, id 42 with type 1 gives 1042, so audio
            // and video of one track get separate notifications.
            notificationId = track.id + (type == 0 ? 0 : 1000);
            notificationManagerCompat.notify(notificationId, builder.build());

            // Code 8366 is sent before the output file is chosen, so the receiver hears of the
            // track even when buildOutputFile returns null and the request fails right away.
            Bundle extras = new Bundle();
            extras.putInt(Strings.resolve(this,R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
            extras.putInt(Strings.resolve(this,R.string.WorldcatWereMenurutOften),downloadFlags);
            extras.putInt(Strings.resolve(this,R.string.JulyExplainedTarumaTies), type);
            resultReceiver.send(8366, extras);
            // Done before the task starts, so every serialized copy of track sent to the receiver
            // carries the flags in its type field.
            track.type=downloadFlags;
            File outf = buildOutputFile(track, type);
            if (outf != null) {
                // The service itself is passed as the task's context.
                DownloadTask downloadTask = new DownloadTask(track, outf, resultReceiver, type, startId, intent,this,downloadFlags);
                Thread downloadThread = new Thread(downloadTask);
                // Key must be built the same way in cancelDownload: the suffix is added only when
                // type is exactly 1.
                activeThreads.put(track.videoId + (type == 1 ? Strings.resolve(this,R.string.RamasPlayersConstitutionSchiller) : Strings.emptyString()), downloadThread);

                // Started after the map entry is written; both happen on the main thread, as does
                // cancelDownload, so a cancel request always finds this thread.
                downloadThread.start();
            } else {
                // no output location available
                String errorMessage = Strings.resolve(this,R.string.AdministrationCommunitiesHighestAmes);
                // handleFailure searches the lowercased message for this same resource string to
                // set isOut, which ends retries immediately.
                handleFailure(null, intent, new IOException(errorMessage), track, type, startId, downloadFlags);
            }

        }
        // Also returned for an intent with neither extra, such as the empty one behind
        // notificationIntent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    /**
     * Downloads track.streamUrl into outputFile. On success it reports 100%, tags, scans and
     * records the file. Any exception goes to handleFailure.
     */
    private class DownloadTask implements Runnable {

        /**
         * Shared with the receiver: it is serialized into progress bundles and mutated by
         * handleFailure on failure.
         */
        private StreamInfo track;
        private File outputFile;
        private ResultReceiver receiver;
        private int type;
        private int startId;
        private Intent intent;
        private Context context;
        /**
         * Zero turns off automatic redirect following on the first connection.
         */
        private int flags;

        DownloadTask(StreamInfo track, File outputFile, ResultReceiver receiver, int type, int startId, Intent intent, Context context, int flags) {
            this.track = track;
            this.outputFile = outputFile;
            this.receiver = receiver;
            this.type = type;
            this.startId = startId;
            this.intent = intent;
            this.context = context;
            this.flags = flags;
        }



        /**
         * Runs on its own thread: prepare the channel, connect, copy the body with progress
         * reports, then post-process. Any exception from the connection or copy is routed to
         * handleFailure with this task's file, intent and startId.
         */
        @Override
        public void run() {
            try {
                createNotificationChannel(context);
            } catch (Exception e) {
                // Only if logging itself throws does the task give up here; otherwise a channel
                // error is ignored and the download proceeds.
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    handleFailure(outputFile, this.intent, e1, track, this.type,startId,flags);
                    return;
                }
            }

            try {
                // May be null; every use below is guarded.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,Strings.resolve(context,R.string.HoutmanMangroveHoraceAfford));

                URL url = new URL(track.streamUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Ten seconds to connect, twenty per read. A read timeout throws
                // SocketTimeoutException, an InterruptedIOException, which handleFailure reports
                // like a cancellation rather than retrying.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(20000);

                // With following left on, the check below sees a 301 or 302 only when the
                // connection declined to follow it itself.
                if(flags==0)
                {
                    urlConnection.setInstanceFollowRedirects(false);
                }
                // follow a redirect manually, rewriting the target location
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = urlConnection.getHeaderField(Strings.resolve(context,R.string.OceanUjungThrough));
                    if (location != null) {
                        // The Location value has one resource string replaced by another before
                        // reconnecting with the same timeouts.
                        urlConnection.disconnect();
                        url=new URL(location.replace(Strings.resolve(context,R.string.SalientMappingTraditionAllowedJawaindonesian), Strings.resolve(context,R.string.PeninsulasEuropeanPlacesJuneCreated)));
                        urlConnection=(HttpURLConnection)url.openConnection();
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(20000);

                    }
                }
                // Has no effect when getResponseCode already connected; for a replacement
                // connection it opens it.
                urlConnection.connect();
                // getContentLength returns -1 when the length is unknown. Together with tiny
                // bodies, that is rejected here, which keeps totalBytes positive for the division
                // below.
                long totalBytes = urlConnection.getContentLength();
                // The message is a plain Exception, not an IOException, so handleFailure never
                // marks it isOut and retries while the network is up and retries remain.
                if (totalBytes<1000)
                    throw new Exception(Strings.resolve(context,R.string.CentreYavaSouthcentralDuring));
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                // Creates or truncates outputFile before any bytes arrive.
                OutputStream fileOutputStream = new FileOutputStream(outputFile);

                builder.setContentTitle(track.title)
                        .setContentText(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.ThirdAroundEmployment))
                        .setContentIntent(notificationIntent)
                        .setProgress(100, 0, true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setOngoing(false)
                        .setChannelId(Strings.resolve(context,R.string.HoutmanMangroveHoraceAfford));
                byte data[] = new byte[1024];
                long bytesRead = 0;
                // Starting both at -50 and lastProgress at -1 makes the first chunk pass every
                // check. For example progress 0 gives -50 <= -1 and -50 <= -10, so the receiver
                // and notification both update at once.
                int lastNotified = -25 * 2;
                int lastReported = -25 * 2;
                int lastProgress = -1;

                int count;

                while ((count = inputStream.read(data)) != -1) {
                    // Thread.interrupted clears the flag. A cancel takes effect only after the
                    // current read returns; that chunk is not written, the partial file is deleted
                    // and no receiver message is sent, because cancelDownload already sent 8377.
                    if (Thread.interrupted()) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        urlConnection.disconnect();
                        if (notificationManager != null)
                            notificationManager.cancel(track.id + (this.type == 0 ? 0 : 1000));
                        // stopSelf(startId) stops the service only if no newer start request has
                        // arrived since this one.
                        stopSelf(startId);
                        deleteFile(outputFile);
                        return;
                    }

                    bytesRead += count;
                    // Multiplying in long avoids int overflow for large files. Example: 512,000 of
                    // 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25.
                    int progress = (int) (bytesRead * 100 / totalBytes);
                    if (lastProgress != progress) {
                        // Equivalent to progress > lastReported, so the receiver gets one 8344
                        // bundle per new whole percentage.
                        if (lastReported <= progress - 1) {
                            Bundle extras = new Bundle();

                            extras.putInt(Strings.resolve(context,R.string.MidthDueHistoriesBirds), progress);
                            extras.putInt(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
                            extras.putInt(Strings.resolve(context,R.string.JulyExplainedTarumaTies), type);
                            extras.putSerializable(Strings.resolve(context,R.string.FlatterEvolvedMinisterForeignTraditional), track);
                            receiver.send(8344, extras);
                            lastReported = progress;
                        }
                        // The notification refreshes only after at least ten more points: notified
                        // at 20, the next update comes at 30 or above.
                        if (lastNotified <= progress - 10) {
                            builder.setChannelId(Strings.resolve(context,R.string.HoutmanMangroveHoraceAfford));
                            builder.setProgress(100, progress, false)
                                    .setContentText(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.ThirdAroundEmployment))
                                    .setOngoing(false);
                            if (notificationManager != null) notificationManager.notify(track.id + (this.type == 0 ? 0 : 1000), builder.build());
                            lastNotified = progress;
                        }
                        lastProgress = progress;
                    }
                    // Bytes are counted for progress before they are written.
                    fileOutputStream.write(data, 0, count);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                urlConnection.disconnect();


                // Final 8344 report: progress 100 plus the output file under its own key, which
                // the progress bundles never carry.
                Bundle extras = new Bundle();
                extras.putInt(Strings.resolve(context,R.string.MidthDueHistoriesBirds), 100);
                extras.putInt(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
                extras.putSerializable(Strings.resolve(context,R.string.MinisterPresentSpurts), outputFile);
                extras.putSerializable(Strings.resolve(context,R.string.FlatterEvolvedMinisterForeignTraditional), track);
                extras.putInt(Strings.resolve(context,R.string.JulyExplainedTarumaTies), type);
                receiver.send(8344, extras);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TenggaraPramoedyaProducerAugust.this);
                try {
                    // Tagging is attempted only for type 0.
                    if (outputFile != null && outputFile.exists() && type == 0) {
                        Runtime runtime = Runtime.getRuntime();
                        long used = runtime.totalMemory() - runtime.freeMemory();

                        long avail = runtime.maxMemory() - used;

                        // Runs only for files under 30 MiB and when free heap exceeds twice the
                        // file size plus 5 MiB. Example: an 8 MiB file needs more than 21 MiB
                        // available, where available is maxMemory minus used heap.
                        if (outputFile.length() < (1024*1024*30) && avail > ((outputFile.length())*2)+(1024*1024*5)) {
                            // Two preference flags, defaulting to false and true, are passed to
                            // the tagger.
                            MediaTagger tagger = new MediaTagger(track, outputFile, context, prefs.getBoolean(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.BandungWaveMaluku), false), prefs.getBoolean(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.SundaWildlifenewscoukIndianizedChildren), true));
                            tagger.applyTags();
                        }
                    }
                }  catch (Throwable throwable){
                    throwable.printStackTrace();
                }
                try {
                    // Both the broadcast and the MediaScanner are attempted; failures are only
                    // logged and do not affect the download result.
                    Intent in=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri fileUri=FileUris.getUriForFile(context,outputFile);
                    FileUris.addReadFlag(in);
                    in.setData(fileUri);
                    context.sendBroadcast(in);
                    new MediaScanner(getApplicationContext(),outputFile);
                }catch (Exception e)
                {e.printStackTrace();}

                try {
                    // A failure to record the entry is logged; the file stays on disk.
                    if (outputFile != null) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context);
                        db.addEntry(track.videoId, outputFile.getAbsolutePath(), track.title, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When this preference is true the progress notification is simply removed;
                // otherwise it becomes a completion notification that opens the file.
                if(prefs.getBoolean(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.FourWritDistrictMillsStrait),false))
                {
                    if (notificationManager!=null) notificationManager.cancel(track.id + (this.type==0?0:1000));
                }
                else {
                    builder.setChannelId(Strings.resolve(context,R.string.HoutmanMangroveHoraceAfford))
                            .setContentIntent(notificationIntent);
                    builder.setContentText(Strings.resolve(TenggaraPramoedyaProducerAugust.this,R.string.RapidlyIncludeBuitenzorgLiveJean))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setProgress(0, 0, false)
                            .setOngoing(false);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For types other than 0 and 1 no data or MIME type is set, leaving a bare
                    // view intent.
                    if (type == 0) {
                        intent.setDataAndType(FileUris.getUriForFile(context, outputFile), Strings.resolve(context,R.string.BurdensAnantaFoodMadura));
                    } else if (type == 1) {
                        intent.setDataAndType(FileUris.getUriForFile(context, outputFile), Strings.resolve(context,R.string.SabaSoutheastHighestTigers));
                    }
                    FileUris.addReadFlag(intent);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);
                    if (notificationManager != null)
                        notificationManager.notify(track.id + (this.type == 0 ? 0 : 1000), builder.build());
                }
                // Reached only on success; failures stop or restart the service through
                // handleFailure.
                stopSelf(startId);

            } catch (Exception e) {
                e.printStackTrace();
                handleFailure(outputFile, this.intent, e, track, this.type,startId,flags);
            }
        }
    }

    /**
     * Only interrupts the worker; the worker does its own cleanup. The thread leaves the map, and
     * nothing is sent to the receiver when no matching thread is registered or it has ended.
     */
    private void cancelDownload(String videoId, int trackId, int type, ResultReceiver receiver) {
        if (activeThreads != null && !activeThreads.isEmpty()) {
            // Key built exactly as in onStartCommand. Removal happens even when the thread has
            // already finished.
            Thread t = activeThreads.remove(videoId + (type == 1 ? Strings.resolve(this,R.string.RamasPlayersConstitutionSchiller) : Strings.emptyString()));
            // Only a live thread gets interrupted and reported; the 8377 goes to the receiver
            // carried by the cancel intent.
            if (t != null && t.isAlive()) {
                t.interrupt();

                Bundle extras = new Bundle();
                extras.putInt(Strings.resolve(this,R.string.DominatesOutlyingBasukiStraitIndicates), trackId);
                extras.putInt(Strings.resolve(this,R.string.JulyExplainedTarumaTies), type);
                receiver.send(8377, extras);

            }
        }

    }

    /**
     * track.retryCount counts the failures. A null track returns without stopping the service
     * or notifying anyone.
     */
    private void handleFailure(File outputFile, Intent intent, Exception exception, StreamInfo track, int type, int startId, int flags) {
        if (track == null) {
            return;
        }

        // Incremented before any check, so a track reaching its tenth failure takes the
        // final-failure branch below.
        track.retryCount++;
        // Partial output is removed on every failure kind; a null file is ignored.
        deleteFile(outputFile);
        boolean isOut = false;
        // Set only by an IOException whose lowercased message contains the resource string, which
        // is how onStartCommand reports that no output file could be built.
        if (exception != null && exception instanceof IOException && exception.getMessage() != null) {
            if (exception.getMessage().toLowerCase(Locale.ENGLISH).contains(Strings.resolve(this,R.string.AdministrationCommunitiesHighestAmes))) {
                isOut = true;
            }
        }
        // Includes SocketTimeoutException from a read timeout. The track returns to state 2, the
        // receiver gets 8377 as for a cancel, the notification is removed and no retry is started.
        if (exception != null && exception instanceof InterruptedIOException) {
            if (type == 0) {
                track.audioState = 2;
            } else {
                track.videoState = 2;
            }
            ResultReceiver receiver = intent.getParcelableExtra(Strings.resolve(this,R.string.SinghasariGoodRangesOpened));
            Bundle data = new Bundle();
            data.putInt(Strings.resolve(this,R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
            data.putInt(Strings.resolve(this,R.string.JulyExplainedTarumaTies), type);
            receiver.send(8377, data);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) nm.cancel(track.id+(type == 0?0:1000));
            stopSelf(startId);
            return;
        }
        ResultReceiver resultReceiver = intent.getParcelableExtra(Strings.resolve(this,R.string.SinghasariGoodRangesOpened));

        Bundle sendFailureUpdate = new Bundle();
        sendFailureUpdate.putInt(Strings.resolve(this,R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
        sendFailureUpdate.putInt(Strings.resolve(this,R.string.JulyExplainedTarumaTies), type);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,Strings.resolve(this,R.string.HoutmanMangroveHoraceAfford));

        // Final failure when offline, at the retry limit, or for a missing output location.
        // retryCount is reset so a later restart from the notification gets a full set of
        // attempts.
        if (!isNetworkAvailable() || track.retryCount >= maxRetries || isOut) {
            track.retryCount = 0;
            if (type == 0) {
                track.audioState = 7;
            } else {
                track.videoState = 7;
            }
            sendFailureUpdate.putBoolean(Strings.resolve(this,R.string.BasukiWhiteBilingual), isOut);
            // This key is a literal, unlike the resource-based keys around it.
            sendFailureUpdate.putSerializable("track", track);
            sendFailureUpdate.putInt(Strings.resolve(this,R.string.WorldcatWereMenurutOften), flags);
            resultReceiver.send(8333, sendFailureUpdate);

            builder.setContentTitle(track.title)
                    .setContentText(isOut ? Strings.resolve(this,R.string.IndianizationOccupationSondaicusInterior) : Strings.resolve(this,R.string.EraYearsDue))
                    .setProgress(0, 0, false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(false);
            // Tapping the failure notification starts the service again with the original intent;
            // track.id as request code keeps one such PendingIntent per track.
            builder.setContentIntent(PendingIntent.getService(this, track.id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setAutoCancel(true);
            if (notificationManager != null) notificationManager.notify(track.id + (type == 0?0:1000), builder.build());
            stopSelf(startId);
            return;
        } else {
            // retry: mark as queued again and restart the service with the same intent
            if (type == 0) {
                // State 2 is the same value the interrupted branch sets.
                track.audioState = 2;
            } else {
                track.videoState = 2;
            }
            resultReceiver.send(8322, sendFailureUpdate);

            // Local variable shadowing the field, built the same way.
            PendingIntent notificationIntent = PendingIntent.getService(this, 0, new Intent(), 0);

            builder.setContentTitle(track.title)
                    .setContentText(Strings.resolve(this,R.string.TenggereseBetiriStoriesCourt))
                    .setContentIntent(notificationIntent)
                    .setProgress(0, 0, false)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(false);
            if (notificationManager != null) notificationManager.notify(track.id + (type == 0?0:1000), builder.build());
            // The retry starts immediately through a new onStartCommand with its own startId; this
            // start is not stopped here.
            startService(intent);
        }
    }

    private void deleteFile(File outputFile) {
        // Null and missing files are ignored; the result of delete is not checked.
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private File buildOutputFile(StreamInfo stream, int type) {
        // Null here makes the method return null, which callers treat as no output location.
        File location = StorageLocator.getStorageDir(this);
        if (location != null) {
            String path = location.getAbsolutePath();

            String useTitle = stream.title;
            // The extension resource depends on type: 0 gets one, every other type the other.
            String extension = type == 0 ? Strings.resolve(this,R.string.DoiaspuPanaitanVolcanoesSupportIndicates) : Strings.resolve(this,R.string.BelieveSouthEstatesParks);
            String filename = useTitle + extension;
            // Each of the characters | ? * < " : > + [ ] / ' \ in title plus extension is replaced
            // by a resource string.
            filename = filename.replaceAll("[|\\?*<\":>+\\[\\]/'\\\\]", Strings.resolve(this,R.string.LeavePeriplusContributes));
            File file = new File(path + Strings.resolve(this,R.string.SubductionGloballyMediaAddition) + filename);
            // Creates any missing parent directories; the result is not checked.
            file.getParentFile().mkdirs();
            int counter = 0;
            // add a counter to the name until it no longer collides with an existing file
            while (file.exists()) {
                counter++;
                // Drops the last four characters, taken to be the extension, then appends a
                // separator, the counter and the type's extension.
                file = new File(path + Strings.resolve(this,R.string.SubductionGloballyMediaAddition) + filename.substring(0, filename.length() - 4) + Strings.resolve(this,R.string.WayangPublicHakluyt) + counter + extension);
            }
            return file;

        }
        return null;
    }

    /**
     * No-op below Android 8.0. Callers run it before every notification; creating a channel whose
     * id already exists does not reset its importance or sound.
     */
    public static void createNotificationChannel(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String channelId = Strings.resolve(c,R.string.HoutmanMangroveHoraceAfford);
        String channelDescription = Strings.resolve(c,R.string.HoutmanMangroveHoraceAfford);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // The same resource string serves as channel id, visible name and description.
        NotificationChannel channel = new NotificationChannel(Strings.resolve(c,R.string.HoutmanMangroveHoraceAfford), channelId, importance);
        channel.setDescription(channelDescription);
        // Low importance with no sound, lights or vibration keeps progress updates silent.
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        // Register channel with the system
        NotificationManager notificationManager = c.getSystemService(NotificationManager.class);
        if(notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
