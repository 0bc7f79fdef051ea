/*
 * Carries an immutable snapshot of network state: a status code, a last-success timestamp,
 * TCP-connected and server-responded flags, received and sent byte counts, and a session count,
 * all set once by the constructor and read through getters.
 */
package com.fenlerix.library.common.model;

import java.io.Serializable;

public class NetworkStatusModel implements Serializable {
    /**
     * Because the serialVersionUID is fixed, changing the fields without changing this id can
     * break reading instances that were serialized before the change.
     */
    private static final long serialVersionUID = -2291741889619886407L;

    /**
     * Status codes run from 0 (good) to 3 (none); getStatus returns whatever int was passed, since
     * the constructor does not check that it is one of these.
     */
    public static final int STATUS_GOOD = 0;
    public static final int STATUS_MORE_ONE_MINUTE = 1;
    public static final int STATUS_MORE_TWO_MINUTE = 2;
    public static final int STATUS_NONE = 3;

    private final int mStatus;
    private final long mLastTimeCoyoteOk;
    private final boolean mTcpConnected;
    private final boolean mServerResponded;
    /**
     * Byte counts are ints, not longs, and are stored exactly as passed.
     */
    private final int mRxBytes;
    private final int mTxBytes;
    private final int mSessionCount;

    public NetworkStatusModel(int pStatus, long pLastTimeCoyoteOk, boolean pTcpConnected, boolean pServerResponded, int pRxBytes, int pTxBytes, int pSessionCount) {
        mStatus = pStatus;
        mLastTimeCoyoteOk = pLastTimeCoyoteOk;
        mTcpConnected = pTcpConnected;
        mServerResponded = pServerResponded;
        mRxBytes = pRxBytes;
        mTxBytes = pTxBytes;
        mSessionCount = pSessionCount;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getLastTimeCoyoteOk() {
        return mLastTimeCoyoteOk;
    }

    public boolean isTcpConnected() {
        return mTcpConnected;
    }

    public boolean isServerResponded() {
        return mServerResponded;
    }

    public int getRxBytes() {
        return mRxBytes;
    }

    public int getTxBytes() {
        return mTxBytes;
    }

    public int getSessionCount() {
        return mSessionCount;
    }
}
