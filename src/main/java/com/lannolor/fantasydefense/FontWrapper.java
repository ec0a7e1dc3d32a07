/*
 * Measures and draws text with either a platform Font or glyphs cut from bitmap font images.
 * reloadFont picks the mode from a language code. English uses one basic bitmap; de, es, fr, it
 * and pt add a language-specific bitmap; any other code falls back to the platform Font. In bitmap
 * mode, loadFontSettings reads glyph rectangles into flat tables of four ints per glyph.
 * _codesToIndex maps each character code to an entry in one of those tables, and stringWidth,
 * getHeight and drawString all consult it.
 */
package com.lannolor.fantasydefense;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontWrapper {
	
	private Font _font;
	private Image _gFont = null;
	private Image _gDFont = null;
	
	/**
	 * Flat x, y, width, height quads: glyph i occupies entries 4i to 4i+3.
	 */
	private int[] _fontCoords;
	private int[] _dfontCoords;
	private int _spacing;
	
	private short[] _fontCodes;
	private short[] _dfontCodes;
	/**
	 * Indexed by character code: 1+i selects basic glyph i, -(j+1) selects language glyph j, and 0
	 * means no glyph.
	 */
	private byte[] _codesToIndex;
	
	private static final int MODE_DEFAULT = 1;
	private static final int MODE_GFONT = 2;
	private int _mode;
	
	public FontWrapper() {}
	
	// mode 0 fills the basic font tables, any other value the language-specific ones
	private void loadFontSettings(String path, int mode) {
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
			
			// Resource layout: a short count, then for each glyph a short code followed by four
			// shorts for its rectangle.
			short len = dis.readShort();
			int[] src = new int[len<<2];
			short[] srcCodes = new short[len];
			
			for(int i=0; i<len; ++i) {
				// Code
				srcCodes[i] = dis.readShort();
				
				src[i<<2] = dis.readShort();
				src[(i<<2)+1] = dis.readShort();
				src[(i<<2)+2] = dis.readShort();
				src[(i<<2)+3] = dis.readShort();
			}
			
			dis.close();
			
			// Assign the parsed coordinates
			switch(mode) {
			case 0:
				_fontCoords = src;
				_fontCodes = srcCodes;
				break;
			default:
				_dfontCoords = src;
				_dfontCodes = srcCodes;
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public FontWrapper(String lang) {
		reloadFont(lang);
	}
	
	private void deinitialize() {
		_gFont = null;
		_fontCoords = null;
		
		_gDFont = null;
		_dfontCoords = null;
	}
	
	public final int stringWidth(String str) {
		char[] ch = str.toCharArray(); int len = str.length();
		switch(_mode) {
		case MODE_DEFAULT:
			return _font.charsWidth(ch, 0, len);
		case MODE_GFONT:
			int strWidth = 0;
			for(int i=0; i<len; ++i) {
				// Each character adds its glyph width plus _spacing; with spacing -1, glyphs of
				// widths 5 and 6 give 5-1+6-1 = 9.
				strWidth = strWidth + getGFontCharWidth(ch[i]) + _spacing;
			}
			return strWidth;
		default:
			return 0; // should not happen
		}
	}
	
	private int getGFontCharWidth(char c) {
		if(c == '\n') return 0;
		// Character codes must be below 500, the length of _codesToIndex.
		if(_codesToIndex[c] > 0) { // Normal font
			return _fontCoords[((_codesToIndex[c]-1)<<2)+2];
		} else if(_codesToIndex[c] < 0) { // Special font
			return _dfontCoords[(((-_codesToIndex[c])-1)<<2)+2];
		}
		return 0; // no glyph
	}
	
	public final int getHeight() {
		switch(_mode) {
		case MODE_DEFAULT:
			return _font.getHeight();
			
		case MODE_GFONT:
			// The line height is the height of the first glyph in the basic table.
			return _fontCoords[3];
			
		default:
			return 0; // should not happen
		}
	}
	
	public final void drawString(Graphics g, String str, int x, int y, int flags) {
		if(_mode == MODE_GFONT) {
			str = str.toUpperCase();
		}
		String ss = str.trim();
		int strWidth = stringWidth(ss);
		
		// VCENTER becomes TOP, with y moved up by half the line height, so both modes then work
		// from a top-anchored position.
		if((flags&Graphics.VCENTER) != 0) { y -= getHeight() >> 1; flags = (flags&~Graphics.VCENTER)|Graphics.TOP; }
		
		switch(_mode) {
		case MODE_DEFAULT:
			g.setFont(_font);
			g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
			g.drawString(ss, x, y, flags);
			break;
			
		case MODE_GFONT:
			// drawRegion below uses anchor 0, which places the glyph by its top-left corner, so
			// bottom and horizontal anchors are applied by shifting x and y first; centring a
			// 40-pixel string at x=100 starts it at x=80.
			if( ((flags&Graphics.BASELINE) != 0) || ((flags&Graphics.BOTTOM) != 0) ) {
				y -= getHeight();
			}
			
			if((flags&Graphics.LEFT) == 0) {
				if((flags&Graphics.HCENTER) != 0) {
					x -= strWidth>>1;
				} else if((flags&Graphics.RIGHT) != 0) {
					x -= strWidth;
				}
			}
			
			Image img;
			int[] fontCoords;
			int cPos;
			for(int i=0; i<ss.length(); ++i) {
				// A character with no glyph draws nothing but still advances by _spacing, which
				// matches its width in stringWidth.
				if(_codesToIndex[ss.charAt(i)] == 0) { // no glyph: nothing drawn
					x += _spacing;
					continue;
				}
				if(_codesToIndex[ss.charAt(i)] > 0) {
					img = _gFont;
					fontCoords = _fontCoords;
					cPos = _codesToIndex[ss.charAt(i)]-1;
				} else {
					img = _gDFont;
					fontCoords = _dfontCoords;
					cPos = -_codesToIndex[ss.charAt(i)]-1;
				}
				
				g.drawRegion(
					img, // image
					fontCoords[(cPos<<2)], // src_x
					fontCoords[(cPos<<2)+1], // src_y
					fontCoords[(cPos<<2)+2], // width
					fontCoords[(cPos<<2)+3], // height
					0, // transform
					x, // x_dest
					y, // y_dest
					0 // anchor
					);
				
				x += getGFontCharWidth(ss.charAt(i)) + _spacing;
			}
		}
	}
	
	public final void reloadFont(String lang) {		
		String newFontLANG = "en";
		String newFontCh = "g_fontbasic.ch";
		String newFontPNG = "g_fontbasic_158x66.png";
		String newDFontCh = null;
		String newDFontPNG = null;
		if(lang.equals(newFontLANG)) {
		} else {
			if(lang.equals("de")) {
				newDFontCh = "g_fontde.ch";
				newDFontPNG = "g_fontde_50x22.png";
			} else if (lang.equals("es")) {
				newDFontCh = "g_fontes.ch";
				newDFontPNG = "g_fontes_85x22.png";
			} else if (lang.equals("fr")) {
				newDFontCh = "g_fontfr.ch";
				newDFontPNG = "g_fontfr_149x22.png";
			} else if (lang.equals("it")) {
				newDFontCh = "g_fontit.ch";
				newDFontPNG = "g_fontit_93x22.png";
			} else if (lang.equals("pt")) {
				newDFontCh = "g_fontpt.ch";
				newDFontPNG = "g_fontpt_119x22.png";
			} else {
				// Any other language switches to the platform Font built from GameLogic's face,
				// style and size values, and returns before any bitmap is loaded.
				deinitialize();
				_font = null;
				int[] dfontcfg = GameLogic.getDefaultFontParams();
				_font =  Font.getFont(dfontcfg[0], dfontcfg[1], dfontcfg[2]);
				_mode = MODE_DEFAULT;
				return;
			}
		}
		
		deinitialize();
		try {
			_gFont = Image.createImage("/com/lannolor/fantasydefense/" + newFontPNG);
			
			loadFontSettings("/com/lannolor/fantasydefense/" + newFontCh, 0);
			if(newDFontPNG != null) {
				_gDFont = Image.createImage("/com/lannolor/fantasydefense/" + newDFontPNG);
				loadFontSettings("/com/lannolor/fantasydefense/" + newDFontCh, 1);

			} else {
				_gDFont = null;
				_dfontCoords = null;
				_dfontCodes = null;
			}
			
			
			// Now create a smaller code to index array (& separate them by sign!)
			try {
				_codesToIndex = new byte[500];
				for(int i=0; i<_fontCodes.length; ++i) {
					_codesToIndex[_fontCodes[i]] = (byte)(1+i);
				}
				
				// Now negative indices means that code has to be printed as special font (DFONT)
				if(newDFontPNG != null) {
					for(int j=0; j<_dfontCodes.length; ++j) {
						// Language entries are written after the basic ones, so they overwrite
						// basic entries with the same code and those characters are drawn from the
						// language bitmap.
						_codesToIndex[_dfontCodes[j]] = (byte)(-j-1);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Exception _ioe) {
			_ioe.printStackTrace();
		}
		
		// Bitmap mode is set even when loading threw, because the exceptions above are only
		// printed; spacing -1 makes each glyph overlap its neighbour by one pixel.
		_mode = MODE_GFONT;
		_spacing = -1;
	}
	
}
