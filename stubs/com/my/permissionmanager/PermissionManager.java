// Replacement for the runtime-permission library that no registry serves: it checks permissions
// with Context.checkSelfPermission and asks Android for the missing ones through
// PermissionRequestActivity.
package com.my.permissionmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.my.permissionmanager.listener.PermissionDeniedResponse;
import com.my.permissionmanager.listener.PermissionRequest;
import com.my.permissionmanager.listener.multi.MultiplePermissionsListener;
import com.my.permissionmanager.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {

	private static Context context;
	static MultiplePermissionsListener ongoing;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static boolean isRequestOngoing() {
		return ongoing != null;
	}

	public static void checkPermission(final PermissionListener listener, String permission) {
		checkPermissions(new MultiplePermissionsListener() {
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport report) {
				if (report.areAllPermissionsGranted()) {
					listener.onPermissionGranted();
				} else {
					listener.onPermissionDenied(report.getDeniedPermissionResponses().get(0));
				}
			}

			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
				listener.onPermissionRationaleShouldBeShown(token);
			}
		}, permission);
	}

	public static void checkPermissions(MultiplePermissionsListener listener, String... permissions) {
		ongoing = listener;
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			onResult(new String[0], new int[0]);
			return;
		}
		context.startActivity(new Intent(context, PermissionRequestActivity.class)
				.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Answers the ongoing check; a permission that the answer does not grant, as when the request
	 * was dismissed, counts as denied. */
	static void onResult(String[] permissions, int[] grantResults) {
		List<PermissionDeniedResponse> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(new PermissionDeniedResponse(permissions[i]));
			}
		}
		MultiplePermissionsListener listener = ongoing;
		ongoing = null;
		listener.onPermissionsChecked(new MultiplePermissionsReport(denied));
	}
}
