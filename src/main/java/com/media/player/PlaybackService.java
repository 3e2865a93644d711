/*
 * Plays audio in a background service, either a StreamInfo track or a CachedItem episode, and
 * reports progress to a ResultReceiver that the caller supplies. onStartCommand reads the intent
 * extras and stores the receiver. It then calls playTrack or playEpisode, which tear down the old
 * MediaPlayer and build a fresh one with listeners, and afterwards sets the data source and
 * prepares it. The prepared listener starts playback and the once-a-second progress runnable. The
 * fields track and episode hold the current item, and each play method clears the other one, so
 * the listeners and the runnable pick the matching result codes. Notification 0 shows the current
 * item; startWork, an incoming call, a player error or a tap on that notification stops playback
 * and cancels it.
 */
package com.media.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

/**
 * As the error listener, this service is registered on every MediaPlayer that playTrack and
 * playEpisode create.
 */
public class PlaybackService extends BackgroundService implements MediaPlayer.OnErrorListener {

    private final IBinder binder = new LocalBinder();
    private int state = 0;
    /**
     * Stays null until a start intent carries the SinghasariGoodRangesOpened extra, so the null
     * checks skip any report made before then.
     */
    ResultReceiver receiver;
    /**
     * Replaced by a new instance on each playTrack or playEpisode call, and set to null by
     * startWork and onDestroy.
     */
    MediaPlayer player;
    /**
     * Fetched lazily by the play methods and fetched again in onStartCommand before each notify.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * The track being played; onStartCommand assigns it after playTrack returns, so playTrack
     * still sees the previous one.
     */
    private StreamInfo track;
    private CachedItem episode;
    private PhoneStateListener callStateListener;

    /**
     * Created on the thread that constructs the service, so progressRunnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    // Reports the playback position to the receiver once a second while playing
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The percentage is position over duration, scaled to 0–100 and truncated, for example
            // 30000 ms of 120000 ms gives 25.
            if (receiver != null && track != null && player != null && player.isPlaying()) {
                Bundle resultData = new Bundle();
                resultData.putInt(Strings.resolve( PlaybackService.this, R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
                resultData.putInt(Strings.resolve( PlaybackService.this, R.string.MidthDueHistoriesBirds), (int) (((float) player.getCurrentPosition() / player.getDuration()) * 100));
                receiver.send(8203, resultData);
                // Reposting itself only while playing keeps exactly this loop alive without a
                // separate stop call.
                handler.postDelayed(this, 1000);
            } else if (receiver != null && episode != null && player != null && player.isPlaying()) {
                Bundle resultData = new Bundle();
                resultData.putString(Strings.resolve( PlaybackService.this, R.string.GeorgeTotalDifferent), episode.key);
                resultData.putInt(Strings.resolve( PlaybackService.this, R.string.MidthDueHistoriesBirds), (int) (((float) player.getCurrentPosition() / player.getDuration()) * 100));
                receiver.send(8273, resultData);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure while registering the listener is logged, and the service runs on without
        // pausing for calls.
        try {
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                callStateListener = new CallStateListener();
                mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Creates the first player with its listeners; with no receiver and no track yet, nothing
        // is reported, and only notification 0 is cancelled.
        playTrack(null);
    }

    /**
     * Leaves the new player without a data source; the caller must set one, prepare it and then
     * assign track.
     */
    private void playTrack(StreamInfo track) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (receiver != null && this.track != null) {
            // The old track is reported with 8200 only when a different id is requested; passing
            // null or the same id sends nothing.
            if (track != null && track.id != this.track.id) {
                Bundle resultData = new Bundle();
                resultData.putInt(Strings.resolve( this, R.string.DominatesOutlyingBasukiStraitIndicates), this.track.id);
                receiver.send(8200, resultData);
            }
        } else if (receiver != null && episode != null) {
            Bundle resultData = new Bundle();
            resultData.putString(Strings.resolve( this, R.string.GeorgeTotalDifferent), episode.key);
            receiver.send(8270, resultData);
        }
        // Clearing episode here keeps the progress runnable and onError from treating the new
        // track as an episode.
        episode = null;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(0);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Reads the track field at callback time; by then onStartCommand has assigned the
                // new track, both before prepare() and while prepareAsync is pending.
                if (receiver != null && PlaybackService.this.track != null) {
                    Bundle resultData = new Bundle();
                    resultData.putInt(Strings.resolve( PlaybackService.this, R.string.DominatesOutlyingBasukiStraitIndicates), PlaybackService.this.track.id);
                    resultData.putString(Strings.resolve( PlaybackService.this, R.string.ProgressivelyEcosystemsContributesConflict), PlaybackService.this.track.title);
                    // This is true only for a track whose audioState isn't 3 and whose audio
                    // isn't downloaded. Episodes always send false.
                    resultData.putBoolean(Strings.resolve( PlaybackService.this, R.string.ServedPreachingStatesMapping), PlaybackService.this.track.audioState != 3 && !PlaybackService.this.track.isAudioDownloaded());
                    receiver.send(8201, resultData);
                }
                // Playback starts from here, not from onStartCommand, so it begins only once the
                // source is ready.
                player.start();
                handler.post(progressRunnable);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sends 8200 for the finished track; the progress loop stops by itself because the
                // player is no longer playing.
                if (receiver != null && PlaybackService.this.track != null) {
                    Bundle resultData = new Bundle();
                    resultData.putInt(Strings.resolve( PlaybackService.this, R.string.DominatesOutlyingBasukiStraitIndicates), PlaybackService.this.track.id);
                    receiver.send(8200, resultData);
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // percent is the buffered share reported by MediaPlayer, forwarded unchanged with
                // 8202.
                if (receiver != null && PlaybackService.this.track != null) {
                    Bundle resultData = new Bundle();
                    resultData.putInt(Strings.resolve( PlaybackService.this, R.string.DominatesOutlyingBasukiStraitIndicates), PlaybackService.this.track.id);
                    resultData.putInt(Strings.resolve( PlaybackService.this, R.string.MidthDueHistoriesBirds), percent);
                    receiver.send(8202, resultData);
                }
            }
        });
    }

    /**
     * Mirrors playTrack for episodes, without a buffering listener; onStartCommand gives episodes
     * only a local file path.
     */
    private void playEpisode(CachedItem episode) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (receiver != null && this.episode != null) {
            // The old episode is reported with 8270 only when a different key is requested; a null
            // argument or the same key sends nothing.
            if (episode != null && !episode.key.equals(this.episode.key)) {
                Bundle resultData = new Bundle();
                resultData.putString(Strings.resolve( this, R.string.GeorgeTotalDifferent), this.episode.key);
                receiver.send(8270, resultData);
            }
        } else if (receiver != null && track != null) {
            Bundle resultData = new Bundle();
            resultData.putInt(Strings.resolve( this, R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
            receiver.send(8200, resultData);
        }
        // Clearing track makes the progress runnable take its episode branch and send 8273.
        track = null;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(0);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (receiver != null && PlaybackService.this.episode != null) {
                    Bundle resultData = new Bundle();
                    resultData.putString(Strings.resolve( PlaybackService.this, R.string.GeorgeTotalDifferent), PlaybackService.this.episode.key);
                    resultData.putString(Strings.resolve( PlaybackService.this, R.string.ProgressivelyEcosystemsContributesConflict), PlaybackService.this.episode.title);
                    resultData.putBoolean(Strings.resolve( PlaybackService.this, R.string.ServedPreachingStatesMapping), false);
                    receiver.send(8271, resultData);
                }
                player.start();
                handler.post(progressRunnable);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (receiver != null && PlaybackService.this.episode != null) {
                    Bundle resultData = new Bundle();
                    resultData.putString(Strings.resolve( PlaybackService.this, R.string.GeorgeTotalDifferent), PlaybackService.this.episode.key);
                    receiver.send(8270, resultData);
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // The notification's PendingIntent carries this extra, so a tap on notification 0
                // arrives here.
                if (intent.hasExtra(Strings.resolve( this, R.string.SystemThirdNetherlandsSurakartaTotal))) {
                    // Stop request coming from the notification
                    startWork();
                    if (receiver != null && track != null) {
                        Bundle resultData = new Bundle();
                        resultData.putInt(Strings.resolve( this, R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
                        receiver.send(8200, resultData);
                    }
                } else {
                    Intent next;
                    PendingIntent pendingIntent;
                    if (intent.hasExtra(Strings.resolve( this, R.string.SinghasariGoodRangesOpened))) {
                        // A new receiver replaces the old one; later reports, including those for
                        // an item already playing, go only to it.
                        receiver = intent.getParcelableExtra(Strings.resolve( this, R.string.SinghasariGoodRangesOpened));
                    }
                    if (intent.hasExtra(Strings.resolve( this, R.string.FlatterEvolvedMinisterForeignTraditional))) {
                        // playTrack must run before track is reassigned so that it can compare the
                        // requested id against the outgoing track.
                        playTrack((StreamInfo) intent.getExtras().get(Strings.resolve( this, R.string.FlatterEvolvedMinisterForeignTraditional)));
                        track = (StreamInfo) intent.getExtras().get(Strings.resolve( this, R.string.FlatterEvolvedMinisterForeignTraditional));
                        // The PendingIntent starts this service again with the stop extra set to
                        // true, which leads back to the branch above.
                        next = new Intent(this, PlaybackService.class);
                        next.putExtra(Strings.resolve( this, R.string.SystemThirdNetherlandsSurakartaTotal), true);
                        pendingIntent = PendingIntent.getService(this, 0, next, 0);
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationBuilder = new NotificationCompat.Builder(getBaseContext());
                        // setOngoing keeps the notification from being swiped away, so only
                        // cancel(0) removes it.
                        notificationBuilder.setContentTitle(track.title)
                                .setContentText(Strings.resolve( this, R.string.QuestionHaveQuestionEntirely))
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setOngoing(true);
                        notificationManager.notify(0, notificationBuilder.build());
                        // Local files are prepared synchronously, remote sources asynchronously
                        boolean isStreaming = true;
                        // Only the local branches clear isStreaming. Every fallback to the
                        // streamUrl source is treated as remote.
                        if (track.audioState == 3 && track.audioFile != null && track.audioFile.exists()) {
                            player.setDataSource(track.audioFile.getAbsolutePath());
                            isStreaming = false;
                        } else if (!track.isAudioDownloaded()) {
                            player.setDataSource(track.streamUrl);
                        } else {
                            try {
                                // If findPath returns null, new File(null) throws
                                // NullPointerException, which the catch below turns into the
                                // streamUrl fallback like any other lookup failure.
                                String src = DatabaseHelper.getInstance(this).findPath(track.videoId, 0);
                                if (!new File(src).exists()) {
                                    player.setDataSource(track.streamUrl);
                                } else {
                                    player.setDataSource(src);
                                    isStreaming = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                player.setDataSource(track.streamUrl);
                            }
                        }
                        // Synchronous prepare blocks this thread until a local file is ready;
                        // remote sources use prepareAsync and start later in onPrepared.
                        if (isStreaming) {
                            player.prepareAsync();
                        } else {
                            player.prepare();
                        }
                    } else if (intent.hasExtra(Strings.resolve( this, R.string.DanIndigenousFamiliesStrongSymbols))) {
                        playEpisode((CachedItem) intent.getExtras().get(Strings.resolve( this, R.string.DanIndigenousFamiliesStrongSymbols)));
                        episode = (CachedItem) intent.getExtras().get(Strings.resolve( this, R.string.DanIndigenousFamiliesStrongSymbols));
                        next = new Intent(this, PlaybackService.class);
                        next.putExtra(Strings.resolve( this, R.string.SystemThirdNetherlandsSurakartaTotal), true);
                        pendingIntent = PendingIntent.getService(this, 0, next, 0);
                        // A missing file sends 8274 with the key and title, and posts no
                        // notification; the new player stays unprepared and nothing plays.
                        String src = episode.path;
                        if (!new File(src).exists()) {
                            if (receiver != null && episode != null) {
                                Bundle resultData = new Bundle();
                                resultData.putString(Strings.resolve( this, R.string.GeorgeTotalDifferent), episode.key);
                                resultData.putString(Strings.resolve( this, R.string.ProgressivelyEcosystemsContributesConflict), episode.title);
                                receiver.send(8274, resultData);
                            }
                        } else {
                            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationBuilder = new NotificationCompat.Builder(getBaseContext());
                            notificationBuilder.setContentTitle(episode.title)
                                    .setContentText(Strings.resolve( this, R.string.QuestionHaveQuestionEntirely))
                                    .setContentIntent(pendingIntent)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setOngoing(true);
                            notificationManager.notify(0, notificationBuilder.build());
                            player.setDataSource(src);
                            player.prepare();
                        }
                    }
                }
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void startWork() {
        try {
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                } finally {
                    player = null;
                }
            }
            if (receiver != null && track != null) {
                Bundle resultData = new Bundle();
                resultData.putInt(Strings.resolve( this, R.string.DominatesOutlyingBasukiStraitIndicates), track.id);
                receiver.send(8200, resultData);
            } else if (receiver != null && episode != null) {
                Bundle resultData = new Bundle();
                resultData.putString(Strings.resolve( this, R.string.GeorgeTotalDifferent), episode.key);
                receiver.send(8270, resultData);
            }
            // The cached manager may not be set yet if no play method has run, hence the fresh
            // lookup.
            if (notificationManager != null) {
                notificationManager.cancel(0);
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleCommand(int progress) {
        // Seeking is ignored while paused or not yet started.
        if (player != null && player.isPlaying()) {
            // progress is a percentage of the duration; dividing first loses up to 99 ms, for
            // example 245000 ms with progress 40 gives 2450 × 40 = 98000.
            player.seekTo((player.getDuration() / 100) * progress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && callStateListener != null) {
            // LISTEN_NONE detaches the call listener registered in onCreate.
            mgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } finally {
                player = null;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Bundle resultData = new Bundle();
        // The same key field carries the episode key when an episode is set, otherwise the track's
        // videoId.
        resultData.putString(Strings.resolve( this, R.string.GeorgeTotalDifferent), (episode != null ? episode.key : track.videoId));
        receiver.send(8204, resultData);
        // startWork then releases the failed player and sends its own 8200 or 8270 report after
        // the 8204 error.
        startWork();
        // Returning false tells MediaPlayer the error was not handled by this listener.
        return false;
    }

    // Stops playback when a call comes in
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            super.onCallStateChanged(state, ignored);
            // Only the ringing state stops playback; answering or returning to idle does not start
            // it again.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                startWork();
            }
        }
    }

    /**
     * onBind returns this binder, so a client in the same process can call getService and use the
     * running instance directly.
     */
    public class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

}
