package com.evriza.capptain;

/**
 * A state of a SessionBinder; each event returns the state to enter next.
 */
interface BinderState {
	/**
	 * Callers replace their state with what each event returns.
	 */
	BinderState onIntentRegistered();

	BinderState onIntentUnregistered();

	BinderState onNetworkStateUpdated();

	BinderState onLocationChanged(Place location, String id);

	BinderState onStopPersistent();

	BinderState kill();

	BinderState onChannelUnboundAndFlushed();
}
