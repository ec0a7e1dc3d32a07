/*
 * Holds every active particle in one static list and runs their flight. Callers queue particles
 * with the static add methods. think() then moves each one per tick from its start toward its
 * destination, optionally along an arc, and removes it once its life runs out. draw() paints only
 * the particles whose box lies roughly on screen.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.Utils;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleGroup
{
	/**
	 * Shared by all instances, so clear() and the add methods affect every group; the instance
	 * fields below are only loop cursors.
	 */
	private static Vector particles = new Vector();
	private Particle particle;
	private int index;

	public static void clear()
	{
		particles.removeAllElements();
	}

	public static void addParticle(final int startX, final int startY, final int destX, final int destY, final int type)
	{
		particles.addElement(new Particle(startX, startY, destX, destY, 4, type, false));
	}

	public static void addParticleWithDelay(final int startX, final int startY, final int destX, final int destY, final int life, final int type,
			final int delay, final boolean ballistic)
	{
		particles.addElement(new Particle(startX, startY, destX, destY, life, type, ballistic));
		((Particle) particles.lastElement())._delay = delay;
	}

	public final void think()
	{
		for (index = 0; index < particles.size(); index++)
		{
			particle = (Particle) particles.elementAt(index);
			boolean alive = true;
			boolean waiting = false;
			// The delay is decremented before it is tested: delay 1 moves on this tick, while
			// delay 3 waits two ticks and moves on the third.
			if (particle._delay > 0)
			{
				particle._delay--;
				if (particle._delay != 0)
				{
					waiting = true;
				}
			}
			if (!waiting)
			{
				// The position is recomputed from start and destination each tick, with _life as
				// the step index out of _lifeFinal.
				Utils.initInterpolation(particle._startX, particle._startY, particle._destX, particle._destY);
				final int[] newPos = Utils.nextInterpolatedPosCustomStep(particle._life, particle._lifeFinal);
				particle._x = newPos[0];

				if (!particle._ballistic)
				{
					particle._y = newPos[1];
				}
				else
				{
					// The lift peaks at mid-life and is zero at both ends; with _lifeFinal 10 and
					// _life 5 it is (5 * castleHeight * 2 / 3) / 10, a third of the castle height.
					particle._y = newPos[1] - (((((particle._lifeFinal / 2) - Math.abs(particle._life - (particle._lifeFinal / 2))) * GameTemplate.castle.getHeight()) << 1) / 3)
							/ particle._lifeFinal;
					// During the first half a ballistic particle gains two life steps per tick, so
					// it climbs faster than it falls.
					if (particle._life < (particle._lifeFinal / 2))
					{
						particle._life++;
					}
				}

				particle._life++;

				if (particle._life >= particle._lifeFinal)
				{
					alive = false;
				}
			}
			if (!alive)
			{
				// Stepping index back keeps the element that shifts into this slot from being
				// skipped.
				particles.removeElementAt(index--);
			}
		}
	}

	public final void draw(final Graphics g)
	{
		final Enumeration e = particles.elements();
		while (e.hasMoreElements())
		{
			particle = (Particle) e.nextElement();
			boolean onScreen = true;
			// The +20 and half-width offsets match how sprites are placed on screen, so culling
			// uses the same frame as drawing.
			if (particle._x + GameTemplate.viewX + (particle._width >> 1) + 20 < 0)
			{
				onScreen = false;
			}
			else if (particle._y + GameTemplate.viewY < 0)
			{
				onScreen = false;
			}
			else if (particle._x + GameTemplate.viewX - (particle._width >> 1) + 20 > GameLogic.width)
			{
				onScreen = false;
			}
			else if (particle._y + GameTemplate.viewY - particle._height > GameLogic.height)
			{
				onScreen = false;
			}
			if (onScreen)
			{
				particle.draw(g);
			}
		}
	}
}
