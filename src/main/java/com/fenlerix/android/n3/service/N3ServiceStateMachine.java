/*
 * Builds the transition table for a state machine that steps the N3 service through a fixed
 * start-up sequence: network check, database check, GPS check, manufacturer and email web-service
 * checks, a disclaimer, then starting and running the COYOTE service. The constructor only
 * registers transitions through the inherited addTransition(from, event, to[, flag]); firing
 * events and tracking the current state are left to StateMachine. Most checks pair a first-attempt
 * state with a retry state that accepts the same outcome events, so a retry that fails again leads
 * back to the same failure state.
 */
package com.fenlerix.android.n3.service;

import eu.rennorex.android.statemachine.StateMachine;

/**
 * State machine which controls the N3 service.
 * The {@link N3State} enumerates the N3 states, and the transitions bind states with events.
 *
 * @see N3State the list of N3 states
 * @see N3Event Events received by the state machine to switch the current state into a new state
 * @see eu.rennorex.android.statemachine.StateMachine State machine core implementation
 */
public final class N3ServiceStateMachine extends StateMachine {

    /**
     * A state that never appears as a source below has no exit in this table, for example
     * STATE_QUIT, STATE_SERVER_BLOCK and STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID.
     */
    public N3ServiceStateMachine() {
        super(N3State.STATE_PAUSED); // default state

        // The only way out of the initial STATE_PAUSED is EVENT_START.
        addTransition(N3State.STATE_PAUSED, N3Event.EVENT_START, N3State.STATE_CHECK_INTERNET);

        // Outcome of the first connectivity check: OK continues to the database step, KO leads to
        // the retry question.
        addTransition(N3State.STATE_CHECK_INTERNET, N3Event.EVENT_CHECK_INTERNET_OK, N3State.STATE_INTERNET_OK);
        addTransition(N3State.STATE_CHECK_INTERNET, N3Event.EVENT_CHECK_INTERNET_KO, N3State.STATE_INTERNET_KO);

        // STATE_INTERNET_RETRY accepts the same two outcomes, so a retry that fails returns to
        // STATE_INTERNET_KO and asks again, looping until success or cancel.
        addTransition(N3State.STATE_INTERNET_RETRY, N3Event.EVENT_CHECK_INTERNET_OK, N3State.STATE_INTERNET_OK);
        addTransition(N3State.STATE_INTERNET_RETRY, N3Event.EVENT_CHECK_INTERNET_KO, N3State.STATE_INTERNET_KO);

        // The fourth argument true is passed here and on nine other transitions; each of them is
        // the only transition leaving its source state in this table, as STATE_INTERNET_OK is
        // here.
        addTransition(N3State.STATE_INTERNET_OK, N3Event.EVENT_CHECK_DB, N3State.STATE_CHECK_DB, true);

        addTransition(N3State.STATE_INTERNET_KO, N3Event.EVENT_INTERNET_RETRY, N3State.STATE_INTERNET_RETRY_QUESTION, true);

        // Retry goes to STATE_INTERNET_RETRY rather than back to STATE_CHECK_INTERNET; cancel ends
        // the service.
        addTransition(N3State.STATE_INTERNET_RETRY_QUESTION, N3Event.EVENT_INTERNET_KO_RETRY, N3State.STATE_INTERNET_RETRY);
        addTransition(N3State.STATE_INTERNET_RETRY_QUESTION, N3Event.EVENT_INTERNET_KO_CANCEL, N3State.STATE_QUIT);

        // STATE_CHECK_DB has this single registered exit, so it advances only on
        // EVENT_CHECK_DB_OK.
        addTransition(N3State.STATE_CHECK_DB, N3Event.EVENT_CHECK_DB_OK, N3State.STATE_DB_OK);

        addTransition(N3State.STATE_DB_OK, N3Event.EVENT_CHECK_GPS, N3State.STATE_CHECK_GPS, true);

        // Besides OK and disabled, EVENT_TERMINATE is accepted during the GPS check and quits.
        addTransition(N3State.STATE_CHECK_GPS, N3Event.EVENT_CHECK_GPS_OK, N3State.STATE_GPS_OK);
        addTransition(N3State.STATE_CHECK_GPS, N3Event.EVENT_CHECK_GPS_DISABLED, N3State.STATE_GPS_DISABLED);
        addTransition(N3State.STATE_CHECK_GPS, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);

        // STATE_RETRY_GPS mirrors the three exits of STATE_CHECK_GPS, so a GPS that is still
        // disabled goes back to STATE_GPS_DISABLED.
        addTransition(N3State.STATE_RETRY_GPS, N3Event.EVENT_CHECK_GPS_OK, N3State.STATE_GPS_OK);
        addTransition(N3State.STATE_RETRY_GPS, N3Event.EVENT_CHECK_GPS_DISABLED, N3State.STATE_GPS_DISABLED);
        addTransition(N3State.STATE_RETRY_GPS, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);

        // From the disabled state the path is STATE_GPS_DISABLED, then STATE_EDIT_GPS, then either
        // STATE_RETRY_GPS or STATE_QUIT.
        addTransition(N3State.STATE_GPS_DISABLED, N3Event.EVENT_EDIT_GPS, N3State.STATE_EDIT_GPS);
        addTransition(N3State.STATE_GPS_DISABLED, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);

        addTransition(N3State.STATE_EDIT_GPS, N3Event.EVENT_GPS_DISABLED_RETRY, N3State.STATE_RETRY_GPS);
        addTransition(N3State.STATE_EDIT_GPS, N3Event.EVENT_GPS_DISABLED_CANCEL, N3State.STATE_QUIT);

        //manufacturer check
        addTransition(N3State.STATE_GPS_OK, N3Event.EVENT_MANUFACTURER_CHECK, N3State.STATE_MANUFACTURER_CHECK, true);
        // Three ways out of the manufacturer check: skip toward the email check, poll the web
        // service, or first obtain a device id through STATE_CHECK_DEVICE_ID.
        addTransition(N3State.STATE_MANUFACTURER_CHECK, N3Event.EVENT_MANUFACTURER_SKIP, N3State.STATE_MANUFACTURER_SKIP);
        addTransition(N3State.STATE_MANUFACTURER_CHECK, N3Event.EVENT_MANUFACTURER_WS_POLL, N3State.STATE_MANUFACTURER_WS_POLL);
        addTransition(N3State.STATE_MANUFACTURER_CHECK,N3Event.EVENT_MANUFACTURER_GET_COYOTEID,N3State.STATE_CHECK_DEVICE_ID);
        // Six poll outcomes; STATE_MANUFACTURER_WS_RETRY below registers the same six events with
        // the same targets, so polling and retrying behave alike.
        addTransition(N3State.STATE_MANUFACTURER_WS_POLL, N3Event.EVENT_MANUFACTURER_WS_SUCCESS, N3State.STATE_MANUFACTURER_FINISH);
        addTransition(N3State.STATE_MANUFACTURER_WS_POLL, N3Event.EVENT_MANUFACTURER_WS_KO, N3State.STATE_MANUFACTURER_WS_KO);
        addTransition(N3State.STATE_MANUFACTURER_WS_POLL, N3Event.EVENT_MANUFACTURER_PHONE_NOT_ELIGIBLE, N3State.STATE_MANUFACTURER_BLOCK);
        addTransition(N3State.STATE_MANUFACTURER_WS_POLL, N3Event.EVENT_MANUFACTURER_OFFER_EXPIRED, N3State.STATE_MANUFACTURER_EXPIRED);
        addTransition(N3State.STATE_MANUFACTURER_WS_POLL, N3Event.EVENT_MANUFACTURER_OFFER_OVER, N3State.STATE_MANUFACTURER_OVER);
        addTransition(N3State.STATE_MANUFACTURER_WS_POLL, N3Event.EVENT_MANUFACTURER_WS_CONTINUE, N3State.STATE_MANUFACTURER_CONTINUE);
        // A phone that is not eligible ends the service once EVENT_TERMINATE arrives.
        addTransition(N3State.STATE_MANUFACTURER_BLOCK, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);
        addTransition(N3State.STATE_MANUFACTURER_WS_KO, N3Event.EVENT_MANUFACTURER_WS_RETRY, N3State.STATE_MANUFACTURER_WS_RETRY, true);
        addTransition(N3State.STATE_MANUFACTURER_WS_RETRY, N3Event.EVENT_MANUFACTURER_WS_SUCCESS, N3State.STATE_MANUFACTURER_FINISH);
        addTransition(N3State.STATE_MANUFACTURER_WS_RETRY, N3Event.EVENT_MANUFACTURER_WS_KO, N3State.STATE_MANUFACTURER_WS_KO);
        addTransition(N3State.STATE_MANUFACTURER_WS_RETRY, N3Event.EVENT_MANUFACTURER_PHONE_NOT_ELIGIBLE, N3State.STATE_MANUFACTURER_BLOCK);
        addTransition(N3State.STATE_MANUFACTURER_WS_RETRY, N3Event.EVENT_MANUFACTURER_OFFER_EXPIRED, N3State.STATE_MANUFACTURER_EXPIRED);
        addTransition(N3State.STATE_MANUFACTURER_WS_RETRY, N3Event.EVENT_MANUFACTURER_OFFER_OVER, N3State.STATE_MANUFACTURER_OVER);
        addTransition(N3State.STATE_MANUFACTURER_WS_RETRY, N3Event.EVENT_MANUFACTURER_WS_CONTINUE, N3State.STATE_MANUFACTURER_CONTINUE);
        // EVENT_MANUFACTURER_CONTINUE re-enters the retry state, not the poll state; declining
        // quits.
        addTransition(N3State.STATE_MANUFACTURER_CONTINUE, N3Event.EVENT_MANUFACTURER_CONTINUE, N3State.STATE_MANUFACTURER_WS_RETRY);
        addTransition(N3State.STATE_MANUFACTURER_CONTINUE, N3Event.EVENT_MANUFACTURER_DO_NOT_CONTINUE, N3State.STATE_QUIT);
        // Both the finished path and the skip path reach STATE_EMAIL_CHECK, but through different
        // events: EVENT_EMAIL_CHECK from STATE_MANUFACTURER_FINISH and EVENT_EMAIL_CHECK_SKIP from
        // STATE_MANUFACTURER_SKIP.
        addTransition(N3State.STATE_MANUFACTURER_FINISH, N3Event.EVENT_EMAIL_CHECK, N3State.STATE_EMAIL_CHECK, true);
        // Expired and over offers are routed through STATE_MANUFACTURER_SKIP, so they continue to
        // the email check like an explicit skip.
        addTransition(N3State.STATE_MANUFACTURER_EXPIRED, N3Event.EVENT_MANUFACTURER_OFFER_EXPIRED_DONE, N3State.STATE_MANUFACTURER_SKIP);
        addTransition(N3State.STATE_MANUFACTURER_OVER, N3Event.EVENT_MANUFACTURER_OFFER_OVER_DONE, N3State.STATE_MANUFACTURER_SKIP);
        addTransition(N3State.STATE_MANUFACTURER_SKIP, N3Event.EVENT_EMAIL_CHECK_SKIP, N3State.STATE_EMAIL_CHECK, true);

        //email check
        addTransition(N3State.STATE_EMAIL_CHECK, N3Event.EVENT_EMAIL_SKIP, N3State.STATE_EMAIL_FINISH);
        // Like the manufacturer check, the email check can skip, poll, or detour through
        // STATE_CHECK_DEVICE_ID.
        addTransition(N3State.STATE_EMAIL_CHECK, N3Event.EVENT_EMAIL_WS_POLL, N3State.STATE_EMAIL_WS_POLL);
        addTransition(N3State.STATE_EMAIL_CHECK,N3Event.EVENT_EMAIL_GET_COYOTEID,N3State.STATE_CHECK_DEVICE_ID);
        // Activated leads to STATE_EMAIL_WELCOME and not activated to STATE_EMAIL_PROMPT; both
        // reach STATE_EMAIL_FINISH after their DONE event.
        addTransition(N3State.STATE_EMAIL_WS_POLL, N3Event.EVENT_EMAIL_WS_ACTIVATED, N3State.STATE_EMAIL_WELCOME);
        addTransition(N3State.STATE_EMAIL_WS_POLL, N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED, N3State.STATE_EMAIL_PROMPT);
        addTransition(N3State.STATE_EMAIL_WS_POLL, N3Event.EVENT_EMAIL_WS_KO, N3State.STATE_EMAIL_WS_KO);
        addTransition(N3State.STATE_EMAIL_WS_POLL, N3Event.EVENT_EMAIL_WS_ABORT, N3State.STATE_EMAIL_FINISH);
        addTransition(N3State.STATE_EMAIL_WS_POLL, N3Event.EVENT_EMAIL_WS_CONTINUE, N3State.STATE_EMAIL_CONTINUE);
        addTransition(N3State.STATE_EMAIL_WS_KO, N3Event.EVENT_EMAIL_WS_RETRY, N3State.STATE_EMAIL_WS_RETRY, true);
        // Unlike the poll state, an activated result after a retry goes straight to
        // STATE_EMAIL_FINISH without passing STATE_EMAIL_WELCOME; the other four retry outcomes
        // match the poll state.
        addTransition(N3State.STATE_EMAIL_WS_RETRY, N3Event.EVENT_EMAIL_WS_ACTIVATED, N3State.STATE_EMAIL_FINISH);
        addTransition(N3State.STATE_EMAIL_WS_RETRY, N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED, N3State.STATE_EMAIL_PROMPT);
        addTransition(N3State.STATE_EMAIL_WS_RETRY, N3Event.EVENT_EMAIL_WS_KO, N3State.STATE_EMAIL_WS_KO);
        addTransition(N3State.STATE_EMAIL_WS_RETRY, N3Event.EVENT_EMAIL_WS_ABORT, N3State.STATE_EMAIL_FINISH);
        addTransition(N3State.STATE_EMAIL_WS_RETRY, N3Event.EVENT_EMAIL_WS_CONTINUE, N3State.STATE_EMAIL_CONTINUE);
        // Continuing re-enters STATE_EMAIL_WS_RETRY, so from then on the email check takes the
        // retry branch.
        addTransition(N3State.STATE_EMAIL_CONTINUE, N3Event.EVENT_EMAIL_CONTINUE, N3State.STATE_EMAIL_WS_RETRY);
        addTransition(N3State.STATE_EMAIL_CONTINUE, N3Event.EVENT_EMAIL_DO_NOT_CONTINUE, N3State.STATE_QUIT);
        addTransition(N3State.STATE_EMAIL_PROMPT, N3Event.EVENT_EMAIL_PROMPT_DONE, N3State.STATE_EMAIL_FINISH);
        addTransition(N3State.STATE_EMAIL_WELCOME, N3Event.EVENT_EMAIL_WELCOME_DONE, N3State.STATE_EMAIL_FINISH);

        // Skip, abort, prompt, welcome and retry-activated paths all join at STATE_EMAIL_FINISH
        // before the disclaimer step.
        addTransition(N3State.STATE_EMAIL_FINISH, N3Event.EVENT_CHECK_DISCLAIMER, N3State.STATE_CHECK_DISCLAIMER, true);

        // disclaimer
        addTransition(N3State.STATE_CHECK_DISCLAIMER, N3Event.EVENT_DOWNLOAD_DISCLAIMER, N3State.STATE_DOWNLOAD_DISCLAIMER);
        // A download timeout offers a retry, while EVENT_DOWNLOAD_DISCLAIMER_KO below bypasses the
        // disclaimer and goes to STATE_START_COYOTE.
        addTransition(N3State.STATE_DOWNLOAD_DISCLAIMER, N3Event.EVENT_DOWNLOAD_DISCLAIMER_OK, N3State.STATE_DISPLAY_DISCLAIMER);
        addTransition(N3State.STATE_DOWNLOAD_DISCLAIMER, N3Event.EVENT_DOWNLOAD_DISCLAIMER_TIMEOUT, N3State.STATE_DOWNLOAD_DISCLAIMER_RETRY);
        addTransition(N3State.STATE_DOWNLOAD_DISCLAIMER_RETRY, N3Event.EVENT_DOWNLOAD_DISCLAIMER_RETRY, N3State.STATE_DOWNLOAD_DISCLAIMER);
        addTransition(N3State.STATE_DOWNLOAD_DISCLAIMER_RETRY, N3Event.EVENT_DOWNLOAD_DISCLAIMER_ABORT, N3State.STATE_QUIT);
        // STATE_START_COYOTE is reached three ways: disclaimer skipped, download failed, or
        // disclaimer confirmed.
        addTransition(N3State.STATE_CHECK_DISCLAIMER, N3Event.EVENT_SKIP_DISCLAIMER, N3State.STATE_START_COYOTE);
        addTransition(N3State.STATE_DOWNLOAD_DISCLAIMER, N3Event.EVENT_DOWNLOAD_DISCLAIMER_KO, N3State.STATE_START_COYOTE);
        addTransition(N3State.STATE_DISPLAY_DISCLAIMER, N3Event.EVENT_CONFIRM_DISCLAIMER, N3State.STATE_START_COYOTE);

        // coyote service
        addTransition(N3State.STATE_START_COYOTE, N3Event.EVENT_COYOTE_OK, N3State.STATE_COYOTE_OK);
        addTransition(N3State.STATE_START_COYOTE, N3Event.EVENT_COYOTE_KO, N3State.STATE_COYOTE_KO);
        // STATE_COYOTE_RETRY accepts OK and KO like the start state, so repeated failures cycle
        // between STATE_COYOTE_KO and STATE_COYOTE_RETRY.
        addTransition(N3State.STATE_COYOTE_KO, N3Event.EVENT_COYOTE_RETRY, N3State.STATE_COYOTE_RETRY, true);
        addTransition(N3State.STATE_COYOTE_RETRY, N3Event.EVENT_COYOTE_OK, N3State.STATE_COYOTE_OK);
        addTransition(N3State.STATE_COYOTE_RETRY, N3Event.EVENT_COYOTE_KO, N3State.STATE_COYOTE_KO);
        // After a successful start, either run directly or pass through the tutorial question;
        // showing or skipping the tutorial both end in STATE_RUNNING.
        addTransition(N3State.STATE_COYOTE_OK, N3Event.EVENT_RUN, N3State.STATE_RUNNING);
        addTransition(N3State.STATE_COYOTE_OK, N3Event.EVENT_ASK_TUTORIAL, N3State.STATE_ASK_TUTORIAL);
        addTransition(N3State.STATE_ASK_TUTORIAL, N3Event.EVENT_SHOW_TUTORIAL, N3State.STATE_SHOW_TUTORIAL);
        addTransition(N3State.STATE_ASK_TUTORIAL, N3Event.EVENT_SKIP_TUTORIAL, N3State.STATE_RUNNING);
        addTransition(N3State.STATE_SHOW_TUTORIAL, N3Event.EVENT_RUN, N3State.STATE_RUNNING);
        // While running, OK and KO reports are self-transitions that keep the state at
        // STATE_RUNNING.
        addTransition(N3State.STATE_RUNNING, N3Event.EVENT_COYOTE_OK, N3State.STATE_RUNNING);
        addTransition(N3State.STATE_RUNNING, N3Event.EVENT_COYOTE_KO, N3State.STATE_RUNNING);
        addTransition(N3State.STATE_RUNNING, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);
        addTransition(N3State.STATE_RUNNING, N3Event.EVENT_SERVER_BLOCK, N3State.STATE_SERVER_BLOCK);
        // Termination exit for a finished subscription; its accepted and refused exits are
        // registered below.
        addTransition(N3State.STATE_SUBSCRIPTION_FINISHED, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);

        // subscription about to be terminated
        addTransition(N3State.STATE_START_COYOTE, N3Event.EVENT_SUBSCRIPTION_SOON_TERMINATED, N3State.STATE_SUBSCRIPTION_SOON_TERMINATED);
        // The soon-terminated warning is accepted from start, retry and running.
        addTransition(N3State.STATE_COYOTE_RETRY, N3Event.EVENT_SUBSCRIPTION_SOON_TERMINATED, N3State.STATE_SUBSCRIPTION_SOON_TERMINATED);
        addTransition(N3State.STATE_RUNNING, N3Event.EVENT_SUBSCRIPTION_SOON_TERMINATED, N3State.STATE_SUBSCRIPTION_SOON_TERMINATED);
        // Acknowledging the warning goes to STATE_COYOTE_OK, so EVENT_RUN or EVENT_ASK_TUTORIAL is
        // needed again to reach STATE_RUNNING, even when the warning came from STATE_RUNNING.
        addTransition(N3State.STATE_SUBSCRIPTION_SOON_TERMINATED, N3Event.EVENT_DIALOG_ACKNOWLEDGE, N3State.STATE_COYOTE_OK);

        addTransition(N3State.STATE_SUBSCRIPTION_FINISHED, N3Event.EVENT_SUBSCRIPTION_ACCEPTED, N3State.STATE_SUBSCRIPTION_ACCEPTED);
        addTransition(N3State.STATE_SUBSCRIPTION_FINISHED, N3Event.EVENT_SUBSCRIPTION_REFUSED, N3State.STATE_SUBSCRIPTION_REFUSED);
        addTransition(N3State.STATE_SUBSCRIPTION_ACCEPTED, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);
        // A refusal takes two events before STATE_QUIT, an acknowledgement and then
        // EVENT_TERMINATE, while acceptance quits on EVENT_TERMINATE alone.
        addTransition(N3State.STATE_SUBSCRIPTION_REFUSED, N3Event.EVENT_DIALOG_ACKNOWLEDGE, N3State.STATE_SUBSCRIPTION_REFUSED_ACK);
        addTransition(N3State.STATE_SUBSCRIPTION_REFUSED_ACK, N3Event.EVENT_TERMINATE, N3State.STATE_QUIT);
        // Device id detour: STATE_CHECK_DEVICE_ID handles only EVENT_DEVICE_ID_KO, which moves to
        // STATE_START_COYOTE_TO_GET_DEVICE_ID.
        addTransition(N3State.STATE_CHECK_DEVICE_ID, N3Event.EVENT_DEVICE_ID_KO, N3State.STATE_START_COYOTE_TO_GET_DEVICE_ID);
        // OK, soon-terminated and finished all lead to the same stop state here, so this detour
        // never enters the subscription states used on the main start path.
        addTransition(N3State.STATE_START_COYOTE_TO_GET_DEVICE_ID, N3Event.EVENT_COYOTE_OK, N3State.STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID);
        addTransition(N3State.STATE_START_COYOTE_TO_GET_DEVICE_ID, N3Event.EVENT_SUBSCRIPTION_SOON_TERMINATED, N3State.STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID);
        addTransition(N3State.STATE_START_COYOTE_TO_GET_DEVICE_ID,N3Event.EVENT_SUBSCRIPTION_FINISHED,N3State.STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID);

        // Subscription finished is accepted from start, retry and running, the same sources as the
        // soon-terminated warning, and leads to the accept, refuse and terminate exits above.
        addTransition(N3State.STATE_START_COYOTE, N3Event.EVENT_SUBSCRIPTION_FINISHED, N3State.STATE_SUBSCRIPTION_FINISHED);
        addTransition(N3State.STATE_COYOTE_RETRY, N3Event.EVENT_SUBSCRIPTION_FINISHED, N3State.STATE_SUBSCRIPTION_FINISHED);
        addTransition(N3State.STATE_RUNNING, N3Event.EVENT_SUBSCRIPTION_FINISHED, N3State.STATE_SUBSCRIPTION_FINISHED);

    }
}
