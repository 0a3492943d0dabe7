/*
 * Home screen that gets a photo from the camera or the gallery, puts it in tempFile and starts
 * MasterActivity with that file's path. Each button click runs a Dexter permission check before
 * launching its intent, which returns with request code 4 (camera) or 3 (gallery) to
 * onActivityResult. tempFile is chosen in onCreate by the same rule MasterActivity uses, so the
 * editor reads, overwrites and finally deletes the same file. It also shares the app, opens a
 * store page, shows the privacy policy on first run and confirms exit with a dialog.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MainActivity extends Activity implements OnClickListener{

	public static MainActivity instance;
	/**
	 * Both the camera and gallery flows write here before the editor opens it.
	 */
	File tempFile;
	Uri outputUri;
	private AdHelper helper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before the Dexter.isRequestOngoing and check calls made from onClick.
		Dexter.initialize(this);
		checkFirstRun();
		instance = this;
		helper = new AdHelper(this);
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd (adRequest);
		
		String state;
		String root = Environment.getExternalStorageDirectory().toString();
		File folder = new File(root+"/"+getString(R.string.app_name)+"/temp"); 
		// The return value is ignored; if the folder cannot be made, the later write into tempFile
		// fails instead.
		folder.mkdirs();
		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			tempFile = new File(root+"/"+getString(R.string.app_name)+"/temp/", "temp_image.jpg");
			
		} else {
			// This has the same directory and name as InternalStorageContentProvider's file, so a
			// camera writing through authorityUri fills this file.
			tempFile = new File(getFilesDir(), "temp_image.jpg");
		}
		findViewById(R.id.cameraBtn).setOnClickListener(this);
		findViewById(R.id.galleryBtn).setOnClickListener(this);
		findViewById(R.id.shareapp).setOnClickListener(this);
		findViewById(R.id.moreappsBtn).setOnClickListener(this);
		
	}

	public void privacyPopup(View view){
		MyPolicy.showPrivacyPolicy(this);
	}
	
	public void checkFirstRun() {

	    final String PREFS_NAME = "FirstTimeFile";
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

	    // A missing key defaults to true, so a fresh install counts as the first run.
	    boolean isAppOpenedForTheFirstTime = settings.getBoolean("IsAppOpenedForFirstTime", true);

	    if (isAppOpenedForTheFirstTime) {

	        SharedPreferences.Editor editor = settings.edit();
	        // The flag is stored before the policy is shown, so the policy appears once even if it
	        // is dismissed; commit writes synchronously.
	        editor.putBoolean("IsAppOpenedForFirstTime", false);
	        editor.commit();
	        MyPolicy.showPrivacyPolicy(this);
	    }
	}
	
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(this,R.style.alert_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit_confirm);
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		
		dialog.findViewById(R.id.btn_exit_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		dialog.findViewById(R.id.btn_exit_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		
		// The ad is requested on every back press, together with the dialog, whichever button is
		// then chosen.
		helper.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the ad each time the screen returns to the foreground.
		if (helper != null) {
			helper.load();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1. It does not close either stream;
	 * the caller's try-with-resources does that.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the editor opens only after a successful
		// pick or capture.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case 3:
					try {
						// The gallery returns a content URI; its bytes overwrite tempFile. Any
						// exception, including null result data, is silently swallowed and the
						// editor is not opened.
						try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
			            		FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
			            	copyStream(inputStream, fileOutputStream);
			            }
						openEditor(tempFile.getPath());
					} catch (Exception e) {
						
					}
					break;

				case 4:
					// The camera app has already written to the output URI set at launch, which
					// resolves to tempFile, so only the editor is started.
					openEditor(tempFile.getPath());
					break;
			}
		}
	}
	/**
	 * MasterActivity reads the extra "ImageUri" as a plain file path and decodes it directly.
	 */
	private void openEditor(String imagePath){
		Intent i=new Intent(MainActivity.this,MasterActivity.class);
		i.putExtra("ImageUri", imagePath);
		startActivity(i);
		helper.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraBtn:
			final boolean cameraAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
			if (cameraAvailable) {
				// While another Dexter request is pending, the click does nothing.
				if (!Dexter.isRequestOngoing()) {
					Dexter.checkPermissions(new com.karumi.dexter.listener.multi.MultiplePermissionsListener() {
					    @Override
					    public void onPermissionsChecked(MultiplePermissionsReport result) {
					        if (result.areAllPermissionsGranted()) {

					            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					            try
					            {
					                // We'll set up outputUri depending on where we will store our image: in memory card or internal storage
					                outputUri = null;

					                String state = Environment.getExternalStorageState();

					                // If storage is mounted, the camera writes straight to the
					                // external tempFile. Otherwise it writes through the provider
					                // into the internal file of the same name.
					                if (Environment.MEDIA_MOUNTED.equals(state))
					                {
					                    outputUri = Uri.fromFile(tempFile);
					                }
					                else
					                {
					                    // Check out InternalStorageContentProvider.java for more info
					                    outputUri = InternalStorageContentProvider.authorityUri;
					                }

					                // Pass uri, where our image to be stored, to the Camera App
					                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
					                intent.putExtra("return-data", true);

					                // The result returns to onActivityResult as case 4.
					                startActivityForResult(intent, 4);

					            }
					            catch (ActivityNotFoundException anfe)
					            {
					                // No camera app found
					            }

					        } else if (!result.getDeniedPermissionResponses().isEmpty()) {
					            List<PermissionDeniedResponse> deniedPermissions = result.getDeniedPermissionResponses();
					            StringBuilder stringBuilder = new StringBuilder();
					            // Builds one line per denied permission with its prefix removed;
					            // for example, android.permission.CAMERA becomes "- CAMERA"
					            // followed by a newline.
					            for (int i = 0; i < deniedPermissions.size(); i++) {
					                stringBuilder.append("- ");
					                String permission = deniedPermissions.get(i).getPermissionName();
					                String shortName = null;
					                if (permission.contains("android.permission.")) {
					                    shortName = permission.replace("android.permission.", "");
					                }
					                stringBuilder.append(shortName);
					                stringBuilder.append("\n");
					            }
					            AppUtils.showDeniedPermissionsDialog(MainActivity.this, stringBuilder);
					        }
					    }

					    @Override
					    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
					        // Continues straight to the system prompt without showing a rationale
					        // first.
					        token.continuePermissionRequest();
					    }
					}, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
				}
			} else {
				Toast.makeText(this,"No Camera Hardware available in your device!",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.galleryBtn:
			if (!Dexter.isRequestOngoing()) {
				// The gallery needs only storage read access. A denial produces a single "-
				// READ_EXTERNAL_STORAGE" line with no trailing newline.
				Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
				    @Override
				    public void onPermissionDenied(PermissionDeniedResponse permission) {
				        StringBuilder stringBuilder = new StringBuilder();
				        stringBuilder.append("- ");
				        String p = permission.getPermissionName();
				        String shortName = null;
				        if (p.contains("android.permission.")) {
				            shortName = p.replace("android.permission.", "");
				        }
				        stringBuilder.append(shortName);
				        AppUtils.showDeniedPermissionsDialog(MainActivity.this, stringBuilder);
				    }

				    @Override
				    public void onPermissionGranted(PermissionGrantedResponse response) {
				    	Intent galleryIntent =new Intent();
						galleryIntent.setType("image/*");
						galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(galleryIntent, 3);
				    }

				    @Override
				    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
				    	token.continuePermissionRequest();
				    }
				}, android.Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			break;
		case R.id.shareapp:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The share text contains the app name and a store link built from getPackageName().
			String shareMessage= "Hey there i am using this beautiful andoroid app "+getString(R.string.app_name)+"\nIts really nice to have this app in my phone.\n\nYou can also download it from here \n\n"+"https://play.google.com/store/apps/details?id="+getPackageName();
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	         sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
	         startActivity(Intent.createChooser(sendIntent,"Share Via"));
	        
			break;
		case R.id.moreappsBtn:
			// Opens the developer's store listing with ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/developer?id=Sample-Apps-Studio")));
			break;

		}
	}
}
