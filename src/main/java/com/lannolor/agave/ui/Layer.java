/*
 * Base of drawable elements, holding position, size and visibility in package-visible fields that
 * subclasses set directly; only the position has a public setter.
 */
package com.lannolor.agave.ui;

public abstract class Layer {

	int x;
	int y;
	int width;
	int height;
	boolean visible = true;

	Layer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
