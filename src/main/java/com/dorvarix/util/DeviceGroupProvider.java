package com.dorvarix.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A utility class for retrieve some information of the users devices
 */
public final class DeviceGroupProvider
{
	private static String trackerName = "TrackS4m";
	/**
	 * Returned as the app version when the package has no version name or the lookup fails.
	 */
	private static String defaultVersion = "1.0";

	/**
	 * Content provider queried by getAttributionId2. The query finds nothing when the app
	 * providing it is not installed.
	 */
	private static final Uri attributionUri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

	/**
	 * Check the network availability.
	 * 
	 * @param c
	 *            Your context variable
	 * @return true if connected
	 */
	public static final boolean isNetworkConnected(final Context c)
	{
		boolean connected = false;
		try
		{
			// Get the connectivity system
			ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service or any exception is reported as not connected.
			if (conn == null)
			{
				// Default value
				connected = false;
			}
			else
			{
				// Get the network state
				NetworkInfo info = conn.getActiveNetworkInfo();
				// A network that is still connecting counts as connected, so a send may start
				// before the link is fully up.
				connected = info != null && info.isConnectedOrConnecting();
			}
		}
		catch (Exception e)
		{
			// Log Mode
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("Caught unexpected exception in getAttributionId(): ");
			logMsg.append(e.toString());

			// Default value
			connected = false;
		}

		return connected;
	}

	/**
	 * Fetch the attribution ID from the Facebook content provider. If
	 * Facebook app is not installed, the caller should not use the return
	 * value.
	 * 
	 * @param cr
	 *            Content Resolver
	 * @return Attribution ID that was read from the content provider, or null, if
	 *         the app was not found.
	 */
	public static String getAttributionId2(ContentResolver cr)
	{
		String[] projection = { "aid" };
		String attributionId = null;
		try
		{
			Cursor c = cr.query(attributionUri, projection, null, null, null);
			// A null cursor or an empty result leaves the id null.
			if (c != null && c.moveToFirst())
			{
				attributionId = c.getString(c.getColumnIndex("aid"));
				c.close();
			}
		}
		catch (IllegalStateException e)
		{
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("Caught unexpected IllegalStateException in getAttributionId(): ");
			logMsg.append(e.toString());
		}
		catch (Exception e)
		{
			StringBuilder logMsg = new StringBuilder();
			logMsg.append("Caught unexpected exception in getAttributionId(): ");
			logMsg.append(e.toString());
		}

		return attributionId;
	}

	/**
	 * Get the application version
	 *
	 * @param context - Your context
	 * @return version android, "1.0" by default
	 */
	public static String getAppVersion(Context context)
	{
		String toReturn = null;
		// Unlike getAppVersionFromContext, a null context gives null rather than the default
		// version.
		if (context == null)
		{
			toReturn = null;
		}
		else
		{
			String versionName = getAppVersionFromContext(context);
			toReturn = versionName;
		}

		return toReturn;
	}

	/**
	 * Get the application version from the given context
	 *
	 * @param context - Your context
	 * @return version android, "1.0" by default
	 */
	private static String getAppVersionFromContext(Context context)
	{
		String toReturn = defaultVersion;
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			toReturn = pInfo.versionName;

			// versionName can be absent from the manifest; the default fills in.
			if (toReturn == null)
			{
				toReturn = defaultVersion;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			toReturn = defaultVersion;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			toReturn = defaultVersion;
		}

		return toReturn;
	}

	/**
	 * Format the date
	 *
	 * @param dateToFormat - the date to format
	 * @return the formated date
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date dateToFormat)
	{
		Date date;
		if (dateToFormat == null)
		{
			date = new Date();
		}
		else
		{
			date = dateToFormat;
		}

		// Z renders the offset as +hhmm with no colon, for example +0100. The device time zone is
		// used. A formatter is created on every call because SimpleDateFormat must not be shared
		// between threads.
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		return formatter.format(date);
	}

	/**
	 * Parse a date from string
	 *
	 * @param dateString - String to parse
	 * @return the parsed date
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String dateString)
	{
		Date toReturn = null;

		try
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			// Null input, or text not matching the pattern, gives null.
			if(dateString != null){
				toReturn = format.parse(dateString);
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Get the current date in String
	 * 
	 * @return the current date
	 */
	public static String getCurrentDateString()
	{
		// Passing null makes formatDate use the current time.
		return formatDate(null);
	}

	/**
	 * Generate a random session id.
	 * 
	 * @return generated session id
	 */
	public static String generateSessionId()
	{
		String toReturn = null;
		try
		{
			// Generate a random session ID.
			String uuid = UUID.randomUUID().toString();
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// UUID text is ASCII, so its char count equals its ISO-8859-1 byte count and the whole
			// string is hashed.
			digest.update(uuid.getBytes("iso-8859-1"), 0, uuid.length());
			byte[] hash = digest.digest();

			// Transform it to Hex format, high nibble first
			StringBuilder hexString = new StringBuilder();
			for (byte aHash : hash)
			{
				for (int j = 0; j < 2; j++)
				{
					// The shift is 4 and then 0, which takes the high nibble and then the low one.
					// The mask discards the sign extension of negative bytes. For example, byte
					// 0x3F gives '3' then 'f', and the 20 SHA-1 bytes give 40 lowercase hex
					// characters.
					int value = (aHash >>> ((1 - j) * 4)) & 0xF;
					char hexDigit = (char) (value < 10 ? 0x30 + value : 0x61 + value - 10);
					hexString.append(hexDigit);
				}
			}
			toReturn = hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Returns null if SHA-1 or the charset is unavailable.
		return toReturn;
	}

	/**
	 * Get an id of this device, the same on every call, built from its build fingerprint and
	 * serial
	 * 
	 * @return device id
	 */
	public static String getDeviceId()
	{
		return UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.SERIAL).getBytes()).toString();
	}

	/**
	 * Get the device's hardware serial
	 * 
	 * @return hardware id
	 */
	public static String getHardwareId()
	{
		return Build.SERIAL;
	}

	/**
	 * Get the device's manufacturer
	 * 
	 * @return manufacturer
	 */
	public static String getDeviceManufacturer()
	{
		return Build.MANUFACTURER;
	}

	/**
	 * Get the device's group (its industrial design name)
	 * 
	 * @return device group
	 */
	public static String getDeviceGroup()
	{
		return Build.DEVICE;
	}

	/**
	 * Get the id of the default time zone
	 * 
	 * @return eg. Europe/Paris
	 */
	public static String getTimeZoneId()
	{
		return TimeZone.getDefault().getID();
	}

	/**
	 * Get the user's id on this device (ANDROID_ID)
	 * 
	 * @param context - Your context
	 * @return user id, null if unavailable
	 */
	public static String getUserId(Context context)
	{
		try
		{
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Get the type of the active network
	 * 
	 * @param context - Your context
	 * @return eg. WIFI, MOBILE; null when not connected
	 */
	public static String getNetworkType(Context context)
	{
		try
		{
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info == null ? null : info.getTypeName();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Get the device's brand
	 * 
	 * @return brand
	 */
	public static String getDeviceBrand()
	{
		return Build.BRAND;
	}

	/**
	 * Get the device's model
	 * 
	 * @return model
	 */
	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	/**
	 * Get the device's build ID
	 * 
	 * @return build id
	 */
	public static String getBuildId()
	{
		return Build.ID;
	}

	/**
	 * Get the screen size of the device
	 * 
	 * @param context - Your activity
	 * @return the device's screen size
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Context context)
	{
		Point toReturn = null;

		if (context == null)
		{
			toReturn = null;
		}
		else
		{
			try
			{
				// Get the current size apply display height and width
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();

				// For Jelly Bean, use getRealMetrics
				if (Build.VERSION.SDK_INT >= 17)
				{
					display.getRealMetrics(displayMetrics);
					int w = displayMetrics.widthPixels;
					int h = displayMetrics.heightPixels;
					toReturn = new Point();
					toReturn.x = w;
					toReturn.y = h;
				}
				else
				{
					try
					{
						// Below API 17, the getRawWidth and getRawHeight methods are tried by
						// reflection. Any failure leaves null so the fallback below runs.
						Method mGetRawH = Display.class.getMethod("getRawHeight");
						Method mGetRawW = Display.class.getMethod("getRawWidth");
						int realWidth = (Integer) mGetRawW.invoke(display);
						int realHeight = (Integer) mGetRawH.invoke(display);

						toReturn = new Point();
						toReturn.x = realWidth;
						toReturn.y = realHeight;
					}
					catch (NoSuchMethodError e2)
					{
						// Nothing to do, the value will get by the next try
						toReturn = null;
					}
					catch (Exception e)
					{
						// Nothing to do, the value will get by the next try
						toReturn = null;
					}
				}

				if (toReturn == null)
				{
					toReturn = new Point();
					// getSize exists from API 13; older devices use the width and height getters.
					if (Build.VERSION.SDK_INT >= 13)
					{
						display.getSize(toReturn);
					}
					else
					{
						toReturn.x = display.getWidth();
						toReturn.y = display.getHeight();
					}
				}

				// Return the size depending of the device
				boolean isTablet = context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					>= Configuration.SCREENLAYOUT_SIZE_LARGE;

				// Result
				if (isTablet)
				{
					if (toReturn.y > toReturn.x)
					{
						int temp = toReturn.y;
						toReturn.y = toReturn.x;
						toReturn.x = temp;
					}
				}
				else
				{
					if (toReturn.x > toReturn.y)
					{
						int temp = toReturn.x;
						toReturn.x = toReturn.y;
						toReturn.y = temp;
					}
				}
			}
			catch (NoSuchMethodError e)
			{
				// Any failure, including a missing window service, returns null.
				toReturn = null;
			}
			catch (Exception e)
			{
				toReturn = null;
			}
		}
		return toReturn;
	}

	/**
	 * Return the density screen of the device
	 *
	 * @param context - Your activity
	 * @return the screen density
	 */
	public static float getScreenDensity(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Scale factor relative to 160 dpi, for example 2.0 on a 320 dpi screen.
		return metrics.density;
	}

	/**
	 * Get the current network operator name
	 *
	 * @param context - Your activity
	 * @return the operator name
	 */
	public static String getNetworkOperatorName(Context context)
	{
		String toReturn = null;

		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null)
			{
				toReturn = null;
			}
			else
			{
				toReturn = tm.getNetworkOperatorName();
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a missing telephony service, gives null.
			toReturn = null;
		}

		return toReturn;
	}

	/**
	 * Finds the current carrier name.
	 *
	 * @param context - Your activity
	 * @return eg. AT&T
	 */
	public static String getCarrierName(Context context)
	{
		String toReturn = null;

		try
		{
			// Request the service for a carrier name
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null)
			{
				toReturn = null;
			}
			else
			{
				toReturn = telephonyManager.getNetworkOperatorName();
			}
		}
		catch (Exception e)
		{
			toReturn = null;
		}

		// Return the carrier name
		return toReturn;
	}

	/**
	 * Finds the current country code based on the current network and
	 * mobile network. Or a country code from the current locale if network
	 * is not available
	 *
	 * @param context - Your activity
	 * @return country code like us, ca, cn, de, etc.
	 */
	public static String getCountryCode(Context context)
	{
		String toReturn = null;
		try
		{
			// Try to get country code from TelephonyManager service
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String ret = tm.getSimCountryIso();
			// Only two-letter codes are accepted. Anything else falls through to the next source.
			if (ret != null && ret.length() == 2)
			{
				// SIM country code is available
				return ret.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{
				// Device is not CDMA
				// Find NetworkCountryIso
				ret = tm.getNetworkCountryIso();
				if (ret != null && ret.length() == 2)
				{
					return ret.toLowerCase(Locale.US);
				}
				else
				{
					ret = null;
				}
			}
			else
			{
				ret = null;
			}

			// Country is undetermined, we get it with the locale country
			// finally
			toReturn = ret;
			// Lookup order is SIM, then network on non-CDMA phones, then the configuration locale.
			if (toReturn == null)
			{
				toReturn = getLocaleCountry(context);
			}
		}
		catch (Exception e)
		{
			// Country is undetermined, we get it with the locale country
			// finally
			toReturn = getLocaleCountry(context);
		}

		// The telephony codes are lowercased, but the locale fallback returns the country as the
		// locale gives it. That value is usually uppercase and can be empty or null.
		return toReturn;
	}

	/**
	 * Get the country code of the configuration locale
	 *
	 * @param context - Your context
	 * @return the configuration locale
	 */
	private static String getLocaleCountry(Context context)
	{
		String toReturn = null;

		try
		{
			// A locale without a country gives an empty string, not null.
			toReturn = context.getResources().getConfiguration().locale.getCountry();
		}
		catch (Exception e)
		{
			toReturn = null;
		}

		return toReturn;
	}
}
