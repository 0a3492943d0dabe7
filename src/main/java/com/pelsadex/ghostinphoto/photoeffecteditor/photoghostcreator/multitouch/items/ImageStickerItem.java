/*
 * Backs a sticker with a bitmap whose pixel size is the sticker's size. StickerItem.draw moves,
 * turns and scales the canvas before the bitmap is drawn at its origin.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageStickerItem extends StickerItem {

	private final Bitmap bitmap;

	public ImageStickerItem(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
