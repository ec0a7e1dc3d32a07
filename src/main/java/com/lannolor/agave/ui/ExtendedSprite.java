/*
 * Draws a sprite whose frames are differently sized rectangles cut from one image. setReader must
 * install the shared reader before any instance is built; the constructor then reads four ints per
 * frame, builds an identity frame sequence and shows frame 0. After that, setFrame resizes the
 * sprite to the chosen rectangle and paint copies it to x, y.
 */
package com.lannolor.agave.ui;

import javax.microedition.lcdui.Graphics;

import com.lannolor.agave.IReader;

public class ExtendedSprite extends Sprite {

	private static IReader reader;

	// x, y, width, height of every frame inside the source image
	private int[] frameRects;

	private int currentFrame;

	public ExtendedSprite(GameImage sourceImage, String resName) {
		super(sourceImage);

		try {
			frameRects = reader.readExtendedSpriteData(resName);
		} catch(Exception e) {
			throw new RuntimeException("ExtendedSprite " + sourceImage.name + " (" + resName + "): " + e.getMessage());
		}

		// There are four ints per frame, so 12 values give 3 frames.
		numberFrames = frameRects.length >> 2;
		frameSequence = new int[numberFrames];
		for(int i = 0; i < numberFrames; i++) {
			frameSequence[i] = i;
		}
		setFrame(0);
	}

	public static void setReader(IReader reader) {
		ExtendedSprite.reader = reader;
	}

	public void setFrame(int sequenceIndex) {
		super.setFrame(sequenceIndex);
		currentFrame = frameSequence[sequenceIndex];
		width = frameRects[(currentFrame << 2) + 2];
		height = frameRects[(currentFrame << 2) + 3];
	}

	public void paint(Graphics g) {
		if(g == null) {
			throw new NullPointerException();
		}
		if(!visible) {
			return;
		}

		int i = currentFrame << 2;
		sourceImage.drawRegion(
			g,
			frameRects[i],
			frameRects[i + 1],
			frameRects[i + 2],
			frameRects[i + 3],
			0,
			x,
			y);
	}
}
