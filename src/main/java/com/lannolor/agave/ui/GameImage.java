/*
 * Loads PNG resources from the class path and caches them by path in a shared table, so that
 * repeated requests for one path reuse a single Image until dispose removes it from the table.
 * createTqmSpriteImage wraps the image with its path for sprites that draw regions of it;
 * createSystemSpriteImage returns the bare Image.
 */
package com.lannolor.agave.ui;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameImage {

	// loaded images by resource path
	private static Hashtable images = new Hashtable();

	String name;
	private Image image;

	private GameImage(String name, Image image) {
		this.name = name;
		this.image = image;
	}

	public static Image createSystemSpriteImage(String path) {
		return loadImage(path);
	}

	public static GameImage createTqmSpriteImage(String path) {
		return new GameImage(path, loadImage(path));
	}

	public static void dispose(String path) {
		images.remove(path);
	}

	private static Image loadImage(String path) {
		Image image = (Image) images.get(path);
		if(image == null) {
			// A path such as "ui/font" becomes the resource "/ui/font.png".
			String file = "/" + path + ".png";
			try {
				image = Image.createImage(file);
			} catch(IOException e) {
				// A missing or unreadable file turns into an unchecked exception that names the
				// file.
				throw new RuntimeException("GameImage: cannot load " + file + " (" + e.getMessage() + ")");
			}
			images.put(path, image);
		}
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void drawRegion(Graphics g, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest) {
		g.drawRegion(image, xSrc, ySrc, width, height, transform, xDest, yDest, Graphics.TOP | Graphics.LEFT);
	}
}
