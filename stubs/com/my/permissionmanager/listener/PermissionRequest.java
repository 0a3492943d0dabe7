// Part of the replacement for the runtime-permission library: a permission whose rationale is due.
package com.my.permissionmanager.listener;

public class PermissionRequest {

	public final String name;

	public PermissionRequest(String name) {
		this.name = name;
	}
}
