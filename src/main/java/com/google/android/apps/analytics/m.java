package com.google.android.apps.analytics;

/**
 * Order data with a required, non-blank order id and chainable setters for
 * the optional values.
 */
public final class m {
	
	/**
	 * The order id; never null or blank.
	 */
	final String a;

	final double c;

	/**
	 * Stays 0.0 until b(double) is called.
	 */
	double e = 0.0;

	String b = null;

	/**
	 * Stays 0.0 until a(double) is called.
	 */
	double d = 0.0;

	/**
	 * Constructor
	 * 
	 * @param orderId
	 *            The order id, must not be null or blank
	 * @param total
	 *            The value stored in {@link #c}
	 */
	public m(final String orderId, final double total) {
		// Null is tested first so trim() is never called on null; trim() makes a whitespace-only
		// id such as "  " count as blank.
		if (orderId == null || orderId.trim().length() == 0) {
			throw new IllegalArgumentException("orderId must not be empty or null");
		}
		this.a = orderId;
		this.c = total;
	}

	/**
	 * Sets d and returns this so calls can be chained.
	 */
	public final m a(double value) {
		this.d = value;
		return this;
	}

	/**
	 * Sets b; null is accepted here, unlike the order id.
	 */
	public final m a(String value) {
		this.b = value;
		return this;
	}

	public final m b(double value) {
		this.e = value;
		return this;
	}

}
