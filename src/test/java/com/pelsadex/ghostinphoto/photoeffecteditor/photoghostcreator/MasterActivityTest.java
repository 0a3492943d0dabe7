/*
 * Drives the editor, MasterActivity, under Robolectric with native graphics, so bitmaps are really
 * decoded, drawn and read back. Each test writes a blue JPEG, opens the editor on its path, and
 * then adds ghosts through the gallery, moves them with built touch events, or saves and shares.
 * MasterActivity keeps the sticker list and photoSorter in static fields, so the tests read and
 * drive them directly once the editor has set them up.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.items.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** Where MainActivity leaves the picked photo when storage is not mounted. */
	private final File photo = new File(app.getFilesDir(), "temp_image.jpg");

	/** Opens the editor on a blue JPEG of the given size, as MainActivity does. */
	private ActivityController<MasterActivity> open(int width, int height) throws IOException {
		// JPEG is lossy, so the colour checks below use margins instead of exact values.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(app, MasterActivity.class).putExtra("ImageUri", photo.getPath());
		// Returns the controller so a test can later drive pause, stop and destroy itself.
		return Robolectric.buildActivity(MasterActivity.class, intent).setup();
	}

	private static void addGhost(MasterActivity activity, int position) {
		// The frame button shows the gallery; an item click then adds the ghost at that position.
		activity.findViewById(R.id.selectFrameBtn).performClick();
		Gallery gallery = activity.findViewById(R.id.templateGallery);
		// No view is passed, and the position serves as the id too, matching the adapter's
		// getItemId.
		gallery.performItemClick(null, position, position);
	}

	/** Sends the photo sorter a touch with one finger per (x, y) pair. */
	private static void touch(int action, float... xy) {
		// Each finger takes two numbers; integer division drops an odd trailing value.
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Each id equals its index, so pointer index i in the sorter's getX(i) is finger i
			// here.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, as are the meta and button state, device, edge flags, source and
		// flags; x and y precision are 1.
		MasterActivity.photoSorter.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static Bitmap drawn(View view) {
		// A fresh bitmap of the view's size receives the view's drawing, so pixels can be read
		// back.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * With the mdpi qualifier, dp equals pixels, so the screen is 1080 by 1920 pixels, and 80 less
	 * each way gives 1000 by 1840.
	 */
	@Test
	@Config(qualifiers = "w1080dp-h1920dp-mdpi")
	public void photoIsScaledToFitTheScreenLess80() throws IOException {
		// The case in loadScaledBitmap's comment: 4500x3000 samples down to 1125x750, then fits 1000x1840.
		MasterActivity activity = open(4500, 3000).get();
		Bitmap background = ((BitmapDrawable) activity.mainLayout.getBackground()).getBitmap();
		assertEquals(1000, background.getWidth());
		// 750 × 1000 / 1125 = 666.7, truncated to 666.
		assertEquals(666, background.getHeight());
		int pixel = background.getPixel(500, 333);
		// A loose check at the centre, because JPEG shifts the blue slightly.
		assertTrue(Color.red(pixel) < 10 && Color.blue(pixel) > 240);
		// The layout takes the background bitmap's size, not the screen's.
		assertEquals(1000, activity.mainLayout.getWidth());
		assertEquals(666, activity.mainLayout.getHeight());
	}

	@Test
	public void galleryAddsTheChosenGhostSeeThrough() throws IOException {
		MasterActivity activity = open(400, 300).get();
		Gallery gallery = activity.findViewById(R.id.templateGallery);
		// The gallery stays hidden until the frame button is pressed.
		assertEquals(View.GONE, gallery.getVisibility());
		addGhost(activity, 2);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(AppUtils.ghostImageIds.length, gallery.getAdapter().getCount());
		assertEquals(1, MasterActivity.stickerItems.size());
		View sorter = MasterActivity.photoSorter;
		// The sorter is drawn alone, so the centre pixel shows only the sticker: alpha 140 of 255,
		// with a yellow colour.
		int pixel = drawn(sorter).getPixel(sorter.getWidth() / 2, sorter.getHeight() / 2);
		assertEquals(140, Color.alpha(pixel));
		assertEquals(Color.YELLOW & 0xFFFFFF, pixel & 0xFFFFFF);
	}

	@Test
	public void touchDragsTheTopStickerPinchScalesAndTurnsIt() throws IOException {
		MasterActivity activity = open(400, 300).get();
		addGhost(activity, 0);
		StickerItem first = MasterActivity.stickerItems.get(0);
		float x = first.centerX, y = first.centerY;
		// The finger lands on the sticker's centre, so the drag offset is zero and the centre
		// follows the finger by (30, 10).
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 30, y + 10);
		touch(MotionEvent.ACTION_UP, x + 30, y + 10);
		assertEquals(x + 30, first.centerX, 0.01);
		assertEquals(y + 10, first.centerY, 0.01);

		addGhost(activity, 1);
		StickerItem top = MasterActivity.stickerItems.get(1);
		// The new sticker starts at the view's centre, the first sticker's old spot, while the
		// first stays where it was dragged.
		assertEquals(x + 30, first.centerX, 0.01);
		assertEquals(x, top.centerX, 0.01);
		// The hit search runs from the list's end, so the top sticker is picked at this point.
		touch(MotionEvent.ACTION_DOWN, x + 10, y);
		// Pointer 1 goes down 20 pixels to the right: the start distance is 20 and the start angle
		// is 0.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 10, y, x + 30, y);
		// The fingers are now 40 apart and vertical, so the scale doubles and the angle becomes
		// atan2(40, 0) = π/2.
		touch(MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20);
		// Lifting pointer 1 ends the pinch and re-anchors the drag on finger 0.
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 20, x, y + 20);
		touch(MotionEvent.ACTION_UP, x, y - 20);
		// The first sticker's untouched scale serves as the base, since both stickers began at the
		// same fitted scale.
		assertEquals(2, top.scale / first.scale, 0.01);
		assertEquals(Math.PI / 2, top.angle, 0.01);
		assertEquals(x + 30, first.centerX, 0.01);

		// The centre key makes the sorter mark where the fingers are.
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		// The point (5, 5) misses every sticker; without the marks, no red appears there.
		assertNotEquals(Color.RED, drawn(MasterActivity.photoSorter).getPixel(5, 5));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		// The finger is still down, so the stored last touch is drawn as a red circle of radius 20
		// around (5, 5).
		assertEquals(Color.RED, drawn(MasterActivity.photoSorter).getPixel(5, 5));
	}

	@Test
	public void saveWritesNumberedPicturesOfPhotoAndStickers() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MasterActivity activity = open(400, 300).get();
		addGhost(activity, 0);
		activity.findViewById(R.id.saveBtn).performClick();
		// Two saves write files numbered from a stored count: image_ghost11.jpg, then
		// image_ghost12.jpg.
		activity.findViewById(R.id.saveBtn).performClick();
		File folder = new File(Environment.getExternalStorageDirectory(), "Ghost In Photo");
		assertTrue(new File(folder, "image_ghost11.jpg").exists());
		Bitmap saved = BitmapFactory.decodeFile(new File(folder, "image_ghost12.jpg").getPath());
		// The saved picture has the layout's size, with the photo and stickers drawn together.
		assertEquals(activity.mainLayout.getWidth(), saved.getWidth());
		assertEquals(activity.mainLayout.getHeight(), saved.getHeight());
		int photoPixel = saved.getPixel(20, 20);
		int ghostPixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// A corner pixel is plain photo, so only blue shows, checked loosely for JPEG.
		assertTrue(Color.red(photoPixel) < 20 && Color.blue(photoPixel) > 230);
		// Yellow at alpha 140 over blue gives red 255 × 140 / 255 = 140; the margin of 10 covers
		// JPEG loss.
		assertEquals(140, Color.red(ghostPixel), 10);
		// The count preference reaches 2 after the two saves.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("count", 0));
		assertEquals("Save to : " + Environment.getExternalStorageDirectory(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareNeedsASaveThenSendsThePicture() throws IOException {
		MasterActivity activity = open(400, 300).get();
		activity.findViewById(R.id.shareBtn).performClick();
		// Before any save there is nothing to share, so only a toast appears and no activity
		// starts.
		assertEquals("Please Save Image First !!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Storage is not mounted in this test, so the save goes to the files directory under the
		// name checked below.
		activity.findViewById(R.id.saveBtn).performClick();
		activity.findViewById(R.id.shareBtn).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		File saved = new File(app.getFilesDir(), "image_ghost1");
		assertEquals(saved.getAbsolutePath(), open.getStringExtra("mImageUri"));
		// ShareActivity is built from the exact intent the editor started.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
		ImageView image = share.findViewById(R.id.shareImage);
		// The decoded bitmap has the editor layout's width, so the full saved picture reached the
		// share screen.
		assertEquals(activity.mainLayout.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		share.findViewById(R.id.shareImageBtn).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file Uri of the same saved file.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void finishingTheEditorDeletesTheTempImage() throws IOException {
		ActivityController<MasterActivity> editor = open(400, 300);
		assertTrue(photo.exists());
		// The editor is finished first and then taken through pause, stop and destroy; after that,
		// the temp photo must be gone.
		editor.get().finish();
		editor.pause().stop().destroy();
		assertFalse(photo.exists());
	}
}
