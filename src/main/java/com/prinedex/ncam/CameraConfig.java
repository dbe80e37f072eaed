package com.prinedex.ncam;

/**
 * The camera configuration that CameraHolder keeps. It holds no settings yet.
 */
public class CameraConfig {

	private static CameraConfig instance;

	public static synchronized CameraConfig getInstance() {
		if (instance == null) {
			instance = new CameraConfig();
		}
		return instance;
	}
}
