package com.fenlerix.android.app;

import com.rennorex.storage.StoragePaths;

import java.io.File;

/**
 * Maps storage keys to directories under a root path. Every key except "root" resolves under the
 * "coyote" subdirectory.
 */
public class DefaultPathProvider implements StorageLocator {

	protected File root;

	public DefaultPathProvider(String path) {
		root = new File(path);
	}

	@Override
	public String toString() {
		return root.getAbsolutePath();
	}

	@Override
	public void prepare() {
		// do nothing by default
	}

	@Override
	public final boolean isAvailable() {
		// Storage is usable only if the root exists as a directory and is writable.
		return root.isDirectory() && root.canWrite();
	}

	@Override
	public final File resolveDirectory(String key) {
		File dir = null;

		// This is not part of the else-if chain below. It works only because no later branch
		// matches "root".
		if ("root".equals(key)) {
			dir = root;
		}

		if ("coyote".equals(key)) {
			dir = new File(root, StoragePaths.COYOTE);
		} else if ("theme".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.THEME);
		} else if ("guidanceAudioTheme".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.GUIDANCE_AUDIO_THEME);
		} else if ("coyoteAudioTheme".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.COYOTE_AUDIO_THEME);
		} else if ("tiles".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.TILES);
		} else if ("debug".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.DEBUG);
		} else if ("debugTrackFilename".equals(key)) {
			// This resolves to a file path, not a directory, nested under the debug directory.
			dir = new File(resolveDirectory("debug"), StoragePaths.DEBUG_TRACK_FILENAME);
		} else if ("database".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.DATABASE);
		} else if ("profile".equals(key)) {
			// "profile" deliberately shares the database directory with "database".
			dir = new File(resolveDirectory("coyote"), StoragePaths.DATABASE);
		} else if ("map".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.MAP);
		} else if ("speedLimit".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.SPEED_LIMIT);
		} else if ("speedLimitIncrementalPatch".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.SPEED_LIMIT_INCREMENTAL_PATCH);
		} else if ("speedLimitFullPatch".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.SPEED_LIMIT_FULL_PATCH);
		} else if ("downloadedPatch".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.DOWNLOADED_PATCH);
    	} else if ("pendingPatch".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.PENDING_PATCH);
    	} else if ("downloaded".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.DOWNLOADED);
    	} else if ("pendingDatabase".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.PENDING_DATABASE);
    	} else if ("drowsiness".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.DROWSINESS);
    	} else if ("Settings".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.SETTINGS);
    	} else if ("downloadedCarto".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.DOWNLOADED_CARTO);
    	} else if ("pendingCarto".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.PENDING_CARTO);
    	} else if ("downloadedTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.DOWNLOADED_THEME);
    	} else if ("pendingTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.PENDING_THEME);
    	} else if ("downloadedAudioTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.DOWNLOADED_AUDIO_THEME);
    	} else if ("pendingAudioTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.PENDING_AUDIO_THEME);
        } else if ("savedDestinations".equals(key)) {
            dir = new File(resolveDirectory("coyote"), StoragePaths.SAVED_DESTINATIONS);
        } else if ("NativeCrashReport".equals(key)) {
            dir = new File(resolveDirectory("coyote"), StoragePaths.NATIVE_CRASH_REPORT);
        }

		// Returns null for any unknown key. Key matching is case-sensitive, so "Settings" must be
		// written with a capital S.
		return dir;
	}
}
