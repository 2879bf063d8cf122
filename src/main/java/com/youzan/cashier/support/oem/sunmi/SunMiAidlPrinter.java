/*
 * Drives the Sunmi built-in printer over a bound service. connect and isConnected pass through to
 * the given BoundServiceConnection, while readStatus and send fetch the service interface from its
 * binder on each call. The service must be connected before printing: an unbound printer reads as
 * not connected (1), and prepare then refuses the job. Service states map to print result codes
 * through toCode, and any unlisted state counts as not connected.
 */
package com.youzan.cashier.support.oem.sunmi;

import android.os.RemoteException;

import com.youzan.cashier.support.core.BoundServiceConnection;
import com.youzan.cashier.support.core.Connection2;
import com.youzan.cashier.support.core.DeviceException;
import com.youzan.cashier.support.oem.BuiltInPrinter;

import rx.Observable;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The Sunmi built-in printer, reached through the Sunmi printer service once it is bound.
 */
public class SunMiAidlPrinter extends BuiltInPrinter implements Connection2 {

    private final BoundServiceConnection connection;

    public SunMiAidlPrinter(BoundServiceConnection connection, PagerType pagerType) {
        super(pagerType);
        this.connection = connection;
    }

    @Override
    public Observable<?> connect() {
        return connection.connect();
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    protected int readStatus() {
        if (!isConnected()) {
            return 1;
        }
        try {
            // A remote failure while reading the state also counts as not connected.
            return toCode(IWoyouService.Stub.asInterface(connection.getBinder()).printerState());
        } catch (RemoteException e) {
            return 1;
        }
    }

    @Override
    protected void send(byte[] job) throws DeviceException {
        int code;
        try {
            code = toCode(IWoyouService.Stub.asInterface(connection.getBinder()).sendRawData(job));
        } catch (RemoteException e) {
            // A remote failure while sending reports code 5; a non-ready state returned by
            // sendRawData fails with its mapped code.
            throw new DeviceException(5, e);
        }
        if (code != 0) {
            throw new DeviceException(code, "print failed");
        }
    }

    private static int toCode(int state) {
        switch (state) {
            case IWoyouService.STATE_READY:
                return 0;
            case IWoyouService.STATE_NO_PAPER:
                return 2;
            case IWoyouService.STATE_BUSY:
                return 4;
            default:
                return 1;
        }
    }

    @Override
    public String getName() {
        return "SunMiAidlPrinter";
    }
}
