package com.evriza.capptain.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.evriza.capptain.HexEncoder;

/**
 * The service's application context, main thread and main-thread handler, set once by
 * CapptainService.onCreate.
 */
public final class AppContext {
	private static Context context;
	private static Handler mainHandler;

	private AppContext() {
	}

	/**
	 * Must run before getContext or getPackageSignature; until then getContext returns null.
	 */
	public static void init(Context applicationContext) {
		context = applicationContext;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getMainHandler() {
		// Made lazily so callers before init still get a main-looper handler.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static Thread getMainThread() {
		return Looper.getMainLooper().getThread();
	}

	/**
	 * Hex of the first signature of an installed package; throws when it is not installed.
	 */
	public static String getPackageSignature(String packageName) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		// No signatures gives an empty string rather than an exception.
		if (info.signatures == null || info.signatures.length == 0) {
			return "";
		}
		// Only the first signature counts.
		return HexEncoder.encode(info.signatures[0].toCharsString());
	}
}
