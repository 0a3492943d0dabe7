package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.app.Activity;
import android.app.AlertDialog;

public class MyPolicy {

	/** Shows the privacy policy in a dialog with a button that closes it. */
	public static void showPrivacyPolicy(Activity activity) {
		// With a null listener the button simply closes the dialog and nothing else runs.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.privacy)
				.setMessage(R.string.privacy_text)
				.setPositiveButton(R.string.close, null)
				.show();
	}
}
