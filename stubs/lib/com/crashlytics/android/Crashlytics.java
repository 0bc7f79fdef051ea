// Stand-in for Crashlytics (crash reporting), which is not served: a plain kit that reports
// nothing; uncaught exceptions go to the app's own handler.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
