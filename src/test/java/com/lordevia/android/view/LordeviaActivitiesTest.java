package com.lordevia.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lordevia.android.db.StubActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LordeviaActivitiesTest {

    @Test
    public void brightnessActivitySetsWindowBrightnessThenFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DummyBrightnessActivity.class)
            .putExtra("BrightnessLevel", 0.25f);
        Activity activity = Robolectric.buildActivity(DummyBrightnessActivity.class, intent).setup().get();
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stubActivityShowsAnEmptyText() {
        Activity activity = Robolectric.buildActivity(StubActivity.class).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("", text.getText().toString());
    }
}
