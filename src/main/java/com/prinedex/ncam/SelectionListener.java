package com.prinedex.ncam;

/**
 * What the effect palette reports of the touches on the tiles and of the effects dragged out of its
 * list.
 */
public interface SelectionListener {

	void onSelectionCleared();

	void onSelectionMoved(int cell, int dx, int dy);

	void onSelectionCommitted(int from, int to);

	void onTargetChanged(int cell);

	void onDragMoved(int effectId, int x, int y, int width, int height);

	void onDropped(int effectId, float x, float y, boolean moved);

	void onTouchFinished();
}
