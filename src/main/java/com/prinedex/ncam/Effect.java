package com.prinedex.ncam;

/**
 * An effect drawn by the native GL effect renderer. Each initialised effect has a native session,
 * to which the subclasses hand their textures.
 */
public class Effect {

	static {
		System.loadLibrary("ncameffect");
	}

	private final int effectType;
	private int sessionId;
	protected boolean useBigTexture;

	public Effect(int effectType) {
		this.effectType = effectType;
	}

	public int getSessionId() {
		return sessionId;
	}

	/** Opens a native session for the effect's type. Runs on the GL thread. */
	protected void initNativeResources() {
		sessionId = createSessionNative(effectType);
	}

	private static native int createSessionNative(int effectType);
}
