/*
 * Checks email activation through one blocking web service call per run, using the device id from
 * the controller's telephony, and turns each result into one event on the controller's state
 * machine. On success, any returned document id is synced before the activation event is sent.
 * No-response results are counted so that the third run sends a continue event instead of a KO
 * event. The counter lives in the instance, so runs are only counted when the same task object is
 * run again.
 */
package com.fenlerix.android.n3.service;

import com.fenlerix.android.couchbase.CouchbaseSync;
import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.jump.utils.WSEmail;

/**
 * Runnable task that checks the email activation status through a blocking WS
 * and forwards the outcome to the state machine.
 */
final class EmailWsTask implements Runnable {

    final N3ServiceImpl controller;
    /**
     * Counts every run, successes included, and goes back to 0 only when a no-response result
     * arrives while the count is 3.
     */
    private int attemptCount = 0;
    private final AppSettings appData;

    EmailWsTask(final N3ServiceImpl model, final AppSettings settings) {
        controller = model;
        appData = settings;
    }

    @Override
    public void run() {
        attemptCount += 1;

        WSEmail.Result result =
                WSEmail.checkEmail(
                        controller.application.getTelephony().getDeviceId(),
                        "5004"
                );

        switch (result) {
            case SUCCESS:
                // Sync the returned document, if any, before confirming activation
                String docId = result.documentId;
                if (docId != null) {
                    CouchbaseSync.getInstance().syncDocument(docId);
                }
                controller.stateMachine.sendEvent(N3Event.EVENT_EMAIL_WS_ACTIVATED);
                break;
            case ERROR_EMAIL_NOT_ACTIVATED:
            case ERROR_EMAIL_NOT_REGISTERED:
                controller.stateMachine.sendEvent(N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED);
                break;
            case ERROR_COULD_NOT_GET_RESPONSE:
                // From a fresh task, three no-response runs in a row send KO, then KO, then
                // CONTINUE, with the count reset to 0.
                if (attemptCount == 3) {
                    attemptCount = 0;
                    controller.stateMachine.sendEvent(N3Event.EVENT_EMAIL_WS_CONTINUE);
                } else {
                    controller.stateMachine.sendEvent(N3Event.EVENT_EMAIL_WS_KO);
                }
                break;
            default:
                controller.stateMachine.sendEvent(N3Event.EVENT_EMAIL_WS_ABORT);
        }
    }
}
