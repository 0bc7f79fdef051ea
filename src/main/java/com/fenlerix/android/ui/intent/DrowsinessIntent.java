/*
 * Groups the drowsiness action strings with the answer and tracking enums. The only constructor
 * builds a symptom-display intent.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class DrowsinessIntent extends Intent {

    /**
     * Each constant pairs with the intent action string that getName returns.
     */
    public enum DrowsinessIntentType {
        DISPLAY_SYMPTOM("DrowsinessIntentDisplay"),
        ANSWER("DrowsinessIntentAnswer"),
        TRACK("DrowsinessIntentTracking");

        private final String action;

        DrowsinessIntentType(String action) {
            this.action = action;
        }
        public final String getName() {
            return action;
        }
    }

    public enum DrowsinessAnswer {
        YES,
        NO,
        MAY_BE,
        INTERRUPT
    }

    public enum DrowsinessTrack {
        START,
        STOP
    }

    /**
     * Uses the DISPLAY_SYMPTOM action string and sets the boolean "display" extra to true. It sets
     * no answer or track value.
     */
    public DrowsinessIntent() {
        super(DrowsinessIntentType.DISPLAY_SYMPTOM.getName());
        putExtra("display", true);
    }
}
