/*
 * Filter for downloaded country map archives: it reads the "country" extra value, points an
 * MD5-checked ZIP extractor at a folder named after that country inside the map directory, and
 * returns the extractor's verdict.
 */
package com.fenlerix.android.icoyote.downloader;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.downloader.Downloader.DownloadFile;
import com.fenlerix.android.icoyote.downloader.MD5ArchiveExtractorPostDownload.ArchiveType;

public final class CountryArchiveHandler extends DownloadFilter {
	private DownloadListener listener;

	public CountryArchiveHandler(DownloadListener ld) {
		this.listener = ld;
	}

	@Override
	public final boolean accept(final DownloadFile file) {
		String  country = null;
		boolean result = false;
		
		// A file without extra values is handled like one without a country.
		if (file.getAdditionalValues() != null) {
			country = file.getAdditionalValues().get("country");
		}
		
		if (country != null) {
			// For country "FR" and a map directory /sdcard/maps this gives /sdcard/maps/fr,
			// whatever case the country arrives in.
			String savePath = String.format("%s/%s", CoyoteApplication.getMapDir().getAbsolutePath(), country.toLowerCase());
			MD5ArchiveExtractorPostDownload post_extr = new MD5ArchiveExtractorPostDownload(savePath, ArchiveType.ZIP, listener);
			result = post_extr.accept(file);
		}
		
		// The MD5 extractor reports its own result; the listener is told here only when the
		// country value is missing, with result false.
		if (country == null && listener != null) {
			listener.onExtracted(file.getId(), result, file.getAdditionalValues());
		}
		return result;
	}	
}
