/*
 * Chooses the newest version directory of a named theme or skin under its root folder and serves
 * that theme's colors, images and map files. setTheme must run before the color and image getters,
 * because it builds the decoders they forward to and then notifies registered listeners. A
 * listener also gets the current state as soon as it is added. Version directories are ranked by
 * compareVersions, and themeDir is the shared state behind the decoders and the map accessors.
 */
package com.fenlerix.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

public final class ThemeManager {
	private final Context context;
	private ColorResourceDecoder colorDecoder;
	private ImageResourceDecoder imageDecoder;
	private final String themesRoot;
	private final String skinsRoot;
	private String themeName;
	private String themeDir;
	private boolean nightMode;
	private boolean loaded;
	private final List<ThemeListener> listeners;

	private String skinName;
	private String skinDir;

	public ThemeManager(Context context, String themesDir, String skinsDir) {
		this.context = context;
		this.listeners = new ArrayList<ThemeListener>();
		this.themesRoot = themesDir;
		this.skinsRoot = skinsDir;
		loaded = false;
	}

	public final String getThemeName() {
		return themeName;
	}

	public final byte[] getImageBytes(String resource) {
		return imageDecoder.getImageBytes(resource);
	}

	public final Drawable getDrawable(String resource) {
		return imageDecoder.getDrawable(resource);
	}

	public final int getColor(String resource) {
		return colorDecoder.getColor(resource);
	}

	public final Drawable getColorDrawable(String resource) {
		return new ColorDrawable(getColor(resource));
	}

	public final void setTheme(String name) {
		// Reloads when no theme is set, the name differs or night mode is on; nightMode is then
		// cleared, so the day properties file below is always the one chosen.
		if (themeName == null || !themeName.equals(name) || nightMode) {
			themeName = name;
			nightMode = false;
			File themeDir = new File(themesRoot+"/"+themeName);
			File[] themeVersions = themeDir.listFiles();
			String themeMax = null;
			// listFiles gives null for a missing directory; with no entries themeMax stays null
			// and the path ends in "null".
			for (File themeVersion : themeVersions == null ? new File[0] : themeVersions) {
				String nextTheme = themeVersion.getName();
				themeMax = themeMax == null ? nextTheme : themeMax;
				// Keeps the highest version seen, e.g. "1.10" beats "1.9" because 10 > 9 after the
				// equal first segments.
				themeMax = compareVersions(nextTheme, themeMax) > 0 ? nextTheme : themeMax;
			}
			this.themeDir = themesRoot+"/"+themeName+"/"+themeMax;
			
			String baseResourceFilename = nightMode ? "Theme-night.properties" : "Theme.properties";
			// Fresh decoders start with empty caches, so nothing from the previous theme is
			// served.
			imageDecoder = new ImageResourceDecoder(context, this.themeDir, baseResourceFilename);
			colorDecoder = new ColorResourceDecoder(this.themeDir, baseResourceFilename);

			loaded = true;
			synchronized(listeners) {
				for (ThemeListener listener : listeners) {
					listener.onThemeChanged(this, themeName, nightMode);
				}
			}
		}
	}

	public final void setSkin(String name) {
		// Compares references, not contents, so an equal name held in a different String object
		// triggers a rescan.
		if (skinName != name) {
			skinName = name;
			File skinDir = new File(skinsRoot+"/"+skinName);
			File[] skinVersions = skinDir.listFiles();
			String skinMax = null;
			for (File skinVersion : skinVersions == null ? new File[0] : skinVersions) {
				String nextSkin = skinVersion.getName();
				skinMax = skinMax == null ? nextSkin : skinMax;
				skinMax = compareVersions(nextSkin, skinMax) > 0 ? nextSkin : skinMax;
			}
			this.skinDir = skinsRoot+"/"+skinName+"/"+skinMax;
		}
	}

	public final String getSkinDir() {
		return skinDir;
	}

	public final Properties getMapProperties() {
		Properties mapProperties = null;
		File mapFile = new File(themeDir, "Map.properties");
		// Returns null when Map.properties is missing or cannot be read.
		if (mapFile.exists()) {
			try {
				mapProperties = new Properties();
				FileInputStream fis = new FileInputStream(mapFile);
				mapProperties.load(fis);
				fis.close();
			} catch (IOException e) {
				String.format("Failed loading %s", mapFile.getAbsolutePath());
				mapProperties = null;
			}
		} else {
			String.format("%s doesn't exist", mapFile.getAbsolutePath());
		}
		return mapProperties;
	}

	public final String getMapText() {
		String res = null;
		File mapFile = new File(themeDir, "Map.properties");
		if (mapFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(mapFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					// Line breaks come out as "\n", and the result ends with one when the file is
					// non-empty.
					sb.append(line).append("\n");
				}
				br.close();
				fis.close();
				res = sb.toString();
			} catch (IOException e) {
				String.format("Failed loading %s", mapFile.getAbsolutePath());
			}
		} else {
			String.format("%s doesn't exist", mapFile.getAbsolutePath());
		}
		return res;
	}
	
	public final void addListener(ThemeListener listener) {
		synchronized(listeners) {
			// Duplicates are found with equals and ignored; the immediate callback runs outside
			// the lock, with a null theme name if setTheme has not run.
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
		listener.onThemeChanged(this, themeName, nightMode);
	}
	
	public final void removeListener(ThemeListener listener) {
		synchronized(listeners) {
			for (Iterator<ThemeListener> i = listeners.iterator(); i.hasNext(); ) {
				// Removal matches by identity and stops at the first hit.
				if (i.next() == listener) {
					i.remove();
					break;
				}
			}
		}
	}

	public final String getMapDir() {
		return themeDir + "/map/";
	}

	public final String getArrowDir() {
		return themeDir + "/nav/panel/arrow/";
	}

	/**
	 * Compares dot-separated integer segments left to right; leftover segments count only if
	 * non-zero, so "1.2.0" equals "1.2" and "1.3" beats "1.2.9". Scanning stops at the first
	 * segment that is not an integer.
	 */
	private static int compareVersions(String ver1, String ver2) {
		Scanner scan1 = new Scanner(ver1);
		Scanner scan2 = new Scanner(ver2);
		scan1.useDelimiter("\\.");
		scan2.useDelimiter("\\.");

		while(scan1.hasNextInt() && scan2.hasNextInt()) {
			int digit1 = scan1.nextInt();
			int digit2 = scan2.nextInt();
			if (digit1 < digit2) {
				return -1;  
			} else if (digit1 > digit2) {
				return 1;
			}
		}
		while(scan1.hasNextInt()) {
			if(scan1.nextInt() != 0) {
				return 1;
			}
		}
		while(scan2.hasNextInt()) {
			if(scan2.nextInt() != 0) {
				return -1;
			}
		}
		return 0;
	}
}
