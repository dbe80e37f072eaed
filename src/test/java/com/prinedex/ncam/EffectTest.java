/*
 * Checks that effects decode their textures once into static arrays and set up native resources
 * per instance. A second effect of the same kind must reuse the decoded pixels but get its own
 * session id. The hatching effect keeps its textures in bitmapPixels, which is cleared by
 * reflection before and after use so each test decodes them afresh. With or without useBigTexture,
 * it packs its layers in the layouts that the second test checks by array lengths and heights.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /** Two effects of a kind: each gets its own session, the second reuses the decoded pixels. */
    private void initTwice(Effect first, Effect second, String pixelsField) {
        // The static pixels are read between the two inits, so assertSame proves the second init
        // kept the same array instead of decoding again.
        first.initNativeResources();
        Object pixels = ReflectionHelpers.getStaticField(first.getClass(), pixelsField);
        second.initNativeResources();
        assertSame(pixels, ReflectionHelpers.getStaticField(first.getClass(), pixelsField));
        assertNotEquals(first.getSessionId(), second.getSessionId());
    }

    @Test
    public void texturedEffectsHandTheirTexturesToTheRendererOnce() {
        initTwice(new PencilSketchEffect(1, resources), new PencilSketchEffect(1, resources), "pixels");
        initTwice(new RainbowEffect(3, resources), new RainbowEffect(3, resources), "pixels");
        initTwice(new RetroEffect(4, resources), new RetroEffect(4, resources), "pixels");
        // Cleared so this call decodes the hatching textures itself instead of finding those of an
        // earlier test.
        ReflectionHelpers.setStaticField(PatternHatchingEffect.class, "bitmapPixels", null);
        initTwice(new PatternHatchingEffect(2, resources), new PatternHatchingEffect(2, resources), "bitmapPixels");
        assertEquals(32 * 32, ((int[]) ReflectionHelpers.getStaticField(PencilSketchEffect.class, "pixels")).length);
    }

    /**
     * With normal textures, group 0 holds five 16x16 layers, 16 * 16 * 5 = 1280 ints, and group 1
     * holds five 8x8 layers, 320 ints. Index 16 * 16 * 4 = 1024 is the first pixel of the fifth
     * layer. With the big texture, group 0 holds 16 * 80 = 1280 ints, and the heights are 16 and
     * 8.
     */
    @Test
    public void hatchingPacksFiveLayersPerGroupOrFifthsOfTheBigTexture() {
        ReflectionHelpers.setStaticField(PatternHatchingEffect.class, "bitmapPixels", null);
        new PatternHatchingEffect(2, resources).initNativeResources();
        int[][] pixels = ReflectionHelpers.getStaticField(PatternHatchingEffect.class, "bitmapPixels");
        int[] heights = ReflectionHelpers.getStaticField(PatternHatchingEffect.class, "textureHeights");
        assertEquals(16 * 16 * 5, pixels[0].length);
        assertEquals(8 * 8 * 5, pixels[1].length);
        assertEquals(16, heights[0]);
        assertEquals(pixels[0][0], 0xFF282828);
        assertEquals(pixels[0][16 * 16 * 4], 0xFFC8C8C8);

        ReflectionHelpers.setStaticField(PatternHatchingEffect.class, "bitmapPixels", null);
        PatternHatchingEffect big = new PatternHatchingEffect(2, resources);
        big.useBigTexture = true;
        big.initNativeResources();
        pixels = ReflectionHelpers.getStaticField(PatternHatchingEffect.class, "bitmapPixels");
        heights = ReflectionHelpers.getStaticField(PatternHatchingEffect.class, "textureHeights");
        assertEquals(16 * 80, pixels[0].length);
        assertEquals(16, heights[0]);
        assertEquals(8, heights[1]);
        // Reset so later tests don't inherit the big texture's arrays.
        ReflectionHelpers.setStaticField(PatternHatchingEffect.class, "bitmapPixels", null);
    }
}
