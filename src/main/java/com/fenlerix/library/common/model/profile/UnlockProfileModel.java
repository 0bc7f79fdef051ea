/*
 * Holds feature unlock flags, each a private boolean fixed by its field initializer and read
 * through a matching getter. The class has no setters, so the flags keep their initial values. KEY
 * names the entry under which these flags are stored and read.
 */
package com.fenlerix.library.common.model.profile;

/**
 * Unlock parameters profile
 *
 */
public class UnlockProfileModel {

    // strings constants needed to store and read parameters
    public static final String KEY = "UnlockConfig";

    private boolean mIsSonarUnlocked = false;
    private boolean mIsSpeedLimitUnlocked = false;
    private boolean mIsLongPressMapGoToUnlocked = false;
    private boolean mIsLongPressMapMenuUnlocked = false;
    private boolean mIsLongPressVehiculeUnlocked = false;
    private boolean mIsPulseVehiculeUnlocked = false;
    /**
     * Only the two alert overspeed flags, beep and flash, start as true; the map overspeed flags
     * and every other flag start as false.
     */
    private boolean mIsAlertOverspeedBeepUnlocked = true;
    private boolean mIsAlertOverspeedFlashUnlocked = true;
    private boolean mIsMapOverspeedBeepUnlocked = false;
    private boolean mIsMapOverspeedFlashUnlocked = false;

    /**
     * Empty: the flag values come only from the initializers above.
     */
    public UnlockProfileModel() {
    }

    public boolean isSonarUnlocked() {
        return mIsSonarUnlocked;
    }

    public boolean isSpeedLimitUnlocked() {
        return mIsSpeedLimitUnlocked;
    }

    public boolean isLongPressMapMenuUnlocked() {
        return mIsLongPressMapMenuUnlocked;
    }

    public boolean isLongPressMapGoToUnlocked() {
        return mIsLongPressMapGoToUnlocked;
    }

    public boolean isLongPressVehiculeUnlocked() {
        return mIsLongPressVehiculeUnlocked;
    }

    public boolean isPulseVehiculeUnlocked() {
        return mIsPulseVehiculeUnlocked;
    }

    public boolean isAlertOverspeedBeepUnlocked() {
        return mIsAlertOverspeedBeepUnlocked;
    }

    public boolean isAlertOverspeedFlashUnlocked() {
        return mIsAlertOverspeedFlashUnlocked;
    }

    public boolean isMapOverspeedBeepUnlocked() {
        return mIsMapOverspeedBeepUnlocked;
    }

    public boolean isMapOverspeedFlashUnlocked() {
        return mIsMapOverspeedFlashUnlocked;
    }
}
