/*
 * Shows the download and install status of one carto item, chosen by the carto_id fragment
 * argument, and lets the user retry a pending or failed download or delete an installed one. While
 * resumed, the fragment registers with the shared CartoDownloader for percentage callbacks and
 * with a local broadcast receiver for state changes. onPause removes both, so the two methods must
 * stay paired. onResume first paints the state the downloader already knows, and later changes
 * arrive through onCartoState and onProgress. showState rebuilds the widgets for each state and
 * stores that state as the action icon's tag, which onClick reads to choose between a download
 * confirmation and a delete confirmation.
 */
package com.fenlerix.android.n3.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.broadcast.CartoStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.CartoStateListener;
import com.fenlerix.android.icoyote.downloader.CartoDownloader;
import com.fenlerix.android.icoyote.downloader.CartoDownloader.CartoState;
import com.fenlerix.android.icoyote.downloader.ProgressListener;
import com.fenlerix.android.drabefen.dialog.MLAlertDialog;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;
import com.fenlerix.android.n3.app.N3Activity;

import eu.rennorex.fragment.RennoRexFragment;

public class CartoDownloadProgress extends RennoRexFragment implements View.OnClickListener, CartoStateListener, ProgressListener {
    /**
     * Percentage label and bar inside progressLayout; onProgress checks both for null before
     * touching them.
     */
    TextView progressText;
    ProgressBar progressBar;

    private LinearLayout progressLayout;
    private ImageView statusIcon;
    private ImageView actionIcon;
    private TextView statusText;
    private ProgressBar installingProgress;

    /**
     * Created in onResume and cleared in onPause, so it is only non-null while the fragment is
     * resumed with a valid id.
     */
    private CartoStateBroadcastReceiver stateReceiver;

    /**
     * Reads the id from the fragment arguments, defaulting to -1. onResume and onPause treat -1 as
     * "no item" and skip all registration. Arguments must be set before the fragment resumes, or
     * getArguments() yields null here.
     */
    final long getCartoId() {
        return getArguments().getLong("carto_id", -1);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without a parent, so this call does not apply the layout params declared on the
        // root of download_progress.
        View root = layoutInflater.inflate(R.layout.download_progress, null);

        progressLayout = (LinearLayout) root.findViewById(R.id.download_progress_layout);
        progressText = (TextView) root.findViewById(R.id.download_progress_text);
        progressBar = (ProgressBar) root.findViewById(R.id.download_propress_bar);
        statusText = (TextView) root.findViewById(R.id.download_status_text);
        statusIcon = (ImageView) root.findViewById(R.id.download_status_icon);
        actionIcon = (ImageView) root.findViewById(R.id.download_action_icon);
        // onClick depends on the tag that showState puts on this icon.
        actionIcon.setOnClickListener(this);
        // Spinner shown only in the INSTALLING state and hidden again in INSTALLED; every other
        // state leaves its visibility as it was.
        installingProgress = (ProgressBar) root.findViewById(R.id.installing_progress);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        long id = getCartoId();

        if (id != -1) {
            CartoDownloader downloader = CartoDownloader.getInstance(getActivity().getApplicationContext());
            ((TextView) getView().findViewById(R.id.download_title)).setText(downloader.getTitle(getCartoId()));
            // The downloader may have no state for the id. In that case the layout keeps its
            // inflated defaults until a broadcast arrives.
            CartoState state = downloader.getState(id);
            if (state != null) {
                showState(state, downloader.getStateExtra(id));
            }
            // Each resume creates a fresh receiver; onPause undoes both registrations using the
            // same id.
            downloader.addProgressListener(id, this);
            stateReceiver = new CartoStateBroadcastReceiver(this);
            CustomLocalBroadcastManager.getInstance().registerReceiver(stateReceiver, CartoStateBroadcastReceiver.getIntentFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        long id = getCartoId();

        if (id != -1) {
            // Uses the same id as onResume so the downloader drops this exact listener.
            CartoDownloader.getInstance(this.getActivity().getApplicationContext()).removeProgressListener(id, this);
            CustomLocalBroadcastManager.getInstance().unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public final void onProgress(final int progress) {
        // Widget updates are posted to the view's message queue, so they run on the thread that
        // owns the view whatever thread delivered the callback.
        getView().post(new Runnable() {
            @Override
            public final void run() {
                if (progressText != null) {
                    // -1 means the percentage is unknown, so the label falls back to the generic
                    // in-progress text; otherwise 42 becomes "42%". The bar receives the raw value
                    // in both cases.
                    if (progress != -1) {
                        progressText.setText(progress + "%");
                    } else {
                        progressText.setText(R.string.carto_download_in_progress);
                    }
                }
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public final void onCartoState(long id, CartoState state, String extra) {
        // Broadcasts cover every item, so only those whose id matches this fragment are applied.
        if (id == getCartoId()) {
            showState(state, extra);
        }
    }

    private void showState(final CartoState state, String stateExtra) {
        new StringBuilder("onStateChanged : ").append(state.toString());

        // Resources are needed only to format the download error together with its extra. When the
        // fragment is detached, the plain error string is used instead.
        Activity activity = getActivity();
        Resources resources = null;
        if (activity != null) {
            resources = activity.getApplicationContext().getResources();
        }

        switch (state) {
            case ERROR_DOWNLOAD:
                progressLayout.setVisibility(View.INVISIBLE);
                // For example, an extra of "timeout" produces the error text followed by "
                // (timeout)". A null or empty extra, or a missing activity, falls back to the bare
                // string.
                if (resources != null && null != stateExtra && !stateExtra.isEmpty()) {
                    String errorText = resources.getString(R.string.carto_error_downloading);
                    statusText.setText(String.format("%s (%s)", errorText, stateExtra));
                } else {
                    statusText.setText(R.string.carto_error_downloading);
                }
                statusText.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.button_cancel_download);
                actionIcon.setImageResource(R.drawable.download_play);
                actionIcon.setVisibility(View.VISIBLE);
                // The tag records which state the visible icon stands for, so onClick knows
                // whether it means retry or delete.
                actionIcon.setTag(state);
                break;
            case ERROR_INSTALL:
                progressLayout.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.carto_error_installing);
                statusText.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.button_cancel_download);
                actionIcon.setImageResource(R.drawable.download_play);
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setTag(state);
                break;
            case DOWNLOADING:
                progressLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                statusIcon.setImageResource(R.drawable.download_white);
                // The icon is gone and cannot be clicked, so its previous tag is left in place.
                actionIcon.setVisibility(View.GONE);
                break;
            case INSTALLING:
                progressLayout.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.carto_install_in_progress);
                statusText.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.download_white);
                actionIcon.setVisibility(View.GONE);
                installingProgress.setVisibility(View.VISIBLE);
                break;
            case INSTALLED:
                progressLayout.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.carto_installed);
                statusIcon.setImageResource(R.drawable.alert_live_conf_icon_white);
                statusText.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.delete_download);
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setTag(state);
                installingProgress.setVisibility(View.GONE);
                break;
            // PENDING and ADDED reset the display to 0% and offer the play icon to start the
            // download.
            case PENDING:
            case ADDED:
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText("0%");
                progressBar.setProgress(0);
                statusText.setVisibility(View.INVISIBLE);
                statusIcon.setImageResource(R.drawable.download_white);
                actionIcon.setImageResource(R.drawable.download_play);
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setTag(state);
                break;
            case TO_REMOVE:
                progressLayout.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.carto_removed);
                statusText.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.button_cancel_download);
                actionIcon.setVisibility(View.GONE);
                break;
            // Any other state leaves every widget unchanged.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_action_icon) {
            // The tag holds the state last painted by showState. Every state that makes this icon
            // visible also sets the tag, so a clickable icon always carries one.
            final CartoState state = (CartoState) v.getTag();
            switch (state) {
                case PENDING:
                case ADDED:
                case ERROR_INSTALL:
                case ERROR_DOWNLOAD:
                    new StringBuilder("Restart download for id : ").append(getCartoId());
                    // All retry-type states go through the downloader's confirmation, which
                    // requires the hosting activity to be cast to N3Activity.
                    CartoDownloader.getInstance(getActivity().getApplicationContext()).showDownloadConfirmation(getCartoId(), (N3Activity)getActivity());
                    break;
                case INSTALLED:
                    new StringBuilder("Remove download for id : ").append(getCartoId());
                    Context context = getActivity().getApplicationContext();
                    final CartoDownloader downloader = CartoDownloader.getInstance(getActivity().getApplicationContext());
                    // The confirmation text takes the item's title as a format argument.
                    String message = context.getString(R.string.downloadDeleteConfirmation, downloader.getTitle(getCartoId()));

                    // This follow-up notice is built in advance and shown only after the user
                    // confirms the deletion.
                    final MLAlertDialog dialog = new MLAlertDialogBuilder(getActivity())
                            .setMessage(R.string.downloadDeleteConfirmationAfterReboot)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();

                    // The dialog is not cancelable, so the user must choose OK or Cancel; Cancel
                    // simply closes it.
                    new MLAlertDialogBuilder(getActivity())
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    // Marks the item for removal in the downloader first, then
                                    // shows the follow-up notice.
                                    downloader.markForRemoval(getCartoId());
                                    dialog.show();
                                }
                            })
                            .setNegativeButton(context.getString(android.R.string.cancel), null)
                            .create()
                            .show();
                    break;
                default:
                    break;
            }
        }
    }
}
