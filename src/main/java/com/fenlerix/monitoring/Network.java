/*
 * Lists the modem and connection states a network link can be in, each paired with a one-character
 * status code that getStatus returns.
 */
package com.fenlerix.monitoring;

public final class Network {

    public enum NetworkStatus {
        MODEM_OFF("-"),
        MODEM_ON("A"),
        GSM_REGISTERED("C"),
        GPRS_REGISTERED("D"),
        TCP_CONNECTED("E"),
        COYOTE_CONNECTED("F"),
        ERROR("G");

        private String status;

        private NetworkStatus(String status) {
            this.status = status;
        }

        public final String getStatus() {
            return status;
        }
    }
}
