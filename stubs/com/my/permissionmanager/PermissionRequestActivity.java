// Part of the replacement for the runtime-permission library: a see-through activity that asks
// Android for the missing permissions and hands the answer back to PermissionManager.
package com.my.permissionmanager;

import android.app.Activity;
import android.os.Bundle;

import com.my.permissionmanager.listener.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestActivity extends Activity implements PermissionToken {

	static final String EXTRA_PERMISSIONS = "permissions";
	private String[] permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		List<PermissionRequest> rationale = new ArrayList<>();
		for (String permission : permissions) {
			if (shouldShowRequestPermissionRationale(permission)) {
				rationale.add(new PermissionRequest(permission));
			}
		}
		if (rationale.isEmpty()) {
			continuePermissionRequest();
		} else {
			PermissionManager.ongoing.onPermissionRationaleShouldBeShown(rationale, this);
		}
	}

	@Override
	public void continuePermissionRequest() {
		requestPermissions(permissions, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] answered, int[] grantResults) {
		PermissionManager.onResult(permissions, grantResults);
		finish();
	}
}
