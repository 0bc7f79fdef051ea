/*
 * Picks the root directory for app files. It uses the app-specific external files directory when
 * external storage is mounted and that directory exists and is writable, and the internal files
 * directory otherwise. The constructor hands this choice to the base class, and prepare recomputes
 * root from the application instance, so a storage change since construction is picked up.
 */
package com.fenlerix.android.icoyote.app;

import android.content.Context;
import android.os.Environment;

import com.fenlerix.android.app.DefaultPathProvider;

import java.io.File;

public final class CoyoteStorageDirectory extends DefaultPathProvider {

	public CoyoteStorageDirectory(Context context) {
		super(getStorageDirectory(context));
	}

	@Override
	public final void prepare() {
		root = new File(getStorageDirectory(ICoyoteNewApplication.getInstance()));
	}

	private static String getStorageDirectory(Context context) {
		// Without mounted external storage the private files directory is used.
		String path = context.getFilesDir().getAbsolutePath();
		File file = context.getExternalFilesDir(null);
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// A null external directory counts as unusable. Mounted storage whose directory cannot
			// be written also falls back to the internal path.
			final boolean dirOk = file == null ? false : file.isDirectory();
			final boolean canWrite = file == null ? false : file.canWrite();
			if (file == null) {
				String.format("isDirectoryGoodForStorage null file");
			} else if (!canWrite) {
				String.format("%s is NOT writable", file.getAbsolutePath());
			} else if (!dirOk) {
				String.format("%s is NOT a directory", file.getAbsolutePath());
			}
			final boolean isGood = dirOk && canWrite;
			path = isGood ? file.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
		}
		return path;
	}

}
