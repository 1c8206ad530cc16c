/*
 * Stand-in for the TedPermission 2.x library: the screen that asks the system for the missing
 * permissions, reports the answer to the waiting TedPermission and shows its denied message.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the passed permissions, then reports the denied ones to the static pending request;
 * rationale and denied messages are Toasts here, where TedPermission shows dialogs.
 */
public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale_message";
    static final int REQUEST_CODE = 10;

    static TedPermission pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence rationale = getIntent().getCharSequenceExtra(EXTRA_RATIONALE);
        if (rationale != null) {
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        }
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        TedPermission request = pending;
        pending = null;
        if (!denied.isEmpty() && request != null && request.getDeniedMessage() != null) {
            Toast.makeText(this, request.getDeniedMessage(), Toast.LENGTH_LONG).show();
        }
        finish();
        if (request != null) request.report(denied);
    }
}
