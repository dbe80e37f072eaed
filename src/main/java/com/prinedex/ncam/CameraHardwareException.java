package com.prinedex.ncam;

/**
 * The camera device could not be opened or started.
 */
public class CameraHardwareException extends Exception {

	public CameraHardwareException(Throwable cause) {
		super(cause);
	}

	public CameraHardwareException(String message, Throwable cause) {
		super(message, cause);
	}
}
