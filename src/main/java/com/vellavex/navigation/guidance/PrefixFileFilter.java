/*
 * Accepts only non-directory entries whose name starts with the given prefix; a directory whose
 * name carries that prefix is rejected.
 */
package com.vellavex.navigation.guidance;

import java.io.File;
import java.io.FileFilter;

final class PrefixFileFilter implements FileFilter {
	private String prefix;
	public PrefixFileFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final boolean accept(File pathname) {
		return !pathname.isDirectory() && pathname.getName().startsWith(prefix); 
	}
	
}
