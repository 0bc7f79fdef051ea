/*
 * Starts a named job with a fresh id, stores the id under the job name in jobsPrefs for later job
 * events, errors and ending, and sends a startJob packet with the info id and key-checked extras.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class StartJobTask implements Runnable {

    private final SessionBinder binder;
    private final String name;
    private final Bundle extras;

    StartJobTask(SessionBinder binder, String name, Bundle extras) {
        this.binder = binder;
        this.name = name;
        this.extras = extras;
    }

    @Override
    public final void run() {
        String EmJobId = null;
        SessionBinder.checkName(name, "startJob", true);
        EmJobId = SessionBinder.generateId();
        ChannelElement packet = new ChannelElement("startJob");
        packet.setAttribute("infoid", binder.infoId);
        packet.setAttribute("jobid", EmJobId);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("startJob", extras);
        packet.addExtras(extras);
        // Starting a name again overwrites its stored id, so later job calls use the newest job.
        binder.jobsPrefs.edit().putString(name, EmJobId).commit();
        binder.logger.logInfo("Job '" + name + "' started");
        binder.dispatcher.sendPacket(packet);
    }
}
