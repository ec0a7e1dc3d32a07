/*
 * Lays out a horizontal row of cells. The constructor resizes cells that have a percentage width
 * to their share of the row, then gives the row the height of its tallest cell and pushes that
 * height to every cell. draw() positions the cells left to right from the row's origin inside a
 * clip and restores the previous clip afterwards. A static helper also turns a string into UTF-8
 * bytes.
 */
package com.lannolor.agave.menu;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Row {
	
	public Container container;
	private int _x, _y;
	private int _width, _height;
	
	private Cell[] _cells;
	
	public Row(int rowWidth, Cell[] cells) {
		_width = rowWidth;
		_cells = cells;
		
		int h = 0;
		for (int i = 0; i < _cells.length; i++) {
			// Only percentages from 1 to 100 resize the cell, and -1 keeps its height; in a 240 px
			// row, 25% gives 60 px.
			if (_cells[i].getPercentageWidth() > 0 && _cells[i].getPercentageWidth() <= 100) {
				_cells[i].setSize(_width*_cells[i].getPercentageWidth()/100, -1);
			}
			// Read after the resize because a cell may grow taller when its width changes, as a
			// wrapping label does.
			if (_cells[i].getHeight() > h) {
				h = _cells[i].getHeight();
			}
			_cells[i].parentRow = this;
		}
		
		setSize(_width, h);
	}
	
	public final int getX() {
		return _x;
	}
	
	public final int getY() {
		return _y;
	}

	public final int getWidth() {
		return _width;
	}

	public final int getHeight() {
		return _height;
	}
	
	/**
	 * Non-positive values keep the current size; every cell then gets the row height, with its
	 * width left unchanged.
	 */
	public final void setSize(int w, int h) {
		if (w > 0) {
			_width = w;
		}
		if (h > 0) {
			_height = h;
		}
		for (int i = 0; i < _cells.length; i++) {
			_cells[i].setSize(-1, _height);
		}
	}
	
	public final void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}
	
	public final void setActive(boolean b) {
		for (int i = 0; i < _cells.length; i++) {
			_cells[i].setActive(b);
		}
	}
	
	public final Cell[] getCells() {
		return _cells;
	}
	
	public final Cell getCellAt(int x) {
		return _cells[0];
	}
	
	public final void draw(Graphics g) {
		int tmpClipX = g.getClipX();
		int tmpClipY = g.getClipY();
		int tmpClipW = g.getClipWidth();
		int tmpClipH = g.getClipHeight();
		
		// Intersects with the caller's clip and keeps one extra pixel on the right and bottom.
		g.clipRect(_x, _y, _width + 1, _height + 1);
		
		int currX = _x;
		for (int i = 0; i < _cells.length; i++) {
			// Cell positions are set only here, so they are valid only after a draw.
			_cells[i].setPosition(currX, _y);
			_cells[i].draw(g);
			currX += _cells[i].getWidth();
		}
		
		g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);
	}
	
	public Row() {}
	
	public static byte[] UTF8Encode( String uniString ) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int unicode = 0;
			for (int i = 0, length = uniString.length(); i < length; i++) {
				// Each 16-bit char is encoded on its own, e.g. 0xE9 becomes 0xC3 0xA9 and 0x20AC
				// becomes 0xE2 0x82 0xAC.
				unicode = 0x0 | (((int)uniString.charAt(i) & 0xFFFF));
				if (unicode >= 0 && unicode < 0x80) {
					baos.write((byte)unicode);
				} else if (unicode > 0x7F && unicode < 0x800) {
					baos.write((byte)(((unicode >>> 6) & 0x1F) | 0xC0));
					baos.write((byte)((unicode & 0x3F) | 0x80));
				} else if (unicode > 0x7FF && unicode < 0x10000) {
					baos.write((byte)(((unicode >>> 12) & 0xF) | 0xE0));
					baos.write((byte)(((unicode >>> 6) & 0x3F) | 0x80));
					baos.write((byte)((unicode & 0x3F) | 0x80));
				} else if (unicode > 0xFFFF && unicode < 0xFFFFF) {
					baos.write((byte)(((unicode >>> 18) & 0x7) | 0xF0));
					baos.write((byte)(((unicode >>> 12) & 0x3F) | 0x80));
					baos.write((byte)(((unicode >>> 6) & 0x3F) | 0x80));
					baos.write((byte)((unicode & 0x3F) | 0x80));
				} 
			}
			// Any exception is printed and the bytes written so far are still returned.
			baos.flush();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// return result
		return baos.toByteArray();

	}
}
