// Stand-in for the Crashlytics NDK kit (native crash reporting), which is not served: a plain kit
// that reports nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
