/*
 * Base for anything drawn through UnitPipeline: position and size in level pixels, a type and a
 * draw method.
 */
package com.lannolor.fantasydefense.game;

import javax.microedition.lcdui.Graphics;

public abstract class Unit
{
	public int _x;
	public int _y;
	public int _width;
	public int _height;
	public int _type;

	public abstract void draw(Graphics g);

}
