/*
 * Draws the animated portal sprite at the start of a road. The constructor turns tile coordinates
 * into pixel coordinates once, and draw() mirrors the sprite for portals on the right edge.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Portal extends Unit
{
	private int _tileX;

	public Portal(final int tileX, final int tileY, final boolean bottom)
	{
		_tileX = tileX;
		// Each tile step moves 28 pixels right in x; each row moves 26 down and shifts 13 left,
		// which gives the slanted grid.
		_x = (tileX * 28) - (tileY * 13);
		_y = (tileY * 26) - 1;
		if (bottom)
		{
			_y++;
		}
		_width = GameTemplate.portal.getWidth();
		_height = GameTemplate.portal.getHeight();
	}

	public final void draw(final Graphics g)
	{
		// A portal on the last column or beyond faces the other way, so the shared sprite is
		// mirrored.
		if (_tileX >= GameTemplate.levelWidth - 1)
		{
			GameTemplate.portal.setTransform(Sprite.TRANS_MIRROR);
		}
		else
		{
			GameTemplate.portal.setTransform(Sprite.TRANS_NONE);
		}
		GameTemplate.portal.setPosition(_x + GameTemplate.viewX - (_width >> 1) + 20, _y + GameTemplate.viewY - _height + 13);
		// This cycles through four frames, each shown for two ticks.
		GameTemplate.portal.setFrame((GameTemplate.getIter() / 2) % 4);
		GameTemplate.portal.paint(g);
	}
}
