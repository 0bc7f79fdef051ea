/*
 * Backs a list of audio themes offered by the downloader, showing each row as an installed theme
 * with a radio button, a theme waiting behind a download button, or a running download with its
 * percentage. The theme list is copied from the downloader on the UI thread, and the adapter
 * registers itself as a progress listener for every listed id, dropping the old registrations on
 * each reload. startListening and stopListening pair a broadcast receiver for theme state changes
 * with those listeners, and any state broadcast reloads the whole list. Progress reports are
 * cached per id and trigger a redraw on the UI thread.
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
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.downloader.DownloadProgressCallback;
import com.fenlerix.theme.ThemeManager;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter listing the audio themes together with their download state.
 */
final class ThemeAdapter extends BaseAdapter implements AudioThemeStateListener, DownloadProgressCallback {

    /**
     * Application context, so downloader lookups and inflation don't keep the activity alive; the
     * activity itself is held weakly and only used while it still exists.
     */
    final Context context;
    final WeakReference<Activity> activityRef;

    /**
     * Key of the currently chosen theme; the row whose theme key equals it is shown checked.
     */
    private final String themeKey;
    private final LayoutInflater inflater;
    /**
     * Last reported percentage per download id; rows in the DOWNLOADING state read it and fall
     * back to 0 when an id has no entry yet.
     */
    private LinkedHashMap<Long, Integer> progressById;

    /**
     * Snapshot of the downloader's list, replaced on every reload; null until the first reload
     * block has run.
     */
    List<AudioThemeDownloader.ThemeDownload> themes;
    /**
     * Created by startListening and unregistered by stopListening, so stopListening needs a prior
     * startListening.
     */
    private AudioThemeStateBroadcastReceiver stateReceiver;

    public ThemeAdapter(Activity activity, String themeKey) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.context = activity.getApplicationContext();
        this.themeKey = themeKey;
        this.progressById = new LinkedHashMap<Long, Integer>();
        this.inflater = LayoutInflater.from(context);
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise, so themes is filled before the constructor returns only in the first case.
        reloadThemes();
    }

    /**
     * Does nothing when the activity is gone, leaving the previous list and listeners in place.
     */
    private final void reloadThemes() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    AudioThemeDownloader downloader = AudioThemeDownloader.getInstance(context);
                    // Unregisters from the ids of the old snapshot before replacing it, so ids
                    // that drop out of the downloader stop reporting here.
                    if (themes != null) {
                        for (AudioThemeDownloader.ThemeDownload download: themes) {
                            downloader.removeListener(download.getId(), ThemeAdapter.this);
                        }
                    }
                    // Copies the downloads so later changes inside the downloader don't alter the
                    // list while rows are bound from it.
                    themes = new ArrayList<AudioThemeDownloader.ThemeDownload>(
                        AudioThemeDownloader.getInstance(context).getDownloads());
                    for (AudioThemeDownloader.ThemeDownload download: themes) {
                        downloader.addListener(download.getId(), ThemeAdapter.this);
                    }
                    // Rebinds every visible row against the new snapshot.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Registers for the ids in the current snapshot, so themes must already be set, which holds
     * when the constructor ran on the UI thread.
     */
    public final void startListening() {
        stateReceiver = new AudioThemeStateBroadcastReceiver(this);
        CustomLocalBroadcastManager.getInstance().registerReceiver(stateReceiver,
            AudioThemeStateBroadcastReceiver.getIntentFilter());
        AudioThemeDownloader downloader = AudioThemeDownloader.getInstance(context);
        for (AudioThemeDownloader.ThemeDownload download: themes) {
            downloader.addListener(download.getId(), this);
        }
    }

    public final void stopListening() {
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(stateReceiver);
        AudioThemeDownloader downloader = AudioThemeDownloader.getInstance(context);
        for (AudioThemeDownloader.ThemeDownload download: themes) {
            downloader.removeListener(download.getId(), this);
        }
    }

    @Override
    public final int getCount() {
        return themes.size();
    }

    private AudioThemeDownloader.ThemeDownload getDownload(int position) {
        return themes.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getDownload(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they change whenever a reload reorders the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final AudioThemeDownloader.ThemeDownload download = getDownload(position);
        final ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();
        // Theming happens only when a row is inflated; recycled rows keep the drawables and colors
        // set here and are only rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preference_theme_item, parent, false);

            ImageButton downloadButton = (ImageButton) convertView.findViewById(R.id.preference_item_download);
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.preference_item_radio);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.preference_item_download_progress);
            TextView downloadTitle = (TextView) convertView.findViewById(R.id.preference_item_download_title);
            TextView downloadProgress = (TextView) convertView.findViewById(R.id.preference_item_download_progress_txt);
            TextView title = (TextView) convertView.findViewById(R.id.preference_item_title);

            radioButton.setButtonDrawable(
                StateListDrawableBuilder.create().addState(theme.getDrawable("SettingsCheckboxChecked"), State.CHECKED)
                    .addState(theme.getDrawable("SettingsCheckboxUnchecked"), State.NOT_CHECKED).build());

            // Two-layer progress drawable: a background behind a foreground clipped horizontally
            // from the left, so the visible part of the foreground grows with the progress level.
            LayerDrawable progressDrawable = new LayerDrawable(new Drawable[] {
                    theme.getDrawable("DownloadProgressBackground"), new ClipDrawable(
                            theme.getDrawable("DownloadProgressForeground"),
                            Gravity.LEFT, ClipDrawable.HORIZONTAL) });
            // The ProgressBar finds its layers by these ids and drives the level of the layer
            // marked as progress.
            progressDrawable.setId(0, android.R.id.background);
            progressDrawable.setId(1, android.R.id.progress);

            progressBar.setProgressDrawable(progressDrawable);

            downloadButton.setImageDrawable(
                StateListDrawableBuilder.create().addState(theme.getDrawable("DownloadBtnPressed"), State.PRESSED)
                    .addState(theme.getDrawable("DownloadBtn"), State.NOT_PRESSED).build());

            int titleColor = theme.getColor("SettingsItemTitleTextColor");
            title.setTextColor(titleColor);
            downloadTitle.setTextColor(titleColor);
            downloadProgress.setTextColor(theme.getColor("DownloadProgressColor"));
        }
        TextView title = (TextView) convertView.findViewById(R.id.preference_item_title);
        RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.preference_item_radio);
        convertView.findViewById(R.id.preference_item_preview);
        ImageButton downloadButton = (ImageButton) convertView.findViewById(R.id.preference_item_download);
        // Replaced on every bind so a recycled row downloads the theme it currently shows, not the
        // one it was first built for.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Skips the download prompt when the activity has been destroyed, since the
                // confirmation is shown on it.
                Activity activity = activityRef.get();
                if (activity != null) {
                    AudioThemeDownloader.getInstance(v.getContext()).confirmAndDownload(download.getId(), activity);
                }
            }
        });

        View layout = convertView.findViewById(R.id.preference_item_layout);
        View global_download_layout = convertView.findViewById(R.id.preference_item_global_download_layout);
        View preview_layout = convertView.findViewById(R.id.preference_item_preview_layout);
        View download_layout = convertView.findViewById(R.id.preference_item_download_layout);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.preference_item_download_progress);
        TextView downloadProgress = (TextView) convertView.findViewById(R.id.preference_item_download_progress_txt);
        TextView downloadTitle = (TextView) convertView.findViewById(R.id.preference_item_download_title);

        // Each state toggles the plain title row, the download container, and inside it either the
        // preview row or the progress row.
        switch (download.getState()) {
            case ERROR_DOWNLOAD:
            case ERROR_INSTALL:
            case ADDED:
            case PENDING:
                // Error, added and pending states share the idle download row, with progress reset
                // to 0 and the text set to 0%.
                layout.setVisibility(View.GONE);
                global_download_layout.setVisibility(View.VISIBLE);
                preview_layout.setVisibility(View.VISIBLE);
                download_layout.setVisibility(View.GONE);

                title.setText(download.getTitle());
                progressBar.setProgress(0);
                downloadProgress.setText("0%");
                downloadTitle.setText(download.getTitle());
                break;
            case INSTALLED:
                // Installed themes show only the plain title row with its radio button.
                layout.setVisibility(View.VISIBLE);
                global_download_layout.setVisibility(View.GONE);
                preview_layout.setVisibility(View.GONE);
                download_layout.setVisibility(View.GONE);

                title.setText(download.getTitle());
                break;
            case DOWNLOADING:
                layout.setVisibility(View.GONE);
                global_download_layout.setVisibility(View.VISIBLE);
                preview_layout.setVisibility(View.GONE);
                download_layout.setVisibility(View.VISIBLE);

                // If progressById holds 7 to 42, the row for id 7 shows a bar at 42 and the text
                // 42%; an id with no entry shows 0.
                Integer progress = progressById.get(download.getId());
                progress = progress != null ? progress :0 ;
                progressBar.setProgress(progress);
                downloadProgress.setText(progress + "%");
                downloadTitle.setText(download.getTitle());
                break;
        }
        // Checked only for the theme whose key equals the key given at construction.
        radioButton.setChecked(download.getThemeKey().equals(themeKey));
        return convertView;
    }

    @Override
    public final void onProgressUpdate(long id, int progress) {
        // put returns the old value, so the first report for an id only stores it; a refresh is
        // posted only when a stored value existed and differs, e.g. 40 then 40 posts nothing, 40
        // then 41 posts one.
        Integer previous = progressById.put(id, progress);
        if (previous != null && previous != progress) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                // notifyDataSetChanged rebinds views, so it is sent to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public final void onAudioThemeState(long id, String filename, AudioThemeDownloader.ThemeState state) {
        // Ignores the id, filename and state and rebuilds the whole snapshot, re-registering
        // progress listeners for the new ids.
        reloadThemes();
    }
}
