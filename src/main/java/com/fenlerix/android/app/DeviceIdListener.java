/*
 * Continues application startup once telephony polling resolves a device identifier. It calls
 * onStorageReady when the shared storage reports available and onStorageUnavailable otherwise.
 */
package com.fenlerix.android.app;

import android.os.Environment;

import com.lordevia.service.android.TelephonyManager.IdentifierType;

import java.lang.ref.WeakReference;

/**
 * Starts the application once the device identifier is known, depending on external storage state.
 */
final class DeviceIdListener implements com.lordevia.service.android.DeviceIdListener {
    /**
     * Held weakly, so once the application object is gone the callback does nothing.
     */
    private final WeakReference<CoyoteApplication> applicationRef;

    DeviceIdListener(CoyoteApplication application) {
        applicationRef = new WeakReference<CoyoteApplication>(application);
    }

    @Override
    public final void onIdentifierResolved(IdentifierType identifierType, String identifier) {
        CoyoteApplication application = applicationRef.get();

        String.format("onDeviceIdAvailable(%s,%s)", identifierType.name(), identifier);

        if (application != null) {
            new StringBuilder("Environment.getExternalStorageDirectory()=").append(Environment.getExternalStorageDirectory());
            // Reads the static storage set in CoyoteApplication.onCreate, which must therefore
            // already have run.
            if (CoyoteApplication.isExternalStorageReady()) {
                new StringBuilder("External storage ready ").append(CoyoteApplication.storage.toString());
                application.onStorageReady();
            } else {
                new StringBuilder("External storage not ready ").append(CoyoteApplication.storage.toString());
                application.onStorageUnavailable();
            }
        }

    }
}
