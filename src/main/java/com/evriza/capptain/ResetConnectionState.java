/*
 * Base for the live states, giving each the same flush: kill and forget every channel, drop the
 * listener and scheduler, and end in Killed.
 */
package com.evriza.capptain;

abstract class ResetConnectionState extends NoOpBuilder {
	
	final ConnectionManager connection;
	
	ResetConnectionState(final ConnectionManager connection) {
		this.connection = connection;
	}
	
	@Override
	public Builder flush() {
		for (PushChannel channel : connection.channels)
			channel.kill();
		connection.channelsByName.clear();
		connection.channelsByAppId.clear();
		connection.listener = null;
		connection.scheduler = null;
		return connection.killedState;
	}
	
}
