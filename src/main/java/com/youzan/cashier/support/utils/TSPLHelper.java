package com.youzan.cashier.support.utils;

import com.youzan.cashier.support.model.QrCodeItem;

import java.nio.charset.Charset;

/**
 * TSPL label commands, and the cursor that LabelLayout places a label's rows with (dots from the
 * reference point).
 */
public class TSPLHelper {

    private static int currentX;

    private static int currentY;

    public static byte[] size(int widthMm, int heightMm) {
        return bytes("SIZE " + widthMm + " mm," + heightMm + " mm\r\n");
    }

    public static byte[] clear() {
        return bytes("CLS\r\n");
    }

    /**
     * Puts the reference point at (x, y) dots and the cursor back on it, for a new label.
     */
    public static byte[] offset(int x, int y) {
        currentX = 0;
        currentY = 0;
        return bytes("REFERENCE " + x + "," + y + "\r\n");
    }

    public static byte[] print(int copies) {
        return bytes("PRINT 1," + copies + "\r\n");
    }

    public static String textCommand(int x, int y, int xMul, int yMul, String text) {
        return "TEXT " + x + "," + y + ",\"TSS24.BF2\",0," + xMul + "," + yMul + ",\"" + text + "\"\r\n";
    }

    public static String qrCodeCommand(String text, int size, QrCodeItem.ErrorLevel level, int x, int y) {
        return "QRCODE " + x + "," + y + "," + level.name() + "," + size + ",A,0,\"" + text + "\"\r\n";
    }

    public static int getCurrentX() {
        return currentX;
    }

    public static int getCurrentY() {
        return currentY;
    }

    public static void setCurrentY(int y) {
        currentY = y;
    }

    private static byte[] bytes(String command) {
        return command.getBytes(Charset.forName("GB18030"));
    }
}
