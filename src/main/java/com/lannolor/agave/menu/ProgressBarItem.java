/*
 * Draws a loading box: a text label with trailing dots that cycle from none to three, and a bar
 * below it. With type 1 the bar fills in proportion to a 0–100 progress value; with any other type
 * a fixed-width block bounces between the inner edges each time think() is called. init() resets
 * progress and starts a thread whose run loop advances the dot count until progress reaches 100,
 * while updateProgress() feeds that value from the loader side through a volatile field.
 * setAnchor() turns the anchor into offsets from the current width and height, so it has to be
 * re-applied whenever the size changes.
 */
package com.lannolor.agave.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Implemente il widget barra di caricamento.
 */
public final class ProgressBarItem implements Runnable {

	/**
	 * Selects the layout used by draw: 1 draws text and bar, 2 draws a sprite; the constructor
	 * sets 1.
	 */
	private int mode;
	
	// Coordinate di posizionamento del box.
	private int x, y;
	// Dimensione del box.
	private int width, height;
	/**
	 * 1 gives a proportional fill; any other value gives the bouncing block moved by think().
	 */
	public int type;
	
	/**
	 * Width of the bouncing block, the x of its centre, and its direction (+1 or -1).
	 */
	private int _barSize, _pos, _dir;
	
	// Colori (ARGB).
	private int _fontColor = 0xFF000000;
	private int _borderColor = 0xFF000000;
	private int _fillColor = 0xFF17A9E7;
	
	// Font
	private Font font;
	private GraphicFont gFont;
	// Oggetto grafico per la gestione della progress bar (mai assegnato).
	private Sprite _sprite;
	private int _fontType;
	
	/**
	 * Added to x and y in draw to reach the box's top-left corner for the chosen anchor.
	 */
	private int _offsetX, _offsetY, anchor;
	
	private StringBuffer _text;
		
	private int margin = 5;
	// Percentuale di completamento.
	private volatile int _loadingProgress;
	private int _dotCount;
	private long _time;
	
	/**
	 * Font metrics measured once in the constructor so draw does not measure them again.
	 */
	private int _strW, _dotsW, _singleDotW, _fontHeight;
	
	public ProgressBarItem(int w, int h, String initString,
			Font f, GraphicFont gf) {
		width = w;
		height = h;
		
		type = 1;
		mode = 1;
		_text = new StringBuffer(initString);
		font = f;
		gFont = gf;
		_fontType = 1;
		_strW = font.stringWidth(_text.toString());
		_dotsW = font.stringWidth("...");
		_singleDotW = font.stringWidth(".");
		_fontHeight = font.getHeight();
		setAnchor(Graphics.TOP | Graphics.LEFT);
		
		// The box must hold the text, three dots and both side margins across, and two font
		// heights (text row and bar row) plus three margins down; e.g. margin 5, text 60, dots 12,
		// font 14 gives at least 82 by 43.
		if (w < _strW+_dotsW+2*margin || h < 3*margin+2*_fontHeight) {
			width = Math.max(w, _strW+_dotsW+2*margin);
			height = Math.max(h, 3*margin+2*_fontHeight);
			// Re-applying the anchor recomputes the offsets from the enlarged size.
			setAnchor(anchor);
			setPosition(x,y);
		}
		

		// The block is one sixth of the requested width w, e.g. 120 gives 20.
		_barSize = w/6;
		_dir = 1;
	}

	public final void init() {
		// Reset before the thread starts, otherwise a progress still at 100 from an earlier load
		// would end the dot loop at once.
		_loadingProgress = 0;
		if (mode == 1) {
			// Avvia il thread che anima i puntini del testo.
			Thread t = new Thread(this);
			t.start();
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		// Puts the block's centre at the inner left edge, treating x as the box centre: x -
		// width/2 + margin + half the block.
		_pos = x - width/2 + margin + _barSize/2;
	}
	
	public final void setAnchor(int a) {
		_offsetX = 0;
		_offsetY = 0;
		
		if ((a & Graphics.HCENTER) != 0)
			_offsetX = -(width >> 1);
		else if ((a & Graphics.RIGHT) != 0)
			_offsetX = -width;
		
		if ((a & Graphics.VCENTER) != 0)
			_offsetY = -(height >> 1);
		else if ((a & Graphics.BOTTOM) != 0)
			_offsetY = -height;
		anchor = a;
	}

	// Fornisce al box della progress bar i dati sull'avanzamento del caricamento per aggiornare la sua grafica.
	public final boolean updateProgress(int progress) {
		_loadingProgress = progress;
		// The result is false in every case.
		return false;
	}
	
	public final void think() {
		// Limits sit 3 px inside the margins; the block moves 6 px per call, and on crossing a
		// limit it is clamped and reversed. With x 100, width 120, margin 5 and block 20,
		// rightLimit is 152, so the centre stops at 142.
		int rightLimit = x + width/2 - margin - 3;
		int leftLimit = x - width/2 + margin + 3;
		_pos += 6*_dir;
		if (_dir > 0) {
			if (_pos + _barSize/2 > rightLimit) {
				_pos = rightLimit - _barSize/2;
				_dir = -_dir;
			}
		} else {
			if (_pos - _barSize/2 < leftLimit) {
				_pos = leftLimit + _barSize/2;
				_dir = -_dir;
			}
		}
	}

	public final void draw(Graphics g) {
		switch (mode) {
			case 1: g.setFont(font);
					g.setColor(_fontColor);
					int dotsX, offset;
					// Text and dots are centred together, with room kept for all three dots, so
					// the text does not shift as the dot count changes.
					offset = (width-_strW-_dotsW)/2;
					drawString(g, _text.toString(), x+_offsetX+offset, y+_offsetY+margin, 0, _fontType);
					dotsX = offset + _strW;
					for (int i = 0; i < _dotCount; i++) {
						drawString(g, ".", x+_offsetX+dotsX+i*_singleDotW, y+_offsetY+margin, 0, _fontType);
					}
					int barWidth = width - 2*margin;
					int barY = y + _offsetY + 2*margin + _fontHeight;
					g.setColor(_borderColor);
					g.drawRect(x + _offsetX + margin, barY, barWidth, _fontHeight);
					if (type == 1) {
						g.setColor(_fillColor);
						// The fill scales the inner width by the percentage: barWidth 100 at 50%
						// gives 97*50/100 = 48 px, starting 2 px inside the border.
						g.fillRect(x + _offsetX + margin + 2, barY + 2, (barWidth - 3)* _loadingProgress / 100, _fontHeight - 3);
					} else {
						g.setColor(_fillColor);
						// The block uses the absolute _pos, with no anchor offset added.
						g.fillRect(_pos - _barSize/2, barY + 2, _barSize, _fontHeight - 3);
					}
					break;
			case 2:
				// Gestione della progress bar attraverso l'utilizzo di uno sprite.
				int barX = width - _sprite.getWidth() >> 1;
				// Adatta la posizione verticale del box al centro del box totale del sottomenu.
				int spriteY = height - _sprite.getHeight() >> 1;
				_sprite.setPosition(x + _offsetX + barX, y + _offsetY + spriteY);
				// Disegna lo sprite e il suo contorno.
				_sprite.paint(g);
				g.setColor(_borderColor);
				g.drawRect(x + _offsetX + barX - 1, y + _offsetY + spriteY - 1, _sprite.getWidth() + 1, _sprite.getHeight() + 1);
				// Copre la parte non ancora completata della progress bar.
				int barDraw = _loadingProgress * _sprite.getWidth() / 100;
				g.setColor(_fillColor);
				g.fillRect(x + _offsetX + barX + barDraw, y + _offsetY + spriteY, _sprite.getWidth() - barDraw, _sprite.getHeight());
				drawString(g, _text.toString(), _sprite.getX() + (_sprite.getWidth() >> 1), _sprite.getY() + (_sprite.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER, 2);
				break;
		}
	}
	
	/**
	 * Type 2 uses the graphic font, type 1 the system font moved down by
	 * MainLogic.getSystemFontOffset(); any other type draws nothing.
	 */
	private void drawString(Graphics g, String s, int x, int y, int anchor, int type) {
		if (type == 2) {
			gFont.drawString(g, s, x, y, anchor);
			return;
		}
		if (type == 1) {
			g.setFont(font);
			g.drawString(s, x, y + MainLogic.getSystemFontOffset(), anchor);
		}
	}

	public final void run() {
		// Busy-waits until another thread's updateProgress() sets 100 or more.
		while (_loadingProgress < 100) {
			if (System.currentTimeMillis() - _time > 333) {
				_dotCount++;
				// Wraps the count through 0, 1, 2, 3 and back to 0.
				_dotCount %= 4;
				_time = System.currentTimeMillis();
			}
		}
	}

}
