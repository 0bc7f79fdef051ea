/*
 * Mutable record of a status reply: success and alive flags, identifiers, a code and label, and
 * the next check date kept as text. Only success, alive and the date have getters; the other
 * fields are read solely by toString.
 */
package com.dorvarix.model;

public final class ServiceStatus {
	private boolean success;
	private String id;
	private String statId;
	private boolean alive;
	/**
	 * Held exactly as set; nothing here parses or validates the date.
	 */
	private String nextStatusCheckingDate;
	private String code;
	private String label;

	public final boolean isSuccess() {
		return success;
	}

	public final void setSuccess(boolean success) {
		this.success = success;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setStatId(String statId) {
		this.statId = statId;
	}

	public final boolean isAlive() {
		return alive;
	}

	public final void setAlive(boolean alive) {
		this.alive = alive;
	}

	public final String getNextStatusCheckingDate() {
		return nextStatusCheckingDate;
	}

	public final void setNextStatusCheckingDate(String nextStatusCheckingDate) {
		this.nextStatusCheckingDate = nextStatusCheckingDate;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return "ServiceStatus [success=" + success + ", id=" + id + ", statId="
				+ statId + ", isAlive=" + alive + ", nextStausCheckingDate="
				+ nextStatusCheckingDate + ", code=" + code + ", label=" + label + "]";
	}

}
