/*
 * Works like the audio theme handler but is rooted in the theme directory. Both "themeName" and
 * "version" must be present; the ZIP is then extracted into themeName/version below that
 * directory, and only in that case does the listener hear the result. A missing value gives false
 * with no callback.
 */
package com.fenlerix.android.icoyote.downloader;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.downloader.Downloader.DownloadFile;
import com.fenlerix.android.icoyote.downloader.SimpleArchiveExtractorPostDownload.ArchiveType;

public final class VersionArchiveHandler extends DownloadFilter {
	private DownloadResultListener listener;

	public VersionArchiveHandler(DownloadResultListener l) {
		this.listener = l;
	}

	@Override
	public final boolean accept(final DownloadFile file) {
		boolean accepted = false;
		String version = null;
		String themename = null;
		
		if (file.getAdditionalValues() != null) {
			version = file.getAdditionalValues().get("version");
			themename = file.getAdditionalValues().get("themeName");
		}
		
		if (themename != null && version != null) {
			String additionalPrefixPath = themename + "/" + version;
			String savePath = CoyoteApplication.getThemeDir().getAbsolutePath() + "/" + additionalPrefixPath;
			SimpleArchiveExtractorPostDownload post_extr = new SimpleArchiveExtractorPostDownload(savePath, ArchiveType.ZIP, listener);
			accepted = post_extr.accept(file);
			
			// The listener is told even when extraction fails, with accepted set to false.
			if (listener != null) {
				listener.onArchiveReady(file.getId(), accepted, file.getAdditionalValues());
			}
		}
		
		return accepted;
	}	
}
