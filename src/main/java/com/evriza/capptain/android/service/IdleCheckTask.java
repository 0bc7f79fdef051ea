/*
 * Posted 30 seconds after service creation; stops the service if no client session exists by then.
 */
package com.evriza.capptain.android.service;

final class IdleCheckTask implements Runnable {

	final CapptainService service;

	IdleCheckTask(CapptainService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (service.clients.isEmpty()) service.stopSelf();
	}
}
