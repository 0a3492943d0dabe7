/*
 * Editor that shows the picked photo as the background of mainLayout and lets the user overlay
 * semi-transparent ghost stickers chosen from a template gallery. The image path arrives in the
 * "ImageUri" extra and is downscaled in loadScaledBitmap to fit the screen minus an 80-pixel
 * margin. mainLayout is sized to that bitmap in onResume. Each template tap adds a sticker to the
 * static stickerItems list, which photoSorter redraws. Save renders mainLayout into tempImage as a
 * JPEG, copies it to a numbered file and triggers a media scan. Share works only after a save, and
 * onDestroy recycles the bitmap and deletes tempImage.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.items.StickerItem;
import com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.photosortr.PhotoSortrView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MasterActivity extends Activity implements OnClickListener, OnItemClickListener{
	
	/**
	 * Static references to the latest editor; onItemClick passes instance to
	 * photoSorter.loadItems.
	 */
	static MasterActivity instance;
	RelativeLayout mainLayout;
	private Bitmap sourceBitmap;
	private Display display;
	private Point screenSize;
	private int screenWidth;
	private int screenHeight;
	private Gallery templateGallery;
	static PhotoSortrView photoSorter;
	/**
	 * Recreated in onCreate, so stickers from an earlier editor session do not carry over.
	 */
	public static ArrayList<StickerItem> stickerItems;
	ImageView frameImage;
	File tempImage;
	/**
	 * Gates the share button; it is set at the start of a save, before any file write is
	 * attempted.
	 */
	private boolean imageSaved;
	File savedImage;
	private AdHelper helper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		instance = this;
		frameImage = (ImageView) findViewById(R.id.frameImage);
		helper = new AdHelper(this);
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd (adRequest);
		mainLayout = (RelativeLayout)findViewById(R.id.mlayout);
		
		stickerItems = new ArrayList<>();
		display = ((WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        // getSize exists only after API 12; older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
		String state;
		String root = Environment.getExternalStorageDirectory().toString();
		File folder = new File(root+"/"+getString(R.string.app_name)+"/temp"); 
		folder.mkdirs();
		state = Environment.getExternalStorageState();
		// Same rule as MainActivity, so this is the file the picker just wrote. Saving overwrites
		// it with the composite, and onDestroy deletes it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			tempImage = new File(root+"/"+getString(R.string.app_name)+"/temp/", "temp_image.jpg");
			
		} else {
			tempImage = new File(getFilesDir(), "temp_image.jpg");
		}
        
        templateGallery = (Gallery)findViewById(R.id.templateGallery);
		templateGallery.setAdapter(new TemplateAdapter(this));
		templateGallery.setOnItemClickListener(this);
		
		findViewById(R.id.selectFrameBtn).setOnClickListener(this);
		findViewById(R.id.saveBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
        photoSorter.setVisibility(View.VISIBLE);

        sourceBitmap = loadScaledBitmap(getIntent().getStringExtra("ImageUri"));
        // The layout's background is the scaled photo; stickers are drawn by photoSorter on top of
        // it.
        mainLayout.setBackgroundDrawable(new BitmapDrawable(sourceBitmap));
	}
		
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The layout is given the bitmap's exact size and centered, so a later drawing-cache
		// capture covers just the photo area.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(layoutParams);
		
		if (helper != null) {
			helper.load();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		// The picked image is discarded on exit; MainActivity writes a new one for the next edit.
		if (tempImage.exists()) {
			tempImage.delete();
		}
	}
	
	private Bitmap loadScaledBitmap(String imagePath) {
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int inWidth = options.outWidth;
		int inHeight = options.outHeight;
		// The loop works out a power-of-two sample size that brings both sides to 2000 or less.
		// For example, 4500x3000 becomes 2250x1500 at scale 2, then 1125x750 at scale 4, so the
		// file is decoded at a quarter size.
		while ((inWidth > 2000) || (inHeight > 2000)) {
			inWidth = inWidth / 2;
			inHeight = inHeight / 2;
			scale = scale * 2;
		}
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
		
		int wantedWidth = screenWidth-80;
		int wantedHeight = screenHeight-80;
		Config config = Config.ARGB_8888;
		Bitmap newbmp;
		// With FIT the source rectangle is the whole bitmap. CROP would take a centered slice of
		// the source that has the target's aspect ratio.
		ScalingUtils.ScalingLogic scalingLogic = ScalingUtils.ScalingLogic.FIT;
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    Rect srcRect = null;
	    if (scalingLogic == ScalingUtils.ScalingLogic.CROP) {
	        final float srcAspect = (float)width / (float)height;
	        final float dstAspect = (float)wantedWidth / (float)wantedHeight;

	        if (srcAspect > dstAspect) {
	            final int srcRectWidth = (int)(height * dstAspect);
	            final int srcRectLeft = (width - srcRectWidth) / 2;
	            srcRect = new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, height);
	        } else {
	            final int srcRectHeight = (int)(width / dstAspect);
	            final int scrRectTop = (height - srcRectHeight) / 2;
	            srcRect = new Rect(0, scrRectTop, width, scrRectTop + srcRectHeight);
	        }
	    } else {
	        srcRect = new Rect(0, 0, width, height);
	    }
	    
	    int dstWidth = bitmap.getWidth();
	    int dstHeight = bitmap.getHeight();
	    Rect dstRect = null;
	    if (scalingLogic == ScalingUtils.ScalingLogic.FIT) {
	        final float srcAspect = (float)dstWidth / (float)dstHeight;
	        final float dstAspect = (float)wantedWidth / (float)wantedHeight;

	        // Wider than the target, so width is the limit. On a 1080x1920 screen the target is
	        // 1000x1840 (aspect 0.543); a 1125x750 bitmap (aspect 1.5) gives a 1000x666 rectangle.
	        if (srcAspect > dstAspect) {
	            dstRect = new Rect(0, 0, wantedWidth, (int)(wantedWidth / srcAspect));
	        } else {
	            dstRect = new Rect(0, 0, (int)(wantedHeight * srcAspect), wantedHeight);
	        }
	    } else {
	        dstRect = new Rect(0, 0, wantedWidth, wantedHeight);
	    }
		
		// The output bitmap is exactly the destination size, so the photo fills it with no
		// letterbox margin.
		newbmp = Bitmap.createBitmap(dstRect.width(), dstRect.height(), config);
		Canvas canvas = new Canvas(newbmp);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		return newbmp;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectFrameBtn: {
			templateGallery.setVisibility(View.VISIBLE);
		}
			break;
		case R.id.saveBtn: {
			imageSaved = true;
			mainLayout.setDrawingCacheEnabled(true);
			int width = mainLayout.getMeasuredWidth();
			int height = mainLayout.getMeasuredHeight();
			// Lays the view out at its measured size at the origin so the drawing cache captures
			// the background and the sticker view together.
			mainLayout.layout(0, 0, width, height);
			Bitmap b = mainLayout.getDrawingCache(true);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(tempImage);
				b.compress(CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
			// The save counter in default preferences names each file. For example, the third save
			// writes image_ghost13.jpg: the fixed prefix image_ghost1 followed by the count 3.
			int saveCount = prefs.getInt("count", 0);
			SharedPreferences.Editor editor = prefs.edit();
			saveCount = saveCount+1;
			editor.putInt("count", saveCount);
			editor.commit();
			
		    String root = Environment.getExternalStorageDirectory().toString();
		    File folder = new File(root+"/"+getString(R.string.app_name)); 
			folder.mkdir();
			String state;
			state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				savedImage = new File(root+"/"+getString(R.string.app_name)+"/image_ghost1"+saveCount+".jpg");
			try {
	            // Creates the empty target file; copyFile then fills it.
	            FileOutputStream out = new FileOutputStream(savedImage);                
	            out.close();
	        } catch (IOException e) {
			e.printStackTrace();
	        }
			} else {
				// The internal fallback uses one fixed name with no count or extension, so each
				// save there replaces the last.
				savedImage = new File(getFilesDir(), "image_ghost1");
			}
			try {
				copyFile(tempImage,savedImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Restores centered layout params sized to the captured bitmap, since the layout call
			// above moved the view to the origin.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(b.getWidth(), b.getHeight());
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mainLayout.setLayoutParams(layoutParams);
			mainLayout.setDrawingCacheEnabled(false);
			// The toast shows the storage root, not the file's full path.
			Toast.makeText(this, "Save to : " + root, Toast.LENGTH_SHORT).show();
			
			try {
				// The scan makes the new file visible to gallery apps. Its callback does nothing,
				// and failures of the scan or the broadcast are ignored.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { 
						savedImage.getAbsolutePath() }, null,
				         new MediaScannerConnection.OnScanCompletedListener() {
				             @Override
				             public void onScanCompleted(String path, Uri uri)
				             {
				            	 
				             }
				         });
				sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",Uri.parse("file://"+Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
			}
			helper.show();
		}
			break;
		case R.id.shareBtn: {
			if (imageSaved) {
				Intent shareIntent = new Intent(MasterActivity.this,ShareActivity.class);
				// Passes the saved copy, not tempImage, to ShareActivity under the key
				// "mImageUri".
				shareIntent.putExtra("mImageUri", savedImage.getAbsolutePath());
				startActivity(shareIntent);
			} else {
				Toast.makeText(this, "Please Save Image First !!", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		}
	}
	/**
	 * Copies in chunks of up to 1024 bytes until read returns zero or less. The destination is
	 * truncated first, and try-with-resources closes both streams.
	 */
	private static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
                FileOutputStream outStream = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int read;
            while((read = inStream.read(buffer)) > 0)
                outStream.write(buffer,0,read); 
        }
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad center key is handed to the sticker view and consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoSorter.onCenterKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position indexes AppUtils.ghostImageIds.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),AppUtils.ghostImageIds[position]);
        Bitmap transBg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(transBg);
        tempCanvas.drawARGB(0, 0, 0, 0);
        Paint tempPaint = new Paint();
        // An alpha of 140 out of 255 draws the ghost at about 55% opacity onto a fully transparent
        // bitmap.
        tempPaint.setAlpha(140);
        tempCanvas.drawBitmap(bitmap, 0, 0, tempPaint);
        stickerItems.add(new com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator.multitouch.items.ImageStickerItem(transBg));
        // The whole sticker list is handed over again after each addition, then the view is
        // redrawn.
        photoSorter.loadItems(instance,stickerItems);
        photoSorter.invalidate();
	}

	
}
