package com.prinedex.ncam;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.Map;

/**
 * The process-wide pool of preview frame buffers, each waiting in one state.
 */
public class BufferManager {

	private static final int BUFFER_COUNT = 3;
	private static BufferManager instance;

	private final Map<BufferState, ArrayDeque<FrameBuffer>> queues =
			new EnumMap<BufferState, ArrayDeque<FrameBuffer>>(BufferState.class);

	public static synchronized BufferManager getInstance() {
		if (instance == null) {
			instance = new BufferManager();
		}
		return instance;
	}

	private BufferManager() {
		for (BufferState state : BufferState.values()) {
			queues.put(state, new ArrayDeque<FrameBuffer>());
		}
	}

	/** Replaces the pool with a few IDLE buffers of size bytes. */
	public synchronized void allocate(int size, int cbSize, int crSize) {
		for (ArrayDeque<FrameBuffer> queue : queues.values()) {
			queue.clear();
		}
		for (int i = 0; i < BUFFER_COUNT; i++) {
			queues.get(BufferState.IDLE).add(new FrameBuffer(size));
		}
	}

	/** The oldest buffer in that state, or null. */
	public synchronized FrameBuffer obtain(BufferState state) {
		return queues.get(state).poll();
	}

	public synchronized void put(BufferState state, FrameBuffer buffer) {
		queues.get(state).add(buffer);
	}

	@Override
	public synchronized String toString() {
		return "IDLE=" + queues.get(BufferState.IDLE).size()
				+ " PREVIEW_WAIT=" + queues.get(BufferState.PREVIEW_WAIT).size();
	}
}
