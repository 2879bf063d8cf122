/*
 * Prints a two-copy card payment receipt from a PrintInfo on the terminal printer, and separately
 * reports whether the printer is ready. printReceipt opens the printer and checks its status. It
 * then builds the receipt lines once into a list and prints that list twice, under a merchant
 * heading and then a cardholder heading, closing the device on every path after the lookup. The
 * three static Formats are set once in the static block and shared by all calls. hasText and
 * formatAmount clean up values before they reach the paper.
 */
package com.youzan.pay.sdk.device;

import android.content.Context;
import android.text.TextUtils;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.printer.Format;
import com.unionpay.cloudpos.printer.PrinterDevice;
import com.youzan.pay.sdk.bean.PrintInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterHelper {

    private static final Format titleFormat = new Format();
    private static final Format rightFormat = new Format();
    private static final Format bodyFormat = new Format();

    static {
        titleFormat.setParameter("bold", "true");
        titleFormat.setParameter("size", "large");
        titleFormat.setParameter("align", "center");
        rightFormat.setParameter("bold", "true");
        rightFormat.setParameter("size", "small");
        rightFormat.setParameter("align", "right");
        bodyFormat.setParameter("bold", "false");
        bodyFormat.setParameter("size", "extra-small");
        bodyFormat.setParameter("align", "left");
    }

    /**
     * One receipt line paired with its format. A null, empty or literal "null" text is stored as
     * an empty string.
     */
    static class PrintLine{
        public final Format format;
        public final String text;

        public PrintLine(Format format, String text){
            this.format = format;
            this.text = hasText(text) ? text : "";
        }
    }

    public static void printReceipt(Context context, PrintInfo info) throws Exception {
        // Looks up the printer by its cloudpos device id. The cast assumes the terminal returns a
        // PrinterDevice for that id.
        POSTerminal terminal = POSTerminal.getInstance(context);
        PrinterDevice device = (PrinterDevice) terminal.getDevice("cloudpos.device.printer");
        int status;
        // Any failure while opening or querying is turned into a generic message after closing the
        // device, and the original exception is dropped.
        try {
            device.open();
            status = device.queryStatus();
        } catch (Exception ignored){
            closeDevice(device);
            throw new Exception("无法正常打开打印机");
        }
        // Status 1 is the only status that prints, the same test isPrinterReady uses. -101 raises
        // the out-of-paper message and any other status a generic error, and both branches close
        // the device first.
        if (status == 1){
            try{
                List<PrintLine> lines = new ArrayList<>();
                lines.add(new PrintLine(bodyFormat, "商户名称(MERCHANT NAME):"+info.getMerchantName()));
                lines.add(new PrintLine(bodyFormat, "商户编号(MERCHANT NO):"+info.getMerchantId()));
                lines.add(new PrintLine(bodyFormat, "终端编号(TERMINAL NO):"+info.getTerminateId()+"\n\n"));

                String cardNumber = info.getCardNumber()+"";
                //对卡号加*号
                if (cardNumber.length() > 10){
                    cardNumber = cardNumber.substring(0,6)+"*********"+cardNumber.substring(cardNumber.length()-4);
                }
                String cardType = info.getCardType();
                // The suffix marks a swipe card /S, an IC card /I, and any other type, null
                // included, /C.
                if ("SWIPE_CARD".equals(cardType)){
                    cardNumber = cardNumber+"  /S";
                } else if ("IC_CARD".equals(cardType)){
                    cardNumber = cardNumber+"  /I";
                } else {
                    cardNumber = cardNumber+"  /C";
                }
                lines.add(new PrintLine(bodyFormat,"卡号(CARD NUMBER):"+cardNumber));
                lines.add(new PrintLine(bodyFormat,"发卡行(ISSUER):"+info.getIssuingBank()));
                lines.add(new PrintLine(bodyFormat,"收单行号(ACQ NO):"+info.getQuiringBank()));
                lines.add(new PrintLine(bodyFormat,"交易类型(TRANS TYPE):"+info.getTransType()));
                lines.add(new PrintLine(bodyFormat,"批次号(BATCH NO):"+info.getBatchNo()));
                lines.add(new PrintLine(bodyFormat,"凭证号(VOUCHER NO):"+info.getVoucher()+"\n\n"));

                // The authorization code line and, below, the expiry line are added only when
                // their values are non-empty.
                String authCode = info.getAuthCode();
                if (!TextUtils.isEmpty(authCode)) {
                    lines.add(new PrintLine(bodyFormat,"授权码（AUTH NO）:"+authCode));
                }

                lines.add(new PrintLine(bodyFormat,"日期/时间（DATE/TIME）:"+info.getTranTime()));
                lines.add(new PrintLine(bodyFormat,"检索参考号(REFERNO):"+info.getReference()));

                String expireDate = info.getExpireDate();
                if (!TextUtils.isEmpty(expireDate)){
                    lines.add(new PrintLine(bodyFormat,"有效期(MOUNT):"+expireDate));
                }

                String amount = info.getAmount();
                lines.add(new PrintLine(bodyFormat,"交易金额(MOUNT): RMB "+formatAmount(amount)+"\n\n"));
                // Chip data lines print for every card type except SWIPE_CARD, including null or
                // unknown types.
                if (!"SWIPE_CARD".equals(cardType)) {
                    lines.add(new PrintLine(bodyFormat,"ARQC:"+info.getArqcData()));
                    lines.add(new PrintLine(bodyFormat,"AID:"+info.getAidData()));
                    lines.add(new PrintLine(bodyFormat,"TVR:"+info.getTvrData()));
                    lines.add(new PrintLine(bodyFormat,"TSI:"+info.getTsiData()));
                    lines.add(new PrintLine(bodyFormat,"ATC:"+info.getAtcData()));
                    lines.add(new PrintLine(bodyFormat,"PAN SN:"+info.getPanSn()));
                }
                lines.add(new PrintLine(rightFormat,"备注(REFERENCE):\n\n"));
                lines.add(new PrintLine(bodyFormat,"操作员号:"+info.getTellerNumber()+"\n"));
                lines.add(new PrintLine(bodyFormat,"持卡人签名\n\n"));
                lines.add(new PrintLine(bodyFormat,"-----------------------------------------\n"));
                // A reprint marker, which appears on both copies when the info is flagged as a
                // repeat print.
                if (info.isLastQuery()) {
                    lines.add(new PrintLine(bodyFormat, "重打印交易凭条"));
                }
                lines.add(new PrintLine(bodyFormat,"本人确认以上交易，同意记入本卡账户\n\n\n\n"));
                //打印
                //商户联
                device.printlnText(titleFormat, "POS签购单");
                device.printlnText(rightFormat, "商户存根\n");
                for (PrintLine line : lines) {
                    device.printlnText(line.format, line.text);
                }
                //持卡人联
                device.printlnText(titleFormat, "POS签购单");
                device.printlnText(rightFormat, "持卡人存根\n");
                for (PrintLine line : lines) {
                    device.printlnText(line.format, line.text);
                }
            } catch (Exception e){
                throw new Exception("打印错误");
            } finally {
                closeDevice(device);
            }
        } else if (status == -101){
            closeDevice(device);
            throw new Exception("打印缺纸，请换纸重打印");
        } else {
            closeDevice(device);
            throw new Exception("打印出现异常");
        }

    }

    /**
     * Closes quietly. A null device throws NullPointerException inside the try, which is caught,
     * so isPrinterReady can pass null when the lookup failed.
     */
    public static void closeDevice(Device device) {
        try {
            device.close();
        } catch (Exception ignored){
        }
    }

    /**
     * Returns true only when the printer opens and reports status 1. Any exception yields false,
     * and the finally block closes the device either way.
     */
    public static boolean isPrinterReady(Context context){
        PrinterDevice device = null;
        boolean isReady = false;
        try{
            POSTerminal terminal = POSTerminal.getInstance(context);
            device = (PrinterDevice) terminal.getDevice("cloudpos.device.printer");
            device.open();
            if (device.queryStatus() == 1){
                isReady = true;
            }
        } catch (Exception ignored){
            return false;
        } finally {
            closeDevice(device);
        }
        return isReady;
    }

    /**
     * Rejects null, empty, and the literal text null in any letter case.
     */
    private static boolean hasText(String text) {
        return text != null && !TextUtils.isEmpty(text) && !text.equalsIgnoreCase("null");
    }

    /**
     * Accepts an optional sign, digits, and an optional fraction with at least one digit. For
     * example, -12, +3.5 and 100 pass, while 12., .5 and 1e3 fail.
     */
    private static boolean isDecimal(String text) {
        Pattern pattern = Pattern.compile("^(-|\\+)?\\d+(\\.\\d+)?$");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * Converts hundredths to a two-decimal string, rounding toward negative infinity. For example,
     * 12345.678 gives 123.45, -150 gives -1.50 and -1.5 gives -0.02. Commas are removed first, and
     * null, empty or non-decimal input returns 0.00.
     */
    private static String formatAmount(String money) {
        String str = "0.00";
        if (hasText(money)) {
            money = money.replaceAll(",", "");
            if (isDecimal(money)) {
                try {
                    BigDecimal dec = new BigDecimal(money);
                    str = dec.divide(new BigDecimal("100"), 2, RoundingMode.FLOOR).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A fallback after a BigDecimal failure. This path formats through Float and
                    // does not fix the result to two decimals.
                    str = Float.parseFloat(money) / 100 + "";
                }
            }
        }

        return str;
    }
}
