// Part of the replacement for the runtime-permission library: answers a check of several
// permissions.
package com.my.permissionmanager.listener.multi;

import com.my.permissionmanager.MultiplePermissionsReport;
import com.my.permissionmanager.PermissionToken;
import com.my.permissionmanager.listener.PermissionRequest;

import java.util.List;

public interface MultiplePermissionsListener {
	void onPermissionsChecked(MultiplePermissionsReport report);

	void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token);
}
