/*
 * Broadcast receiver for the Play install-referrer intent. It URL-decodes the referrer extra,
 * splits it into key=value pairs, and saves the value of any s4m_clicktoapp key under referrerId
 * in private shared preferences. Any exception inside is caught and dropped, so the receiver never
 * throws to the system.
 */
package com.dorvarix.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

public class S4MReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action throws here and lands in the catch below, as do all other failures.
            if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrerString = intent.getStringExtra("referrer");

                if (referrerString != null) {
                    // Decoding happens before splitting, so %26 or %3D in the raw extra become
                    // separators; for example a%3Db%26c%3Dd yields the pairs a=b and c=d.
                    String referrer = URLDecoder.decode(referrerString, "UTF-8");

                    new StringBuilder().append("ReferrerReceiver.onReceive(Context, Intent)")
                            .append("\nRaw referrer: ").append(referrerString)
                            .append("\nReferrer: ").append(referrer);
                    if (referrer != null) {
                        String[] referrerObjects = referrer.split("&");
                        for (String referrerObject : referrerObjects) {
                            // Only the first two pieces are used: x=1=2 gives key x and value 1.
                            String[] referrerDetails = referrerObject.split("=");
                            if (referrerDetails != null && referrerDetails.length > 1) {
                                // A pair without '=' or without a value is skipped; later pairs
                                // are still read.
                                new StringBuilder().append("Referrer : ").append(referrerDetails[0])
                                        .append(" := ").append(referrerDetails[1]);

                                String key = referrerDetails[0];
                                String value = referrerDetails[1];

                                if (key != null && value != null) {
                                    // Key matching ignores case; when several pairs match, each
                                    // commit overwrites the last, so the final one wins.
                                    if (key.equalsIgnoreCase("s4m_clicktoapp")) {
                                        if (value != null) {
                                            SharedPreferences s4mPrefs = null;
                                            if(context != null) {
                                            	s4mPrefs = context.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE);
                                            }
                                            
                                            // A null context ends the whole method, so the
                                            // remaining pairs are not read.
                                            if(s4mPrefs == null) return;

                                            s4mPrefs.edit().putString("referrerId", value).commit();
                                        }
                                    }

                                }
                            } else continue;

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
