/*
 * Sends an "event" packet attached to a running job. It validates the name, then maps the job name
 * to its stored job id. It then builds the packet with id, info id, location, job id, name and
 * key-checked extras, and logs and sends it.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class SendJobEventTask implements Runnable {

    final SessionBinder binder;
    final String name;
    final String jobName;
    final Bundle extras;

    SendJobEventTask(SessionBinder binder, String s, String s1, Bundle bundle) {
        this.binder = binder;
        name = s;
        jobName = s1;
        extras = bundle;
    }

    @Override
    public final void run() {
        SessionBinder.checkName(name, "sendJobEvent", true);
        // A job name never started, or already ended, has no entry here, and the event is refused
        // with IllegalArgumentException.
        String EmJobId = binder.jobsPrefs.getString(jobName, null);
        if (EmJobId == null) {
            throw new IllegalArgumentException("Cannot send job event, no such job: '" + jobName + "'");
        }
        ChannelElement packet = new ChannelElement("event");
        packet.setAttribute("id", SessionBinder.generateId());
        packet.setAttribute("infoid", binder.infoId);
        binder.addLocationInfo(packet);
        packet.setAttribute("jobid", EmJobId);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("sendJobEvent", extras);
        packet.addExtras(extras);
        binder.logger.logInfo("Event '" + name + "' (for Job '" + jobName + "') triggered");
        binder.dispatcher.sendPacket(packet);
    }
}
