/*
 * Stand-in for WindowBuilder's SWTResourceManager, which no package registry serves. It holds
 * only the members PgTiger calls: each image, font and colour is created once on the current
 * Display and the same one is handed back after.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static Map<String, Image> images = new HashMap<String, Image>();
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<Integer, Color> colors = new HashMap<Integer, Color>();

	/**
	 * Loads the class-path resource at path, relative to clazz; null when there is none.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				if (in == null) {
					return null;
				}
				image = new Image(Display.getCurrent(), in);
				images.put(key, image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	public static Font getFont(String name, int height, int style) {
		return fonts.computeIfAbsent(name + '|' + height + '|' + style,
				k -> new Font(Display.getCurrent(), name, height, style));
	}

	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return colors.computeIfAbsent((r << 16) | (g << 8) | b, k -> new Color(Display.getCurrent(), r, g, b));
	}

	public static Cursor getCursor(int id) {
		return Display.getCurrent().getSystemCursor(id);
	}
}
