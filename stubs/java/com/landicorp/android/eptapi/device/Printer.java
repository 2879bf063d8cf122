/*
 * Stand-in: the Landi thermal printer (vendor code no registry serves). Method names are the
 * shortened ones its caller uses. A print job (Printer.a_2) started with b() runs on the main
 * looper: a(Printer) lays out the slip, whose text goes to the paper end PrinterFarEnd("landi")
 * (file of the setting printer.landi.file); then a(status): 0 printed, 240 out of paper, 247 busy,
 * or a() when the printer does not answer (setting printer.landi.state, see PrinterFarEnd).
 */
package com.landicorp.android.eptapi.device;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.eptapi.exception.RequestException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import standin.devices.PrinterFarEnd;

public class Printer {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_PAPER = 240;
    public static final int STATUS_BUSY = 247;

    public enum SpeedMode {
        SLOWMODE, FASTMODE
    }

    /** Text format: style flags plus the Chinese and ASCII font sizes. */
    public static class Format {
        public static final int a = 1;
        public static final int c = 2;
        public static final int g = 3;
        public static final int h = 4;
        public static final int l = 5;
        public static final int u = 6;
        public static final int y = 7;

        public enum HzSize {
            DOT24x24, DOT16x16
        }

        public enum AscSize {
            DOT16x8, DOT24x12
        }

        private int style;
        private HzSize hzSize = HzSize.DOT24x24;
        private AscSize ascSize = AscSize.DOT24x12;

        public void a(int style) {
            this.style = style;
        }

        public void a(HzSize size) {
            hzSize = size;
        }

        public void a(AscSize size) {
            ascSize = size;
        }
    }

    /** A print job: a() printer lost, a(status) finished, a(printer) lays out the page, b() starts it. */
    public static abstract class a_2 {
        public abstract void a();

        public abstract void a(int status);

        public abstract void a(Printer printer) throws Exception;

        public void b() throws RequestException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Printer printer = new Printer();
                    try {
                        a(printer);
                    } catch (Exception e) {
                        android.util.Log.w("Printer", "print job failed", e);
                        a();
                        return;
                    }
                    String state;
                    try {
                        state = new PrinterFarEnd("landi").receive(printer.page.toByteArray());
                    } catch (java.io.IOException e) {
                        state = PrinterFarEnd.OFF;
                    }
                    if (PrinterFarEnd.OFF.equals(state)) {
                        a();
                    } else if (PrinterFarEnd.NO_PAPER.equals(state)) {
                        a(STATUS_NO_PAPER);
                    } else if (PrinterFarEnd.BUSY.equals(state)) {
                        a(STATUS_BUSY);
                    } else {
                        a(STATUS_OK);
                    }
                }
            });
        }
    }

    private final ByteArrayOutputStream page = new ByteArrayOutputStream();
    private Format format = new Format();
    private SpeedMode speed = SpeedMode.FASTMODE;
    private int gray;

    /** print text in the current format */
    public void a(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        page.write(bytes, 0, bytes.length);
    }

    /** set the format for the following text */
    public void a(Format format) {
        this.format = format;
    }

    /** print text in the given format */
    public void a(Format format, String text) {
        a(format);
        a(text);
    }

    /** feed lines */
    public void a(int lines) {
        for (int i = 0; i < lines; i++) {
            page.write('\n');
        }
    }

    /** print density */
    public void b(int gray) {
        this.gray = gray;
    }

    public void a(SpeedMode speed) {
        this.speed = speed;
    }
}
