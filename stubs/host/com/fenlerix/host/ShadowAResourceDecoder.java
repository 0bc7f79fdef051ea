package com.fenlerix.host;

import com.fenlerix.theme.AResourceDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import javax.imageio.ImageIO;

/**
 * Stands in for the native theme decoder (library themeLib) behind AResourceDecoder. It decodes
 * no image: each image name gets a solid square PNG whose hue comes from the name without its
 * "Pressed" suffix, so names differ; the pressed image is darker than the normal one. A colour is
 * the one the theme's resource file (propertiesName in the theme folder) gives its name, as
 * #RRGGBB or #AARRGGBB; a name the file does not give gets an opaque colour whose hue comes from
 * the name and the file, so another theme shows other colours. Those named as backgrounds are
 * light, the others dark, so text on a background stays readable.
 */
@Implements(value = AResourceDecoder.class, isInAndroidSdk = false)
public class ShadowAResourceDecoder {

	static final int IMAGE_SIZE = 48;

	@Implementation
	protected byte[] getNativeImage(String resourceName, String keyName, String propertiesName) {
		boolean pressed = keyName.contains("Pressed");
		int rgb = colorFor(keyName.replace("Pressed", ""), pressed ? 0.35f : 0.75f);
		BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < IMAGE_SIZE; y++) {
			for (int x = 0; x < IMAGE_SIZE; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			return new byte[0];
		}
		return out.toByteArray();
	}

	@Implementation
	protected int getNativeColor(String resourceName, String keyName, String propertiesName) {
		byte[] file;
		Properties theme = new Properties();
		try {
			file = Files.readAllBytes(new File(resourceName, propertiesName).toPath());
			theme.load(new ByteArrayInputStream(file));
		} catch (IOException e) {
			file = new byte[0];
		}
		String given = theme.getProperty(keyName, "").trim();
		if (given.matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})")) {
			long argb = Long.parseLong(given.substring(1), 16);
			return (int) (given.length() == 7 ? argb | 0xff000000L : argb);
		}
		return colorFor(keyName, file.length == 0 ? 0 : Arrays.hashCode(file), keyName.contains("Background") ? 0.9f : 0.25f);
	}

	private static int colorFor(String name, float brightness) {
		return colorFor(name, 0, brightness);
	}

	private static int colorFor(String name, int theme, float brightness) {
		float hue = ((name.hashCode() + theme) & 0xffff) / 65536f;
		return java.awt.Color.HSBtoRGB(hue, 0.6f, brightness) | 0xff000000;
	}
}
