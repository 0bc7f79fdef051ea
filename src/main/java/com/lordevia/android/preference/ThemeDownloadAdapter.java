/*
 * Feeds a list with one row per theme download known to ThemeDownloader. A row whose theme is not
 * installed shows a first stage, marked "1/2". A row whose theme is installed shows a second stage
 * for the audio download found under the same theme key, marked "2/2", or an installed row with a
 * radio button. The adapter subscribes itself per download id for progress and per audio id for
 * audio events, and two local broadcast receivers call refresh on any state change. Progress
 * values go into a shared map keyed by download id, and getView reads them back. registerListeners
 * must run before unregisterListeners, because unregistering uses the receiver instances that
 * registering creates.
 */
package com.lordevia.android.preference;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.broadcast.AudioThemeStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.AudioThemeStateListener;
import com.fenlerix.android.icoyote.broadcast.ThemeStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.ThemeStateListener;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.downloader.DownloadProgressCallback;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeDownload;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;
import com.fenlerix.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter for downloads display
 *
 * @see android.widget.ListAdapter
 */
final class ThemeDownloadAdapter extends BaseAdapter implements AudioThemeStateListener, ThemeStateListener, DownloadProgressCallback {

    /** Context of class  */
    final Context context;
    /** Reference to the Activity */
    final WeakReference<Activity> activityRef;
    /** Current selected theme key */
    private final String selectedThemeKey;
    /** List of downloads to be handled */
    List<ThemeDownload> downloads;
    /** Keep progression of each download item */
    private LinkedHashMap<Long, Integer> progressByDownloadId;
    /** Inflate custom layouts */
    private final LayoutInflater inflater;
    /** Receiver for theme state */
    private ThemeStateBroadcastReceiver themeStateReceiver;
    /** Receiver for audio state */
    private AudioThemeStateBroadcastReceiver audioThemeStateReceiver;
    /** Audio download ids already started by this adapter */
    private final Set<Long> startedAudioIds = new HashSet<>();

    /**
     * Constructor receiving the needed Context, and Activity and the selected theme key
     *
     * @param activity         The activity hosting the list
     * @param selectedThemeKey The selected theme key
     */
    public ThemeDownloadAdapter(final Activity activity, final String selectedThemeKey) {
        // Held weakly so the adapter does not keep the activity alive; every use below calls get()
        // and skips its work when the result is null.
        this.activityRef = new WeakReference<>(activity);
        // The application context, not the activity, is passed to the downloader singletons and
        // the inflater, so they never hold the activity.
        this.context = activity.getApplicationContext();
        this.selectedThemeKey = selectedThemeKey;
        // Entries are only ever put, never removed, so a percentage stays across refreshes; theme
        // download ids and audio ids share this one map.
        this.progressByDownloadId = new LinkedHashMap<>();
        this.inflater = LayoutInflater.from(context);
        // Fills downloads through runOnUiThread, which runs at once when the constructor is called
        // on the UI thread. getCount and registerListeners iterate the list, so they depend on
        // this having run.
        this.refresh();
    }

    /**
     * Refresh the list of downloads, re-register on downloads and notify ui of changes
     */
    private void refresh() {
        // If the activity has been collected, nothing happens: the previous list and subscriptions
        // are left as they were.
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ThemeDownloader downloader = ThemeDownloader.getInstance(context);
                    final AudioThemeDownloader audioDownloader = AudioThemeDownloader.getInstance(context);
                    // Unsubscribes from every id in the old snapshot before replacing it, so the
                    // adapter stays subscribed only to the ids of the list it currently shows.
                    if (downloads != null) {
                        for (ThemeDownload download : downloads) {
                            downloader.removeProgressListener(download.getId(), ThemeDownloadAdapter.this);
                            // Not every theme has an audio download; when the lookup by theme key
                            // returns null there is nothing to unsubscribe from.
                            if (audioDownloader.findByThemeKey(download.getThemeKey()) != null) {
                                audioDownloader.removeListener(audioDownloader.findByThemeKey(download.getThemeKey()).getId(), ThemeDownloadAdapter.this);
                            }
                        }
                    }
                    // Copied into a new ArrayList, so changes to the downloader's own list do not
                    // show in the rows until the next refresh.
                    downloads = new ArrayList<>(downloader.getDownloads());
                    for (ThemeDownload download : downloads) {
                        downloader.addProgressListener(download.getId(), ThemeDownloadAdapter.this);
                        if (audioDownloader.findByThemeKey(download.getThemeKey()) != null) {
                            audioDownloader.addListener(audioDownloader.findByThemeKey(download.getThemeKey()).getId(), ThemeDownloadAdapter.this);
                        }
                    }
                    // Runs inside the posted Runnable, so the list view is told about the new
                    // snapshot on the UI thread.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Update progression of a download
     *
     * @see DownloadProgressCallback#onProgressUpdate(long, int)
     */
    @Override
    public void onProgressUpdate(long id, final int progression) {
        // put returns the previous value, so the first report for an id is only stored, and later
        // reports redraw only when the percentage changes. For example, an unseen id reporting 5
        // is stored silently, 5 then 5 does nothing, and 5 then 12 posts a redraw.
        final Integer old = progressByDownloadId.put(id, progression);
        if (old != null && old != progression) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                // The callback may come from a worker thread, so the redraw is posted to the UI
                // thread and skipped if the activity is gone.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Listen to audio download changes
     *
     * @see AudioThemeStateListener#onAudioThemeState(long, String,
     * AudioThemeDownloader.ThemeState)
     */
    @Override
    public void onAudioThemeState(long l, String s, AudioThemeDownloader.ThemeState themeState) {
        // The id, key and state arguments are ignored; any audio state change rebuilds the whole
        // list and its subscriptions through refresh.
        refresh();
    }

    /**
     * Listen to theme download changes
     *
     * @see ThemeStateListener#onAudioThemeState(long, String,
     * ThemeDownloader.ThemeState)
     */
    @Override
    public void onAudioThemeState(long id, String downloadId, ThemeDownloader.ThemeState themeState) {
        // Theme state changes are handled the same way; refresh posts its work itself, so the
        // thread that delivers the broadcast does not matter.
        this.refresh();
    }

    /**
     * Register on both theme and audio downloads
     */
    public void registerListeners() {
        // Kept in fields so unregisterListeners can pass the same instances back to the broadcast
        // manager.
        this.themeStateReceiver = new ThemeStateBroadcastReceiver(this);
        this.audioThemeStateReceiver = new AudioThemeStateBroadcastReceiver(this);
        CustomLocalBroadcastManager.getInstance().registerReceiver(themeStateReceiver,
                ThemeStateBroadcastReceiver.getIntentFilter());
        CustomLocalBroadcastManager.getInstance().registerReceiver(audioThemeStateReceiver,
                AudioThemeStateBroadcastReceiver.getIntentFilter());
        final ThemeDownloader downloader = ThemeDownloader.getInstance(context);
        final AudioThemeDownloader audioDownloader = AudioThemeDownloader.getInstance(context);
        // Iterates the current snapshot, so refresh must already have filled downloads; this adds
        // the same subscriptions that refresh adds.
        for (ThemeDownload download : downloads) {
            downloader.addProgressListener(download.getId(), this);
            if (audioDownloader.findByThemeKey(download.getThemeKey()) != null) {
                audioDownloader.addListener(audioDownloader.findByThemeKey(download.getThemeKey()).getId(), this);
            }
        }
    }

    /**
     * Unregister broadcast receiver and download manager
     */
    public void unregisterListeners() {
        // Uses the receivers created in registerListeners, so the two calls must be paired in that
        // order.
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(themeStateReceiver);
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(audioThemeStateReceiver);
        final ThemeDownloader downloader = ThemeDownloader.getInstance(context);
        final AudioThemeDownloader audioDownloader = AudioThemeDownloader.getInstance(context);
        // Detaches only from ids in the current snapshot, the same ones refresh and
        // registerListeners subscribed to.
        for (ThemeDownload download : downloads) {
            downloader.removeProgressListener(download.getId(), this);
            if (audioDownloader.findByThemeKey(download.getThemeKey()) != null) {
                audioDownloader.removeListener(audioDownloader.findByThemeKey(download.getThemeKey()).getId(), this);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts the snapshot taken by the last refresh, not the downloader's live list.
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return getDownload(position);
    }

    private ThemeDownload getDownload(final int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when a refresh
        // reorders the snapshot.
        return position;
    }

    /**
     * Builds a row in one of three modes: theme stage, audio stage, or installed. The row's theme
     * install state and its audio state decide which. Rendering may also start an audio download,
     * as noted below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ThemeDownload download = this.getDownload(position);
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        // Themed drawables and colors are applied only to a freshly inflated view; a recycled view
        // keeps them, and the per-row content below is set on every call.
        if (view == null) {

            view = inflater.inflate(R.layout.preference_theme_item, parent, false);

            final ImageButton downloadImgBtn = (ImageButton) view
                    .findViewById(R.id.preference_item_download);
            final RadioButton radioButton = (RadioButton) view
                    .findViewById(R.id.preference_item_radio);
            final ProgressBar progressBar = (ProgressBar) view
                    .findViewById(R.id.preference_item_download_progress);
            final TextView downloadTitleText = (TextView) view
                    .findViewById(R.id.preference_item_download_title);
            final TextView progressInfo = (TextView) view
                    .findViewById(R.id.preference_item_download_progress_txt);
            final TextView downloadItemTitle = (TextView) view
                    .findViewById(R.id.preference_item_title);

            // Builds the radio button's checked and unchecked images from theme manager drawables,
            // so the selection mark follows the current theme.
            radioButton.setButtonDrawable(StateListDrawableBuilder.create().addState(
                    themeManager.getDrawable("SettingsCheckboxChecked"), State.CHECKED)
                    .addState(themeManager.getDrawable("SettingsCheckboxUnchecked"), State.NOT_CHECKED)
                    .build());

            // Layer 0 is the background and layer 1 is the foreground wrapped in a ClipDrawable
            // clipped horizontally from the left.
            Drawable[] layers = {
                    themeManager.getDrawable("DownloadProgressBackground"),
                    new ClipDrawable(themeManager.getDrawable("DownloadProgressForeground"),
                            Gravity.LEFT, ClipDrawable.HORIZONTAL)};

            LayerDrawable progressLayers = new LayerDrawable(layers);
            // ProgressBar finds its layers by these two ids and sets the clip level from the
            // progress. With the default max of 100, a progress of 50 gives level 5000 and shows
            // the left half of the foreground.
            progressLayers.setId(0, android.R.id.background);
            progressLayers.setId(1, android.R.id.progress);
            progressBar.setProgressDrawable(progressLayers);

            downloadImgBtn.setImageDrawable(StateListDrawableBuilder.create().addState(
                    themeManager.getDrawable("DownloadBtnPressed"), State.PRESSED).addState(
                    themeManager.getDrawable("DownloadBtn"), State.NOT_PRESSED).build());

            int titlesTextColor = themeManager.getColor("SettingsItemTitleTextColor");
            downloadItemTitle.setTextColor(titlesTextColor);
            downloadTitleText.setTextColor(titlesTextColor);
            progressInfo.setTextColor(themeManager.getColor("DownloadProgressColor"));
        }
        // Looked up again outside the inflation block, because a recycled view skips that block.
        final TextView downloadItemTitle = (TextView) view.findViewById(R.id.preference_item_title);
        final RadioButton radioButton = (RadioButton) view.findViewById(R.id.preference_item_radio);
        view.findViewById(R.id.preference_item_preview);
        final ImageButton downloadImgBtn = (ImageButton) view
                .findViewById(R.id.preference_item_download);

        // Replaced on every bind so the click acts on this row's download; a recycled view would
        // otherwise keep the listener of the row it last showed.
        downloadImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    // Asks the downloader to confirm the download of this row's id with the live
                    // activity; nothing happens if the activity is gone.
                    ThemeDownloader.getInstance(v.getContext())
                            .confirmDownload(download.getId(), activity);
                }
            }
        });

        final View downloadInstalledLayout = view
                .findViewById(R.id.preference_item_layout);
        final View downloadNotInstalledLayout = view
                .findViewById(R.id.preference_item_global_download_layout);
        final View downloadNotInstalledPreviewLayout = view
                .findViewById(R.id.preference_item_preview_layout);
        final View downloadNotInstalledDownloadLayout = view
                .findViewById(R.id.preference_item_download_layout);
        final ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.preference_item_download_progress);
        final TextView progressInfo = (TextView) view
                .findViewById(R.id.preference_item_download_progress_txt);
        final TextView downloadTitleText = (TextView) view
                .findViewById(R.id.preference_item_download_title);

        // Fetches the downloader's entry for this row's theme key; its install state, not the
        // row's own state, picks which stage is drawn.
        ThemeDownloader downloader = ThemeDownloader.getInstance(this.activityRef.get());

        final ThemeDownload installation = downloader.findByThemeKey(download.getThemeKey());
        if (installation.getState() != ThemeDownloader.ThemeState.INSTALLED) {
            // Stage one follows the row's own download state while its theme is not installed.
            switch (download.getState()) {
                case ERROR_DOWNLOAD:
                case ERROR_INSTALL:
                case ADDED:
                case PENDING:
                    // Not yet running or failed: the preview layout shows the title, the bar is
                    // reset to 0 and the text reads "1/2 0%".
                    downloadInstalledLayout.setVisibility(View.GONE);
                    downloadNotInstalledLayout.setVisibility(View.VISIBLE);
                    downloadNotInstalledPreviewLayout.setVisibility(View.VISIBLE);
                    downloadNotInstalledDownloadLayout.setVisibility(View.GONE);
                    downloadItemTitle.setText(download.getTitle());
                    progressBar.setProgress(0);
                    progressInfo.setText("1/2 " + 0 + "%");
                    downloadTitleText.setText(download.getTitle());
                    break;
                case DOWNLOADING:
                    downloadInstalledLayout.setVisibility(View.GONE);
                    downloadNotInstalledLayout.setVisibility(View.VISIBLE);
                    downloadNotInstalledPreviewLayout.setVisibility(View.GONE);
                    downloadNotInstalledDownloadLayout.setVisibility(View.VISIBLE);
                    // Read from the map under the theme download id; an id with no report yet
                    // shows 0. For example, a stored 42 gives a bar at 42 and the text "1/2 42%".
                    Integer progression = progressByDownloadId.get(download.getId());
                    if (progression == null) {
                        progression = 0;
                    }
                    progressBar.setProgress(progression);
                    progressInfo.setText("1/2 " + progression + "%");
                    downloadTitleText.setText(download.getTitle());
                    break;
            }
        } else {
            // Theme installed: check the state of its audio part
            final Activity activity = activityRef.get();
            AudioThemeDownloader audioThemeDownloader = AudioThemeDownloader.getInstance(activity);
            // Needs both a live activity and an audio download for this theme key; if either is
            // missing, no layout or text is changed in this branch.
            if (activity != null && audioThemeDownloader.findByThemeKey(installation.getThemeKey()) != null) {
                final long audioId = audioThemeDownloader.findByThemeKey(installation.getThemeKey()).getId();
                AudioThemeDownloader.ThemeState audioState = audioThemeDownloader.getState(audioId);
                // Rendering a row whose audio part is new or failed starts its download, so
                // getView can start a download as a side effect, once per audio id for this
                // adapter.
                if ((audioState == AudioThemeDownloader.ThemeState.ADDED
                        || audioState == AudioThemeDownloader.ThemeState.ERROR_INSTALL
                        || audioState == AudioThemeDownloader.ThemeState.ERROR_DOWNLOAD)
                        && startedAudioIds.add(audioId)) {
                    // Let's start the download
                    audioThemeDownloader.downloadTheme(audioId, activity, installation.getCellularAllowed());
                    // The state is read again after starting, so the row shows the state the start
                    // produced; a null state is shown as a download error. Because the set already
                    // holds the id, a later failure is not restarted by this adapter.
                    audioState = audioThemeDownloader.getState(audioId);
                    if (audioState == null) {
                        audioState = AudioThemeDownloader.ThemeState.ERROR_DOWNLOAD;
                    }
                }
                // Stage two follows the audio download's state once its theme is installed.
                switch (audioState) {
                    case ERROR_DOWNLOAD:
                    case ERROR_INSTALL:
                    case ADDED:
                        // Audio not started or failed: the preview layout shows the title, the bar
                        // is reset to 0 and the text reads "2/2 0%".
                        downloadInstalledLayout.setVisibility(View.GONE);
                        downloadNotInstalledLayout.setVisibility(View.VISIBLE);
                        downloadNotInstalledPreviewLayout.setVisibility(View.VISIBLE);
                        downloadNotInstalledDownloadLayout.setVisibility(View.GONE);
                        downloadItemTitle.setText(download.getTitle());
                        progressBar.setProgress(0);
                        progressInfo.setText("2/2 " + 0 + "%");
                        downloadTitleText.setText(download.getTitle());
                        break;
                    case DOWNLOADING:
                        downloadInstalledLayout.setVisibility(View.GONE);
                        downloadNotInstalledLayout.setVisibility(View.VISIBLE);
                        downloadNotInstalledPreviewLayout.setVisibility(View.GONE);
                        downloadNotInstalledDownloadLayout.setVisibility(View.VISIBLE);
                        // Audio progress is read from the same map under the audio id; for
                        // example, a stored 73 gives a bar at 73 and the text "2/2 73%".
                        Integer progression = progressByDownloadId.get(audioId);
                        if (progression == null) {
                            progression = 0;
                        }
                        progressBar.setProgress(progression);
                        progressInfo.setText("2/2 " + progression + "%");
                        downloadTitleText.setText(download.getTitle());
                        break;
                    // Installed and pending audio both show the installed layout with the title,
                    // which holds the radio button.
                    case INSTALLED:
                    case PENDING:
                        downloadInstalledLayout.setVisibility(View.VISIBLE);
                        downloadNotInstalledLayout.setVisibility(View.GONE);
                        downloadNotInstalledPreviewLayout.setVisibility(View.GONE);
                        downloadNotInstalledDownloadLayout.setVisibility(View.GONE);
                        downloadItemTitle.setText(download.getTitle());
                        break;
                }
            }
        }

        // Set on every bind because views are recycled; the row is checked only when its theme key
        // equals the key given to the constructor.
        radioButton.setChecked(download.getThemeKey().equals(selectedThemeKey));
        return view;
    }
}
