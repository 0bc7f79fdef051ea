/*
 * Callback pair reporting the start and the stop of an alert confirmation, each passing the same
 * model type to the receiver.
 */
package com.fenlerix.library.common.listener;

import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;

public interface AlertConfirmationListener {
    void onAlertConfirmationStarted(AlertConfirmationModel alertConfirmationModel);
    void onAlertConfirmationStopped(AlertConfirmationModel alertConfirmationModel);

}
