/*
 * Abstract predicate that decides whether a Downloader.DownloadFile is accepted.
 */
package com.fenlerix.android.icoyote.downloader;

public abstract class DownloadFilter {

    public abstract boolean accept(Downloader.DownloadFile file);

}
