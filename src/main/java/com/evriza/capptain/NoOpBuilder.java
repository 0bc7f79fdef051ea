/*
 * Stands in as a Builder whose every operation does nothing and returns this same instance, so a
 * chained sequence such as reset().flush().commit() runs through without effect and leaves the
 * same object.
 */
package com.evriza.capptain;

/**
 * A connection state that ignores every event.
 */
class NoOpBuilder implements Builder {
	@Override
	public Builder withOption(PushChannel channel) {
		return this;
	}

	@Override
	public Builder reset() {
		return this;
	}

	@Override
	public Builder flush() {
		return this;
	}

	@Override
	public Builder stop() {
		return this;
	}

	@Override
	public Builder resume() {
		return this;
	}

	@Override
	public Builder clear() {
		return this;
	}

	@Override
	public Builder finish() {
		return this;
	}

	@Override
	public Builder pause() {
		return this;
	}

	@Override
	public Builder close() {
		return this;
	}

	@Override
	public Builder start() {
		return this;
	}

	@Override
	public Builder commit() {
		return this;
	}
}
