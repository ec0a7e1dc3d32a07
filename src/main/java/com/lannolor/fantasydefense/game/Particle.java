/*
 * Projectile or effect Unit with start and destination points, a life counter and a delay. Nothing
 * here changes _life, _x or _delay; this code only sizes the sprite at construction and paints it.
 * Ballistic particles get a lifetime one and a half times the given life. draw picks a shared
 * GameTemplate sprite by type and centres it on _x and _y plus the view offset. For the animated
 * types it maps _life against _lifeFinal to a frame, and types 1, 2, 8 and 9 share the arrow
 * sprite under four transforms.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Particle extends Unit
{
	public int _life = 0;
	/**
	 * While _delay is positive, draw paints nothing.
	 */
	public int _lifeFinal, _startX, _startY, _destX, _destY, _delay;
	public boolean _ballistic;
	
	public Particle(int startX, int startY, int destX, int destY, int life, int type, boolean ballistic)
	{
		super();
		
		_startX = startX;
		_startY = startY;
		_destX = destX;
		_destY = destY;
		_type = type;
		_ballistic = ballistic;
		if(!ballistic)
		{
			_lifeFinal = life;
		}
		else
		{
			// Integer arithmetic, so a life of 20 becomes 30 and a life of 3 becomes 4.
			_lifeFinal = life*3/2;
		}
		
		// Types without a case keep the default size and have no case in draw either, so nothing
		// is painted for them.
		switch(_type)
		{
			case 1:
			case 2:
			case 8:
			case 9:
				_width = GameTemplate.arrow.getWidth();
				_height = GameTemplate.arrow.getHeight();
				break;
			
			case 3:
				_width = GameTemplate.wyvernfx.getWidth();
				_height = GameTemplate.wyvernfx.getHeight();
				break;
			
			case 4:
				_width = GameTemplate.hydrafx.getWidth();
				_height = GameTemplate.hydrafx.getHeight();
				break;
			
			case 5:
				_width = GameTemplate.catapultfx.getWidth();
				_height = GameTemplate.catapultfx.getHeight();
				break;
			
			case 6:
				_width = GameTemplate.ballistafx.getWidth();
				_height = GameTemplate.ballistafx.getHeight();
				break;
			
			case 7:
				_width = GameTemplate.cannonfx.getWidth();
				_height = GameTemplate.cannonfx.getHeight();
				break;
				
			case 14:
				_width = GameTemplate.dragonfx1.getWidth();
				_height = GameTemplate.dragonfx1.getHeight();
				break;
		}
	}
	
	public final void draw(Graphics graphics)
	{
		if(_delay > 0)
			return;
		switch(_type)
		{
			case 1:
				GameTemplate.arrow.setTransform(Sprite.TRANS_NONE);
				// Halving width and height centres the sprite on the particle's position.
				GameTemplate.arrow.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.arrow.paint(graphics);
				break;
				
			case 2:
				GameTemplate.arrow.setTransform(Sprite.TRANS_MIRROR);
				GameTemplate.arrow.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.arrow.paint(graphics);
				break;

			case 3:
				// Spreads three frames over the lifetime; with _lifeFinal 30, life 10 gives frame
				// 0, life 11 gives 1 and life 30 gives 2.
				GameTemplate.wyvernfx.setFrame((_life*3-1) / _lifeFinal );
				GameTemplate.wyvernfx.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.wyvernfx.paint(graphics);
				break;

			case 4:
				// Frame 0 for most of the life and frame 1 only in the last sixth; with _lifeFinal
				// 30, life 25 gives 149 / 30 - 4 = 0 and life 26 gives 1.
				GameTemplate.hydrafx.setFrame(Math.max((_life*6-1) / _lifeFinal -4,0));
				GameTemplate.hydrafx.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.hydrafx.paint(graphics);
				break;

			case 5:
				// Frames 1 and 2 appear only in the last two twelfths; with _lifeFinal 12, life 11
				// gives frame 1 and life 12 gives frame 2.
				GameTemplate.catapultfx.setFrame(Math.max((_life*12-1) / _lifeFinal -9,0));
				GameTemplate.catapultfx.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.catapultfx.paint(graphics);
				break;

			case 6:
				GameTemplate.ballistafx.setFrame(Math.max((_life*6-1) / _lifeFinal -4,0));
				GameTemplate.ballistafx.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.ballistafx.paint(graphics);
				break;

			case 7:
				GameTemplate.cannonfx.setFrame(Math.max((_life*6-1) / _lifeFinal -4,0));
				GameTemplate.cannonfx.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.cannonfx.paint(graphics);
				break;
				
			case 14:
				// Frame 0 is used only at life 1 or less; otherwise the frame is clamped to at
				// least 1, and with _lifeFinal 6 it runs from 1 at life 2 to 3 at life 6.
				if(_life <= 1)
				{
					GameTemplate.dragonfx1.setFrame(0);
				}
				else
				{
					GameTemplate.dragonfx1.setFrame(Math.max((_life*6-1) / _lifeFinal -2,1));
				}
				GameTemplate.dragonfx1.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.dragonfx1.paint(graphics);
				break;
				
			case 8:
				// Types 8 and 9 flip the arrow by 180 degrees, plain and mirrored.
				GameTemplate.arrow.setTransform(Sprite.TRANS_ROT180);
				GameTemplate.arrow.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.arrow.paint(graphics);
				break;
				
			case 9:
				GameTemplate.arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
				GameTemplate.arrow.setPosition(_x - (_width>>1) + GameTemplate.viewX, _y - (_height>>1) + GameTemplate.viewY);
				GameTemplate.arrow.paint(graphics);
				break;
		}
	}
}
