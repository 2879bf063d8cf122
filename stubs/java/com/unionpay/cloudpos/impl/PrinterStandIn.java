/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the receipt printer. Each printed
 * line is appended to the file the setting cloudpos.printer.file names (by default
 * cloudpos-printer.txt in the temporary directory); the setting cloudpos.printer.paperOut=true
 * takes its paper out.
 */
package com.unionpay.cloudpos.impl;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.printer.Format;
import com.unionpay.cloudpos.printer.PrinterDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class PrinterStandIn extends StandInDevice implements PrinterDevice {

    public static File outputFile() {
        return new File(System.getProperty("cloudpos.printer.file",
                new File(System.getProperty("java.io.tmpdir"), "cloudpos-printer.txt").getPath()));
    }

    @Override
    public int queryStatus() {
        return Boolean.getBoolean("cloudpos.printer.paperOut") ? STATUS_PAPER_OUT : STATUS_OK;
    }

    @Override
    public synchronized void printlnText(Format format, String text) throws DeviceException {
        if (queryStatus() != STATUS_OK) {
            throw new DeviceException(STATUS_PAPER_OUT, "out of paper");
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(outputFile(), true), StandardCharsets.UTF_8)) {
            out.write(text + "\n");
        } catch (IOException e) {
            throw new DeviceException(-1, e.getMessage());
        }
    }
}
