package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.app.Activity;
import android.app.AlertDialog;

public class AppUtils {

	/** The ghost stickers, in the order that the editor's gallery lists them. */
	public static final int[] ghostImageIds = {
			R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3, R.drawable.ghost4 };

	/** Shows the denied permissions, one "- NAME" line each as the caller built them. */
	public static void showDeniedPermissionsDialog(Activity activity, StringBuilder permissions) {
		// The list goes after a line break, so each "- NAME" line the caller built sits under the
		// heading text.
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.permissions_denied) + "\n" + permissions)
				.setPositiveButton(R.string.close, null)
				.show();
	}
}
