/*
 * Cuts a source image into a grid of equal frames and draws the selected one at the layer's
 * position. The constructors check the frame size, then initializeFrames records each frame's
 * top-left corner in row-major order and builds an identity frame sequence. setFrame picks a
 * position in that sequence, and paint maps it through frameSequence to the source rectangle to
 * draw. Only transform code 0 is ever set, so the reference pixel is the frame's top-left corner.
 */
package com.lannolor.agave.ui;

import javax.microedition.lcdui.Graphics;

public class Sprite extends Layer {

	GameImage sourceImage;
	int numberFrames;
	private int[] frameCoordsX;
	private int[] frameCoordsY;
	
	private int srcFrameWidth;
	private int srcFrameHeight;
	
	/**
	 * Maps sequence positions to frame numbers; it starts as the identity, so position n shows
	 * frame n.
	 */
	int[] frameSequence;
	
	private int sequenceIndex;
	
	int t_currentTransformation;

	public Sprite(GameImage sourceImage, int frameWidth, int frameHeight) {
		super(frameWidth, frameHeight);
		
		// The zero checks come first, so the modulo never divides by zero; a 50-pixel-wide image
		// with 16-pixel frames throws because 50 % 16 is 2.
		if(frameWidth <= 0 ||
		   frameHeight <= 0 ||
		   (sourceImage.getWidth() % frameWidth) != 0 ||
		   (sourceImage.getHeight() % frameHeight) != 0) {
			throw new IllegalArgumentException("Sprite " + sourceImage.name + " (iw:" + sourceImage.getWidth() + ",ih:" + sourceImage.getHeight() + ", frameSize:" + frameWidth + "," + frameHeight + ")");
		}
		
		initializeFrames(sourceImage, frameWidth, frameHeight);
		setTransformImpl();
	}

	/**
	 * Treats the whole image as a single frame, so numberFrames is 1.
	 */
	public Sprite(GameImage sourceImage) {
		super(sourceImage.getWidth(), sourceImage.getHeight());
		
		initializeFrames(sourceImage, sourceImage.getWidth(), sourceImage.getHeight());
		setTransformImpl();
	}
	
	public final void setRefPixelPosition(int x, int y) {
		// With transform 0 both offsets are 0, so the given point becomes the top-left corner
		// unchanged.
		this.x = x - getTransformedPtX(0, 0, 0);
		this.y = y - getTransformedPtY(0, 0, 0);
	}

	public void setFrame(int sequenceIndex) {
		if(sequenceIndex < 0 || sequenceIndex >= frameSequence.length) {
			throw new IndexOutOfBoundsException(
				"setFrame frameSequence.length: " + frameSequence.length +
				", sequenceIndex: " + sequenceIndex + ", " + sourceImage.name);
		}
		this.sequenceIndex = sequenceIndex;
	}

	public void paint(Graphics g) {
		if(g == null) {
			throw new NullPointerException();
		}
		if(!visible) {
			return;
		}
		
		// The rectangle is looked up through frameSequence[sequenceIndex], not sequenceIndex
		// itself, so reordering frameSequence changes which frame is shown.
		sourceImage.drawRegion(
			g,
			frameCoordsX[frameSequence[sequenceIndex]],
			frameCoordsY[frameSequence[sequenceIndex]],
			srcFrameWidth,
			srcFrameHeight,
			0,
			x,
			y);
	}

	private void initializeFrames(GameImage sourceImage, int srcFrameWidth, int srcFrameHeight) {
		int iw = sourceImage.getWidth();
		int ih = sourceImage.getHeight();
		// For a 64x32 image with 16x16 frames this gives 4 columns and 2 rows, so 8 frames, and
		// frame 5 sits at (16,16).
		int cols = iw / srcFrameWidth;
		int rows = ih / srcFrameHeight;
		
		this.sourceImage = sourceImage;
		this.srcFrameWidth = srcFrameWidth;
		this.srcFrameHeight = srcFrameHeight;
		
		numberFrames = cols * rows;
		frameCoordsX = new int[numberFrames];
		frameCoordsY = new int[numberFrames];
		
		sequenceIndex = 0;
		frameSequence = new int[numberFrames];
		
		int spi = 0; // frame index
		
		for(int line = 0; line < ih; line += srcFrameHeight) {
			for(int column = 0; column < iw; column += srcFrameWidth) {
				frameCoordsX[spi] = column;
				frameCoordsY[spi] = line;
				frameSequence[spi] = spi;
				spi++;
			}
		}
	}
	
	private void setTransformImpl() {
		// Restore the Layer's top-left point position
		x = x + getTransformedPtX(0, 0, 0) - getTransformedPtX(0, 0, 0);
		y = y + getTransformedPtY(0, 0, 0) - getTransformedPtY(0, 0, 0);
		
		width = srcFrameWidth;
		height = srcFrameHeight;
			
		t_currentTransformation = 0;
	}
	
	// x offset of the frame's reference point for the given transform code
	private int getTransformedPtX( int refX, int refY, int transform ) {
		// Only case 0 is reached in this class; refX and refY are not read.
		switch(transform) {
		case 0:  return 0;
		case 1:  return 0;
		case 2:  return srcFrameWidth - 1;
		case 3:  return srcFrameWidth - 1;
		case 4:  return 0;
		case 5:  return srcFrameHeight - 1;
		case 6:  return 0;
		case 7:  return srcFrameHeight - 1;
		default: throw new IllegalArgumentException();
		}
	}

	// y offset of the frame's reference point for the given transform code
	private int getTransformedPtY( int refX, int refY, int transform ) {
		switch(transform) {
		case 0:  return 0;
		case 1:  return srcFrameHeight - 1;
		case 2:  return 0;
		case 3:  return srcFrameHeight - 1;
		case 4:  return 0;
		case 5:  return 0;
		case 6:  return srcFrameWidth - 1;
		case 7:  return srcFrameWidth - 1;
		default: throw new IllegalArgumentException();
		}
	}
	
}
