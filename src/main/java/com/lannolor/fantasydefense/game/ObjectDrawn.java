/*
 * Represents a static scenery object as a Unit. Its tile coordinates are converted to a skewed
 * pixel position, and its image comes from GameTemplate.objects, indexed by type minus a base that
 * depends on the theme: 30 for 15, 50 for 16, 70 for 17. Floor types are flagged so ObjectsGroup
 * can paint them directly while other types go through UnitPipeline. draw applies per-type
 * offsets, and type 73 adds three looping bubble sprites timed by the iteration counter.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

import javax.microedition.lcdui.Graphics;

public final class ObjectDrawn extends Unit {
	
	private boolean _isFloor;
	
	public ObjectDrawn(int x, int y, int type)
	{
		super();
		
		// Each column moves 28 pixels right and each row moves 13 back left and 26 down; tile (2,
		// 1) gives (43, 26).
		_x = x * 28 - y * 13;
		_y = y * 26;
		_type = type;
		
		// For any other theme, width and height are not set here.
		if(GameTemplate._theme == 15)
		{
			_width = GameTemplate.objects[type-30].getWidth();
			_height = GameTemplate.objects[type-30].getHeight();
		}
		else if(GameTemplate._theme == 16)
		{
			_width = GameTemplate.objects[type-50].getWidth();
			_height = GameTemplate.objects[type-50].getHeight();
		}
		else if(GameTemplate._theme == 17)
		{
			_width = GameTemplate.objects[type-70].getWidth();
			_height = GameTemplate.objects[type-70].getHeight();
		}
		// The floor types form three ranges of four, one per theme: 37 to 40, 57 to 60 and 77 to
		// 80.
		if(type == 37 || type == 38 || type == 39 || type == 40 ||
		   type == 77 || type == 78 || type == 79 || type == 80 ||
		   type == 57 || type == 58 || type == 59 || type == 60)
		{
			_isFloor = true;
		}
		else
		{
			_isFloor = false;
		}
	}

	/**
	 * Static scratch values shared by all instances and recomputed at the start of every draw.
	 */
	private static int drawBiasX = 0, drawBiasY = 0;

	public final void draw(Graphics graphics)
	{
		drawBiasX = 0;
		drawBiasY = 0;
		// Types 34 to 36 are the only ones drawn without the 13-pixel downward bias.
		if(!(_type == 35 || _type == 36 || _type == 34))
		{
			drawBiasY = 13;
		}

		if(_type == 74 || _type == 54 || _type == 52 || _type == 56 || _type == 76)
		{
			// Shifts these types left by 30 percent of their width; a width of 40 moves the image
			// 12 pixels left.
			drawBiasX -= _width * 3 / 10;
		}

		if(_type == 53)
		{
			drawBiasX += _width * 2 / 10;
		}

		if(GameTemplate._theme == 15)
		{
			// The image is anchored by its bottom edge: subtracting _height places its top so it
			// rises above the tile.
			GameTemplate.objects[_type-30].setPosition(_x + drawBiasX + GameTemplate.viewX + 6, _y + drawBiasY + GameTemplate.viewY - _height + 13);
			GameTemplate.objects[_type-30].setFrame(0);
			GameTemplate.objects[_type-30].paint(graphics);
		}
		else if(GameTemplate._theme == 16)
		{
			GameTemplate.objects[_type-50].setPosition(_x + drawBiasX + GameTemplate.viewX + 6, _y + drawBiasY + GameTemplate.viewY - _height + 13);
			GameTemplate.objects[_type-50].setFrame(0);
			GameTemplate.objects[_type-50].paint(graphics);
		}
		else if(GameTemplate._theme == 17)
		{
			GameTemplate.objects[_type-70].setPosition(_x + drawBiasX + GameTemplate.viewX + 6, _y + drawBiasY + GameTemplate.viewY - _height + 13);
			GameTemplate.objects[_type-70].setFrame(0);
			GameTemplate.objects[_type-70].paint(graphics);
		}

		// animated bubbles rising from this object
		if(_type == 73)
		{
			// The three bubbles share a 16-step cycle; frame (anim - 3) / 4 keeps steps 0 to 6 on
			// frame 0 and reaches frame 3 at step 15, while each bubble rises by anim times the
			// sprite height over its own divisor.
			int anim = GameTemplate.getIter() % 16;
			GameTemplate.bubblesAnim.setFrame(Math.max(0,(anim-3)/4));
			GameTemplate.bubblesAnim.setPosition(_x + GameTemplate.viewX+6 + _width*3/4 - (anim * GameTemplate.bubblesAnim.getHeight())/(12),
												  _y + GameTemplate.viewY+13 	- (anim * GameTemplate.bubblesAnim.getHeight())/(5));
			GameTemplate.bubblesAnim.paint(graphics);
			anim = (anim+4)%16;
			GameTemplate.bubblesAnim.setFrame(Math.max(0,(anim-3)/4));
			GameTemplate.bubblesAnim.setPosition(_x + GameTemplate.viewX+6 + _width/2,
												  _y + GameTemplate.viewY+13 	- (anim * GameTemplate.bubblesAnim.getHeight())/(6));
			GameTemplate.bubblesAnim.paint(graphics);
			// Applied to the already shifted phase, so the third bubble runs 10 steps ahead of the
			// first.
			anim = (anim+6)%16;
			GameTemplate.bubblesAnim.setFrame(Math.max(0,(anim-3)/4));
			GameTemplate.bubblesAnim.setPosition(_x + GameTemplate.viewX+6 + _width/4+(anim * GameTemplate.bubblesAnim.getHeight())/(16),
												  _y + GameTemplate.viewY+13 	- (anim * GameTemplate.bubblesAnim.getHeight())/(7));
			GameTemplate.bubblesAnim.paint(graphics);
		}
	}

	public final boolean isFloor()
	{
		return _isFloor;
	}

	public final boolean visible()
	{
		// Bounding-box test against the screen, using the same +6 and +13 offsets as draw, plus 26
		// pixels below the anchor.
		if (_x + GameTemplate.viewX + _width + 6 >= 0 &&
				_y + GameTemplate.viewY + 26 >= 0 &&
				_x + GameTemplate.viewX + 6 <= GameLogic.width &&
				_y + GameTemplate.viewY - _height + 13 <= GameLogic.height)
		{
			return true;
		}

		return false;
	}
}
