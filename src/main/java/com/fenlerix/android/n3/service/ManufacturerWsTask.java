/*
 * Subscribes the device to the manufacturer offer through one blocking web service call per run,
 * sending the id stored in the settings and the telephony device id, then maps the result to one
 * state machine event. Any result not listed below is reported as the phone not being eligible. A
 * per-instance counter turns a no-response result on the third run into a continue event and
 * resets the count, while earlier no-response results send KO.
 */
package com.fenlerix.android.n3.service;

import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.jump.utils.WSManufacturer;

/**
 * Runnable task that calls the manufacturer WS (blocking)
 * and forwards the outcome to the state machine.
 */
final class ManufacturerWsTask implements Runnable {

    final N3ServiceImpl controller;
    private int attemptCount = 0;
    private final AppSettings appData;

    ManufacturerWsTask(final N3ServiceImpl model, final AppSettings settings) {
        controller = model;
        appData = settings;
    }

    @Override
    public void run() {
        attemptCount += 1;

        WSManufacturer.Result result =
                WSManufacturer.subscribeDevice(
                        appData.getCoyoteId(),
                        controller.application.getTelephony().getDeviceId(),
                        "5004"
                );

        switch (result) {
            // Success and an already-added offer send the same event, so subscribing a device that
            // already has the offer is not treated as an error.
            case SUCCESS:
            case ERROR_OFFER_ALREADY_ADDED:
                controller.stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_WS_SUCCESS);
                break;
            case ERROR_OFFER_EXPIRED:
                controller.stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_OFFER_EXPIRED);
                break;
            case ERROR_OFFER_OVER:
                controller.stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_OFFER_OVER);
                break;
            case ERROR_COULD_NOT_GET_RESPONSE:
                if (attemptCount == 3) {
                    attemptCount = 0;
                    controller.stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_WS_CONTINUE);
                } else {
                    controller.stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_WS_KO);
                }
                break;
            default:
                controller.stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_PHONE_NOT_ELIGIBLE);
        }
    }
}
