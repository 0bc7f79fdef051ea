/*
 * Timer job that collects a status reply from an XmlRpcTask and maps it to a StatusCallback call.
 * It runs after the delay set by ActivationChecker.checkStatus, then waits up to 10 seconds for
 * the task. Replies are read in the same order as in activate: error first, then fault, then
 * status.
 */
package com.lordevia.android.feedback;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class StatusCheckTask extends TimerTask {
    final XmlRpcTask task;
    final StatusCallback callback;

    StatusCheckTask(XmlRpcTask task, StatusCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // A timeout, an interruption or a task exception lands in the catch and is reported as
        // onCheckError, the same as an "error" entry in the reply.
        try {
            Map<String, Object> params = (Map<String, Object>) task.get(10L, TimeUnit.SECONDS);
            String error = (String) params.get("error");
            if (error != null) {
                callback.onCheckError();
            } else {
                Map<?, ?> fault = (Map<?, ?>) params.get("fault");
                // A fault is checked only when there is no error; its fault_string goes to
                // onFault, and its fault_code is not passed on.
                if (fault != null) {
                    String errorMsg = (String) fault.get("fault_string");
                    StringBuilder sb = new StringBuilder().append(errorMsg).append(" (")
                            .append(fault.get("fault_code")).append(")");
                    callback.onFault(errorMsg);
                } else {
                    // Status codes map as 0 none, 1 pending, 2 active and 3 expired; any other
                    // value makes no callback.
                    switch ((Integer) params.get("status")) {
                        case 0:
                            callback.onStatusNone();
                            break;
                        case 1:
                            callback.onStatusPending();
                            break;
                        case 2:
                            callback.onStatusActive();
                            break;
                        case 3:
                            callback.onStatusExpired();
                    }
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            callback.onCheckError();
        }
    }
}
