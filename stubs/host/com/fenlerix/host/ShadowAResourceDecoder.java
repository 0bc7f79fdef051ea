package com.fenlerix.host;

import com.fenlerix.theme.AResourceDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Stands in for the native theme decoder (library themeLib) behind AResourceDecoder. It decodes
 * nothing: each image name gets a solid square PNG and each colour name an opaque colour. The hue
 * comes from the name without its "Pressed" suffix, so names differ; the pressed image is darker
 * than the normal one. Colours named as backgrounds are light, the others dark, so text on a
 * background stays readable.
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
		return colorFor(keyName, keyName.contains("Background") ? 0.9f : 0.25f);
	}

	private static int colorFor(String name, float brightness) {
		float hue = (name.hashCode() & 0xffff) / 65536f;
		return java.awt.Color.HSBtoRGB(hue, 0.6f, brightness) | 0xff000000;
	}
}
