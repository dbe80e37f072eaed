/*
 * Gives the native hatching effect its pattern textures, either as five separate layer images per
 * group or as one tall image per group; the inherited useBigTexture flag chooses which. Pixels are
 * decoded only while the static cache is empty and are then kept in static arrays shared by all
 * instances. Each initNativeResources call sends every group to native code with its size, group
 * index, cached pixels and its entry from layerCounts.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gaoguai.ncam.magic.R;

public class PatternHatchingEffect extends Effect {
	
	// constants
	private final static int[] layerCounts = {3, 0};
	/**
	 * Two groups of five layer drawables each; layers after the first are asserted to match the
	 * first layer's size.
	 */
	private final static int[][] layerResIds = {
		{
			R.drawable.pattern_hatching_10_01,
			R.drawable.pattern_hatching_10_02,
			R.drawable.pattern_hatching_10_03,
			R.drawable.pattern_hatching_10_04,
			R.drawable.pattern_hatching_10_05
		},
		{
			R.drawable.pattern_hatching_08_01,
			R.drawable.pattern_hatching_08_02,
			R.drawable.pattern_hatching_08_03,
			R.drawable.pattern_hatching_08_04,
			R.drawable.pattern_hatching_08_05
		},
	};
	/**
	 * One combined image per group, in the same group order as layerResIds.
	 */
	private final static int[] bigResIds = {
		R.drawable.pattern_hatching_10,
		R.drawable.pattern_hatching_08
	};
	
	// static members
	static private int[][] bitmapPixels;
	static private int[] textureWidths;
	static private int[] textureHeights;
	
	private Resources resources;
	
	
	// loads the pattern textures (once) and hands them to the native effect
	@Override
	protected void initNativeResources() {
		super.initNativeResources();
		
		if (useBigTexture == true) {
			loadBigTexture();
		} else {
			loadTextureLayers();
		}
	}
	
	private void loadTextureLayers()
	{
		final int numGroup = layerResIds.length;
		
		if (bitmapPixels == null) {
			bitmapPixels = new int[numGroup][];
			textureWidths = new int[numGroup];
			textureHeights = new int[numGroup];
			
			for (int i = 0; i < numGroup; i++) {
				
				int[] resIds = layerResIds[i];
				assert(resIds.length == 5);
				
				for (int j = 0, o = 0; j < resIds.length; j++) {
					
					Bitmap bitmap = BitmapFactory.decodeResource(resources, resIds[j]);
					final int bmpW = bitmap.getWidth();
					final int bmpH = bitmap.getHeight();
					
					if (j == 0) {
						
						textureWidths[i] = bmpW;
						textureHeights[i] = bmpH;
						// One buffer holds all five layers end to end; for example, 256x256 layers
						// take 65536 ints each, 327680 in total, and o advances by 65536 per
						// layer.
						bitmapPixels[i] = new int[bmpW*bmpH*resIds.length];
						
					} else {
						
						// Java assert statements run only when assertions are enabled.
						assert(textureWidths[i] == bmpW);
						assert(textureHeights[i] == bmpH);
					}
					
					bitmap.getPixels(bitmapPixels[i], o, bmpW, 0, 0, bmpW, bmpH);
					// The bitmap is recycled once its pixels are copied, so only the int array is
					// kept.
					bitmap.recycle();
					o += bmpW*bmpH;
				}
			}
		}
		
		for (int i = 0; i < numGroup; i++) {
			
			createPatternTextureNative(getSessionId(), textureWidths[i], textureHeights[i], layerResIds[i].length, numGroup, i, bitmapPixels[i], layerCounts[i]);
		}
	}

	private void loadBigTexture() {
		
		final int numGroup = bigResIds.length;
		
		if (bitmapPixels == null) {
			bitmapPixels = new int[numGroup][];
			textureWidths = new int[numGroup];
			textureHeights = new int[numGroup];
			
			for (int i = 0; i < numGroup; i++) {
				
				int resId = bigResIds[i];
					
				Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
				final int bmpW = bitmap.getWidth();
				final int bmpH = bitmap.getHeight();
				
				textureWidths[i] = bmpW;

				// The reported height is one fifth of the image; for example, a 1280 px tall image
				// gives 256. The full image is still copied.
				textureHeights[i] = bmpH/5;
				bitmapPixels[i] = new int[bmpW*bmpH];

				bitmap.getPixels(bitmapPixels[i], 0, bmpW, 0, 0, bmpW, bmpH);
				bitmap.recycle();
			}
		}
		
		for (int i = 0; i < numGroup; i++) {
			
			createPatternTextureBigNative(getSessionId(), textureWidths[i], textureHeights[i], numGroup, i, bitmapPixels[i], layerCounts[i]);
		}
	}
	
	private static native
	void createPatternTextureBigNative(int sessionId, int w, int h, int numTextureGroup, int textureGroupNumber, int[] pixels, int numTextures);

	private static native
	void createPatternTextureNative(int sessionId, int w, int h, int numTextures, int numTextureGroup, int textureGroupNumber, int[] pixels, int numPatternTextures);

	
	/**
	 * Constructor
	 */
	public PatternHatchingEffect(int effectType, Resources resources) {
		super(effectType);
		
		// Kept so that the textures can be decoded later, in initNativeResources.
		this.resources = resources;
	}
}
