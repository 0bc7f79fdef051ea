/*
 * Tells the owner of a search task, which receives the task itself, that it finished or was
 * cancelled.
 */
package com.fenlerix.android.jump.service;

import android.os.AsyncTask;

interface TaskCallback {
    void onTaskFinished(AsyncTask task);
    void onTaskCancelled(AsyncTask task);
}
