/*
 * Shows a block of text inside a cell, word-wrapped to the cell width and drawn line by line with
 * a FontWrapper. setSize re-wraps the text and may grow the height to fit the lines. It then calls
 * setAnchor, which turns the anchor into margins that draw uses as its starting point inside a
 * clip set to the cell bounds. replaceContent swaps in new text and goes through the same setSize
 * path.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.menu.Cell;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FontWrapperTextLabel extends Cell {
	
	private String[] _text;
	private FontWrapper _font;
	private int _interLine;
	
	private int _vMargin; // private
	private int _hMargin; // private
	
	public FontWrapperTextLabel(String text, FontWrapper gamefont) {
		super(100);
		_text = new String[]{ text };
		_font = gamefont;
		_interLine = 1;
	}
	
	public final void draw(Graphics g) {
		// The caller's clip is saved here and restored at the end, because clipRect only narrows
		// the current clip to the cell.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(
			getX(),
			getY(),
			getWidth(),
			getHeight()
		);
		
		int x = getX() + _hMargin;
		int y = getY() + _vMargin;
		for(int i=0; i<_text.length; ++i) {
			// Only the horizontal anchor bits are passed on; vertical placement is already in
			// _vMargin, so each line is drawn from its top.
			_font.drawString(g, _text[i].trim(), x, y, (getAnchorType()&(Graphics.HCENTER|Graphics.LEFT|Graphics.RIGHT)) | Graphics.TOP);
			
			y = y + _font.getHeight() + _interLine;
		}
		g.setClip(cx, cy, cw, ch);
	}
	
	public final void setAnchor(int anchor) {
		super.setAnchor(anchor);
		
		_vMargin = 1;
		_hMargin = 1;
		
		if((getAnchorType()&Graphics.HCENTER) != 0) {
			_hMargin = getWidth() >> 1;
		} else if((getAnchorType()&Graphics.RIGHT) != 0) {
			_hMargin = getWidth()-1;
		}
		
		if((getAnchorType()&Graphics.VCENTER) != 0) {
			// Centres the whole block: a height of 40 with 2 lines of a 10-pixel font and a
			// 1-pixel gap gives (40-22)/2 = 9.
			_vMargin = (getHeight()-_text.length*(_font.getHeight()+_interLine))>>1;
		} else if((getAnchorType()&Graphics.BOTTOM) != 0) {
			_vMargin = getHeight()-1-_text.length*(_font.getHeight()+_interLine);
		}
	}
	
	public final void setSize(int width, int height) {
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		
		super.setSize(width, height);
		
		String text = rollIntoString(_text);
		// Re-wraps when the width changed, the height shrank, or the joined text is at least as
		// wide as the label.
		if(oldWidth != getWidth() ||
		   oldHeight > getHeight() ||
		   _font.stringWidth(text) >= getWidth()) {
			
			int w = getWidth();
			
			// Word-wrap the text into lines that fit the label width
			String[] text_array;
			if(text == null) {
				text_array = new String[0];
			} else if(w <= 0) {
				text_array = new String[]{text};
			} else if(_font.stringWidth(text) <= w && text.indexOf('\n') < 0) {
				text_array = new String[]{text};
			} else {
				char[] ca = text.toCharArray();
				Vector splitText = new Vector();
				
				StringBuffer line = new StringBuffer();
				StringBuffer word = new StringBuffer();
				for(int i=0; i<ca.length; ++i) {
					word.append(ca[i]);
					// Each word keeps its trailing space or newline, so joining the lines again
					// with rollIntoString gives back the original text.
					if(ca[i] == ' ' || ca[i] == '\n') {
						if(_font.stringWidth(line.toString()) + _font.stringWidth(word.toString()) > w) {
							splitText.addElement(line.toString());
							line.delete(0, line.length());
						}
						line.append(word);
						word.delete(0, word.length());
						if(ca[i] == '\n') {
							splitText.addElement(line.toString());
							line.delete(0, line.length());
						}
					} else if(_font.stringWidth(word.toString()) > w) {
						if(line.length() > 0) {
							splitText.addElement(line.toString());
							line.delete(0, line.length());
						}
						
						char lastChar = word.charAt(word.length()-1);
						word.deleteCharAt(word.length()-1);
						
						splitText.addElement(word.toString());
						word.delete(0, word.length());
						
						word.append(lastChar);
					}
				}
				if(word.length() > 0) {
					if(_font.stringWidth(line.toString()) + _font.stringWidth(word.toString()) > w) {
						splitText.addElement(line.toString());
						line.delete(0, line.length());
					}
					line.append(word);
				}
				if(line.length() > 0) {
					splitText.addElement(line.toString());
				}
				
				String[] arrSplit = new String[splitText.size()];
				int cont = 0;
				for(Enumeration it = splitText.elements(); it.hasMoreElements(); ++cont) {
					arrSplit[cont] = (String)it.nextElement();
				}
				text_array = arrSplit;
			}
			_text = text_array;
			
			// Grows the height to hold every line plus 2 pixels, so wrapped text is not clipped.
			if(getHeight() < _text.length * (_font.getHeight() + _interLine)) {
				super.setSize(-1, _text.length * (_font.getHeight() + _interLine) + 2);
			}
		}
		// The margins depend on the new size and line count, so they are recomputed on every call.
		setAnchor(getAnchorType());
	}
	
	private static String rollIntoString(String[] textLines) {
		StringBuffer sb = new StringBuffer("");
		
		for(int i=0; i<textLines.length; ++i) {
			sb.append(textLines[i]);
		}
		return sb.toString();
	}
	
	public final void replaceContent(Object data) {
		_text = new String[] { (String)data};
		setSize(getWidth(), -1);
		onContentChange();
	}
	
	public final String toString() {
		return rollIntoString(_text);
	}
	
}
