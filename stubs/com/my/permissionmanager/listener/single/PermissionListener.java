// Part of the replacement for the runtime-permission library: answers a check of one permission.
package com.my.permissionmanager.listener.single;

import com.my.permissionmanager.PermissionToken;
import com.my.permissionmanager.listener.PermissionDeniedResponse;

public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(PermissionDeniedResponse response);

	void onPermissionRationaleShouldBeShown(PermissionToken token);
}
