package com.prinedex.tiffany.widget;

/**
 * The arithmetic of an animated turn: progress in time, the angle the short way round and a moving
 * offset.
 */
public class RotationAnimator {

	/** How far now is from start to end, 0 to 1. */
	public static float computeProgress(long now, long start, long end) {
		if (end <= start) return 1f;
		return Math.max(0f, Math.min(1f, (float) (now - start) / (end - start)));
	}

	/** The angle at t from one orientation to another, the short way round, 0 to 359. */
	public int interpolateOrientation(int from, int to, float t) {
		int diff = ((to - from) % 360 + 540) % 360 - 180;
		return (Math.round(from + diff * t) % 360 + 360) % 360;
	}

	public void interpolateOffset(int[] out, int fromX, int fromY, int toX, int toY, float t) {
		out[0] = Math.round(fromX + (toX - fromX) * t);
		out[1] = Math.round(fromY + (toY - fromY) * t);
	}
}
