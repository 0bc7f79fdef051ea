/*
 * Joins the status code of each Network.NetworkStatus constant in declaration order and expects
 * one exact string.
 */
package com.fenlerix.monitoring;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetworkTest {

	@Test
	public void statusCodesFollowTheConnectionSteps() {
		StringBuilder codes = new StringBuilder();
		for (Network.NetworkStatus status : Network.NetworkStatus.values()) {
			codes.append(status.getStatus());
		}
		assertEquals("-ACDEFG", codes.toString());
	}
}
