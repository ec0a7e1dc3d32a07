package com.lannolor.agave.ui;

import com.lannolor.agave.IReader;
import com.lannolor.agave.MainLogic;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font drawn from a sprite: frame i of the sprite is glyph i of the
 * font's character map (character code -> glyph index).<br>
 * A root font holds the common characters; each language may bind a
 * diacritical font holding its own letters. A character is looked up in the
 * root font first, then in the current language's font; a character found in
 * neither is left blank and takes the width of a root glyph.
 */
public final class GraphicFont {

	private static IReader _reader;

	private int _rootFontRes;
	private Hashtable _langFonts;

	private Sprite _rootSprite;
	private Hashtable _rootMap;

	private int _dFontRes;
	private Sprite _dSprite;
	private Hashtable _dMap;

	// extra pixels between two characters
	public int spacing;

	private GraphicFont(int rootFontRes, Hashtable langToFontRes) {
		_rootFontRes = rootFontRes;
		_langFonts = langToFontRes;
		_rootSprite = MainLogic.loadTqmSprite(rootFontRes);
		_rootMap = loadMap(rootFontRes);
		_dFontRes = -1;
		spacing = 1;
	}

	public static void setReader(IReader reader) {
		_reader = reader;
	}

	/**
	 * Creates a font
	 * @param rootFontRes image index of the root font
	 * @param langToFontRes language -> image index (Integer) of its diacritical font
	 * @return the font, showing the root font until reinitialize is called
	 */
	public static GraphicFont getFont(int rootFontRes, Hashtable langToFontRes) {
		return new GraphicFont(rootFontRes, langToFontRes);
	}

	private static Hashtable loadMap(int fontRes) {
		try {
			return _reader.readFontMapData(MainLogic.getFontMapResName(fontRes));
		} catch (IOException e) {
			e.printStackTrace();
			return new Hashtable();
		}
	}

	/**
	 * Binds the diacritical font of a language (none when the language uses the root font)
	 * @param lang language id
	 */
	public void reinitialize(int lang) {
		int fontRes = _rootFontRes;
		Integer res = (Integer) _langFonts.get(new Integer(lang));
		if (res != null) {
			fontRes = res.intValue();
		}
		if (fontRes == _dFontRes) {
			return;
		}
		if (_dFontRes != -1) {
			MainLogic.disposeImage(_dFontRes);
		}
		_dFontRes = -1;
		_dSprite = null;
		_dMap = null;
		if (fontRes != _rootFontRes) {
			_dSprite = MainLogic.loadTqmSprite(fontRes);
			_dMap = loadMap(fontRes);
			_dFontRes = fontRes;
		}
	}

	/**
	 * @return width of a root glyph
	 */
	public int getWidth() {
		return _rootSprite.getWidth();
	}

	/**
	 * @return line height: the tallest glyph of the bound fonts
	 */
	public int getHeight() {
		if (_dSprite != null && _dSprite.getHeight() > _rootSprite.getHeight()) {
			return _dSprite.getHeight();
		}
		return _rootSprite.getHeight();
	}

	// sprite holding the glyph of c (frame already set), or null when no font has it
	private Sprite getGlyph(char c) {
		Integer key = new Integer(c);
		Integer idx = (Integer) _rootMap.get(key);
		if (idx != null) {
			_rootSprite.setFrame(idx.intValue());
			return _rootSprite;
		}
		if (_dMap != null) {
			idx = (Integer) _dMap.get(key);
			if (idx != null) {
				_dSprite.setFrame(idx.intValue());
				return _dSprite;
			}
		}
		return null;
	}

	private int getCharWidth(char c) {
		Sprite glyph = getGlyph(c);
		if (glyph == null) {
			return getWidth() + spacing;
		}
		return glyph.getWidth() + spacing;
	}

	public int getStringWidth(String s) {
		int w = 0;
		for (int i = 0, len = s.length(); i < len; i++) {
			w += getCharWidth(s.charAt(i));
		}
		return w;
	}

	/**
	 * Draws a string; glyphs stand on the bottom of the line
	 * @param anchor Graphics anchor (LEFT/HCENTER/RIGHT, TOP/VCENTER/BASELINE/BOTTOM)
	 */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		int lineHeight = getHeight();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= getStringWidth(s) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= getStringWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= lineHeight >> 1;
		} else if ((anchor & (Graphics.BASELINE | Graphics.BOTTOM)) != 0) {
			y -= lineHeight;
		}
		for (int i = 0, len = s.length(); i < len; i++) {
			Sprite glyph = getGlyph(s.charAt(i));
			if (glyph == null) {
				x += getWidth() + spacing;
			} else {
				glyph.setPosition(x, y + lineHeight - glyph.getHeight());
				glyph.paint(g);
				x += glyph.getWidth() + spacing;
			}
		}
	}
}
