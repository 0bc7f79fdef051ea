/*
 * Turns state-machine and map-download broadcasts into the dialogs and progress indicators shown
 * during app startup and subscription handling. register() subscribes the Coyote-state and carto
 * receivers to the CustomLocalBroadcastManager, and unregister() detaches them. Each new state
 * goes to onStateChanged, which builds at most one dialog or runs a side effect, such as a
 * progress message, a startup callback or an event. Most user choices travel back as EventIntent
 * broadcasts sent with sendBroadcastOrQueue. Dialogs shown through showDialog adjust a shared
 * visible-dialog counter through the show and dismiss callbacks, and isDialogShowing reads that
 * counter.
 */
package com.fenlerix.android.icoyote.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CoyoteStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StateListener;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.broadcast.CartoStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.CartoStateListener;
import com.fenlerix.android.icoyote.broadcast.ThemeStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.ThemeStateListener;
import com.fenlerix.android.icoyote.downloader.CartoDownloader;
import com.fenlerix.android.icoyote.downloader.CartoDownloader.CartoState;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeState;
import com.fenlerix.android.jump.view.component.JumpAlertDialogBuilder;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;
import com.fenlerix.android.drabefen.dialog.MLWaitingDialog;
import com.fenlerix.android.drabefen.intent.MLDriveModeIntent;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.n3.service.N3Event;
import com.fenlerix.android.n3.service.N3State;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.EventIntent;
import com.fenlerix.android.ui.intent.MenuDisplayIntent;
import com.fenlerix.android.ui.intent.MenuDisplayIntent.MenuDisplayAction;

import eu.rennorex.android.statemachine.State;

import java.lang.ref.WeakReference;

/**
 * Acts as the listener for all three receiver types and as the show/dismiss listener of its own
 * dialogs, so every callback lands on this one instance and shares its counter, progress dialog
 * and last-state fields.
 */
public final class N3StateDialogController implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        StateListener, CartoStateListener, ThemeStateListener {

    /**
     * Used to build every dialog and to look up the downloaders; the ERROR_INSTALL retry path
     * casts it to N3Activity, so it must be one whenever that button can be pressed.
     */
    Context context;
    private boolean registered;

    CoyoteStateBroadcastReceiver coyoteStateReceiver;
    CartoStateBroadcastReceiver cartoStateReceiver;
    ThemeStateBroadcastReceiver themeStateReceiver;

    /**
     * Held weakly so this controller does not keep the startup callbacks alive; every use calls
     * get() and skips the callback when it returns null.
     */
    WeakReference<StartupCallbacks> listenerRef;

    /** Progress management (Downloading disclaimer & SFR Check). */
    private MLWaitingDialog progressDialog;

    /** Count of visible dialog */
    private int visibleDialogCount;

    /** Reference on last state */
    private State lastState;

    /**
     * Each receiver gets this instance as its listener at construction, but nothing is delivered
     * until register() attaches the receivers.
     */
    public N3StateDialogController(Context context, StartupCallbacks listener) {
        this.context = context;
        coyoteStateReceiver = new CoyoteStateBroadcastReceiver(this);
        cartoStateReceiver = new CartoStateBroadcastReceiver(this);
        themeStateReceiver = new ThemeStateBroadcastReceiver(this);
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Idempotent: the registered flag makes repeated calls no-ops, so each receiver is attached at
     * most once between unregister() calls.
     */
    public final void register() {
        if (!registered) {
            registered = true;
            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            localBroadcastManager.registerReceiver(coyoteStateReceiver, CoyoteStateBroadcastReceiver.getIntentFilter());
            localBroadcastManager.registerReceiver(cartoStateReceiver, CartoStateBroadcastReceiver.getIntentFilter());
            // Reset only after both registerReceiver calls, so an onStateChanged that runs during
            // those calls still compares against the state captured by unregister(); once reset,
            // the next state always passes the duplicate check.
            lastState = null;
        }
    }

    /**
     * Mirrors register(): does nothing unless registered, and captures the current sticky Coyote
     * state before detaching the receivers.
     */
    public final void unregister() {
        if (registered) {
            registered = false;
            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            // The sticky intent holds the latest published state; saving it lets onStateChanged
            // skip a dialog for that same state if it arrives again before lastState is cleared.
            // If no sticky intent exists, lastState keeps its previous value.
            CoyoteStateIntent intent = (CoyoteStateIntent) localBroadcastManager.getStickyIntent("CoyoteStateIntent");
            if (intent != null) {
                lastState = intent.getState();
            }
            localBroadcastManager.unregisterReceiver(coyoteStateReceiver);
            localBroadcastManager.unregisterReceiver(cartoStateReceiver);
        }
    }

    // --- GPS Dialog ---

    public final void showGpsNotActivatedDialog() {
        // Shown directly instead of through showDialog, so it gets no show/dismiss listener and
        // does not change visibleDialogCount; it also cannot be cancelled, so only the OK button
        // closes it.
        Dialog dialog = new MLAlertDialogBuilder(context)
                .setCancelable(false)
                .setMessage(R.string.dialog_gps_not_activated_finish)
                .setPositiveButton(getOkText(context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Queued if it cannot be delivered now, so the state machine still
                        // receives the cancel event.
                        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_GPS_DISABLED_CANCEL));
                    }
                })
                .create();
        dialog.show();
    }

    // --- External storage not available ---

    public static void showExternalStorageDialog(Context context) {
        // Static and independent of any controller instance; it is cancelable, has an empty button
        // handler and is not counted by isDialogShowing.
        Dialog externalStorageDialog = new MLAlertDialogBuilder(context)
                .setCancelable(true)
                .setMessage(R.string.dialog_external_storage_unavailable)
                .setNegativeButton(getOkText(context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss the dialog
                    }
                })
                .create();
        externalStorageDialog.show();
    }

    // --- Audio Theme dialogs ---

    @Override
    public final void onAudioThemeState(long downloadId, String message, ThemeState state) {
        // Downloads not marked visible are ignored, but DOWNLOAD_MANAGER_DISABLED always gets
        // through because it affects every download, visible or not.
        if (!ThemeDownloader.getInstance(context).isVisible(downloadId) && state != ThemeState.DOWNLOAD_MANAGER_DISABLED) {
            // if this is an invisible downloadable
            return;
        }
        // The switch has only a default branch, so no audio theme state produces a dialog; the
        // visibility filter above is the only effect.
        switch (state) {
            default:
                // no dialog is shown for audio theme states
                break;
        }
    }

    // --- Carto dialogs ---

    @Override
    public final void onCartoState(long downloadId, CartoState state, String message) {
        // Same filter as for audio themes: hidden downloads produce no dialog unless the download
        // manager itself is disabled.
        if (!CartoDownloader.getInstance(context).isVisible(downloadId) && state != CartoState.DOWNLOAD_MANAGER_DISABLED) {
            // if this is an invisible downloadable
            return;
        }
        // Left null for progress-only states (ADDED, PENDING, INSTALLING, TO_REMOVE, DOWNLOADING
        // and any unknown state); showDialog ignores null, so those states show nothing.
        Dialog dialog;
        final String title;
        switch (state) {
            case ADDED:
                dialog = null;
                break;
            case PENDING:
                dialog = null;
                break;
            case INSTALLING:
                dialog = null;
                break;
            case INSTALLED:
                // The success text is built from the download's title, and it overwrites the
                // incoming message parameter, which is not shown for this state.
                title = CartoDownloader.getInstance(context).getTitle(downloadId);
                message = context.getString(R.string.downloadCartoSuccess, title);
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(getOkText(context), null)
                        .create();
                break;
            case ERROR_DOWNLOAD:
                title = CartoDownloader.getInstance(context).getTitle(downloadId);
                // The broadcast message, when present, is appended in parentheses; for example, a
                // resource text T with message "timeout" becomes "T (timeout)". A null message
                // leaves T unchanged.
                String text = context.getString(R.string.downloadFailed, title);
                if (message != null) {
                    text = String.format("%s (%s)", text, message);
                }
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(text)
                        .setPositiveButton(R.string.innerscreen_bottom_bar_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button opens the carto download menu so the user
                                // can retry from there; it uses sendBroadcast, not the queueing
                                // variant.
                                CustomLocalBroadcastManager.getInstance().sendBroadcast(new MenuDisplayIntent(MenuDisplayAction.SHOW_CARTO_DL));
                            }
                        })
                        .setNegativeButton((DialogInterface.OnClickListener) null)
                        .create();
                break;
            case TO_REMOVE:
                dialog = null;
                break;
            case ERROR_INSTALL:
                title = CartoDownloader.getInstance(context).getTitle(downloadId);
                message = context.getString(R.string.dialog_error_installing_carto, title);
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(R.string.innerscreen_bottom_bar_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying a failed install asks the downloader to show its
                                // confirmation for the same downloadId, using the controller's
                                // context as the hosting activity.
                                CartoDownloader manager = CartoDownloader.getInstance(context);
                                manager.showDownloadConfirmation(downloadId, (N3Activity)context);
                            }
                        })
                        .setNegativeButton((DialogInterface.OnClickListener) null)
                        .create();
                break;
            case DOWNLOAD_MANAGER_DISABLED:
                // Has no download title, since this state can arrive for any downloadId, including
                // hidden ones.
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_download_manager_disabled_title)
                        .setPositiveButton(getOkText(context), null)
                        .create();
                break;
            case DOWNLOADING:
            default:
                dialog = null;
        }
        // Only carto dialogs routed through showDialog are tracked by the visible counter.
        showDialog(dialog);
    }

    // --- Support methods ---

    private void showDialog(Dialog dialog) {
        // A null dialog is the "nothing to show" signal used by both state handlers.
        if (dialog != null) {
            // The listeners are attached before show() so onShow runs for this dialog and its
            // counter increment is later matched by onDismiss.
            dialog.setOnDismissListener(this);
            dialog.setOnShowListener(this);
            dialog.show();
        }
    }

    /**
     * Builds the shared acknowledge-only dialog: it cannot be cancelled, and its single OK button
     * always reports EVENT_DIALOG_ACKNOWLEDGE to the state machine.
     */
    private Dialog createMessageDialog(final int messageId) {
        return new MLAlertDialogBuilder(context)
                .setCancelable(false)
                .setMessage(messageId)
                .setPositiveButton(getOkText(context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the welcome message records an acceptance in tracking; every other
                        // message just acknowledges.
                        if (messageId == R.string.dialog_information_welcome_message) {
                            JumpTrackerProxy.getTracker().trackWelcomeAccepted();
                        }
                        CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_DIALOG_ACKNOWLEDGE));
                    }
                })
                .create();
    }

    /**
     * Replaces any current progress message: the old dialog is dismissed first, so at most one
     * waiting dialog is referenced by progressDialog.
     */
    private void showProgressMessage(int messageId) {
        dismissProgressDialog();
        progressDialog = new MLWaitingDialog(context);
        // The message view is looked up before show(), so the waiting dialog must already contain
        // a TextView with this id when it is constructed, or the cast or setText call fails.
        String message = progressDialog.getContext().getString(messageId);
        ((TextView) progressDialog.findViewById(R.id.alert_dialog_message)).setText(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The field is not cleared after dismissal, so later calls dismiss the same instance again
     * until showProgressMessage replaces it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses the platform's localized OK label, not an app resource.
     */
    private static String getOkText(Context context) {
        return context.getResources().getString(android.R.string.ok);
    }

    private static String getCancelText(Context context) {
        return context.getResources().getString(android.R.string.cancel);
    }

    private static String getRetryText(Context context) {
        return context.getResources().getString(R.string.dialog_retry);
    }

    /**
     * True while at least one dialog shown through showDialog is still open; the GPS,
     * external-storage and progress dialogs are not counted.
     */
    public final boolean isDialogShowing() {
        return visibleDialogCount > 0;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Paired with onDismiss; both run only for dialogs that received these listeners in
        // showDialog.
        visibleDialogCount++;
    }

    @Override
    public final void onDismiss(DialogInterface dialog){
        visibleDialogCount--;
        // Clamps the counter at zero so an extra dismiss callback cannot make isDialogShowing
        // report false for later dialogs.
        if (visibleDialogCount < 0) {
            visibleDialogCount = 0;
        }
    }

    @Override
    public final void onStateChanged(State state) {
        // Skips all handling when the new state equals the remembered lastState; when lastState is
        // null, every state is handled.
        if (lastState != null && lastState.equals(state)) {
            // no action to perform since state has not changed
        } else {
            // normal case
            Dialog dialog = null;

            // Welcome.
            if (state == N3State.STATE_SERVER_WELCOME || state == N3State.STATE_UI_WELCOME) {
                // Tracking of the welcome display happens when the state arrives, before the
                // dialog is shown; acceptance is tracked later by createMessageDialog's OK
                // handler.
                JumpTrackerProxy.getTracker().trackWelcomeDisplayed();
                dialog = createMessageDialog(R.string.dialog_information_welcome_message);
            } else
            // Ask for Rendez-vous.
            if (state == N3State.STATE_RENDEZ_VOUS) {
                dialog = createMessageDialog(R.string.dialog_information_rendez_vous_message);
            } else
            // Ask user to validate Email.
            if (state == N3State.STATE_EMAIL_VALIDATION_REQUIRED) {
                dialog = createMessageDialog(R.string.dialog_information_email_validation_required_message);
            } else
            // GPS * SETTINGS *
            if (state == N3State.STATE_GPS_DISABLED) {
                // Built with JumpAlertDialogBuilder rather than MLAlertDialogBuilder; OK sends the
                // user to GPS settings and Cancel terminates the app.
                dialog = new JumpAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_gps_not_activated_message)
                        .setPositiveButton(getOkText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The edit-GPS event is queued first, then the startup listener is
                                // told that startup begins, if it is still reachable.
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_EDIT_GPS));
                                StartupCallbacks listener = listenerRef.get();
                                if (listener != null) {
                                    listener.onStartupBegin();
                                }
                            }
                        })
                        .setNegativeButton(getCancelText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_TERMINATE));
                            }
                        })
                        .create();
            } else
            // Internet Retry.
            if (state == N3State.STATE_INTERNET_RETRY_QUESTION) {
                // Retry and Cancel map to the two internet-failure events; the dialog cannot be
                // dismissed any other way.
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_internet_issue_message)
                        .setPositiveButton(getRetryText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_INTERNET_KO_RETRY));
                            }
                        })
                        .setNegativeButton(getCancelText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_INTERNET_KO_CANCEL));
                            }
                        })
                        .create();
            } else
            // Subscription finished.
            if (state == N3State.STATE_SUBSCRIPTION_FINISHED) {
                // The user status and the remaining_days tracking property are updated as soon as
                // this state arrives, whichever dialog variant follows.
                ICoyoteNewApplication.getInstance().getPreferences().setUserStatus("StatusNotSubscriber");
                JumpTrackerProxy.getTracker().trackProperty("remaining_days", 0);

                MLAlertDialogBuilder builder = new MLAlertDialogBuilder(context);

                // Handle case of cancel dialog with driveMode
                MLDriveModeIntent menuDisplayIntent = (MLDriveModeIntent)
                        CustomLocalBroadcastManager.getInstance().getStickyIntent("MLDriveModeIntent");
                // A missing sticky drive-mode intent counts as not being in drive mode.
                boolean isDriveMode = menuDisplayIntent != null && menuDisplayIntent.getDriveMode();
                if (isDriveMode) {
                    // In drive mode the dialog offers only OK, and pressing it ends the process
                    // through System.exit(0) without sending any event to the state machine.
                    builder.setCancelable(false)
                            .setMessage(R.string.dialog_subscription_question_ml)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Exit by force
                                    System.exit(0);
                                }
                            });
                }
                else {
                builder.setCancelable(false)
                        .setMessage(R.string.dialog_subscription_question)
                        .setSubscriptionTitle()
                        .setPositiveButton(getOkText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_SUBSCRIPTION_ACCEPTED));
                            }
                        })
                        .setNegativeButton(getCancelText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_SUBSCRIPTION_REFUSED));
                            }
                        })
                        .create();
                }

                // The dialog actually shown is the one created here from the configured builder,
                // for both the drive-mode and normal variants.
                dialog = builder.create();
            } else
            // Free period over.
            if (state == N3State.STATE_FREE_PERIOD_OVER) {
                // No dialog for this state; it only notifies the startup listener of an update,
                // and dialog stays null.
                StartupCallbacks listener = listenerRef.get();
                if (listener != null) {
                    listener.onStartupUpdate();
                }
            } else
            // Subscription accepted.
            if (state == N3State.STATE_SUBSCRIPTION_ACCEPTED) {
                // Ends startup on the listener side; no dialog is shown.
                StartupCallbacks listener = listenerRef.get();
                if (listener != null) {
                    listener.onStartupEnd();
                }
            } else
            // Subscription refused.
            if (state == N3State.STATE_SUBSCRIPTION_REFUSED) {
                // Acknowledging this dialog sends EVENT_DIALOG_ACKNOWLEDGE, which is expected to
                // move the machine on to STATE_SUBSCRIPTION_REFUSED_ACK, handled just below by
                // terminating.
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_subscription_refused)
                        .setSubscriptionTitle()
                        .setPositiveButton(getOkText(context), new DialogInterface.OnClickListener() {
                            private final int messageId = R.string.dialog_subscription_refused;
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (messageId == R.string.dialog_information_welcome_message) {
                                    JumpTrackerProxy.getTracker().trackWelcomeAccepted();
                                }
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_DIALOG_ACKNOWLEDGE));
                            }
                        })
                        .create();
            } else
            // Subscription refused. User hits OK.
            if (state == N3State.STATE_SUBSCRIPTION_REFUSED_ACK) {
                // Leaves the App
                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_TERMINATE));
            } else
            // Token unavailable.
            if (state == N3State.STATE_TOKEN_UNAVAILABLE) {
                // Token and country unavailability both use the plain acknowledge dialog, leaving
                // the next step to the state machine.
                dialog = createMessageDialog(R.string.dialog_token_unavailable);
            } else
            // Country unavailable.
            if (state == N3State.STATE_COUNTRY_UNAVAILABLE) {
                dialog = createMessageDialog(R.string.dialog_country_unavailable);
            } else
            if (state == N3State.STATE_INPUT_TOKEN) {
                // no dialog for this state
            } else
            // Ask if the user wants a tutorial.
            if (state == N3State.STATE_ASK_TUTORIAL) {
                // Directly skip in drive mode.
                MLDriveModeIntent menuDisplayIntent = (MLDriveModeIntent)
                        CustomLocalBroadcastManager.getInstance().getStickyIntent("MLDriveModeIntent");
                // Drive mode is read from the same sticky intent as above; when it is on, the
                // tutorial is skipped at once with no dialog.
                boolean isDriveMode = menuDisplayIntent != null && menuDisplayIntent.getDriveMode();
                if (isDriveMode){
                    CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_SKIP_TUTORIAL));
                } else {
                    dialog = new MLAlertDialogBuilder(context)
                            .setCancelable(false)
                            .setMessage(R.string.dialog_ask_tutorial)
                            .setPositiveButton(getOkText(context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_SHOW_TUTORIAL));
                                }
                            })
                            .setNegativeButton(getCancelText(context), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_SKIP_TUTORIAL));
                                }
                            })
                            .create();
                }
            } else
            // Downloading disclaimer.
            if (state == N3State.STATE_DOWNLOAD_DISCLAIMER) {
                // Starts the non-cancelable waiting message; it stays up until a later state such
                // as the retry question or the start and check states dismisses it.
                showProgressMessage(R.string.downloading_disclaimer);
            } else
            // Disclaimer download issue, ask for retry.
            if (state == N3State.STATE_DOWNLOAD_DISCLAIMER_RETRY) {
                // The waiting message is removed before the retry question so the two never show
                // together.
                dismissProgressDialog();
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(R.string.disclaimer_title_issue)
                        .setPositiveButton(getRetryText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_DOWNLOAD_DISCLAIMER_RETRY));
                            }
                        })
                        .setNegativeButton(getCancelText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new EventIntent(N3Event.EVENT_DOWNLOAD_DISCLAIMER_ABORT));
                            }
                        }).create();
            } else
            // States that dismiss processing message.
            if (state == N3State.STATE_START_COYOTE ||
                    state == N3State.STATE_CHECK_SFR_INSTEAD_OF_STATE_START_COYOTE ||
                    state == N3State.STATE_CHECK_COYOTE ||
                    state == N3State.STATE_DISPLAY_DISCLAIMER) {
                // These states only close the waiting message opened by the disclaimer download or
                // the status check; no dialog follows.
                dismissProgressDialog();
            } else
            // Subscription soon terminated.
            if (state == N3State.STATE_SUBSCRIPTION_SOON_TERMINATED) {
                // Cancelable and with an empty button handler, so closing it sends no event.
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(true)
                        .setMessage(R.string.dialog_subscription_soon_terminated)
                        .setNegativeButton(getOkText(context), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismiss the dialog
                            }
                        })
                        .create();
            } else
            if (state == N3State.STATE_DISPLAY_TURN_OFF_WIFI) {
                dialog = createMessageDialog(R.string.dialog_turn_off_wifi);
            } else
            // SFR check.
            if (state == N3State.STATE_DISPLAY_SFR_NOT_ACTIVATED) {
                dismissProgressDialog();
                // Has no buttons and cannot be cancelled, so once shown it stays until it is
                // dismissed from code.
                dialog = new MLAlertDialogBuilder(context)
                        .setCancelable(false)
                        .setMessage(R.string.dialog_sfr_not_activated)
                        .create();
            } else
            if (state == N3State.STATE_CHECK_SFR_STATUS) {
                // Shares the single progressDialog slot with the disclaimer download, replacing
                // any waiting message already on screen.
                showProgressMessage(R.string.processing_sfr_check);
            } else
            if (state == N3State.STATE_DISPLAY_SFR_ACTIVATION_FAILURE) {
                dismissProgressDialog();
                dialog = createMessageDialog(R.string.dialog_sfr_activation_failure);
            } else
            if (state == N3State.STATE_DISPLAY_WELCOME_SFR) {
                dismissProgressDialog();
                dialog = createMessageDialog(R.string.dialog_welcome_sfr);
            } else
            if (state == N3State.STATE_CHECK_SFR_RESTORE_INITIAL_STATE ||
                state == N3State.STATE_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY) {
                // These states only clear the waiting message; dialog remains null, so the
                // showDialog call below does nothing for them.
                dismissProgressDialog();
            }

            // show dialog if any
            showDialog(dialog);
        }
    }

}
