/*
 * Stand-in: the paper end of a POS printer, shared by the printer SDK stand-ins (Sunmi, Kivvi,
 * WangPos, OneComm) and the Bluetooth printer's far end. What the printer is sent is appended to
 * the file named by the setting printer.<name>.file (default: printer-<name>.out in the temp
 * folder); the setting printer.<name>.state makes it report "paper" (out of paper), "busy" or
 * "off" (not answering) instead of ready.
 */
package standin.devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PrinterFarEnd {

    public static final String READY = "ready";
    public static final String NO_PAPER = "paper";
    public static final String BUSY = "busy";
    public static final String OFF = "off";

    private final String name;

    public PrinterFarEnd(String name) {
        this.name = name;
    }

    public String state() {
        String state = System.getProperty("printer." + name + ".state", READY);
        return NO_PAPER.equals(state) || BUSY.equals(state) || OFF.equals(state) ? state : READY;
    }

    public File file() {
        String path = System.getProperty("printer." + name + ".file");
        return path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "printer-" + name + ".out");
    }

    /** Prints the data if the printer is ready; returns the state it was in. */
    public synchronized String receive(byte[] data) throws IOException {
        String state = state();
        if (READY.equals(state)) {
            try (OutputStream out = new FileOutputStream(file(), true)) {
                out.write(data);
            }
        }
        return state;
    }
}
