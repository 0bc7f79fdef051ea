package com.fenlerix.inappbilling.callbacks;

/**
 * A marker interface for billing callbacks.
 */
public interface BillingMarkerListener {
}
