/*
 * Drives MainActivity under Robolectric. Each test launches it through the full lifecycle setup,
 * taps one of its buttons and checks the intent, dialog, toast or file that results. Permission
 * requests go through Dexter: answerPermissionRequest builds Dexter's request activity from the
 * queued intent and feeds it the grant results. Camera capture is checked in two states. With
 * storage unmounted, the output goes through InternalStorageContentProvider. With storage mounted
 * and MediaStoreProvider registered, the output is a file on external storage.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * answerPermissionRequest reads Dexter's queued request from this application's shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Dexter keeps its instance, with the context it was first given, in a static field; each test has its own application. */
	@Before
	public void forgetDexter() {
		ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
	}

	private MainActivity launch() {
		// setup() takes the activity through create, start and resume and makes its window
		// visible. As a result, views report isShown() and any dialog opened at launch already
		// exists.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String latestAlertMessage() {
		// Robolectric tracks the latest AlertDialog across activities, so this reads the message
		// of whatever alert the last action opened.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Plays Android's part: Dexter's activity checks and, when something is missing, asks; the user answers. */
	private void answerPermissionRequest(int... grantResults) {
		// The button's tap, through Dexter, starts Dexter's activity; its intent is taken here so
		// that activity can be built from it.
		Intent request = shadowOf(app).getNextStartedActivity();
		// A second queued intent would mean two requests were started; the double-tap test relies
		// on this check.
		assertNull("one request at a time", shadowOf(app).peekNextStartedActivity());
		Activity asker = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
		// Null when the activity asked for nothing, as when a test grants every permission
		// beforehand; then no answer is fed in.
		ShadowActivity.PermissionsRequest asked = shadowOf(asker).getLastRequestedPermission();
		if (asked != null) {
			// Grant results pair with the requested permissions by index, so callers pass one
			// result per permission asked: one for the gallery, two for the camera.
			asker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grantResults);
		}
		// Whether it asked or not, the request activity must have finished itself once it is done.
		assertTrue(asker.isFinishing());
	}

	/**
	 * The device's media store. Android 15 asks it to index the file:// EXTRA_OUTPUT of a camera
	 * intent from an app that targets below 30; this one indexes nothing and hands the file back.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void mainScreenShowsItsButtonsAndBanner() {
		MainActivity activity = launch();
		// isShown() is true only when the view and each of its ancestors are visible and attached,
		// so each button is really on screen.
		for (int id : new int[] { R.id.cameraBtn, R.id.galleryBtn, R.id.shareapp, R.id.moreappsBtn, R.id.privacyBtn }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		// The banner slot must be an actual ad view, not just any view with that id.
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertTrue(activity.findViewById(R.id.adView).isShown());
	}

	@Test
	public void privacyPolicyShowsOnFirstLaunchAndOnItsButton() {
		launch();
		// The first launch opens the policy dialog by itself.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.privacy_text), latestAlertMessage());
		first.dismiss();
		MainActivity second = launch();
		// The second launch opened no new alert, so whatever records that the policy was seen
		// outlives the first activity within the same test.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		second.findViewById(R.id.privacyBtn).performClick();
		// The button builds a new dialog rather than reshowing the first one.
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.privacy_text), latestAlertMessage());
	}

	@Test
	public void shareAppSendsTheStoreLink() {
		MainActivity activity = launch();
		activity.findViewById(R.id.shareapp).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Ghost In Photo"));
		// The store link in the text ends in this app's package name.
		assertTrue(text.contains("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
	}

	@Test
	public void moreAppsOpensTheDeveloperPage() {
		MainActivity activity = launch();
		activity.findViewById(R.id.moreappsBtn).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Sample-Apps-Studio", view.getDataString());
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity activity = launch();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Choosing no closes the dialog and leaves the activity running.
		dialog.findViewById(R.id.btn_exit_no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// A second back press opens a fresh dialog, and choosing yes finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryPickIsCopiedAndOpensTheEditor() throws Exception {
		// With the permission granted beforehand, Dexter's activity asks nothing, so no grant
		// results are passed below.
		shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
		MainActivity activity = launch();
		activity.findViewById(R.id.galleryBtn).performClick();
		answerPermissionRequest();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 3 marks a gallery pick; the camera uses 4.
		assertEquals(3, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Clearing the queue means the assertions below see only what the results start.
		shadowOf(activity).clearNextStartedActivities();

		// A cancelled pick must start nothing.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		// The shadow resolver serves these bytes for the picked Uri, so the copy can be compared
		// byte for byte.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		// This test does not mount external storage, so the copy goes to the files directory.
		File temp = new File(app.getFilesDir(), "temp_image.jpg");
		assertEquals(MasterActivity.class.getName(), editor.getComponent().getClassName());
		// The editor gets a plain file path under "ImageUri", not the content Uri.
		assertEquals(temp.getPath(), editor.getStringExtra("ImageUri"));
		assertArrayEquals(jpeg, Files.readAllBytes(temp.toPath()));
	}

	@Test
	public void galleryDenialListsThePermission() {
		MainActivity activity = launch();
		activity.findViewById(R.id.galleryBtn).performClick();
		// One result, because only the storage permission is asked.
		answerPermissionRequest(PackageManager.PERMISSION_DENIED);
		// The gallery's single line ends the message with no newline after it, while the camera's
		// list below ends each line with one.
		assertTrue(latestAlertMessage().endsWith("\n- READ_EXTERNAL_STORAGE"));
	}

	@Test
	public void cameraNeedsTheHardware() {
		// Without the camera feature, the tap shows a toast and never reaches Dexter, so nothing
		// is started.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		MainActivity activity = launch();
		activity.findViewById(R.id.cameraBtn).performClick();
		assertEquals("No Camera Hardware available in your device!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraCaptureGoesWhereStorageAllowsAndOpensTheEditor() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Both permissions are granted ahead, so the request activity asks nothing.
		shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
		MainActivity activity = launch();
		activity.findViewById(R.id.cameraBtn).performClick();
		answerPermissionRequest();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// With storage unmounted, the camera is told to write through the app's own provider
		// authority.
		assertEquals(InternalStorageContentProvider.authorityUri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).clearNextStartedActivities();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage makes the capture target a file on external storage, so the media store
		// provider is registered before the next launch.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		activity = launch();
		activity.findViewById(R.id.cameraBtn).performClick();
		answerPermissionRequest();
		capture = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).clearNextStartedActivities();
		File temp = new File(Environment.getExternalStorageDirectory(), "Ghost In Photo/temp/temp_image.jpg");
		assertEquals(Uri.fromFile(temp), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A successful capture returns no data; the editor opens on the path the camera was told
		// to write.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(temp.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("ImageUri"));
	}

	@Test
	public void cameraDenialListsEachDeniedPermissionAfterTheRationale() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Setting the rationale flag for CAMERA puts the request through its rationale step before
		// the answer.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		MainActivity activity = launch();
		activity.findViewById(R.id.cameraBtn).performClick();
		// A second tap while the request is open asks nothing more.
		activity.findViewById(R.id.cameraBtn).performClick();
		// Two results, because both camera and storage are asked.
		answerPermissionRequest(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
		// Each denied permission gets its own "- NAME" line, each ending in a newline.
		assertTrue(latestAlertMessage().endsWith("\n- CAMERA\n- READ_EXTERNAL_STORAGE\n"));
	}

	@Test
	public void providerServesTheTempImageThroughItsAuthority() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		Uri base = InternalStorageContentProvider.authorityUri;
		// The type is chosen by file extension: .jpg and .jpeg map to JPEG, and .png gets none.
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(base, "a.jpg")));
		assertEquals("image/jpeg", resolver.getType(Uri.withAppendedPath(base, "a.jpeg")));
		assertNull(resolver.getType(Uri.withAppendedPath(base, "a.png")));
		File file = new File(app.getFilesDir(), "temp_image.jpg");
		// The temp file already exists, though no step of this test created it.
		assertTrue(file.exists());
		byte[] captured = { 1, 2, 3, 4 };
		// Opening the bare authority Uri, with no path, gives a descriptor onto the temp image, as
		// the byte check below shows.
		try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(base, "r");
				FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
			out.write(captured);
		}
		assertArrayEquals(captured, Files.readAllBytes(file.toPath()));
	}
}
