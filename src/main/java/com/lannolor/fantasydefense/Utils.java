package com.lannolor.fantasydefense;

/**
 * Linear interpolation between two points, one step at a time.
 */
public final class Utils {

	private static int startX, startY, destX, destY;

	private static final int[] pos = new int[2];

	/**
	 * Sets the segment that the next interpolated positions lie on.
	 */
	public static void initInterpolation(int sx, int sy, int dx, int dy) {
		startX = sx;
		startY = sy;
		destX = dx;
		destY = dy;
	}

	/**
	 * Position after step of finalStep steps from the start to the destination;
	 * the last step (and any past it) ends on the destination.
	 */
	public static int[] nextInterpolatedPosCustomStep(int step, int finalStep) {
		if (step >= finalStep) {
			pos[0] = destX;
			pos[1] = destY;
		} else {
			pos[0] = startX + (destX - startX) * step / finalStep;
			pos[1] = startY + (destY - startY) * step / finalStep;
		}
		return pos;
	}
}
