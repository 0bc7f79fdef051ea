/*
 * Callbacks delivering a NetworkStatusModel, either as the current status or when the status
 * changes.
 */
package com.fenlerix.library.common.listener;

import com.fenlerix.library.common.model.NetworkStatusModel;

public interface NetworkStatusListener {
    void onCurrentNetworkStatus(NetworkStatusModel networkStatusModel);
    void onNetworkStatusChanged(NetworkStatusModel networkStatusModel);
}
