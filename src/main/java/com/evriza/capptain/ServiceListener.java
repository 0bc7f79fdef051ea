package com.evriza.capptain;

/**
 * What the service hears from its binders: one closed, one reopened, the clients' settings changed.
 */
public interface ServiceListener {
	void onBinderClosed(SessionBinder sender);

	void onBinderReopened(SessionBinder sender);

	/**
	 * Takes no argument, so listeners are not told which client changed.
	 */
	void onClientsChanged();
}
