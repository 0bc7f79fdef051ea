package com.fenlerix.android.app.library;

import com.fenlerix.library.common.listener.profile.ProfileManagerListener;

/**
 * Extends the library binding with the profile manager listener methods.
 */
class CoyoteServiceAPIImpl extends com.fenlerix.library.CoyoteServiceAPIImpl {

    /** Adds a profile manager listener to this service. */
    public native int addProfileManagerListener(ProfileManagerListener listener);

    /** Removes a profile manager listener from this service. */
    public native int removeProfileManagerListener(ProfileManagerListener listener);
}
