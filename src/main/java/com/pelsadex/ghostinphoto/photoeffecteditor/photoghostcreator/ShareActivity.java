/*
 * Reads the saved picture's path from the starting intent, decodes that file into the screen's
 * image view, and on the share button's tap sends the same file to a system chooser as a JPEG
 * stream. The path stays in a field so the click handler can reuse it.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.io.File;

/** Shows the saved picture, whose absolute path comes in the extra "mImageUri", and shares it. */
public class ShareActivity extends Activity implements OnClickListener {

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Read before the listener is attached below, so onClick always finds the path that
		// onCreate stored.
		imagePath = getIntent().getStringExtra("mImageUri");
		((ImageView) findViewById(R.id.shareImage)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		findViewById(R.id.shareImageBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		startActivity(Intent.createChooser(share, getString(R.string.share)));
	}
}
