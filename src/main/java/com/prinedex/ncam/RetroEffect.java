/*
 * Decodes the retro spectrum image into a static pixel array the first time any instance
 * initializes, then on every initNativeResources call passes it to the native effect for this
 * instance's session id.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gaoguai.ncam.magic.R;

public class RetroEffect extends Effect {
	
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
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.retro_spectrum);

			spectrumWidth = bitmap.getWidth();
			spectrumHeight = bitmap.getHeight();
			pixels = new int[spectrumWidth*spectrumHeight];
		
			bitmap.getPixels(pixels, 0, spectrumWidth, 0, 0, spectrumWidth, spectrumHeight);
		}

		// Unlike the other effects, this native call takes the pixel array before the width and
		// height.
		createRetroNative(getSessionId(), pixels, spectrumWidth, spectrumHeight);
	}

	private static native
	void createRetroNative(int sessionId, int[] pixels, int w, int h);
	
	
	/**
	 * Constructor
	 */
	public RetroEffect(int effectType, Resources resources) {
		super(effectType);
		
		this.resources = resources;
	}
}
