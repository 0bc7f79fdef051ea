/*
 * Sends an "error" packet attached to a running job. The name is checked, the job name is resolved
 * to the job id stored at job start, and the packet gets id, info id, location, job id, name and
 * checked extras before it is logged and sent.
 */
package com.evriza.capptain;

import android.os.Bundle;

final class SendJobErrorTask implements Runnable {

    final SessionBinder binder;
    final String name;
    final String jobName;
    final Bundle extras;

    SendJobErrorTask(SessionBinder binder, String s, String s1, Bundle bundle) {
        this.binder = binder;
        name = s;
        jobName = s1;
        extras = bundle;
    }

    @Override
    public final void run() {
        SessionBinder.checkName(name, "sendJobError", true);
        // jobsPrefs holds ids written by StartJobTask and removed by EndJobTask or endAllJobs, so
        // only a started, unended job resolves; otherwise IllegalArgumentException is thrown.
        String EmJobId = binder.jobsPrefs.getString(jobName, null);
        if (EmJobId == null) {
            throw new IllegalArgumentException("Cannot send job error, no such job: '" + jobName + "'");
        }
        ChannelElement packet = new ChannelElement("error");
        packet.setAttribute("id", SessionBinder.generateId());
        packet.setAttribute("infoid", binder.infoId);
        binder.addLocationInfo(packet);
        packet.setAttribute("jobid", EmJobId);
        packet.setAttribute("name", name);
        SessionBinder.checkKeys("sendJobError", extras);
        packet.addExtras(extras);
        binder.logger.logInfo("Error '" + name + "' (for Job '" + jobName + "') triggered");
        binder.dispatcher.sendPacket(packet);
    }
}
