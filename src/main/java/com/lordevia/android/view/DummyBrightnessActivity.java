/*
 * Applies the float extra "BrightnessLevel" (0.0f when absent) as this activity's own window
 * brightness, then finishes itself 500 ms later.
 */
package com.lordevia.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class DummyBrightnessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final float brightness_level = intent.getFloatExtra("BrightnessLevel", 0.0f);

        final WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = brightness_level;

        getWindow().setAttributes(layout);

        final Handler handler = new Handler();
        // finish() is delayed rather than called directly, so the window with the new attributes
        // stays shown for half a second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
