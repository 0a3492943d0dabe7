// Part of the replacement for the runtime-permission library: lets a listener go on with a
// request after its rationale.
package com.my.permissionmanager;

public interface PermissionToken {
	void continuePermissionRequest();
}
