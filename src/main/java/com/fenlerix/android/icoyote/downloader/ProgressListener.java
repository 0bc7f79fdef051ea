/*
 * Receives a single progress value, with no download id attached.
 */
package com.fenlerix.android.icoyote.downloader;

public abstract interface ProgressListener
{
  public abstract void onProgress(int progress);
}
