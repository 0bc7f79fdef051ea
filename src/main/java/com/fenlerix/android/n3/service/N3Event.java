/*
 * Fixed catalogue of events for the state machine library's Event type. Each constant is created
 * once, in declaration order, when the class initializes, and passes a camel-case name string to
 * Event. The private constructor means no other code can add events, so every component that fires
 * or matches transitions shares these same instances. By their names, the constants fall into
 * flows: a check or call event, its outcome events, and the retry, cancel, abort or acknowledge
 * events that answer a failed outcome.
 */
package com.fenlerix.android.n3.service;

import eu.rennorex.android.statemachine.Event;

public class N3Event extends Event {
    /**
     * Start, plus the internet check: the check reports either OK or KO, and a KO is followed by a
     * KO-retry or KO-cancel event. A separate plain retry event also exists.
     */
    public static final N3Event EVENT_START = new N3Event("eventStart");
    public static final N3Event EVENT_CHECK_INTERNET_OK = new N3Event("eventCheckInternetOK");
    public static final N3Event EVENT_CHECK_INTERNET_KO = new N3Event("eventCheckInternetKO");
    public static final N3Event EVENT_INTERNET_RETRY = new N3Event("eventInternetRetry");
    public static final N3Event EVENT_INTERNET_KO_RETRY = new N3Event("eventInternetKORetry");
    public static final N3Event EVENT_INTERNET_KO_CANCEL = new N3Event("eventInternetKOCancel");

    /**
     * The GPS events mirror the internet set, but the failure outcome is named Disabled rather
     * than KO, and there is an extra event for editing GPS.
     */
    public static final N3Event EVENT_CHECK_GPS = new N3Event("eventCheckGps");
    public static final N3Event EVENT_CHECK_GPS_OK = new N3Event("eventCheckGpsOK");
    public static final N3Event EVENT_CHECK_GPS_DISABLED = new N3Event("eventCheckGpsDisabled");
    public static final N3Event EVENT_GPS_DISABLED_RETRY = new N3Event("eventGpsDisabledRetry");
    public static final N3Event EVENT_GPS_DISABLED_CANCEL = new N3Event("eventGpsDisabledCancel");
    public static final N3Event EVENT_EDIT_GPS = new N3Event("eventEditGps");


    /**
     * The database and map-update checks each declare only a check event and an OK outcome; no
     * failure event is declared for either.
     */
    public static final N3Event EVENT_CHECK_DB = new N3Event("eventCheckDB");
    public static final N3Event EVENT_CHECK_DB_OK = new N3Event("eventCheckDBOK");

    public static final N3Event EVENT_CHECK_MAP_UPDATE = new N3Event("eventCheckMapUpdate");
    public static final N3Event EVENT_CHECK_MAP_UPDATE_OK = new N3Event("eventCheckMapUpdateOK");

    /**
     * This group has a check event and a separate start event. The start has OK and KO results and
     * a retry after KO, and the check has its own OK result.
     */
    public static final N3Event EVENT_CHECK_COYOTE = new N3Event("eventCheckCoyote");
    public static final N3Event EVENT_START_COYOTE = new N3Event("eventStartCoyote");
    public static final N3Event EVENT_COYOTE_OK = new N3Event("eventCoyoteOK");
    public static final N3Event EVENT_COYOTE_KO = new N3Event("eventCoyoteKO");
    public static final N3Event EVENT_COYOTE_RETRY = new N3Event("eventCoyoteRetry");
    public static final N3Event EVENT_CHECK_COYOTE_OK = new N3Event("eventCheckCoyoteOK");

    /**
     * Run and poll are standalone events with no paired outcome constants.
     */
    public static final N3Event EVENT_RUN = new N3Event("eventRun");
    public static final N3Event EVENT_POLL = new N3Event("eventPoll");

    /**
     * Terminate has no paired outcome constant either.
     */
    public static final N3Event EVENT_TERMINATE = new N3Event("eventTerminate");


    /**
     * The welcome events come as request/acknowledge pairs, one pair for the UI side and one for
     * the server side, with a single stored-email event between them.
     */
    public static final N3Event EVENT_UI_WELCOME = new N3Event("eventUIWelcome");
    public static final N3Event EVENT_UI_WELCOME_ACK = new N3Event("eventUIWelcomeAck");

    public static final N3Event EVENT_UI_INPUT_EMAIL_STORED = new N3Event("eventUIInputEmailStored");

    public static final N3Event EVENT_SERVER_WELCOME = new N3Event("eventServerWelcome");
    public static final N3Event EVENT_SERVER_WELCOME_ACK = new N3Event("eventServerWelcomeAck");


    /**
     * Email input is a prompt event with its OK and cancel answers. The submit results below tell
     * a submitted address apart from none, followed by a validation-required event.
     */
    public static final N3Event EVENT_INPUT_EMAIL = new N3Event("eventInputEmail");
    public static final N3Event EVENT_INPUT_EMAIL_OK = new N3Event("eventInputEmailOK");
    public static final N3Event EVENT_INPUT_EMAIL_CANCEL = new N3Event("eventInputEmailCancel");

    public static final N3Event EVENT_SUBMIT_EMAIL_OK = new N3Event("eventSubmitEmailOK");
    public static final N3Event EVENT_SUBMIT_EMAIL_NONE = new N3Event("eventSubmitEmailNone");

    public static final N3Event EVENT_EMAIL_VALIDATION_REQUIRED = new N3Event("eventEmailValidationRequired");
    /**
     * A generic dialog acknowledgement whose name ties it to no single group.
     */
    public static final N3Event EVENT_DIALOG_ACKNOWLEDGE = new N3Event("eventDialogAcknowledge");

    /**
     * Token entry pairs an input event with its acknowledgement, plus an event for when no token
     * is available.
     */
    public static final N3Event EVENT_INPUT_TOKEN = new N3Event("eventInputToken");
    public static final N3Event EVENT_INPUT_TOKEN_ACK = new N3Event("eventInputTokenAck");
    public static final N3Event EVENT_TOKEN_UNAVAILABLE = new N3Event("eventTokenUnavailable");

    /**
     * Rendez-vous is another request/acknowledge pair.
     */
    public static final N3Event EVENT_RENDEZ_VOUS = new N3Event("eventRendezVous");
    public static final N3Event EVENT_RENDEZ_VOUS_ACK = new N3Event("eventRendezVousAck");

    /**
     * Subscription and server outcomes: finished, soon terminated, a generic display-message
     * event, country unavailable, accepted, refused and server block.
     */
    public static final N3Event EVENT_SUBSCRIPTION_FINISHED = new N3Event("eventSubscriptionFinished");
    public static final N3Event EVENT_SUBSCRIPTION_SOON_TERMINATED = new N3Event("eventSubscriptionSoonTerminated");
    public static final N3Event EVENT_DISPLAY_MESSAGE = new N3Event("eventDisplayMessage");
    public static final N3Event EVENT_COUNTRY_UNAVAILABLE = new N3Event("eventContryUnavailable");
    public static final N3Event EVENT_SUBSCRIPTION_ACCEPTED = new N3Event("eventSubscriptionAccepted");
    public static final N3Event EVENT_SUBSCRIPTION_REFUSED = new N3Event("eventSubscriptionRefused");
    public static final N3Event EVENT_SERVER_BLOCK = new N3Event("eventServerBlock");

    /**
     * Tutorial: an ask event answered by either show or skip.
     */
    public static final N3Event EVENT_ASK_TUTORIAL = new N3Event("eventAskTutorial");
    public static final N3Event EVENT_SHOW_TUTORIAL = new N3Event("eventShowTutorial");
    public static final N3Event EVENT_SKIP_TUTORIAL = new N3Event("eventSkipTutorial");

    /**
     * Disclaimer flow: a check, then download or skip. A download ends in OK, timeout or KO, retry
     * and abort events follow, and confirm closes the flow.
     */
    public static final N3Event EVENT_CHECK_DISCLAIMER = new N3Event("eventCheckDisclaimer");
    public static final N3Event EVENT_DOWNLOAD_DISCLAIMER = new N3Event("eventDownloadDisclaimer");
    public static final N3Event EVENT_SKIP_DISCLAIMER = new N3Event("eventSkipDisclaimer");
    public static final N3Event EVENT_DOWNLOAD_DISCLAIMER_OK = new N3Event("eventDownloadDisclaimerOk");
    public static final N3Event EVENT_DOWNLOAD_DISCLAIMER_TIMEOUT = new N3Event("eventDownloadDisclaimerTimeout");
    public static final N3Event EVENT_DOWNLOAD_DISCLAIMER_KO = new N3Event("eventDownloadDisclaimerKO");
    public static final N3Event EVENT_DOWNLOAD_DISCLAIMER_RETRY = new N3Event("eventDownloadDisclaimerRetry");
    public static final N3Event EVENT_DOWNLOAD_DISCLAIMER_ABORT = new N3Event("eventDownloadDisclaimerAbort");
    public static final N3Event EVENT_CONFIRM_DISCLAIMER = new N3Event("eventConfirmDisclaimer");

    /**
     * The constants below form a check flow: a start event, Mnc OK/KO, device-id OK/KO, a stop-OK
     * event, Wi-Fi OK/KO, an already-registered result, and an acknowledgement for a
     * turn-off-Wi-Fi display.
     */
    public static final N3Event EVENT_CHECK_SFR_START = new N3Event("eventCheckSfrStart");
    public static final N3Event EVENT_CHECK_SFR_MNC_OK = new N3Event("eventCheckSfrMncOk");
    public static final N3Event EVENT_CHECK_SFR_MNC_KO = new N3Event("eventCheckSfrMncKo");
    public static final N3Event EVENT_DEVICE_ID_OK = new N3Event("eventDeviceIdOk");
    public static final N3Event EVENT_DEVICE_ID_KO = new N3Event("eventDeviceIdKo");
    public static final N3Event EVENT_STOP_COYOTE_OK = new N3Event("eventStopCoyoteOk");
    public static final N3Event EVENT_CHECK_WIFI_OK = new N3Event("eventCheckWifiOk");
    public static final N3Event EVENT_CHECK_WIFI_KO = new N3Event("eventCheckWifiKo");
    public static final N3Event EVENT_USER_ALREADY_REGISTERED = new N3Event("eventUserAlreadyRegistered");
    public static final N3Event EVENT_DISPLAY_TURN_OFF_WIFI_ACK = new N3Event("eventDisplayTurnOffWifiAck");

    /**
     * Status and bonus calls: each call event is followed by one of its result events, and both
     * sets carry separate Error and Failure events alongside KO.
     */
    public static final N3Event EVENT_CALL_SFR_STATUS = new N3Event("eventCallSfrStatus");
    public static final N3Event EVENT_CHECK_SFR_STATUS_NOT_CLIENT = new N3Event("eventCheckSfrStatusNotClient");
    public static final N3Event EVENT_CHECK_SFR_STATUS_NO_BONUS = new N3Event("eventCheckSfrStatusNoBonus");
    public static final N3Event EVENT_CHECK_SFR_STATUS_BONUS_NOT_ACTIVATED = new N3Event("eventCheckSfrStatusBonusNotActivated");
    public static final N3Event EVENT_CHECK_SFR_STATUS_BONUS_ACTIVATED = new N3Event("eventCheckSfrStatusBonusActivated");
    public static final N3Event EVENT_CHECK_SFR_STATUS_KO = new N3Event("eventCheckSfrStatusKo");
    public static final N3Event EVENT_CHECK_SFR_STATUS_ERROR = new N3Event("eventCheckSfrStatusError");
    public static final N3Event EVENT_CHECK_SFR_STATUS_FAILURE = new N3Event("eventCheckSfrFailure");
    public static final N3Event EVENT_CALL_SFR_BONUS = new N3Event("eventCallSfrBonus");
    public static final N3Event EVENT_CHECK_SFR_BONUS_OK = new N3Event("eventCheckSfrBonusOk");
    public static final N3Event EVENT_CHECK_SFR_BONUS_KO = new N3Event("eventCheckSfrBonusKo");
    public static final N3Event EVENT_CHECK_SFR_BONUS_ERROR = new N3Event("eventCheckSfrBonusError");
    public static final N3Event EVENT_CHECK_SFR_BONUS_FAILURE = new N3Event("eventCheckSfrBonusFailure");

    /**
     * Restarting with a credit activation key has one event for the attempt and one for its
     * failure.
     */
    public static final N3Event EVENT_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY = new N3Event("eventRestartCoyoteWithCreditActivationKey");
    public static final N3Event EVENT_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY_FAILURE = new N3Event("eventRestartCoyoteWithCreditActivationKeyFailure");

    /**
     * Each restore-state event is named after another event in this class: server welcome,
     * subscription finished, UI welcome and start.
     */
    public static final N3Event EVENT_RESTORE_STATE_SERVER_WELCOME = new N3Event("eventRestoreStateServerWelcome");
    public static final N3Event EVENT_RESTORE_STATE_SUBSCRIPTION_FINISHED = new N3Event("eventRestoreStateSubscriptionFinished");
    public static final N3Event EVENT_RESTORE_STATE_UI_WELCOME = new N3Event("eventRestoreStateUiWelcome");
    public static final N3Event EVENT_RESTORE_STATE_START_COYOTE = new N3Event("eventRestoreStateStartCoyote");


    /**
     * Manufacturer flow: a check, then get an id or skip, with a poll event for its WS step. The
     * poll's name string is eventManufacturerPoll, so matching by name must use that exact text.
     */
    public static final N3Event EVENT_MANUFACTURER_CHECK = new N3Event("eventManufacturerCheck");
    public static final N3Event EVENT_MANUFACTURER_GET_COYOTEID= new N3Event("eventManufacturerGetCoyoteId");
    public static final N3Event EVENT_MANUFACTURER_SKIP= new N3Event("eventManufacturerSkip");
    public static final N3Event EVENT_MANUFACTURER_WS_POLL = new N3Event("eventManufacturerPoll");

    /**
     * Manufacturer WS results: success, KO with a retry, phone not eligible, and offer expired or
     * over, each of those two followed by a Done event. Continue, do-not-continue and WS-continue
     * follow.
     */
    public static final N3Event EVENT_MANUFACTURER_WS_SUCCESS = new N3Event("eventManufacturerWSSuccess");
    public static final N3Event EVENT_MANUFACTURER_WS_KO = new N3Event("eventManufacturerWSKO");
    public static final N3Event EVENT_MANUFACTURER_WS_RETRY = new N3Event("eventManufacturerWSRetry");
    public static final N3Event EVENT_MANUFACTURER_PHONE_NOT_ELIGIBLE = new N3Event("eventManufacturerPhoneNotEligible");
    public static final N3Event EVENT_MANUFACTURER_OFFER_EXPIRED = new N3Event("eventManufacturerOfferExpired");
    public static final N3Event EVENT_MANUFACTURER_OFFER_EXPIRED_DONE= new N3Event("eventManufacturerOfferExpiredDone");
    public static final N3Event EVENT_MANUFACTURER_OFFER_OVER = new N3Event("eventManufacturerOfferOver");
    public static final N3Event EVENT_MANUFACTURER_OFFER_OVER_DONE= new N3Event("eventManufacturerOfferOverDone");
    public static final N3Event EVENT_MANUFACTURER_CONTINUE= new N3Event("eventManufacturerContinue");
    public static final N3Event EVENT_MANUFACTURER_DO_NOT_CONTINUE= new N3Event("eventManufacturerDoNotContinue");
    public static final N3Event EVENT_MANUFACTURER_WS_CONTINUE= new N3Event("eventManufacturerWSContinue");


    /**
     * The email-check flow is shaped like the manufacturer one: check or check-skip, then get an
     * id or skip, and a poll whose name string is eventEmailPoll.
     */
    public static final N3Event EVENT_EMAIL_CHECK = new N3Event("eventEmailCheck");
    public static final N3Event EVENT_EMAIL_CHECK_SKIP = new N3Event("eventEmailCheckSkip");
    public static final N3Event EVENT_EMAIL_GET_COYOTEID = new N3Event("eventEmailGetCoyoteId");
    public static final N3Event EVENT_EMAIL_SKIP = new N3Event("eventEmailSkip");
    public static final N3Event EVENT_EMAIL_WS_POLL = new N3Event("eventEmailPoll");

    /**
     * Email WS results: activated, not activated, abort, and KO with a retry. Then come
     * welcome-done and prompt-done, and the same continue, do-not-continue and WS-continue trio as
     * the manufacturer flow.
     */
    public static final N3Event EVENT_EMAIL_WS_ACTIVATED = new N3Event("eventEmailWSActivated");
    public static final N3Event EVENT_EMAIL_WS_NOT_ACTIVATED = new N3Event("eventEmailWSNotActivated");
    public static final N3Event EVENT_EMAIL_WS_ABORT = new N3Event("eventEmailWSAbort");
    public static final N3Event EVENT_EMAIL_WS_KO = new N3Event("eventEmailWSKO");
    public static final N3Event EVENT_EMAIL_WS_RETRY = new N3Event("eventEmailWSRetry");
    public static final N3Event EVENT_EMAIL_WELCOME_DONE= new N3Event("eventEmailWelcomeDone");
    public static final N3Event EVENT_EMAIL_PROMPT_DONE= new N3Event("eventEmailPromptDone");
    public static final N3Event EVENT_EMAIL_CONTINUE= new N3Event("eventEmailContinue");
    public static final N3Event EVENT_EMAIL_DO_NOT_CONTINUE= new N3Event("eventEmailDoNotContinue");
    public static final N3Event EVENT_EMAIL_WS_CONTINUE= new N3Event("eventEmailWSContinue");

    /**
     * Private, so no code outside this class can create an event; the name is passed unchanged to
     * Event's constructor.
     */
    private N3Event (String name) {
        super(name);
    }

}
