/*
 * Stand-in for the TedPermission 2.x library (not served by any registry): the listener that hears
 * whether the asked permissions were granted.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
