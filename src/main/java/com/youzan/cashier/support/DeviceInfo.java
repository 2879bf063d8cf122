/*
 * Wraps one registered device with its enabled flag, display name and last polled status, and
 * decides when two entries mean the same device: equal address and the same one of four device
 * interfaces. The device, flag and name are serialized; the status is not.
 */
package com.youzan.cashier.support;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.youzan.cashier.support.core.Connection2;
import com.youzan.cashier.support.core.ICashier;
import com.youzan.cashier.support.core.IDevice;
import com.youzan.cashier.support.core.IMoneyBox;
import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.core.IWeightDevice;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private final IDevice device;
    private boolean enabled;
    private String deviceName;
    // 0 means the device is usable
    private transient int status;

    /**
     * Each entry starts enabled and takes the device's own name. A Connection2 that is not yet
     * connected starts at status 1, so isStatusOk is false until polling reports.
     */
    DeviceInfo(@NonNull IDevice device) {
        super();
        this.device = device;
        this.enabled = true;
        this.deviceName = device.getName();
        if (this.device instanceof Connection2){
            this.status = ((Connection2)this.device).isConnected() ? 0 : 1;
        }else {
            this.status = 0;
        }
    }

    public IDevice getDevice() {
        return device;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * TextUtils.equals treats two null addresses as equal. Devices matching none of the four
     * interfaces both map to null, so they also count as the same type.
     */
    public boolean isSameDevice(IDevice that) {
        return that != null
                && TextUtils.equals(this.device.getAddress(), that.getAddress())
                && getDeviceType(that) == getDeviceType(this.device);
    }

    /**
     * The checks run in this order, so a device that implements several interfaces takes the first
     * match. For example, a printer that is also a cashier maps to ICashier.
     */
    public Class getDeviceType(IDevice device) {
        return device instanceof ICashier ? ICashier.class :
                device instanceof IWeightDevice ? IWeightDevice.class :
                        device instanceof IPrinter ? IPrinter.class :
                                device instanceof IMoneyBox ? IMoneyBox.class : null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Because status is transient, an entry read back from the cache has status 0 and reports ok
     * until polling sets it.
     */
    public boolean isStatusOk() {
        return status == 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof DeviceInfo) {
            return TextUtils.equals(deviceName, ((DeviceInfo) obj).deviceName)
                    && this.enabled == ((DeviceInfo) obj).enabled
                    && isSameDevice(((DeviceInfo) obj).getDevice());
        } else {
            return false;
        }
    }
}
