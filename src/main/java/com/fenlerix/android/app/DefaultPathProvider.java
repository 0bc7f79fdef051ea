/*
 * Maps string keys to paths under one root directory chosen at construction. resolveDirectory
 * builds nearly every path on top of the "coyote" directory (root plus StoragePaths.rootDir),
 * resolving parent keys by calling itself. isAvailable reports whether the root can be used at
 * all. prepare does nothing here, and both it and the protected root are open to subclasses.
 */
package com.fenlerix.android.app;

import com.rennorex.storage.StoragePaths;

import java.io.File;

public class DefaultPathProvider implements StorageLocator {

	protected File root;

	public DefaultPathProvider(String path) {
		// The path is neither checked nor created here; isAvailable tells whether it is usable.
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
		// False when the root is missing, is a plain file, or cannot be written.
		return root.isDirectory() && root.canWrite();
	}

	@Override
	public final File resolveDirectory(String key) {
		// Stays null for any key not matched below, including null, since every comparison calls
		// equals on the literal.
		File dir = null;

		// The chain below has no branch for "root", so this separate check is what makes that key
		// return the root itself.
		if ("root".equals(key)) {
			dir = root;
		}

		// Matching is case-sensitive: "Settings" and "NativeCrashReport" must be passed
		// capitalised, and "settings" returns null.
		if ("coyote".equals(key)) {
			dir = new File(root, StoragePaths.rootDir);
		} else if ("theme".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.themeDir);
		} else if ("guidanceAudioTheme".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.guidanceAudioThemeDir);
		} else if ("coyoteAudioTheme".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.coyoteAudioThemeDir);
		} else if ("tiles".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.tilesDir);
		} else if ("debug".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.debugDir);
		} else if ("debugTrackFilename".equals(key)) {
			// Example: "debugTrackFilename" resolves "debug", which resolves "coyote", giving
			// root/rootDir/debugDir/trajectoryFile. Paths are rebuilt on every call and nothing is
			// created on disk.
			dir = new File(resolveDirectory("debug"), StoragePaths.trajectoryFile);
		} else if ("database".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.databaseDir);
		} else if ("profile".equals(key)) {
			// "profile" and "database" resolve to the same directory.
			dir = new File(resolveDirectory("coyote"), StoragePaths.databaseDir);
		} else if ("map".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.mapsDir);
		} else if ("speedLimit".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.speedLimitsDir);
		} else if ("speedLimitIncrementalPatch".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.speedLimitIncrementalPatchesDir);
		} else if ("speedLimitFullPatch".equals(key)) {
			dir = new File(resolveDirectory("coyote"), StoragePaths.speedLimitFullPatchesDir);
		} else if ("downloadedPatch".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.doneSpeedLimitPatchesDir);
    	} else if ("pendingPatch".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.pendingSpeedLimitPatchesDir);
    	} else if ("downloaded".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.doneDatabaseDir);
    	} else if ("pendingDatabase".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.pendingDatabaseDir);
    	} else if ("drowsiness".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.drowsinessDir);
    	} else if ("Settings".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.settingsDir);
    	} else if ("downloadedCarto".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.doneCartoDir);
    	} else if ("pendingCarto".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.pendingCartoDir);
    	} else if ("downloadedTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.doneThemeDir);
    	} else if ("pendingTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.pendingThemeDir);
    	} else if ("downloadedAudioTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.doneAudioThemeDir);
    	} else if ("pendingAudioTheme".equals(key)) {
    		dir = new File(resolveDirectory("coyote"), StoragePaths.pendingAudioThemeDir);
        } else if ("savedDestinations".equals(key)) {
            // The value comes from a StoragePaths field named as a file, so the File returned for
            // this key need not be a directory.
            dir = new File(resolveDirectory("coyote"), StoragePaths.destinationsFile);
        } else if ("NativeCrashReport".equals(key)) {
            dir = new File(resolveDirectory("coyote"), StoragePaths.nativeCrashReportDir);
        }

		return dir;
	}
}
