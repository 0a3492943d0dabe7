package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.items;

import android.graphics.Canvas;

/**
 * A sticker placed by its centre, scale and angle (radians). A new sticker has scale 0: it is not
 * placed yet.
 */
public abstract class StickerItem {

	public float centerX, centerY, scale, angle;

	public abstract int getWidth();

	public abstract int getHeight();

	/** Draws the sticker unturned and unscaled, with its top left corner at the origin. */
	protected abstract void drawContent(Canvas canvas);

	public void draw(Canvas canvas) {
		// save and restore keep these transforms from reaching the next sticker.
		canvas.save();
		canvas.translate(centerX, centerY);
		// Canvas.rotate takes degrees, while angle is kept in radians.
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scale, scale);
		// The shift by half the size puts the sticker's centre, not its corner, on (centerX,
		// centerY).
		canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
		drawContent(canvas);
		canvas.restore();
	}

	/** Whether the point lies on the sticker as drawn: it is turned back and scaled into its frame. */
	public boolean contains(float x, float y) {
		double dx = x - centerX, dy = y - centerY;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		// This turns by -angle, undoing draw's rotate. With scale 0 the divisions give infinity or
		// NaN, so an unplaced sticker never contains a point.
		double localX = (dx * cos + dy * sin) / scale;
		double localY = (dy * cos - dx * sin) / scale;
		return Math.abs(localX) <= getWidth() / 2.0 && Math.abs(localY) <= getHeight() / 2.0;
	}
}
