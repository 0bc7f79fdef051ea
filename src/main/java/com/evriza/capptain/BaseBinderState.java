/*
 * Gives every BinderState event a no-op that stays in the current state by returning this. A
 * concrete state can extend it and override only the events it reacts to.
 */
package com.evriza.capptain;

/**
 * A binder state that ignores every event.
 */
class BaseBinderState implements BinderState {
	@Override
	public BinderState onIntentRegistered() {
		return this;
	}

	@Override
	public BinderState onIntentUnregistered() {
		return this;
	}

	@Override
	public BinderState onNetworkStateUpdated() {
		return this;
	}

	@Override
	public BinderState onLocationChanged(Place location, String id) {
		return this;
	}

	@Override
	public BinderState onStopPersistent() {
		return this;
	}

	@Override
	public BinderState kill() {
		return this;
	}

	@Override
	public BinderState onChannelUnboundAndFlushed() {
		return this;
	}
}
