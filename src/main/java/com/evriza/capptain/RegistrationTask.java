/*
 * Runs device resolution off the main thread for one PushChannel and then reports the outcome back
 * to that channel. doInBackground passes the channel's configured id, package name and signature
 * to DeviceResolver. onPostExecute turns the RegistrationResult into exactly one channel event.
 */
package com.evriza.capptain;

import android.os.AsyncTask;
import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.android.service.DeviceResolver;
import com.evriza.capptain.android.service.RegistrationResult;

final class RegistrationTask extends AsyncTask {
    /**
     * The channel the registration result is delivered to.
     */
    final PushChannel client;

    /**
     * Constructs a new registration task.
     *
     * @param client the channel the registration result is delivered to.
     */
    RegistrationTask(PushChannel client) {
        this.client = client;
    }

    @Override
    protected final Object doInBackground(Object[] p1) {
        return DeviceResolver.resolve(
                AppContext.getContext(), client.configuredId,
                client.packageName, client.signature);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast assumes doInBackground returned a RegistrationResult, which it does here.
        RegistrationResult registrationResult = (RegistrationResult) result;
        // The finished task is cleared before dispatching, so event handlers see no running
        // discovery task.
        client.xmppDiscoTask = null;
        Exception resolutionException = registrationResult.exception;
        // Order matters: soft disable wins over hard disable, and both win over an exception, so
        // enabled is reported only when none of these is set.
        if (registrationResult.softDisabled) {
            client.onDisabled(false);
        } else if (registrationResult.hardDisabled) {
            client.onDisabled(true);
        } else if (resolutionException != null) {
            client.onXmppDiscoFailed();
        } else {
            client.onEnabled(registrationResult);
        }
    }
}
