/*
 * Thread that fetches the remote service status once for its AnalyticsSession and stores the
 * result in the session's shared preferences. A successful response saves the next check date and
 * the alive flag, which checkRemoteStatus and isServiceEnabled read.
 */
package com.dorvarix;

import android.content.SharedPreferences;

import com.dorvarix.api.ServiceClient;
import com.dorvarix.model.ServiceStatus;

final class ServiceStatusThread extends Thread {

	final AnalyticsSession session;

	public ServiceStatusThread(final AnalyticsSession aOwner) {
		super();
		session = aOwner;
	}

	/**
	 * Volatile so isRunning, called from AnalyticsSession on another thread, sees the false set at
	 * the end of run.
	 */
	protected volatile boolean running = true;

	public final synchronized boolean isRunning() {
		return running;
	}

	@Override
	public final void run() {

		while (running) {

			try {
				new ServiceClient();

				ServiceStatus lServiceStatus = ServiceClient.fetchResponse(this.session.httpsEnabled,
						this.session.trackId, this.session.localEnv);
				if (!running) {
					return;
				}

				if (lServiceStatus != null) {
					SharedPreferences mPref = AnalyticsSession.getPreferences(session.context);

					if (mPref != null) {

						SharedPreferences.Editor editeur = mPref.edit();

						// Nothing is written for an unsuccessful status, so the previously stored
						// date and flag stay in effect.
						if (lServiceStatus.isSuccess()) {
							String st = lServiceStatus
									.getNextStatusCheckingDate();
							if (st != null) {
								editeur.putString("next_date_value", st);
							}

							editeur.putBoolean("service_status",
									lServiceStatus.isAlive());

							editeur.commit();
						}

					} else {
						return;
					}
				}
			} catch (Exception lEx) {

			} catch (Throwable lEx) {

				lEx.printStackTrace();
			} finally {
				// the status is requested only once per thread
				this.running = false;
			}
		}

	}
}
