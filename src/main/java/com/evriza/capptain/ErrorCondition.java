package com.evriza.capptain;

/**
 * XMPP error conditions the service acts on.
 */
public enum ErrorCondition {
	ITEM_NOT_FOUND("item-not-found"), FORBIDDEN("forbidden"), BAD_REQUEST("bad-request"), UNRECOVERABLE("unrecoverable");

	private final String name;

	ErrorCondition(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Gives the XMPP wire name, such as "item-not-found", not the constant name.
		return name;
	}
}
