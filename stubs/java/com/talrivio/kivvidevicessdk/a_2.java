/*
 * Stand-in: the Kivvi devices SDK client (its real, obfuscated name kept: a_2). The device is a
 * Kivvi one when the setting kivvi.platform names its platform (e.g. PAR6); otherwise every call
 * throws KvException, as on other hardware. Its printer is PrinterFarEnd "kivvi" (settings
 * printer.kivvi.file, printer.kivvi.state).
 */
package com.talrivio.kivvidevicessdk;

import java.io.IOException;

import standin.devices.PrinterFarEnd;

public class a_2 {

    public static final String CMD_VERSION = "basic.cmd.version";
    public static final String CMD_PRINTER_STATUS = "printer.cmd.status";
    public static final String CMD_PRINT_RAW = "printer.cmd.raw";
    public static final String KEY_PLATFORM = "KivviDevicePlatform";

    public static final int OK = 0;
    public static final int PRINTER_NO_PAPER = 11;
    public static final int PRINTER_BUSY = 12;
    public static final int PRINTER_OFFLINE = 13;
    public static final int UNKNOWN_COMMAND = -1;

    private static final PrinterFarEnd PRINTER = new PrinterFarEnd("kivvi");

    private final String platform = System.getProperty("kivvi.platform");

    /** Runs a command with no data; returns its result code. */
    public int c(String cmd) throws KvException {
        checkService();
        if (CMD_VERSION.equals(cmd)) {
            return OK;
        } else if (CMD_PRINTER_STATUS.equals(cmd)) {
            return toCode(PRINTER.state());
        }
        return UNKNOWN_COMMAND;
    }

    /** Reads a device property. */
    public String a(String key) throws KvException {
        checkService();
        return KEY_PLATFORM.equals(key) ? platform : null;
    }

    /** Runs a command with data; returns its result code. */
    public int send(String cmd, byte[] data) throws KvException {
        checkService();
        if (!CMD_PRINT_RAW.equals(cmd)) {
            return UNKNOWN_COMMAND;
        }
        try {
            return toCode(PRINTER.receive(data));
        } catch (IOException e) {
            throw new KvException(e.getMessage());
        }
    }

    private void checkService() throws KvException {
        if (platform == null || platform.isEmpty()) {
            throw new KvException("no Kivvi device service");
        }
    }

    private static int toCode(String state) {
        return PrinterFarEnd.NO_PAPER.equals(state) ? PRINTER_NO_PAPER
                : PrinterFarEnd.BUSY.equals(state) ? PRINTER_BUSY
                : PrinterFarEnd.OFF.equals(state) ? PRINTER_OFFLINE : OK;
    }
}
