/*
 * Passes a query, job id and content id to the dispatcher's sendToDevice, with no checks of its
 * own.
 */
package com.evriza.capptain;

final class SendReachTask implements Runnable {

    final SessionBinder binder;
    final String query;
    final String jobId;
    final String contentId;

    SendReachTask(SessionBinder binder, String s, String s1, String s2) {
        this.binder = binder;
        this.query = s;
        this.jobId = s1;
        this.contentId = s2;
    }

    @Override
    public final void run() {
        binder.dispatcher.sendToDevice(query, jobId, contentId);
    }
}
