/*
 * Two callbacks for the confirm and cancel choices of a permission dialog.
 */
package com.youzan.mobile.zanpermissions;

public interface PermissionDialogListener {
    void onConfirm();

    void onCancel();
}
