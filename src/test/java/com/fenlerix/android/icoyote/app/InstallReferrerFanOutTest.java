/*
 * Calls the install referrer receiver directly with a referrer extra. It checks that the raw
 * string lands in the "global" preferences under TMStoredReferrrerData, and that the
 * s4m_clicktoapp value lands in the S4M_Shared_Prefs file as referrerId.
 */
package com.fenlerix.android.icoyote.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerFanOutTest {

    @Test
    public void installReferrerReachesEveryReceiverNamedInTheManifestMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&s4m_clicktoapp=42");
        new ICoyoteInstallReferrer().onReceive(context, intent);

        assertEquals("utm_source=ads&s4m_clicktoapp=42",
                context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("TMStoredReferrrerData", null));
        // Only the value after s4m_clicktoapp=, 42 here, is stored, not the whole referrer.
        assertEquals("42", context.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getString("referrerId", null));
    }
}
