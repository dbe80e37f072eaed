/*
 * Decodes the sketch texture into a static pixel array the first time any instance initializes,
 * then on every initNativeResources call passes that array and its size to the native pencil
 * effect under this instance's session id.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gaoguai.ncam.magic.R;

public class PencilSketchEffect extends Effect {
	
	// static members
	static private int[] pixels;
	static private int textureWidth;
	static private int textureHeight;
	
	private Resources resources;
	
	
	// loads the sketch texture (once) and hands it to the native effect
	@Override
	protected void initNativeResources() {
		super.initNativeResources();
		
		if (pixels == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.sketch_texture_512_2);
			
			textureWidth = bitmap.getWidth();
			textureHeight = bitmap.getHeight();
			
			// One int per pixel, row by row; for example, a 300x200 bitmap gives 60000 entries.
			pixels = new int[textureWidth*textureHeight];
		
			bitmap.getPixels(pixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
		}
		
		// This call runs on every initialization, even when the pixels come from the cache.
		createPencilTextureNative(getSessionId(), textureWidth, textureHeight, pixels);
	}
	
	private static native
	void createPencilTextureNative(int sessionId, int w, int h, int[] pixels);
	

	/**
	 * Constructor
	 */
	public PencilSketchEffect(int effectType, Resources resources) {
		super(effectType);
		
		this.resources = resources;
	}
}
