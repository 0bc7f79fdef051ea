/*
 * Ends a named job: it looks up the job id stored at start, removes that entry, logs, and sends an
 * endJob packet. An unknown name throws IllegalArgumentException.
 */
package com.evriza.capptain;

final class EndJobTask implements Runnable {

    final SessionBinder binder;
    final String jobName;

    EndJobTask(SessionBinder binder, String jobName) {
        this.binder = binder;
        this.jobName = jobName;
    }

    @Override
    public final void run() {
        String emJobId = binder.jobsPrefs.getString(jobName, null);
        if (emJobId == null) {
            throw new IllegalArgumentException("Cannot end job '" + jobName + "' : not started");
        }
        // The entry is removed before sending, so ending the same name twice fails the second time
        // as not started.
        binder.jobsPrefs.edit().remove(jobName).commit();
        binder.logger.logInfo("Job '" + jobName + "' ended");
        binder.sendEndJob(emJobId);
    }
}
