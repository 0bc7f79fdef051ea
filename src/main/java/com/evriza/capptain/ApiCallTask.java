/*
 * Runs one API task on the main thread after checking that the recorded caller uid belongs to the
 * binder's package. Any RuntimeException from the check or the task is logged, not rethrown.
 */
package com.evriza.capptain;

final class ApiCallTask implements Runnable {

    final SessionBinder binder;
    final int uid;
    final int pid;
    final Runnable task;

    ApiCallTask(SessionBinder binder, int uid, int pid, Runnable runnable) {
        this.binder = binder;
        this.uid = uid;
        this.pid = pid;
        this.task = runnable;
    }

    @Override
    public void run() {
        try {
            // checkCaller asserts it is on the main thread, so this task must be posted there, as
            // runApi does.
            binder.checkCaller(uid, pid);
            task.run();
        } catch (RuntimeException e) {
            new StringBuilder().append(binder.packageName).append(": Cannot call API:");
            binder.logger.logError(e.getMessage());
        }
    }
}
