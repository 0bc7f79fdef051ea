package com.evriza.capptain;

/**
 * Opens a new epoch of the channel on the server: the offsets of the packets sent next count from it.
 */
final class EpochRequest extends IqRequest {
	@Override
	String getChildXml() {
		// The IQ type stays GET unless a caller sets another one.
		return "<epoch xmlns=\"urn:evriza:ermin:0\"/>";
	}
}
