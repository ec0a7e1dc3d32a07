/*
 * Shows text in a cell, kept as an array of wrapped lines. setSize() rewraps the joined text to
 * the cell width with Container.wrapText and grows the height until every line fits. setAnchor()
 * derives inner margins from the anchor and size, and draw() places each line at a cursor that
 * moves down by the font height plus the inter-line gap. The active state picks between the two
 * text colours.
 */
package com.lannolor.agave.menu;

import com.lannolor.agave.ui.GraphicFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Cell {
	
	private String[] _text;
	private int _fontType;
	private Font _font;
	private GraphicFont _gFont;
	private int _fontColorActive, _fontColorInactive;
	private int _interLine;
	private int _vMargin, _hMargin;
	
	public TextLabel(String txt, int wP, Font f, GraphicFont gf, int percentageWidth) {
		super(percentageWidth);
		_fontColorActive = 0xFF000000;
		_fontColorInactive = 0xFFC0C0C0;
		_text = new String[1];
		_text[0] = txt;
		_fontType = 1;
		// _fontType is set to 1 just above, so only the system font f is stored and the graphic
		// font stays null.
		switch (_fontType) {
			case 1: _font = f;
					break;
			case 2: _gFont = gf;
					break;
		}
		_interLine = 1;
	}
	
	public final void draw(Graphics g) {
		int tmpClipX = g.getClipX();
		int tmpClipY = g.getClipY();
		int tmpClipW = g.getClipWidth();
		int tmpClipH = g.getClipHeight();
		
		g.clipRect(getX(), getY(), getWidth(), getHeight());
		
		int cursorX = getX() + _hMargin;
		int cursorY = getY() + _vMargin;
		
		for (int i = 0; i < _text.length; i++) {
			switch (_fontType) {
				case 1: if (isActive()) {
							g.setColor(_fontColorActive);
						} else {
							g.setColor(_fontColorInactive);
						}
						g.setFont(_font);
						// Only the horizontal anchor bits are kept and TOP is forced, because
						// vertical placement already comes from _vMargin.
						g.drawString(_text[i].trim(), cursorX, cursorY, (getAnchorType() & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT))
								| Graphics.TOP);
						break;
				case 2: _gFont.drawString(g, _text[i].trim(), cursorX, cursorY, (getAnchorType() & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT))
								| Graphics.TOP);
			}
			cursorY += getFontHeight() + _interLine;
		}
		
		g.setClip(tmpClipX, tmpClipY, tmpClipW, tmpClipH);
	}
	
	public final void setAnchor(int a) {
		super.setAnchor(a);
		_vMargin = 1;
		_hMargin = 1;
		// The horizontal margin is the anchor point itself: an 80 px cell gives 40 for HCENTER and
		// 79 for RIGHT.
		if ((getAnchorType() & Graphics.HCENTER) != 0) {
			_hMargin = getWidth() >> 1;
		} else if ((getAnchorType() & Graphics.RIGHT) != 0) {
			_hMargin = getWidth() - 1;
		}
		if ((getAnchorType() & Graphics.VCENTER) != 0) {
			// Centres the block of lines: height 40 with 2 lines of font 12 plus 1 gives
			// (40-26)>>1 = 7.
			_vMargin = (getHeight() - _text.length * (getFontHeight() + _interLine)) >> 1;
		} else if ((getAnchorType() & (Graphics.BASELINE | Graphics.BOTTOM)) != 0) {
			_vMargin = getHeight() - 1 - _text.length * (getFontHeight() + _interLine);
		}
	}
	
	
	public final void setSize(int width, int height) {
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		
		super.setSize(width, height);
		
		int stringW = 0;
		// Lines are joined with no separator before they are wrapped again.
		String fullText = rollIntoString(_text);
		// Fast path: if the width is unchanged, the height did not shrink and the whole text fits
		// on one line, only the margins are recomputed.
		if (oldWidth == getWidth() && oldHeight <= getHeight()) {
			switch (_fontType) {
				case 1: stringW = _font.stringWidth(fullText);
						break;
				case 2: stringW = _gFont.getStringWidth(fullText);
						break;
			
			}
			if (stringW < getWidth()) {
				setAnchor(getAnchorType());
				return;
			}
		}
		
		String[] lines = null;
		switch (_fontType) {
			case 1: lines = Container.wrapText(fullText, getWidth(), _font);
					break;
			case 2: lines = Container.wrapText(fullText, getWidth(), _gFont);
					break;
		}
		_text = lines;
		
		// Grows the height to fit every line plus 2 px, keeping the width; 3 lines of 12 px with a
		// 1 px gap give 41.
		if (getHeight() < _text.length*(getFontHeight() + _interLine)) {
			super.setSize(-1, _text.length*(getFontHeight() + _interLine) + 2);
		}
		
		// The margins depend on the size, so they are recomputed after every resize.
		setAnchor(getAnchorType());
	}

	/**
	 * Mode 1 sets the active colour and mode 2 the inactive one; other modes are ignored.
	 */
	public final void setColor(int color, int mode) {
		switch(mode) {
			case 1: _fontColorActive = color;
					break;
			case 2: _fontColorInactive = color;
					break;
		}
	}
	
	private int getFontHeight() {
		int ret = 0;
		// An unknown font type gives 0.
		switch(_fontType) {
			case 1: ret = _font.getHeight();
					break;
			case 2: ret = _gFont.getHeight();
					break;
		}
		return ret;

	}
	
	private static String rollIntoString(String[] data) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < data.length; i++) {
			sb.append(data[i]);
		}
		return sb.toString();
	}
	
	public final void replaceContent(Object data) {
		_text = new String[1];
		_text[0] = (String) data;
		// Passing -1 keeps the height, so new text is rewrapped at the current width and only
		// grows the cell.
		setSize(getWidth(), -1);
		onContentChange();
	}
	
	public final String toString() {
		return rollIntoString(_text);
	}
}
