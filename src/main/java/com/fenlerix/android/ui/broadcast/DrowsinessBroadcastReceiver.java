/*
 * Routes drowsiness broadcasts by action name to whichever weakly held listener the constructor
 * set. ANSWER intents deliver a DrowsinessAnswer to a DrowsinessListener2, and TRACK intents fire
 * a SimpleActionListener. Each of the two constructors fills exactly one listener field and leaves
 * the others null, so a single instance reacts to one kind of broadcast. createIntentFilter builds
 * the matching filter from a DrowsinessIntentType.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DrowsinessIntent;

import java.lang.ref.WeakReference;

public class DrowsinessBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<DrowsinessListener2> answerListener;
    private WeakReference<VoiceListener> symptomListener;
    private WeakReference<SimpleActionListener> trackListener;

    /**
     * The filter matches only the given type's name; for example, registering with ANSWER means
     * only the ANSWER branch of onReceive can run.
     */
    public static IntentFilter createIntentFilter(DrowsinessIntent.DrowsinessIntentType type) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(type.getName());
        return filter;
    }

    public DrowsinessBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, DrowsinessListener2 listener) {
        super(threadCallback);
        this.answerListener = new WeakReference<>(listener);
    }

    public DrowsinessBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, SimpleActionListener listener) {
        super(threadCallback);
        this.trackListener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DrowsinessIntent inte = (DrowsinessIntent) intent;
        if(inte.getAction().equals(DrowsinessIntent.DrowsinessIntentType.DISPLAY_SYMPTOM.getName())) {
            if(symptomListener != null) {
                VoiceListener lis = this.symptomListener.get();
                if(lis != null) {
                    boolean isVoye = inte.getBooleanExtra("display", false);
                }
            }
        } else if(inte.getAction().equals(DrowsinessIntent.DrowsinessIntentType.ANSWER.getName()) ){
            // The field null check is needed because only the DrowsinessListener2 constructor sets
            // answerListener. An instance built with a SimpleActionListener reaches this point
            // with answerListener null and ignores ANSWER broadcasts.
            if(answerListener != null) {
                DrowsinessListener2 lis = answerListener.get();
                if(lis != null) {
                    DrowsinessIntent.DrowsinessAnswer answer = (DrowsinessIntent.DrowsinessAnswer) inte.getSerializableExtra("answer");
                    lis.onDrowsinessAnswer(answer);
                }
            }
        }else if(inte.getAction().equals(DrowsinessIntent.DrowsinessIntentType.TRACK.getName()) ){
            if(trackListener != null) {
                SimpleActionListener lis = trackListener.get();
                if(lis != null) {
                    DrowsinessIntent.DrowsinessTrack track = (DrowsinessIntent.DrowsinessTrack) inte.getSerializableExtra("track");
                    // A START broadcast is ignored, while any other track value calls onTrigger.
                    if(!track.equals(DrowsinessIntent.DrowsinessTrack.START)) {
                        lis.onTrigger();
                    }
                }
            }
        }
    }
}
