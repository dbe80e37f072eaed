/*
 * Decodes the rainbow spectrum image into a static pixel array the first time any instance
 * initializes, then on every initNativeResources call hands that array and its size to the native
 * effect for this instance's session id.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gaoguai.ncam.magic.R;

public class RainbowEffect extends Effect {
	
	// static members
	static private int[] pixels;
	static private int spectrumWidth;
	static private int spectrumHeight;
	
	private Resources resources;
	
	// loads the spectrum texture (once) and hands it to the native effect
	@Override
	protected void initNativeResources() {
		super.initNativeResources();
		
		if (pixels == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.rainbow_spectrum);

			spectrumWidth = bitmap.getWidth();
			spectrumHeight = bitmap.getHeight();
			// Sized to width times height; for example, a 256x1 strip gives 256 ints.
			pixels = new int[spectrumWidth*spectrumHeight];
		
			bitmap.getPixels(pixels, 0, spectrumWidth, 0, 0, spectrumWidth, spectrumHeight);
		}

		// This call runs on every initialization, even when the pixels come from the cache.
		createSpectrumNative(getSessionId(), spectrumWidth, spectrumHeight, pixels);
	}

	private static native
	void createSpectrumNative(int sessionId, int w, int h, int[] pixels);
	
	
	/**
	 * Constructor
	 */
	public RainbowEffect(int effectType, Resources resources) {
		super(effectType);
		
		this.resources = resources;
	}
}
