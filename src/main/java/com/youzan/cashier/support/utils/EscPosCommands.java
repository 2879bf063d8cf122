/*
 * Builds raw printer command byte arrays in the ESC/POS style for a receipt printer: text size and
 * style, alignment, emphasis, raster bitmap, paper cut, QR code setup and printing, and opening
 * the cash drawer. Each method returns a newly built array, so callers can concatenate or change
 * results freely. QR printing is split across four methods whose outputs are sent in sequence,
 * with the stored data going before qrPrint.
 */
package com.youzan.cashier.support.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class EscPosCommands {
    /**
     * 字体加粗、加大、倍高
     *
     * @param font        字体，0字体A， 1字体B
     * @param widthRatio  字体倍宽，取值范围0~7
     * @param heightRatio 字体倍高，取值范围0~7
     * @param bold        文字加粗指令：0-取消，1-加粗打印
     * @param underline   下划线：取值0/1
     */
    public static byte[] textStyle(int font, int widthRatio, int heightRatio,
                                   int bold, int underline) {
        byte[] cb;
        // Packs the arguments into two parameter bytes: the first command takes font in bit 0,
        // bold in bit 3 and underline in bit 7, and the second takes the width ratio in the high
        // nibble and the height ratio in the low nibble. An out-of-range argument is ignored and
        // leaves its bits at 0. Example: font 1, width 1, height 2, bold 1, underline 0 give data
        // 0x09 and size byte 0x12.
        byte width = 0;
        byte height = 0;
        if (widthRatio >= 0 && widthRatio <= 7) {
            width = (byte) (width | (widthRatio << 4));
        }
        if (heightRatio >= 0 && heightRatio <= 7) {
            height = (byte) (height | heightRatio);
        }
        byte data = 0;
        if (bold == 0 || bold == 1) {
            data = (byte) (data | (bold << 3));
        }
        if (underline == 0 || underline == 1) {
            data = (byte) (data | (underline << 7));
        }
        if (font == 0 || font == 1) {
            data = (byte) (data | font);
        }
        // Both commands are always emitted, even when every argument was out of range, in which
        // case both parameter bytes are 0.
        cb = ByteUtils.concat(new byte[]{0x1B, 0x21, data}, new byte[]{0x1D, 0x21, (byte) (width | height)});
        return cb;
    }

    public static byte[] alignLeft() {
        byte[] data = {0x1B, 97, 0};
        return data;
    }

    public static byte[] alignRight() {
        byte[] data = {0x1B, 97, 2};
        return data;
    }

    public static byte[] alignCenter() {
        byte[] data = {0x1B, 97, 1};
        return data;
    }

    public static byte[] emphasisOn() {
        byte[] data = {0x1B, 0x45, 0x0F};
        return data;
    }

    public static byte[] emphasisOff() {
        byte[] data = {0x1B, 0x45, 0};
        return data;
    }

    public static byte[] printBitmap(Bitmap bitmap) {
        // A fixed raster header is prepended to whatever ByteUtils.bitmapToBytes produces for the
        // bitmap.
        return ByteUtils.concat(new byte[]{0x1D, 0x76, 0x30, 0x00}, ByteUtils.bitmapToBytes(bitmap));
    }

    public static byte[] cutPaper() {
        byte[] data = {0x1D, 0x56, 0x41, 0};
        return data;
    }

    /**
     * 二维码打印机指令 设置二维码单元块大小
     *
     * @param n 二维码块大小
     */
    public static byte[] setQrModuleSize(int n) {
        // n is cast to a byte, so only its low 8 bits are sent.
        byte[] data = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, (byte) n};
        return data;
    }

    /**
     * 设置二维码纠错等级
     *
     * @param n 发送值为 n + 48：
     *          48 -> L
     *          49 -> M
     *          50 -> Q
     *          51 -> H
     */
    public static byte[] setQrErrorLevel(int n) {
        // The 48 offset is added here, so callers pass 0 to 3 rather than the character codes.
        n += 48;
        byte[] data = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, (byte) n};
        return data;
    }

    /**
     * 二维码打印机指令 存储二维码数据
     */
    public static byte[] qrStoreData(String qrCode) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Bytes are counted after GB18030 encoding, so a multibyte character uses its encoded
            // size in the length.
            byte[] strbyte = qrCode.getBytes("GB18030");
            // storeLen is the data length plus the three bytes cn, fn and m, capped at 7092. The
            // loop below then writes at most storeLen minus 3 data bytes, so the length header and
            // the payload stay consistent and longer input is cut.
            int storeLen = strbyte.length + 3;
            if (storeLen > 7092) {
                storeLen = 7092;
            }
            bos.write(0x1d);
            bos.write(0x28);
            bos.write(0x6b);
            // pl pH
            bos.write((byte) storeLen);
            bos.write((byte) (storeLen >> 8));

            // cn fn m
            bos.write(0x31);
            bos.write(0x50);
            bos.write(0x30);
            // d1...dk
            for (int i = 0; i < strbyte.length && i < storeLen - 3; i++) {
                bos.write(strbyte[i]);
            }
        } catch (Exception e) {
            // Any exception, such as an unsupported encoding or a null qrCode, is only logged. The
            // method then returns what was written so far, which is empty when getBytes itself
            // failed.
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * 二维码打印机指令 打印二维码
     */
    public static byte[] qrPrint(boolean isEnter) {
        // The command is 8 bytes, plus a trailing line feed byte 0x0a when isEnter is true.
        int outLen = 8;
        if (isEnter) {
            outLen = 9;
        }
        byte[] out = new byte[outLen];
        out[0] = 0x1d;
        out[1] = 0x28;
        out[2] = 0x6b;
        out[3] = 0x03;
        out[4] = 0x00;
        out[5] = 0x31;
        out[6] = 0x51;
        out[7] = 0x30;
        if (isEnter) {
            out[8] = 0x0a;
        }
        return out;
    }

    public static byte[] openCashDrawer() {
        byte[] data = {0x10, 0x14, 0x01, 0x00, 0x01};
        return data;
    }
}
