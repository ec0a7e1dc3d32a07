/*
 * Collects the units to draw in one frame, then paints them back to front. Groups call addUnit
 * while drawing. draw() sorts by y and then x so lower units overlap higher ones, paints them all
 * and empties the queue, so units must be added again every frame.
 */
package com.lannolor.fantasydefense.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UnitPipeline
{
	private static Vector units = new Vector();
	private Unit unit;

	public static void addUnit(final Unit unit)
	{
		units.addElement(unit);
	}

	private void switchElements(final int i, final int j)
	{
		unit = (Unit) units.elementAt(i);
		units.setElementAt(units.elementAt(j), i);
		units.setElementAt(unit, j);
	}

	public final void draw(final Graphics g)
	{
		// Sort
		for (int i = 0; i < units.size() - 1; i++)
		{
			// An exchange sort: after pass i the smallest remaining (y, x) is in slot i, which
			// costs O(n²) comparisons.
			for (int j = i + 1; j < units.size(); j++)
			{
				if (((Unit) units.elementAt(i))._y > ((Unit) units.elementAt(j))._y)
				{
					switchElements(i, j);
				}
				else if (((Unit) units.elementAt(i))._y == ((Unit) units.elementAt(j))._y)
				{
					if (((Unit) units.elementAt(i))._x > ((Unit) units.elementAt(j))._x)
					{
						switchElements(i, j);
					}
				}
			}
		}

		final Enumeration e = units.elements();
		while (e.hasMoreElements())
		{
			unit = (Unit) e.nextElement();
			unit.draw(g);
		}
		units.removeAllElements();
	}

	public static void clear()
	{
		units.removeAllElements();
	}
}
