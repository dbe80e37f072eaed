package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * What the preview shows: the effect on each tile, the grid or one tile alone, and the source (the
 * camera or a picture). It hears the effect palette's selections and drops, and drives the
 * renderer.
 */
class EffectRenderer implements SelectionListener, ModeListener, RunnableOwner {

	final MainActivity activity;
	final Runnable decreaseQualityTask = new EmptyRunnable(this);
	ViewSwitchListener viewSwitchListener;

	private final NCamRenderer renderer;
	/** The effect type on each tile, row by row; 0 is no effect. */
	private final int[] tileEffects = new int[9];
	private final Effect[] tiles = new Effect[9];
	private int layoutMode;
	private int columns;
	private int selectedTile = -1;
	private int targetCell = -1;
	private int orientation;
	Bitmap picture;
	/** The effect last dropped on a tile, and the one it replaced there. */
	int droppedEffect, replacedEffect;

	EffectRenderer(MainActivity activity, int columns) {
		this.activity = activity;
		this.columns = columns;
		renderer = new NCamRenderer(activity);
	}

	NCamRenderer getRenderer() {
		return renderer;
	}

	/** 0 while the grid shows, 2 while one tile shows alone. */
	int getLayoutMode() {
		return layoutMode;
	}

	void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	int getColumns() {
		return columns;
	}

	int getTileEffect(int tile) {
		return tileEffects[tile];
	}

	int getSelectedTile() {
		return selectedTile;
	}

	/** Shows one tile alone. */
	void showTile(int tile) {
		selectedTile = tile;
	}

	void resetSelection() {
		targetCell = -1;
	}

	boolean isCameraSource() {
		return activity.imageSource == 0;
	}

	Camera getCamera() {
		return CameraHolder.getInstance().camera;
	}

	boolean isCameraReady() {
		return CameraHolder.getInstance().getState() == PreviewState.PREVIEWING;
	}

	/** Runs on the GL thread: the renderer starts taking camera frames. */
	void openCamera() {
		renderer.openCamera();
	}

	int[] getImageSize() {
		return new int[] { picture.getWidth(), picture.getHeight() };
	}

	void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** Puts an effect on a tile; its native resources are made on the GL thread. */
	void setEffect(int tile, int effectType) {
		Resources res = activity.getResources();
		final Effect effect;
		switch (effectType) {
		case 1:
			effect = new PencilSketchEffect(effectType, res);
			break;
		case 2:
			effect = new PatternHatchingEffect(effectType, res);
			break;
		case 3:
			effect = new RainbowEffect(effectType, res);
			break;
		case 4:
			effect = new RetroEffect(effectType, res);
			break;
		default:
			effect = new Effect(effectType);
		}
		tileEffects[tile] = effectType;
		tiles[tile] = effect;
		activity.surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				effect.initNativeResources();
			}
		});
	}

	Effect getEffect(int tile) {
		return tiles[tile];
	}

	@Override
	public void onModeChanged(int columns) {
		this.columns = columns;
	}

	@Override
	public void onTargetChanged(int cell) {
		targetCell = cell;
	}

	@Override
	public void onDropped(int effectId, float x, float y, boolean moved) {
		if (targetCell < 0) return;
		droppedEffect = effectId;
		replacedEffect = tileEffects[targetCell];
		setEffect(targetCell, effectId);
		activity.handler.sendEmptyMessage(2);
	}

	/** A drag from one tile to another swaps their effects; a tap (from == to) shows it alone. */
	@Override
	public void onSelectionCommitted(int from, int to) {
		if (from == to) {
			viewSwitchListener.onViewSwitched(2, from);
		} else {
			int effect = tileEffects[from];
			tileEffects[from] = tileEffects[to];
			tileEffects[to] = effect;
			Effect tile = tiles[from];
			tiles[from] = tiles[to];
			tiles[to] = tile;
		}
		// touchMode stays set after a drag until the palette is reset, once the commit is over
		activity.effectLayout.post(new Runnable() {
			@Override
			public void run() {
				activity.effectLayout.reset();
			}
		});
	}

	@Override
	public void onSelectionCleared() {
		resetSelection();
	}

	@Override
	public void onTouchFinished() {
		resetSelection();
	}

	@Override
	public void onSelectionMoved(int cell, int dx, int dy) {
	}

	@Override
	public void onDragMoved(int effectId, int x, int y, int width, int height) {
	}
}
