package com.prinedex.ncam;

import java.util.EnumMap;
import java.util.Map;

/**
 * The frame statistics of each step from the camera to the screen.
 */
public class FrameStats {

	private final Map<StatType, FrameStat> stats = new EnumMap<StatType, FrameStat>(StatType.class);

	public FrameStats() {
		for (StatType type : StatType.values()) {
			stats.put(type, new FrameStat());
		}
	}

	public FrameStat getStat(StatType type) {
		return stats.get(type);
	}
}
