/*
 * Immutable snapshot of the user's identity, subscription and authorization state: the constructor
 * sets all seven final fields once and the getters only read them back.
 */
package com.fenlerix.library.common.model.user;

import java.io.Serializable;

/**
 * Information about the user as the native service knows it. The subscription end date is in
 * seconds, -1 when there is no subscription.
 */
public class UserInfoModel implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable across builds only while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String coyoteID;
    private final long endDateSubscription;
    private final boolean processedAuthorization;
    private final boolean authorizationStatus;
    /**
     * Kept as text, unlike endDateSubscription, which is a long count of seconds.
     */
    private final String authorizationEndDateSubscription;
    private final int quality;
    private final boolean firstStart;

    public UserInfoModel(String coyoteID, long endDateSubscription, boolean processedAuthorization,
                         boolean authorizationStatus, String authorizationEndDateSubscription,
                         int quality, boolean firstStart) {
        this.coyoteID = coyoteID;
        this.endDateSubscription = endDateSubscription;
        this.processedAuthorization = processedAuthorization;
        this.authorizationStatus = authorizationStatus;
        this.authorizationEndDateSubscription = authorizationEndDateSubscription;
        this.quality = quality;
        this.firstStart = firstStart;
    }

    public String getCoyoteID() {
        return coyoteID;
    }

    public long getEndDateSubscription() {
        return endDateSubscription;
    }

    public boolean hasProcessedAuthorization() {
        return processedAuthorization;
    }

    /**
     * Returns the stored status whatever hasProcessedAuthorization reports; the two flags are
     * independent fields.
     */
    public boolean getAuthorizationStatus() {
        return authorizationStatus;
    }

    public String getAuthorizationEndDateSubscription() {
        return authorizationEndDateSubscription;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isFirstStart() {
        return firstStart;
    }
}
