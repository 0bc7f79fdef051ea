/*
 * Tests ThemeManager against a temporary folder that holds versioned theme and skin directories.
 * It checks which version directory is resolved, which listener calls are made, and what the
 * built-in images and colours look like. The manager is given the themes and skins roots. A
 * listener sees changes only between addListener and removeListener. Drawables are compared by
 * their centre pixel.
 */
package com.fenlerix.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Integer halving picks the middle, e.g. a 9×9 bitmap is read at (4,4); any drawable that is
	 * not a BitmapDrawable throws ClassCastException here.
	 */
	private static int centre(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void newestVersionsImagesColoursAndListeners() throws Exception {
		File root = folder.getRoot();
		// The version names make numeric order differ from text order: 1.10 must win over 1.9, and
		// 10.0 must win over 2.
		for (String dir : new String[] {"themes/night/1.9", "themes/night/1.10", "skins/voice/2", "skins/voice/10.0"}) {
			new File(root, dir).mkdirs();
		}
		ThemeManager manager = new ThemeManager(RuntimeEnvironment.getApplication(), root + "/themes", root + "/skins");
		final List<String> changes = new ArrayList<>();
		ThemeListener listener = new ThemeListener() {
			public void onThemeChanged(ThemeManager m, String theme, boolean night) {
				changes.add(theme);
			}
		};
		manager.addListener(listener);
		manager.setTheme("night");
		manager.setSkin("voice");
		assertEquals(root + "/themes/night/1.10/map/", manager.getMapDir());
		assertEquals(root + "/skins/voice/10.0", manager.getSkinDir());
		manager.removeListener(listener);
		manager.setTheme("day");
		// Two notifications are expected while the listener is attached, the first carrying a null
		// theme; the switch to day is not recorded because the listener was removed first.
		assertEquals("[null, night]", changes.toString());

		int normal = centre(manager.getDrawable("JumpMenuQuitButton"));
		int pressed = centre(manager.getDrawable("JumpMenuQuitButtonPressed"));
		assertNotEquals(normal, pressed);
		assertNotEquals(normal, centre(manager.getDrawable("SearchBackButton")));
		// The top byte of an ARGB int is alpha, so 0xff means the colour is fully opaque.
		assertEquals(0xff, manager.getColor("SettingsItemTitleTextColor") >>> 24);
	}
}
