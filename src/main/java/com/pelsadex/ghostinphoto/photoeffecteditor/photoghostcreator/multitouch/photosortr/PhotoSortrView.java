package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.items.StickerItem;

import java.util.ArrayList;

/**
 * Draws the stickers in list order, the last on top. One finger drags the topmost sticker under
 * it; a second finger scales and turns that sticker with the distance and angle between the two.
 */
public class PhotoSortrView extends View {

	private ArrayList<StickerItem> items = new ArrayList<>();
	private StickerItem current;
	/** The finger's offset from the sticker's centre while dragging. */
	private float offsetX, offsetY;
	/** The sticker's scale and angle, and the fingers' distance and angle, when the pinch began. */
	private float startScale, startAngle, startDistance, startFingerAngle;
	private boolean pinching;
	private boolean showTouchPoints;
	private MotionEvent lastTouch;
	private final Paint touchPaint = new Paint();

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The touch marks are red. The editor test looks for red where a finger was.
		touchPaint.setColor(Color.RED);
	}

	/** Puts each sticker not yet placed at the centre, scaled to fit; placed ones stay. */
	public void loadItems(Context context, ArrayList<StickerItem> stickerItems) {
		// Keeps the caller's list itself, not a copy, so stickers later added to it are drawn too.
		items = stickerItems;
		for (StickerItem item : items) {
			// getWidth() and getHeight() are 0 before layout. That gives scale 0 again, so the
			// sticker stays unplaced until a later call.
			if (item.scale == 0) {
				item.centerX = getWidth() / 2f;
				item.centerY = getHeight() / 2f;
				// A sticker is never enlarged. For example, 400x300 in a 200x600 view gets min(1,
				// 0.5, 2) = 0.5.
				item.scale = Math.min(1f, Math.min((float) getWidth() / item.getWidth(),
						(float) getHeight() / item.getHeight()));
			}
		}
	}

	public void onCenterKeyPressed() {
		// Each press switches the finger marks on or off.
		showTouchPoints = !showTouchPoints;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (StickerItem item : items) {
			item.draw(canvas);
		}
		if (showTouchPoints && lastTouch != null) {
			for (int i = 0; i < lastTouch.getPointerCount(); i++) {
				// Marks every pointer of the last event with a circle of radius 20.
				canvas.drawCircle(lastTouch.getX(i), lastTouch.getY(i), 20, touchPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			current = null;
			// Searching from the end lets the topmost sticker under the finger win. A touch on no
			// sticker leaves current null, so nothing moves.
			for (int i = items.size() - 1; i >= 0 && current == null; i--) {
				if (items.get(i).contains(event.getX(), event.getY())) {
					current = items.get(i);
				}
			}
			anchor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third one does not restart it.
			if (current != null && event.getPointerCount() == 2) {
				pinching = true;
				startScale = current.scale;
				startAngle = current.angle;
				startDistance = distance(event);
				startFingerAngle = fingerAngle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null && pinching && event.getPointerCount() >= 2) {
				// Scale follows the ratio of the finger distances: fingers 20 apart that move to
				// 40 apart double it. Only pointers 0 and 1 count.
				current.scale = startScale * distance(event) / startDistance;
				// Turns by the change in the fingers' angle, in atan2's radians.
				current.angle = startAngle + fingerAngle(event) - startFingerAngle;
			} else if (current != null && !pinching) {
				current.centerX = event.getX() - offsetX;
				current.centerY = event.getY() - offsetY;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays drags on from where it is, so the sticker does not jump.
			pinching = false;
			// Picks index 1 when index 0 lifts, and index 0 otherwise.
			int staying = event.getActionIndex() == 0 ? 1 : 0;
			anchor(event.getX(staying), event.getY(staying));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current = null;
			pinching = false;
			break;
		}
		// The framework reuses the event after dispatch, so a copy is kept for onDraw and the
		// previous copy is recycled first.
		if (lastTouch != null) {
			lastTouch.recycle();
		}
		// No marks remain after the last finger lifts.
		lastTouch = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				? null : MotionEvent.obtain(event);
		invalidate();
		// Returning true claims the gesture, so the later MOVE and UP events come here.
		return true;
	}

	private void anchor(float x, float y) {
		if (current != null) {
			offsetX = x - current.centerX;
			offsetY = y - current.centerY;
		}
	}

	private static float distance(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two.
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float fingerAngle(MotionEvent event) {
		return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
