/*
 * Static helpers that turn an SWT RGB into StringConverter text and back, and make a random colour
 * whose channels are each drawn uniformly from 0 to 255.
 */
package com.weldevel.eclipse.grepconsole.util;

import java.util.Random;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

public class RGBUtil {
	
	private static final Random random = new Random();

	/**
	 * Writes the colour as "red,green,blue"; stringToRgb reads it back.
	 */
	public static String rgbToString(RGB rgb) {
		return StringConverter.asString(rgb);
	}
	
	public static RGB stringToRgb(String s) {
		return StringConverter.asRGB(s);
	}
	
	public static RGB getRandomRgb() {
		return new RGB(random.nextInt(256), random.nextInt(256), random.nextInt(256));
	}
}
