/*
 * Receives user details in a Bundle, such as the "name" key.
 */
package com.fenlerix.android.icoyote.facebook;

import android.os.Bundle;

public interface UserInfoCallback {
    void onUserInfo(Bundle bundle);
}
