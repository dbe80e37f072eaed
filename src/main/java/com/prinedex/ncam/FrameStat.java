package com.prinedex.ncam;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Counts the frames of one step; fps is the number of them in the last second.
 */
public class FrameStat {

	public float fps;
	private long frames;
	private final ArrayDeque<Long> recent = new ArrayDeque<Long>();

	public synchronized void tick() {
		long now = SystemClock.uptimeMillis();
		frames++;
		recent.add(now);
		while (recent.peek() <= now - 1000) {
			recent.poll();
		}
		fps = recent.size();
	}

	public synchronized String getSummary() {
		return String.format("%.0ffps, %d frames", fps, frames);
	}
}
