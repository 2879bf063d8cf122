/*
 * Permission request callback that inherits the platform result callback and adds granted and
 * denied permission lists for each request code.
 */
package com.youzan.mobile.zanpermissions;

import java.util.List;

public interface PermissionCallback extends android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {

    void onPermissionsGranted(int requestCode, List<String> list);

    void onPermissionsDenied(int requestCode, List<String> list);
}
