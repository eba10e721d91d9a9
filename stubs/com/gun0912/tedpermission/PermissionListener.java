/*
 * Stand-in for TedPermission 2.x, which no registry serves. It grants as the system records the
 * permissions (ContextCompat); the system permission dialog belongs to the device and is not rebuilt.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
