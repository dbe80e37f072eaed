package com.prinedex.ncam;

import java.nio.ByteBuffer;

/**
 * One preview frame: its bytes and the camera and size they came from.
 */
public class FrameBuffer {

	public final ByteBuffer data;
	public int cameraId;
	public int width;
	public int height;

	FrameBuffer(int size) {
		data = ByteBuffer.allocate(size);
	}
}
