package com.fenlerix.library.common.listener.user;

import com.fenlerix.library.common.model.user.UserInfoModel;

/**
 * Receives updated user information each time it changes.
 */
public interface UserInfoListener {

    /**
     * Called when information about the user have been updated
     * @param userInfoModel information about the user.
     */
    void onUserInfoUpdated(UserInfoModel userInfoModel);
}
