/*
 * Resolves a device identifier from a chain of sources, caches the first success in the identifier
 * field, and answers SIM queries through an optional platform TelephonyManager. getDeviceId and
 * getIdentifierType both trigger resolveIdentifier, which only does work while no identifier is
 * cached. Without the platform manager the chain tries Secure.ANDROID_ID, then Build.SERIAL, then
 * a UUID kept in a private file, so that branch always ends with an identifier. startPolling
 * schedules a poll task on this object's Timer.
 */
package com.lordevia.service.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lordevia.service.DeviceIdProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.UUID;

public final class TelephonyManager implements DeviceIdProvider {
    private final Timer timer = new Timer();
    /**
     * Static, so the install id read from file is shared by all instances; once set it is never
     * read again.
     */
    private static String cachedAndroidId = null;
    private final Context context;
    private final android.telephony.TelephonyManager telephonyManager;
    /**
     * Package-private and null until a source succeeds; after that resolveIdentifier leaves it
     * unchanged.
     */
    DeviceIdentifier identifier;

    public TelephonyManager(final Context aContext) {
        this.context = aContext;
        telephonyManager = null;
    }

    // Lance un polling périodique (après 50 ms, puis toutes les secondes) sur la résolution de l'identifiant.
    public final void startPolling(final DeviceIdListener aListener) {
        this.timer
                .schedule(new DeviceIdPollTask(this, aListener), 50, 1000);
    }

    final void resolveIdentifier() {
        if (this.identifier == null) {

            DeviceIdentifier resolvedIdentifier = null;

            // With the platform manager present, an IMEI that is null or equals the zero string
            // leaves the identifier null, so the next call tries again.
            if (this.telephonyManager != null) {
                final String imei = this.telephonyManager.getDeviceId();
                if (imei != null && !imei.equals("000000000000000")) {
                    resolvedIdentifier = new DeviceIdentifier(
                            IdentifierType.IMEI, imei);
                }
            } else {
                // If IMEI is not available, try with the Secure.ANDROID_ID.
                String androidId = Settings.Secure.getString(
                        this.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // A null or empty ANDROID_ID falls through to the next source, as does the single
                // value excluded below.
                if (androidId != null && !androidId.equals("")) {
                    // Cette valeur d'ANDROID_ID est ignorée.
                    if (!androidId.equalsIgnoreCase("9774d56d682e549c")) {
                        resolvedIdentifier = new DeviceIdentifier(
                                IdentifierType.SECURE,
                                androidId);
                    }
                }

                // Build.SERIAL only exists from API level 9, so older platforms go straight to the
                // generated id.
                if (resolvedIdentifier == null
                        && Build.VERSION.SDK_INT >= 9) {
                    // On API 9 and above, if the Secure.ANDROID_ID is
                    // not available, try with Build.SERIAL.
                    if (Build.SERIAL != null && !Build.SERIAL.equals("")) {
                        resolvedIdentifier = new DeviceIdentifier(
                                IdentifierType.SERIAL,
                                Build.SERIAL);
                    }
                }

                // Reached whenever the earlier sources gave nothing; getOrCreateInstallId throws
                // RuntimeException on I/O failure rather than returning null.
                if (resolvedIdentifier == null) {
                    //We need to create our own ID.
                    String installId = TelephonyManager
                            .getOrCreateInstallId(this.context);
                    resolvedIdentifier = new DeviceIdentifier(
                            IdentifierType.GENERATED, installId);
                }
            }

            this.identifier = resolvedIdentifier;
        }
    }

    /**
     * Returns null only if no identifier could be resolved.
     */
    public final IdentifierType getIdentifierType() {
        resolveIdentifier();

        final IdentifierType result;
        if (this.identifier != null) {
            result = this.identifier.type;
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public final String getDeviceId() {
        resolveIdentifier();
        final String result;
        if (this.identifier != null) {
            result = this.identifier.value;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Without a platform manager both SIM getters answer "N/A" instead of null.
     */
    public final String getSimSerialNumber() {
        return this.telephonyManager != null ? this.telephonyManager
                .getSimSerialNumber() : "N/A";
    }

    public final String getSubscriberId() {
        return this.telephonyManager != null ? this.telephonyManager
                .getSubscriberId() : "N/A";
    }

    /**
     * Only a SIM in the READY state yields getSimOperator's value; any other state, or no platform
     * manager, gives "UNKNOWN".
     */
    public final String getSimOperatorName() {
        String operatorName = "UNKNOWN";
        if (this.telephonyManager != null) {
            final int simState = this.telephonyManager.getSimState();
            switch (simState) {
                case android.telephony.TelephonyManager.SIM_STATE_READY:
                    operatorName = this.telephonyManager.getSimOperator();
                    break;
                default:
                    // NONE, ABSENT, UNKNOWN, NETWORK_LOCKED, PIN_REQUIRED,
                    // PUK_REQUIRED.
                    break;
            }
        }

        return operatorName;
    }

    /**
     * Returns the installation id stored in the "telmgr" file, creating the
     * file with a random UUID on first use.
     *
     * @param aContext
     * @return the installation id
     */
    private static synchronized String getOrCreateInstallId(final Context aContext) {
        // synchronized together with the static cache keeps concurrent first calls from creating
        // or reading the file twice; once cachedAndroidId is set, later calls skip file access.
        if (cachedAndroidId == null) {
            final File telephonyFile = new File(aContext.getFilesDir(),
                    "telmgr");
            try {
                // The UUID is written only when the file is missing, so the id stays the same
                // across launches as long as the app's files remain.
                if (!telephonyFile.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(telephonyFile);
                    fileOutputStream.write(UUID.randomUUID().toString().getBytes());
                    fileOutputStream.close();
                }
                RandomAccessFile f = new RandomAccessFile(telephonyFile, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                cachedAndroidId = new String(bytes);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return cachedAndroidId;
    }

    /**
     * Constant order matches the order in which resolveIdentifier tries the sources.
     */
    public enum IdentifierType {
        IMEI, SECURE, SERIAL, GENERATED
    }
}
