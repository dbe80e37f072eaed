package com.prinedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.prinedex.l10n.L10NResourceActivity;
import com.gaoguai.ncam.magic.R;
import com.prinedex.ncam.EffectPaletteLayer;
import com.prinedex.ncam.LayoutConfig;
import com.prinedex.ncam.MainActivity;
import com.prinedex.ncam.TileLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric hosts the app. This starts its screens, lets them settle
 * and saves each window as a PNG under target/. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // the host's device: a landscape screen with a back and a front camera
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(500); // the camera thread opens the camera
        save(main, "target/main.png");
        save(Robolectric.buildActivity(L10NResourceActivity.class).setup().get(), "target/l10n.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        EffectPaletteLayer palette = (EffectPaletteLayer) activity.findViewById(R.id.effect_layout);
        if (palette != null) {
            // Robolectric draws no GL: the tiles that the renderer fills are outlined here
            int columns = palette.getColumns();
            Rect[] tiles = new Rect[LayoutConfig.gridSizes[columns][0] * LayoutConfig.gridSizes[columns][1]];
            for (int i = 0; i < tiles.length; i++) tiles[i] = new Rect();
            TileLayout.layoutTiles(new Rect(0, 0, palette.getWidth() - activity.getResources().getDimensionPixelSize(R.dimen.rightbar_width),
                    palette.getHeight()), TileLayout.getInstance(activity.getResources()).getTile(columns * 2 + 1), tiles);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xFF90A4AE);
            for (Rect tile : tiles) canvas.drawRect(tile, paint);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
