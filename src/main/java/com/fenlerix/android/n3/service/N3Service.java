/*
 * Service whose work is done by an N3ServiceImpl created for it. A start intent whose REASON extra
 * equals exit switches the application to shutdown mode and opens the main screen.
 */
package com.fenlerix.android.n3.service;

import android.content.Intent;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.service.CoyoteService;
import com.fenlerix.android.service.CoyoteServiceBase;

public class N3Service extends CoyoteService {

    /**
     * Create worker instance.
     */
    @Override
    protected CoyoteServiceBase createWorker() {
        return new N3ServiceImpl(this);
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        if (intent.hasExtra("REASON") && "exit".equals(intent.getStringExtra("REASON"))) {
            ICoyoteNewApplication.getInstance().setShutdownMode(ICoyoteNewApplication.ShutdownMode.SHUTDOWN);
            JumpNavigator.openMainScreen();
        }
        // START_NOT_STICKY: Android will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

}
