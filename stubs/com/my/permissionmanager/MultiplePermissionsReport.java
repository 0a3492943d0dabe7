// Part of the replacement for the runtime-permission library: the answer to a check of several
// permissions.
package com.my.permissionmanager;

import com.my.permissionmanager.listener.PermissionDeniedResponse;

import java.util.List;

public class MultiplePermissionsReport {

	private final List<PermissionDeniedResponse> denied;

	MultiplePermissionsReport(List<PermissionDeniedResponse> denied) {
		this.denied = denied;
	}

	public boolean areAllPermissionsGranted() {
		return denied.isEmpty();
	}

	public boolean isAnyPermissionDenied() {
		return !denied.isEmpty();
	}

	public List<PermissionDeniedResponse> getDeniedPermissionResponses() {
		return denied;
	}
}
