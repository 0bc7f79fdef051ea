package com.fenlerix.android.n3.service;

import android.net.Uri;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.VendorServerStandIn;

/** The manufacturer offer is a check in force: a phone the vendor does not find eligible is blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class ManufacturerOfferTest {

    @After
    public void tearDown() {
        // This resets any default handler set during the test, so it does not reach the next one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aPhoneNotEligibleToTheManufacturerOfferIsBlocked() throws Exception {
        ICoyoteNewApplication application = StartupStateMachineTest.splashDone();
        int vendorPort = Uri.parse(application.getString(R.string.vendor_subscribe_device_url)).getPort();
        try (VendorServerStandIn vendor = new VendorServerStandIn(vendorPort)) {
            StartupStateMachineTest.startMainScreenAndService(application);
            // runUntil fails after 30 s if the block never comes.
            StartupStateMachineTest.runUntil(N3State.STATE_MANUFACTURER_BLOCK);
        }
    }
}
