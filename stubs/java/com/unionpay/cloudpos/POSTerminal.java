/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos;

import android.content.Context;

import com.unionpay.cloudpos.impl.EmvStandIn;
import com.unionpay.cloudpos.impl.MsrStandIn;
import com.unionpay.cloudpos.impl.PinPadStandIn;
import com.unionpay.cloudpos.impl.PrinterStandIn;
import com.unionpay.cloudpos.impl.SmartCardReaderStandIn;

/**
 * The one terminal of this process: its devices keep their state (loaded keys, EMV data) for the
 * life of the process, as the hardware would.
 */
public class POSTerminal {
    private static POSTerminal instance;

    private final MsrStandIn msr = new MsrStandIn();
    private final SmartCardReaderStandIn smartCardReader = new SmartCardReaderStandIn();
    private final PinPadStandIn pinPad = new PinPadStandIn();
    private final EmvStandIn emv = new EmvStandIn();
    private final PrinterStandIn printer = new PrinterStandIn();
    private final TerminalSpec spec = new TerminalSpec();

    public static synchronized POSTerminal getInstance(Context context) {
        if (instance == null) {
            instance = new POSTerminal();
        }
        return instance;
    }

    /**
     * Null for a name this terminal has no device for.
     */
    public Device getDevice(String name) {
        switch (name) {
            case "cloudpos.device.msr":
                return msr;
            case "cloudpos.device.smartcardreader":
                return smartCardReader;
            case "cloudpos.device.pinpad":
                return pinPad;
            case "cloudpos.device.emv":
                return emv;
            case "cloudpos.device.printer":
                return printer;
            default:
                return null;
        }
    }

    public TerminalSpec getTerminalSpec() {
        return spec;
    }
}
