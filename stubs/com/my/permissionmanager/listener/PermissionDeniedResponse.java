// Part of the replacement for the runtime-permission library: one permission that was denied.
package com.my.permissionmanager.listener;

public class PermissionDeniedResponse {

	private final String permissionName;

	public PermissionDeniedResponse(String permissionName) {
		this.permissionName = permissionName;
	}

	public String getPermissionName() {
		return permissionName;
	}
}
