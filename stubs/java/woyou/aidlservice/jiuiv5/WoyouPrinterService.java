/*
 * Stand-in: the far end of the Sunmi built-in printer service, a binder that prints what it is
 * sent into the file of PrinterFarEnd "sunmi" (settings printer.sunmi.file, printer.sunmi.state).
 * Under Robolectric it is handed to bindService with
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package woyou.aidlservice.jiuiv5;

import android.os.RemoteException;

import java.io.IOException;

import standin.devices.PrinterFarEnd;

public class WoyouPrinterService extends IWoyouService.Stub {

    private final PrinterFarEnd printer = new PrinterFarEnd("sunmi");

    @Override
    public int printerState() {
        return toState(printer.state());
    }

    @Override
    public int sendRawData(byte[] data) throws RemoteException {
        try {
            return toState(printer.receive(data));
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    private static int toState(String state) {
        return PrinterFarEnd.NO_PAPER.equals(state) ? STATE_NO_PAPER
                : PrinterFarEnd.BUSY.equals(state) ? STATE_BUSY
                : PrinterFarEnd.OFF.equals(state) ? STATE_NOT_ANSWERING : STATE_READY;
    }
}
