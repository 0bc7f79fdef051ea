/*
 * Defines the fixed set of named states for the N3 state machine as constants of a subclass of the
 * imported State class. The constructor is private, so these constants are the only N3State
 * objects that can exist. Each constant passes a name string to State, and every string here
 * differs from all the others. The groups cover connectivity, GPS, the local database, startup,
 * welcome and email input, tutorial and disclaimers, login and subscription, operator-specific
 * checks, the manufacturer offer and email activation polling.
 */
package com.fenlerix.android.n3.service;

import eu.rennorex.android.statemachine.State;

/**
 * Internal states of the N3 system.
 */
public class N3State extends State {
    /**
     * Fixes the serialization version of N3State, so it only needs to change when the serialized
     * form of the class changes incompatibly.
     */
    private static final long serialVersionUID = 441019749953608859L;

    /**
     * Private, so new states can only be added as constants in this class; the name string is
     * passed straight to the State superclass.
     */
    private N3State(final String name) {
        super(name);
    }

    // Paused state
    public static final N3State STATE_PAUSED = new N3State("statePaused");

    // State for handling internet connection
    public static final N3State STATE_CHECK_INTERNET = new N3State("stateCheckInternet");
    /**
     * Each name string is mostly the constant name in camel case with a lowercase state prefix, so
     * STATE_INTERNET_KO becomes stateInternetKO. New names should follow that form and differ from
     * every existing name, or two constants could not be told apart by name.
     */
    public static final N3State STATE_INTERNET_KO = new N3State("stateInternetKO");
    public static final N3State STATE_INTERNET_OK = new N3State("stateInternetOK");
    public static final N3State STATE_INTERNET_RETRY_QUESTION = new N3State("stateInternetRetryQuestion");
    public static final N3State STATE_INTERNET_RETRY = new N3State("stateInternetRetry");

    // State for handling GPS activation
    public static final N3State STATE_CHECK_GPS = new N3State("stateCheckGps");
    /**
     * The GPS group has check, retry, disabled, edit and OK states, and unlike the internet group
     * it has no separate KO state.
     */
    public static final N3State STATE_RETRY_GPS = new N3State("stateRetryGps");
    public static final N3State STATE_GPS_DISABLED = new N3State("stateGpsDisabled");
    public static final N3State STATE_EDIT_GPS = new N3State("stateEditGps");
    public static final N3State STATE_GPS_OK = new N3State("stateGpsOk");

    // State for handling local database update
    public static final N3State STATE_CHECK_DB = new N3State("stateCheckDB");
    /**
     * The database group has only one state between checking and OK, for the map update check.
     */
    public static final N3State STATE_CHECK_MAP_UPDATE = new N3State("stateCheckMapUpdate");
    public static final N3State STATE_DB_OK = new N3State("stateDBOK");

    // State for handling startup
    public static final N3State STATE_CHECK_COYOTE = new N3State("stateCheckCoyote");
    /**
     * Startup has separate KO and retry states, so a failed start and its retry are distinct
     * states rather than one.
     */
    public static final N3State STATE_START_COYOTE = new N3State("stateStartCoyote");
    public static final N3State STATE_COYOTE_OK = new N3State("stateCoyoteOK");
    public static final N3State STATE_COYOTE_KO = new N3State("stateCoyoteKO");
    public static final N3State STATE_COYOTE_RETRY = new N3State("stateCoyoteRetry");

    // State for handling UI's first welcome
    public static final N3State STATE_UI_WELCOME = new N3State("stateUIWelcome");
    /**
     * The Ack suffix marks an acknowledged variant and OK marks completed input, a pattern
     * repeated in the server welcome, validation and rendez-vous groups.
     */
    public static final N3State STATE_UI_WELCOME_ACK = new N3State("stateUIWelcomeAck");
    public static final N3State STATE_UI_INPUT_FIRST_EMAIL = new N3State("stateUIInputFirstEmail");
    public static final N3State STATE_UI_INPUT_FIRST_EMAIL_OK = new N3State("stateUIInputFirstEmailOK");
    public static final N3State STATE_UI_STORE_FIRST_EMAIL = new N3State("stateUIStoreFirstEmail");

    // State for handling Server's first welcome
    public static final N3State STATE_SERVER_WELCOME = new N3State("stateServerWelcome");
    /**
     * First-email input from the server welcome has OK and Cancelled outcomes, and
     * STATE_SERVER_INPUT_EMAIL below repeats that pair for email input outside the first welcome.
     */
    public static final N3State STATE_SERVER_WELCOME_ACK = new N3State("stateServerWelcomeAck");
    public static final N3State STATE_SERVER_INPUT_FIRST_EMAIL = new N3State("stateServerInputFirstEmail");
    public static final N3State STATE_SERVER_INPUT_FIRST_EMAIL_OK = new N3State("stateServerInputFirstEmailOK");
    public static final N3State STATE_SERVER_INPUT_FIRST_EMAIL_CANCELLED = new N3State("stateServerInputFirstEmailCancelled");

    // State for handling email input
    public static final N3State STATE_SERVER_INPUT_EMAIL = new N3State("stateServerInputEmail");
    public static final N3State STATE_SERVER_INPUT_EMAIL_OK = new N3State("stateServerInputEmailOK");
    public static final N3State STATE_SERVER_INPUT_EMAIL_CANCELLED = new N3State("stateServerInputEmailCancelled");

    // State for prompting email validation
    public static final N3State STATE_EMAIL_VALIDATION_REQUIRED = new N3State("stateEmailValidationRequired");
    public static final N3State STATE_EMAIL_VALIDATION_REQUIRED_ACK = new N3State("stateEmailValidationRequiredAck");

    // State for token input
    public static final N3State STATE_INPUT_TOKEN = new N3State("stateInputToken");
    /**
     * Token input has one failure state, for an unavailable token, and no OK state of its own.
     */
    public static final N3State STATE_TOKEN_UNAVAILABLE = new N3State("stateTokenUnavailable");

    // State for handling device/server rendez vous
    public static final N3State STATE_RENDEZ_VOUS = new N3State("stateRendezVous");
    public static final N3State STATE_RENDEZ_VOUS_ACK = new N3State("stateRendezVousAck");

    // State for handling running from now on
    public static final N3State STATE_RUNNING = new N3State("stateRunning");
    /**
     * Nothing in this class marks any state as initial or final, so the quit state is final only
     * if the transitions make it so.
     */
    public static final N3State STATE_DISPLAY_MESSAGE = new N3State("stateDisplayMessage");
    public static final N3State STATE_QUIT = new N3State("stateQuit");

    // States for country availability, tutorial and server blocking
    public static final N3State STATE_COUNTRY_UNAVAILABLE = new N3State("stateCountryUnavailable");
    /**
     * STATE_SUBSCRIPTION_REFUSED_ACK is declared here, apart from STATE_SUBSCRIPTION_REFUSED in
     * the login group below.
     */
    public static final N3State STATE_ASK_TUTORIAL = new N3State("stateAskTutorial");
    public static final N3State STATE_SHOW_TUTORIAL = new N3State("stateShowTutorial");
    public static final N3State STATE_SERVER_BLOCK = new N3State("stateServerBlock");
    public static final N3State STATE_SUBSCRIPTION_REFUSED_ACK = new N3State("stateSubscriptionRefusedAck");

    // State for handling disclaimers
    public static final N3State STATE_CHECK_DISCLAIMER = new N3State("stateCheckDisclaimer");
    /**
     * Disclaimer states separate downloading from displaying, with a retry state for downloads
     * only.
     */
    public static final N3State STATE_DOWNLOAD_DISCLAIMER = new N3State("stateDownloadDisclaimer");
    public static final N3State STATE_DISPLAY_DISCLAIMER = new N3State("stateDisplayDisclaimer");
    public static final N3State STATE_DOWNLOAD_DISCLAIMER_RETRY = new N3State("stateDownloadDisclaimerRetry");


    // State for handling login and subscription checks
    public static final N3State STATE_CHECK_LOGIN = new N3State("stateCheckLogin");
    public static final N3State STATE_FREE_PERIOD_OVER = new N3State("stateFreePeriodOver");
    public static final N3State STATE_SUBSCRIPTION_FINISHED = new N3State("stateSubscriptionFinished");
    public static final N3State STATE_SUBSCRIPTION_ACCEPTED = new N3State("stateSubscriptionAccepted");
    public static final N3State STATE_SUBSCRIPTION_REFUSED = new N3State("stateSubscriptionRefused");
    public static final N3State STATE_SUBSCRIPTION_RESTORED = new N3State("stateSubscriptionRestored");
    public static final N3State STATE_SUBSCRIPTION_SOON_TERMINATED = new N3State("stateSubscriptionSoonTerminated");

    // States for operator specific behaviour
    public static final N3State STATE_CHECK_SFR_INSTEAD_OF_STATE_START_COYOTE = new N3State("stateCheckSfrInsteadOfStateStartCoyote");
    /**
     * Each CHECK_..._INSTEAD_OF_... state is named after a general state it stands in for, such as
     * the startup, login, server welcome, subscription finished or UI welcome states above.
     */
    public static final N3State STATE_CHECK_SFR_INSTEAD_OF_STATE_CHECK_LOGIN = new N3State("stateCheckSfrInsteadOfStateCheckLogin");
    public static final N3State STATE_CHECK_SFR_INSTEAD_OF_STATE_SERVER_WELCOME = new N3State("stateCheckSfrInsteadOfStateServerWelcome");
    public static final N3State STATE_CHECK_SFR_INSTEAD_OF_STATE_SUBSCRIPTION_FINISHED = new N3State("stateCheckSfrInsteadOfStateSubscriptionFinished");
    public static final N3State STATE_CHECK_SFR_INSTEAD_OF_STATE_UI_WELCOME = new N3State("stateCheckSfrInsteadOfStateUIWelcome");
    /**
     * Unlike the others, this name string, stateCheckForMnc, does not follow its constant name, so
     * searching the code for one will not find the other.
     */
    public static final N3State STATE_CHECK_SFR_MNC = new N3State("stateCheckForMnc");
    public static final N3State STATE_CHECK_DEVICE_ID = new N3State("stateCheckDeviceId");
    public static final N3State STATE_CHECK_WIFI = new N3State("stateCheckWifi");
    public static final N3State STATE_START_COYOTE_TO_GET_DEVICE_ID = new N3State("stateStartCoyoteToGetDeviceId");
    /**
     * Starting and stopping around device id retrieval are two separate states, distinct from the
     * general startup states above.
     */
    public static final N3State STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID = new N3State("stateStopCoyoteAfterGettingDeviceId");
    public static final N3State STATE_DISPLAY_TURN_OFF_WIFI = new N3State("stateDisplayTurnOffWifi");
    public static final N3State STATE_CHECK_SFR_STATUS = new N3State("stateCheckSfrStatus");
    public static final N3State STATE_RECHECK_SFR_STATUS = new N3State("stateRecheckSfrStatus");
    public static final N3State STATE_CALL_SFR_STATUS = new N3State("stateCallSFRStatus");
    public static final N3State STATE_DISPLAY_SFR_NOT_ACTIVATED = new N3State("stateDisplaySfrNotActivated");
    public static final N3State STATE_CHECK_SFR_BONUS = new N3State("stateCheckSfrBonus");
    public static final N3State STATE_RECHECK_SFR_BONUS = new N3State("stateRecheckSfrBonus");
    public static final N3State STATE_CALL_SFR_BONUS = new N3State("stateCallSfrBonus");
    public static final N3State STATE_CHECK_SFR_RESTORE_INITIAL_STATE = new N3State("stateCheckSfrRestoreInitialState");
    /**
     * The restart states come as will-restart, restart and will-restart-again, so a second restart
     * attempt has its own state.
     */
    public static final N3State STATE_WILL_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY = new N3State("stateWillRestartCoyoteWithCreditActivationKey");
    public static final N3State STATE_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY = new N3State("stateRestartCoyoteWithCreditActivationKey");
    public static final N3State STATE_WILL_RESTART_AGAIN_COYOTE_WITH_CREDIT_ACTIVATION_KEY = new N3State("stateWillRestartAgainCoyoteWithCreditActivationKey");
    public static final N3State STATE_DISPLAY_WELCOME_SFR = new N3State("stateDisplayWelcomeSfr");
    public static final N3State STATE_DISPLAY_SFR_ACTIVATION_FAILURE = new N3State("stateDisplaySfrActivationFailure");

    /**
     * States for Manufacturer's specific behaviour.
     */
    public static final N3State STATE_MANUFACTURER_CHECK = new N3State("stateManufacturerCheck");
    /**
     * Several of these outcome names (KO, expired, over, continue) match events sent by
     * ManufacturerWsTask, but this class itself makes no link between an event and a state.
     */
    public static final N3State STATE_MANUFACTURER_WS_POLL = new N3State("stateManufacturerWSPoll");
    public static final N3State STATE_MANUFACTURER_WS_KO = new N3State("stateManufacturerWSKO");
    public static final N3State STATE_MANUFACTURER_WS_RETRY = new N3State("stateManufacturerWSRetry");
    public static final N3State STATE_MANUFACTURER_FINISH = new N3State("stateManufacturerFinish");
    public static final N3State STATE_MANUFACTURER_BLOCK = new N3State("stateManufacturerBlock");
    public static final N3State STATE_MANUFACTURER_SKIP = new N3State("stateManufacturerSkip");
    public static final N3State STATE_MANUFACTURER_EXPIRED = new N3State("stateManufacturerExpired");
    public static final N3State STATE_MANUFACTURER_OVER = new N3State("stateManufacturerOver");
    public static final N3State STATE_MANUFACTURER_CONTINUE = new N3State("stateManufacturerContinue");

    /**
     * States for waiting for email activation.
     */
    public static final N3State STATE_EMAIL_CHECK = new N3State("stateEmailCheck");
    /**
     * Email activation polling has check, poll, KO, retry and continue states like the
     * manufacturer group, plus prompt, welcome and finish states. EmailWsTask sends events with
     * matching KO and continue names.
     */
    public static final N3State STATE_EMAIL_WS_POLL = new N3State("stateEmailWSPoll");
    public static final N3State STATE_EMAIL_WS_KO = new N3State("stateEmailWSKO");
    public static final N3State STATE_EMAIL_WS_RETRY = new N3State("stateEmailWSRetry");
    public static final N3State STATE_EMAIL_PROMPT = new N3State("stateEmailPrompt");
    public static final N3State STATE_EMAIL_WELCOME = new N3State("stateEmailWelcome");
    public static final N3State STATE_EMAIL_FINISH = new N3State("stateEmailFinish");
    public static final N3State STATE_EMAIL_CONTINUE = new N3State("stateEmailContinue");

}
