/*
 * Fills the shared DeviceInfo fields from Android once, in the constructor, by reading
 * TelephonyManager, the secure ANDROID_ID setting and android.os.Build, and logs most of the
 * values. The device name and the description are not stored; each call builds them from Build
 * fields. Screen size and density are set to fixed numbers instead of being read from the display.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vellavex.navigation.platform.DeviceInfo;
import com.priretia.javax.microedition.util.Log;

public final class AndroidDeviceInfo extends DeviceInfo {

    private final String androidId;
	
	public AndroidDeviceInfo(Context context) {
		Log.info(Log.ANDROID_DEVICE, "AndroidDeviceInfo");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Log.debug(Log.ANDROID_DEVICE, "AndroidDeviceInfo tm=" + tm);
		
		// <uses-permission android:name="android.permission.READ_PHONE_STATE" />
		String phoneNumber = tm.getLine1Number();
		Log.info(Log.ANDROID_DEVICE, "phone number = '" + phoneNumber + "'");
		// An empty phone number is treated as unknown
		setPhoneNumber("".equals(phoneNumber) ? null : phoneNumber);
		
		// The same operator name is stored both as carrier and as network operator name.
		setCarrier(tm.getNetworkOperatorName());
		Log.info(Log.ANDROID_DEVICE, "carrier = '" + getCarrier() + "'");
		
		String deviceId = tm.getDeviceId();
		Log.info(Log.ANDROID_DEVICE, "device id = '" + deviceId + "'");
		setDeviceId(deviceId);
		
        // The install ID has no field in DeviceInfo, so it is kept here and returned by
        // getAndroidId.
        this.androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.debug(Log.ANDROID_DEVICE, "deviceHexID = " + androidId);
        
        setSubscriberId(tm.getSubscriberId());
        
        // Any phone type other than GSM is recorded as CDMA.
        setPhoneType(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? "GSM" : "CDMA");
        
        // The network type is kept as the decimal text of TelephonyManager's integer code.
        setNetworkType(Integer.toString(tm.getNetworkType()));
        setNetworkCountryIso(tm.getNetworkCountryIso());
        setNetworkOperatorName(tm.getNetworkOperatorName());
        
        
        setModel(android.os.Build.MODEL);
        setRelease(android.os.Build.VERSION.RELEASE);
        setDisplay(android.os.Build.DISPLAY);
        setBrand(Build.BRAND);
        // The software version counts as unknown when TelephonyManager returns null for it.
        setSoftwareVersionUnknown(tm.getDeviceSoftwareVersion() == null);
        
        
        // TODO Move this to AndroidPlatform.createGui()
        // Fixed screen metrics instead of the real display values
        xDpi = 240; yDpi = 240;
        // These values replace the base-class defaults. Both densities become 240 instead of 254,
        // while 480 by 800 matches the defaults.
        width = 480; height = 800;
		
        Log.info(Log.ANDROID_DEVICE, "setting xdpi = " + xDpi);
        Log.info(Log.ANDROID_DEVICE, "setting ydpi = " + yDpi);
	}

    @Override
    public final String getDeviceName() {
        String device;
        // A non-empty Build.DEVICE is returned as it is. Otherwise PRODUCT, MODEL and DEVICE are
        // joined with underscores, and PRODUCT is left out when it equals DEVICE.
        if (Build.DEVICE.length() > 0) {
            device = Build.DEVICE;
        }
        else {
            device = (Build.PRODUCT.equals(Build.DEVICE) ? "" : Build.PRODUCT + "_") +
                    Build.MODEL + "_" + Build.DEVICE;
        }

        return device;
    }

    @Override
    public final String getAndroidId() {
        return androidId;
    }

    @Override
    public final String getDescription() {
        return "Android, device="+Build.DEVICE+", display="+Build.DISPLAY+", model="+Build.MODEL+", brand="+
		        Build.BRAND+", product="+Build.PRODUCT+", version="+Build.VERSION.RELEASE;
	}
}
