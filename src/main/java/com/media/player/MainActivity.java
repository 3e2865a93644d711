/*
 * Drives the main screen: a RecyclerView of StreamInfo rows filled page by page from PageLoadTask
 * for a title or from VideoLoader for a link, with the status line and the seek bar showing
 * progress. Row buttons lead to download and onPlayClicked. Audio resolution walks the
 * EndpointTask providers through resolveAfter, and onSuccess hands the resolved URL to the
 * download service. ServiceResultReceiver feeds the services' events back into the adapter's
 * per-row states. The field loading is set in onStart and cleared in onSuccess or onError, and it
 * keeps loadMore from starting a second page while one is running.
 */
package com.media.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.b.a.a.d_2;
import org.b.a.a.g_2;

/**
 * The start: the trending list, search, links and the next page; downloads and playback from the
 * rows; the downloaded lists, the settings sheet, backup export and import, the file fetch and the
 * query. Every listener of the app's classes is this Activity.
 */
public class MainActivity extends AppCompatActivity implements ConfigFetchTask.ConfigCallback, PageLoadTask.PageLoadListener,
        ArticleAdapter.ArticleActionListener, EndpointListener, ServiceResultReceiver.ResultListener, EntryAdapter.EntryListener,
        PreferencesExporter.ExportListener, ConfigLoader.LoadCallback, PostRequestTask.ResultListener {
    /**
     * Item ids for the options menu, which onOptionsItemSelected switches on. MENU_AUDIO and
     * MENU_VIDEO also become modes 0 and 1 for the entry list.
     */
    static final int MENU_SEARCH = 1, MENU_MORE = 2, MENU_LINK = 3, MENU_COMPACT = 4, MENU_AUDIO = 5, MENU_VIDEO = 6,
            MENU_SETTINGS = 7, MENU_EXPORT = 8, MENU_IMPORT = 9, MENU_FETCH = 10, MENU_QUERY = 11;

    EditText queryView;
    TextView statusView;
    SeekBar seekBar;
    RecyclerView listView;
    /**
     * The same list object is handed to every ArticleAdapter this Activity builds, and onSuccess
     * clears it before a reload.
     */
    final ArrayList<StreamInfo> rows = new ArrayList<>();
    ArticleAdapter adapter;
    EntryAdapter entryAdapter;
    ServiceResultReceiver receiver;
    PlaybackService playbackService;
    /**
     * True from a loader's onStart until its onSuccess or onError. loadMore returns early while it
     * is set, and AppHost waits for it to drop.
     */
    boolean loading;
    /** What the next page continues: a title for PageLoadTask, or a link for VideoLoader. */
    private String currentTitle = "";
    /**
     * Paging state saved by the last onSuccess. continueToken drives the next PageLoadTask, while
     * continueOffset and the two objects below are passed back to VideoLoader for a link's next
     * page.
     */
    private String continueToken;
    private int continueOffset;
    private String currentLink;
    private g_2.a_2<d_2> streamSet;
    private org.b.a.a.f.b.a.e videoExtractor;

    /**
     * Only a PlaybackService.LocalBinder is accepted. playbackService goes back to null on
     * disconnect, so the seek listener stops forwarding.
     */
    private final ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof PlaybackService.LocalBinder) playbackService = ((PlaybackService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        queryView = findViewById(R.id.query);
        statusView = findViewById(R.id.status);
        seekBar = findViewById(R.id.seek);
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerDecoration(this));
        // The last argument is false here and true for the adapter that MENU_COMPACT builds over
        // the same rows.
        adapter = new ArticleAdapter(rows, this, this, false);
        listView.setAdapter(adapter);
        receiver = new ServiceResultReceiver(new Handler(), this, this);
        // Any editor action, whatever its id, runs a search with the current text and is reported
        // as handled.
        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, android.view.KeyEvent event) {
                search(queryView.getText().toString());
                return true;
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll that can no longer move further down asks for the next
                // page, and loadMore drops the request while a page is loading.
                if (dy > 0 && !view.canScrollVertically(1)) loadMore();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are forwarded. The setProgress calls in onTrackProgress and
                // onEpisodeProgress report fromUser as false, so they do not echo back as seek
                // commands.
                if (fromUser && playbackService != null) playbackService.handleCommand(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // BIND_AUTO_CREATE creates the service if it is not running, and onDestroy unbinds this
        // same connection.
        bindService(new Intent(this, PlaybackService.class), playbackConnection, BIND_AUTO_CREATE);
        // The config fetch and the empty-title search start together, and the empty search is what
        // fills the list on launch.
        new ConfigFetchTask(this, this).execute();
        search("");
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService in onCreate.
        unbindService(playbackConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, R.string.menu_search);
        menu.add(0, MENU_MORE, 0, R.string.menu_more);
        menu.add(0, MENU_LINK, 0, Strings.resolve(this, R.string.MuslimsWetComposition));
        menu.add(0, MENU_COMPACT, 0, R.string.menu_compact);
        menu.add(0, MENU_AUDIO, 0, Strings.resolve(this, R.string.TerritoryProducedGrpHefner));
        menu.add(0, MENU_VIDEO, 0, Strings.resolve(this, R.string.DominantBangkaDroppedHence));
        menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
        menu.add(0, MENU_EXPORT, 0, R.string.menu_export);
        menu.add(0, MENU_IMPORT, 0, R.string.menu_import);
        menu.add(0, MENU_FETCH, 0, R.string.menu_fetch);
        menu.add(0, MENU_QUERY, 0, R.string.menu_query);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SEARCH:
                search(queryView.getText().toString());
                return true;
            case MENU_MORE:
                loadMore();
                return true;
            case MENU_LINK:
                openLink(queryView.getText().toString().trim());
                return true;
            case MENU_COMPACT:
                // A compact adapter over the same rows replaces the current one until a reloading
                // onSuccess sets the normal adapter back.
                listView.setAdapter(new ArticleAdapter(rows, this, this, true));
                return true;
            case MENU_AUDIO:
            case MENU_VIDEO:
                // MENU_AUDIO maps to mode 0 and MENU_VIDEO to mode 1, the same mode later passed
                // to removeEntry for this list.
                int mode = item.getItemId() == MENU_AUDIO ? 0 : 1;
                // entryAdapter stays set after the list goes back to articles, so the episode
                // callbacks can still update it.
                entryAdapter = new EntryAdapter(DatabaseHelper.getInstance(this).getEntries(mode), this, mode);
                listView.setAdapter(entryAdapter);
                return true;
            case MENU_SETTINGS:
                new ConsentDialogFragment().show(getSupportFragmentManager(), ConsentDialogFragment.class.getName());
                return true;
            case MENU_EXPORT:
                new PreferencesExporter(this, this).exportPreferences();
                return true;
            case MENU_IMPORT:
                new ConfigLoader(this, this).load();
                return true;
            case MENU_FETCH:
                // The fetch address is read from the default preferences, and when no value is
                // stored the task gets null.
                new FileDownloadTask(this, PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(Strings.resolve(this, R.string.PopeBlendingWetYearsPudjangga), null), fileCallback).execute();
                return true;
            case MENU_QUERY:
                new PostRequestTask(this, this, queryView.getText().toString()).execute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clearing currentLink makes loadMore follow the title's continueToken. The task gets no token
     * and true, where loadMore passes the saved token and false.
     */
    void search(String title) {
        currentTitle = title;
        currentLink = null;
        new PageLoadTask(title, null, true, this, this).execute();
    }

    /**
     * The saved paging objects are dropped, so loadMore does nothing for this link until
     * VideoLoader's onSuccess stores new ones.
     */
    void openLink(String link) {
        currentLink = link;
        streamSet = null;
        videoExtractor = null;
        new VideoLoader(link, null, null, true, this, this, 0).execute();
    }

    /** The next page of what the list shows, appended; nothing while a page is loading or after the last. */
    void loadMore() {
        // A second trigger from scrolling or from the menu is ignored while a page is loading.
        if (loading) return;
        if (currentLink != null) {
            // A link continues only when c() on the saved object is non-null, and otherwise
            // nothing is loaded.
            if (streamSet != null && streamSet.c() != null) {
                new VideoLoader(currentLink, streamSet, videoExtractor, false, this, this, continueOffset).execute();
            }
        } else if (continueToken != null) {
            new PageLoadTask(currentTitle, continueToken, false, this, this).execute();
        }
    }

    private void show(String text) {
        statusView.setText(text);
    }

    // PageLoadTask and VideoLoader: forceReload replaces the rows, otherwise they are appended.

    @Override
    public void onStart(String title, boolean forceReload) {
        loading = true;
        show(Strings.resolve(this, R.string.status_loading));
    }

    @Override
    public void onError(int errorCode, String title) {
        loading = false;
        // Clearing loading here lets loadMore try again after a failed page.
        show(String.format(Strings.resolve(this, R.string.status_error), errorCode));
    }

    @Override
    public void onSuccess(ArrayList<StreamInfo> result, String continueToken, boolean forceReload, int continueOffset,
                          g_2.a_2<d_2> itemsPage, org.b.a.a.f.b.a.e infoItemsPage) {
        loading = false;
        show("");
        // Every paging field is overwritten, so a null token or a null paging object from the last
        // page stops further loadMore calls.
        this.continueToken = continueToken;
        this.continueOffset = continueOffset;
        streamSet = itemsPage;
        videoExtractor = infoItemsPage;
        // A reload empties the rows and sets the normal adapter back, which replaces a compact or
        // entry list. Appended pages go into adapter even while another adapter is shown.
        if (forceReload) {
            rows.clear();
            listView.setAdapter(adapter);
        }
        adapter.appendItems(result);
        // Runs after every page, reload or not, on the adapter that now holds the new rows.
        new SyncRecordsTask(adapter, this).execute();
    }

    // ConfigFetchTask

    @Override
    public void onRemoteDataLoaded(int totalResults, String securityToken, String sessionId, String metadata) {
        show(metadata);
    }

    @Override
    public void onEntryReceived(String entry, boolean bold, boolean showBanner, String bannerUrl) {
        show(entry);
    }

    @Override
    public void onFinished() {
    }

    // ArticleAdapter's buttons: Play, Audio, Video and Link.

    @Override
    public void onPlayClicked(StreamInfo item) {
        Intent intent = new Intent(this, PlaybackService.class);
        // onTrackStarted sets playState 2, so a click on a playing row sends only the boolean
        // extra. Any other state marks the row 1 and sends the item and the receiver, through
        // which the service later reports the track starting or stopping.
        if (item.playState == 2) {
            intent.putExtra(Strings.resolve(this, R.string.SystemThirdNetherlandsSurakartaTotal), true);
        } else {
            adapter.setItemPlayState(item.id, 1);
            intent.putExtra(Strings.resolve(this, R.string.FlatterEvolvedMinisterForeignTraditional), item);
            intent.putExtra(Strings.resolve(this, R.string.SinghasariGoodRangesOpened), receiver);
        }
        startService(intent);
    }

    @Override
    public void onAudioClicked(StreamInfo item) {
        // Type 0 with the audio fields. onVideoClicked passes type 1 and the video fields.
        download(item, 0, item.audioState, item.audioDownloaded, item.audioFile);
    }

    @Override
    public void onVideoClicked(StreamInfo item) {
        download(item, 1, item.videoState, item.videoDownloaded, item.videoFile);
    }

    @Override
    public void onLinkClicked(StreamInfo item) {
        queryView.setText(item.videoUrl);
        openLink(item.videoUrl);
    }

    /**
     * A running download (progress shown) is cancelled, a finished one opened, and anything else
     * resolved and downloaded: audio through the providers in the order of the retry delays,
     * video through EdgeEndpointTask.
     */
    private void download(StreamInfo item, int type, int state, boolean done, File file) {
        // The numeric states follow the callbacks below: 4 on onDownloadStarted, 3 when a file
        // arrives, 7 when a provider starts, 5 once it resolves, 2 while retrying, 0 after a
        // cancel and -1 on failure.
        if (state == 4) {
            startService(new Intent(this, TenggaraPramoedyaProducerAugust.class)
                    .putExtra(Strings.resolve(this, R.string.SystemThirdNetherlandsSurakartaTotal), item.videoId)
                    .putExtra(Strings.resolve(this, R.string.IsoPopularityIndiaAgricultureProvinces), type)
                    .putExtra(Strings.resolve(this, R.string.DominatesOutlyingBasukiStraitIndicates), item.id)
                    .putExtra(Strings.resolve(this, R.string.SinghasariGoodRangesOpened), receiver));
        } else if (state == 3 || done) {
            // A row with no File in memory falls back to the path recorded for this video id and
            // type. With neither, nothing opens.
            String path = file != null ? file.getAbsolutePath() : DatabaseHelper.getInstance(this).findPath(item.videoId, type);
            if (path != null) open(new File(path), type);
        } else if (state != 7 && state != 5) {
            // Timeout -1 matches no delay, so resolveAfter starts with the first provider.
            if (type == 0) resolveAfter(item, false, -1);
            else new EdgeEndpointTask(item, this, false, this).execute();
        }
    }

    /**
     * Starts the audio provider whose timeout follows the given one in the delays (the first when
     * none matches): retryDelays, then after RetryTask the same round again in fallbackDelays.
     */
    private void resolveAfter(StreamInfo item, boolean fallback, int timeout) {
        // next ends one past the last index whose delay equals timeout. For example, with delays
        // {2, 3, 10} and timeout 3, next is 2 and GigaEndpointTask runs; with -1, next stays 0 and
        // HashEndpointTask runs.
        int[] delays = fallback ? EndpointTask.fallbackDelays : EndpointTask.retryDelays;
        int next = 0;
        // When a delay appears twice, the last match wins.
        for (int i = 0; i < delays.length; i++) if (delays[i] == timeout) next = i + 1;
        for (; next < delays.length; next++) {
            // A delay other than 2, 3 or 10 makes no task and is skipped.
            EndpointTask task = delays[next] == 2 ? new HashEndpointTask(item, this, fallback, this)
                    : delays[next] == 3 ? new ServerAddressTask(item, this, fallback, this)
                    : delays[next] == 10 ? new GigaEndpointTask(item, this, fallback, this) : null;
            if (task != null) {
                task.execute();
                return;
            }
        }
        // Once the primary list is used up, RetryTask runs, constructed with true like the
        // providers built from fallbackDelays. When fallbackDelays is also used up, the row is
        // marked failed.
        if (!fallback) {
            new RetryTask(item, this, true, this).execute();
        } else {
            // -1 is the same failed status that onDownloadFailed sets. Mode is 0 because only
            // audio resolution reaches this point.
            adapter.setItemStatus(item.id, -1, 0);
            show(Strings.resolve(this, R.string.EraYearsDue));
        }
    }

    private void open(File file, int type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Type 0 and type 1 pick the audio and video MIME strings. Any other type, such as the
        // fetched file's -1, gets the third string.
        intent.setDataAndType(FileUris.getUriForFile(this, file), Strings.resolve(this,
                type == 0 ? R.string.BurdensAnantaFoodMadura : type == 1 ? R.string.SabaSoutheastHighestTigers : R.string.GoodsThroughSanskritNeeded));
        // The read flag lets the viewing app open the content URI built by FileUris.
        FileUris.addReadFlag(intent);
        startActivity(intent);
    }

    // The providers: mode is 0 for audio and 1 for video, elapsed the provider's timeout.

    @Override
    public void onStarted(StreamInfo streamInfo, boolean forceRefresh, int mode) {
        // Status 7 marks the row as resolving for this mode, and download ignores clicks in that
        // state.
        adapter.setItemStatus(streamInfo.id, 7, mode);
    }

    @Override
    public void onSuccess(StreamInfo streamInfo, boolean forceRefresh, int elapsed, String endpoint, int mode) {
        // The resolved URL is stored on the item before it goes into the intent, so the download
        // service receives it with the item.
        streamInfo.streamUrl = endpoint;
        // The row stays at 5 until the download service reports onDownloadStarted.
        adapter.setItemStatus(streamInfo.id, 5, mode);
        startService(new Intent(this, TenggaraPramoedyaProducerAugust.class)
                .putExtra(Strings.resolve(this, R.string.FlatterEvolvedMinisterForeignTraditional), streamInfo)
                .putExtra(Strings.resolve(this, R.string.JulyExplainedTarumaTies), mode)
                .putExtra(Strings.resolve(this, R.string.WorldcatWereMenurutOften), 0)
                .putExtra(Strings.resolve(this, R.string.SinghasariGoodRangesOpened), receiver));
    }

    @Override
    public void onFailure(StreamInfo streamInfo, boolean forceRefresh, String endpoint, int mode, int elapsed) {
        // An audio failure moves on to the provider after the failed one, which is identified by
        // its timeout. Video has no other provider, so it fails at once.
        if (mode == 0) {
            resolveAfter(streamInfo, forceRefresh, elapsed);
        } else {
            adapter.setItemStatus(streamInfo.id, -1, mode);
            show(Strings.resolve(this, R.string.EraYearsDue));
        }
    }

    // ServiceResultReceiver: the download service, then the playback service.

    @Override
    public void onDownloadStarted(int trackId, int type, int flags) {
        // Progress is reset before the status turns to 4, so a new run starts from 0.
        adapter.setItemProgress(trackId, 0, type);
        adapter.setItemStatus(trackId, 4, type);
    }

    @Override
    public void onDownloadProgress(int trackId, int progress, File file, int type, StreamInfo track) {
        // A null file is a progress tick. A non-null file means the download finished, and the
        // file is kept on the in-memory row so download can open it directly next time.
        if (file == null) {
            adapter.setItemProgress(trackId, progress, type);
            return;
        }
        StreamInfo item = adapter.findItemById(trackId);
        // An id no longer in the adapter, for example after a reload, still gets its status set
        // below but keeps no file.
        if (item != null && type == 0) {
            item.audioFile = file;
            item.audioDownloaded = true;
        } else if (item != null) {
            item.videoFile = file;
            item.videoDownloaded = true;
        }
        adapter.setItemStatus(trackId, 3, type);
        show(Strings.resolve(this, R.string.RapidlyIncludeBuitenzorgLiveJean));
    }

    @Override
    public void onDownloadRetrying(int trackId, int type) {
        adapter.setItemStatus(trackId, 2, type);
    }

    @Override
    public void onDownloadFailed(int trackId, StreamInfo track, boolean noStorage, int type, int flags) {
        adapter.setItemStatus(trackId, -1, type);
        // noStorage chooses between the storage message and the general failure message.
        show(Strings.resolve(this, noStorage ? R.string.IndianizationOccupationSondaicusInterior : R.string.EraYearsDue));
    }

    @Override
    public void onDownloadCancelled(int trackId, int type) {
        adapter.setItemStatus(trackId, 0, type);
    }

    @Override
    public void onTrackStopped(int trackId) {
        adapter.setItemPlayState(trackId, 0);
    }

    @Override
    public void onTrackStarted(int trackId, String title, boolean streaming) {
        // Play states: 0 when stopped, 1 once requested from onPlayClicked, 2 while playing. In
        // state 2, onPlayClicked sends a stop request instead.
        adapter.setItemPlayState(trackId, 2);
        show(Strings.resolve(this, R.string.QuestionHaveQuestionEntirely) + Strings.resolve(this, R.string.SignificantRobertTopography) + title);
    }

    @Override
    public void onTrackBuffered(int trackId, int percent) {
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onTrackProgress(int trackId, int progress) {
        seekBar.setProgress(progress);
        // Progress also goes into the row's subtitle through a format string.
        adapter.setItemSubtitle(trackId, String.format(Strings.resolve(this, R.string.SilverIncreasingHelpedInternal), progress));
    }

    @Override
    public void onPlaybackError() {
        show(Strings.resolve(this, R.string.PlaceMakassarTenggara));
    }

    @Override
    public void onEpisodeStopped(String key) {
        // entryAdapter is null until an entry list has been opened, so nothing is unchecked before
        // then.
        if (entryAdapter != null) entryAdapter.setEntryChecked(key, false);
    }

    @Override
    public void onEpisodeStarted(String key, String title, boolean streaming) {
        show(Strings.resolve(this, R.string.QuestionHaveQuestionEntirely) + Strings.resolve(this, R.string.SignificantRobertTopography) + title);
    }

    @Override
    public void onEpisodeProgress(String key, int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void onEpisodeMissing(String key, String title) {
        // Episode callbacks carry no mode, so a missing episode is always dropped from mode 0.
        dropMissing(key, title, 0);
    }

    // EntryAdapter: mode 0 lists audio entries, mode 1 video entries.

    @Override
    public void onItemSelected(CachedItem entry) {
        // The entry and the receiver go to the playback service, and the receiver lets the service
        // report back to this Activity.
        startService(new Intent(this, PlaybackService.class)
                .putExtra(Strings.resolve(this, R.string.DanIndigenousFamiliesStrongSymbols), entry)
                .putExtra(Strings.resolve(this, R.string.SinghasariGoodRangesOpened), receiver));
    }

    @Override
    public void onItemDeselected(CachedItem entry) {
        // Deselecting sends the same boolean extra that onPlayClicked sends for a playing row.
        startService(new Intent(this, PlaybackService.class)
                .putExtra(Strings.resolve(this, R.string.SystemThirdNetherlandsSurakartaTotal), true));
    }

    @Override
    public void onItemOpened(CachedItem entry) {
        // entry.title holds the file path, as CachedItem's constructor stores it. The file is
        // opened with type 1.
        open(new File(entry.title), 1);
    }

    @Override
    public void onItemDeleted(CachedItem entry, int mode) {
        DatabaseHelper.getInstance(this).removeEntry(entry.id, mode);
    }

    @Override
    public void onItemMissing(CachedItem entry, int mode) {
        dropMissing(entry.id, entry.title, mode);
    }

    /**
     * Shows the missing title, removes the record and then removes the row. The last step is
     * skipped when no entry list was ever built.
     */
    private void dropMissing(String id, String title, int mode) {
        show(String.format(Strings.resolve(this, R.string.status_file_missing), title));
        DatabaseHelper.getInstance(this).removeEntry(id, mode);
        if (entryAdapter != null) entryAdapter.removeEntry(id);
    }

    // PreferencesExporter and ConfigLoader report from their own threads.

    @Override
    public void onExportStarted() {
        showOnUi(R.string.status_exporting);
    }

    @Override
    public void onExportFinished() {
        showOnUi(R.string.status_exported);
    }

    @Override
    public void onExportFailed() {
        showOnUi(R.string.status_export_failed);
    }

    @Override
    public void onLoadStart() {
        showOnUi(R.string.status_importing);
    }

    @Override
    public void onLoadComplete() {
        showOnUi(R.string.status_imported);
    }

    @Override
    public void onLoadFailed() {
        showOnUi(R.string.status_import_failed);
    }

    /**
     * The exporter and the loader call back off the UI thread, and views may only be touched on
     * it, so the status update is posted with runOnUiThread.
     */
    private void showOnUi(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(Strings.resolve(MainActivity.this, resId));
            }
        });
    }

    // FileDownloadTask (its onStart would override the Activity's) and PostRequestTask

    final FileDownloadTask.DownloadCallback fileCallback = new FileDownloadTask.DownloadCallback() {
        @Override
        public void onStart() {
            // The seek bar doubles as the fetch's progress bar and is reset to 0 at the start.
            seekBar.setProgress(0);
            show(Strings.resolve(MainActivity.this, R.string.ThirdAroundEmployment));
        }

        @Override
        public void onProgress(int percent) {
            seekBar.setProgress(percent);
        }

        @Override
        public void onComplete(File result) {
            show(String.format(Strings.resolve(MainActivity.this, R.string.status_fetched), result.getName()));
            // Type -1 opens the fetched file with the third, general type string.
            open(result, -1);
        }

        @Override
        public void onError() {
            show(Strings.resolve(MainActivity.this, R.string.status_fetch_failed));
        }
    };

    /**
     * PostRequestTask's result. These no-argument onSuccess and onFailure methods are separate
     * overloads from the loader and provider methods of the same names.
     */
    @Override
    public void onSuccess() {
        show(Strings.resolve(this, R.string.status_query_sent));
    }

    @Override
    public void onFailure() {
        show(Strings.resolve(this, R.string.status_query_failed));
    }
}
