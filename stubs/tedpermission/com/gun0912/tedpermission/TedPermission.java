/*
 * Stand-in for the TedPermission 2.x library (not served by any registry): checks the given
 * permissions and, when some are missing, asks for them through TedPermissionActivity; the
 * listener then hears "granted" or the list of denied permissions.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder that collects the permissions, listener and messages. check() reports at once when all
 * are granted. Otherwise it parks itself in TedPermissionActivity.pending and starts that
 * activity, which calls report() back.
 */
public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private CharSequence rationaleMessage;
    private CharSequence deniedMessage;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setRationaleMessage(int resId) {
        this.rationaleMessage = context.getString(resId);
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        this.deniedMessage = message;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onPermissionGranted();
            return;
        }
        TedPermissionActivity.pending = this;
        Intent intent = new Intent(context, TedPermissionActivity.class)
                .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .putExtra(TedPermissionActivity.EXTRA_RATIONALE, rationaleMessage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void report(List<String> denied) {
        if (listener == null) return;
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }

    CharSequence getDeniedMessage() {
        return deniedMessage;
    }
}
