/*
 * Single callback reporting that profiles were updated, passing an error message string.
 */
package com.fenlerix.library.common.listener.profile;

public interface UpdateProfileConfigListener {
    void onProfilesUpdated(String errorMessage);
}
