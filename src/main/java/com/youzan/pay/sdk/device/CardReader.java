/*
 * Reads a bank card and its PIN on the cloudpos terminal and reports through a Handler.
 * startListening opens the magnetic stripe reader and the smart card reader together, and
 * whichever reads first fills the shared cardData map, closes both readers and opens PIN entry. A
 * PIN result adds the encrypted PIN and sends message 2 with the map. Errors send -1 and cancel or
 * timeout send -2, each with a text message. The finished flag, set on release or success, makes
 * notifyResult drop any later reports.
 */
package com.youzan.pay.sdk.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.card.CPUCard;
import com.unionpay.cloudpos.card.Card;
import com.unionpay.cloudpos.impl.HEX;
import com.unionpay.cloudpos.msr.MSRDevice;
import com.unionpay.cloudpos.msr.MSROperationResult;
import com.unionpay.cloudpos.msr.MSRTrackData;
import com.unionpay.cloudpos.pinpad.KeyInfo;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.unionpay.cloudpos.pinpad.PINPadOperationResult;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderDevice;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderOperationResult;
import com.youzan.pay.sdk.PosLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardReader {
    private final Handler handler;
    /**
     * This is the caller's map: getCardInfo reads AMOUNT, TERMINATE and MERCHANT from it, card
     * fields are written into it, and the same map is then sent to the Handler.
     */
    private final HashMap<String, String> cardData;
    private MSRDevice msrDevice;
    private SmartCardReaderDevice smartCardDevice;
    private PINPadDevice pinPadDevice;
    /**
     * Timeout in milliseconds, used by both card listeners and the PIN pad.
     */
    private int timeout = 40000;
    /**
     * Shared by both card listeners, so once either reader succeeds, a -4 from the other is not
     * reported.
     */
    private boolean cardRead = false;
    private boolean finished = false;
    /**
     * Code 1 means a swipe was read. Only -4 before any card read is reported as an error; all
     * other codes are ignored.
     */
    private OperationListener msrListener = new OperationListener() {
        @Override
        public void handleResult(OperationResult result) {
            int code = result.getResultCode();
            switch (code) {
                case 1:
                    cardRead = true;
                    handleMsrResult((MSROperationResult) result);
                    break;
                default:
                    if (!cardRead && code == -4) {
                        notifyResult(-1, true, "读取银行卡信息错误 MRS " + code);
                    }
                    break;
            }
        }
    };
    private OperationListener smartCardListener = new OperationListener() {
        @Override
        public void handleResult(OperationResult result) {
            int code = result.getResultCode();
            switch (code) {
                case 1:
                    cardRead = true;
                    handleCardResult((SmartCardReaderOperationResult) result);
                    break;
                default:
                    if (!cardRead && code == -4) {
                        notifyResult(-1, true, "读取银行卡信息错误 SMA " + code);
                    }
                    break;
            }
        }
    };
    /**
     * Codes 2 and -4 go out as -2, which the activity finishes on without retrying. Any other
     * failure goes out as -1, which the activity may retry.
     */
    private OperationListener pinListener = new OperationListener() {
        @Override
        public void handleResult(OperationResult result) {
            int code = result.getResultCode();
            switch (code) {
                case 1:
                    handlePinResult((PINPadOperationResult) result);
                    break;
                case 2:
                    notifyResult(-2, true, "取消密码输入");
                    break;
                case -4:
                    notifyResult(-2, true, "输入密码超时");
                    break;
                default:
                    notifyResult(-1, true, "无法读取密码键盘数据 C=" + code);
                    break;
            }
        }
    };

    public CardReader(Context context, HashMap<String, String> cardData, Handler handler) {
        this.handler = handler;
        this.cardData = cardData;
        msrDevice = (MSRDevice) POSTerminal.getInstance(context).getDevice("cloudpos.device.msr");
        smartCardDevice = (SmartCardReaderDevice) POSTerminal.getInstance(context).getDevice("cloudpos.device.smartcardreader");
        pinPadDevice = (PINPadDevice) POSTerminal.getInstance(context).getDevice("cloudpos.device.pinpad");
    }

    /**
     * Does nothing once finished. With unregister set, it releases all devices before posting a
     * message with the code as what and the text as obj.
     */
    private void notifyResult(int message, boolean unregister, String errorMessage) {
        if (!finished) {
            PosLog.warn("WangListener", errorMessage);
            if (unregister) {
                PosLog.warn("WangListener", "endProcess");
                release();
            }
            Message msg = Message.obtain(handler, message, errorMessage);
            handler.sendMessage(msg);
        }
    }

    private void handleMsrResult(MSROperationResult result) {
        MSRTrackData trackData = result.getMSRTrackData();
        // Index 1 is used as track 2 and index 2 as track 3; track 3 may be absent.
        byte[] track2Bytes = trackData.getTrackData(1);
        byte[] track3Bytes = trackData.getTrackData(2);
        if (track2Bytes == null) {
            notifyResult(-1, true, "读取的银行卡数据不完整【2】为空");
            return;
        }

        String track2 = new String(track2Bytes);
        String[] arr = track2.split("=");
        // Track 2 is split on "=" into the card number and a tail. The tail's first four
        // characters are the expiry and its fifth is the service code, e.g.
        // "1234567890123456=2512101" gives expiry "2512" and service code "1".
        if (arr.length < 2 || arr[1].length() < 6) {
            notifyResult(-1, true, "读取的银行卡数据不完整【2】");
            return;
        } else {
            String cardNumber = arr[0];
            String expiredDate = arr[1].substring(0, 4);
            String serviceCode = arr[1].substring(4, 5);
            // A service code found in validCardTypes ("2" or "6") ends reading with an error; any
            // other code goes on to PIN entry.
            if (validCardTypes.contains(serviceCode)) {
                notifyResult(-1, true, "不支持的银行卡类型 【2】");
                return;
            }
            cardData.put("TRACK2", track2);
            if (track3Bytes != null) {
                String track3 = new String(track3Bytes);
                cardData.put("TRACK3", track3);
            }
            cardData.put("CARD_NUMBER", cardNumber);
            cardData.put("EXPIRED_DATE", expiredDate);
            cardData.put("CARD_TYPE", "SWIPE_CARD");
            startPinEntry();
        }
    }

    private void handlePinResult(PINPadOperationResult result) {
        try {
            byte[] pinblock = result.getEncryptedPINBlock();
            // The encrypted PIN block is stored as hex. Message 2 then delivers the whole map, and
            // the devices are released.
            cardData.put("PIN", HEX.bytesToHex(pinblock));

            Message msg = Message.obtain(handler, 2, cardData);
            handler.sendMessage(msg);
            finished = true;
            release();
        } catch (Exception e) {
            notifyResult(-1, true, "密码键盘数据分析出错");
        }
    }

    private void handleCardResult(SmartCardReaderOperationResult result) {

        Card card = result.getCard();
        if (card == null) {
            notifyResult(-1, true, "银行卡信息未空【C】");
            return;
        }
        try {
            // Only protocol 0 is accepted. The card is then connected as a CPUCard before the
            // terminal reads its data.
            if (card.getProtocol() != 0) {
                notifyResult(-1, true, "不支持的银行卡协议【P】");
                return;
            }
        } catch (DeviceException e) {
            notifyResult(-1, true, "无法判断银行卡支持的协议【P]");
            return;
        }

        try {
            ((CPUCard) card).connect();
        } catch (DeviceException e) {
            notifyResult(-1, true, "无法读取的银行卡数据【C】");
            return;
        }
        // The terminal returns card data as a map under its own key names, which are copied into
        // cardData under this SDK's keys.
        Map<String, String> icData = smartCardDevice.getCardInfo(cardData.get("AMOUNT"), cardData.get("TERMINATE"), cardData.get("MERCHANT"));
        if (icData == null || icData.isEmpty()) {
            notifyResult(-1, true, "无法读取的银行卡数据【M】");
            return;
        }
        String track2 = icData.get("magneticCardData2");
        if (TextUtils.isEmpty(track2)) {
            notifyResult(-1, true, "读取的银行卡数据不完整 IC【2】为空");
        } else {
            cardData.put("TRACK2", track2);
            // IC track 2 uses "D" as the separator, e.g. "1234567890123456D2512201" gives expiry
            // "2512". If the part after "D" has four or fewer characters, no expiry is stored.
            String[] arr = track2.split("D");
            if (arr.length > 1 && arr[1].length() > 4) {
                String expiredDate = arr[1].substring(0, 4);
                cardData.put("EXPIRED_DATE", expiredDate);
            }
            cardData.put("TRACK3", icData.get("magneticCardData3"));
            cardData.put("IC_DATA", icData.get("icCardData"));
            cardData.put("CARD_NUMBER", icData.get("cardNo"));
            cardData.put("CARD_SERIAL_NUMBER", icData.get("cardSerialNumber"));
            cardData.put("TSI", icData.get("tsi"));
            cardData.put("AID", icData.get("aid"));

            String type = icData.get("type");
            // Type "PICC" is stored as IC_LESS_CARD; anything else, including a missing type, is
            // stored as IC_CARD.
            if ("PICC".equals(type)) {
                cardData.put("CARD_TYPE", "IC_LESS_CARD");
            } else {
                cardData.put("CARD_TYPE", "IC_CARD");
            }
            startPinEntry();
        }
    }

    private final List<String> validCardTypes = Arrays.asList("2", "6");

    /**
     * Opens both readers and listens on both with the same timeout. Any exception reports -1,
     * releases all devices and returns false.
     */
    public boolean startListening() {
        boolean success = true;
        try {
            msrDevice.open();
            smartCardDevice.open();
            msrDevice.listenForSwipe(msrListener, timeout);
            smartCardDevice.listenForCardPresent(smartCardListener, timeout);
        } catch (Exception e) {
            notifyResult(-1, true, "读卡设备打开失败");
            success = false;
        }
        return success;
    }

    /**
     * Sets finished so later reports are dropped. Each cancel and close has its own try, so a
     * failure on one device does not stop the others from closing.
     */
    public void release() {
        finished = true;
        closeCardDevices();
        try {
            pinPadDevice.cancelRequest();
        } catch (Exception e) {
            PosLog.error("WangListener", "密码键盘设备未正常关闭", e);
        }
        try {
            pinPadDevice.close();
        } catch (Exception e) {
            PosLog.error("WangListener", "密码键盘设备未正常关闭", e);
        }
    }

    /**
     * Closes only the two card readers and leaves the PIN pad alone, which is what PIN entry
     * needs.
     */
    public void closeCardDevices() {
        try {
            msrDevice.cancelRequest();
        } catch (Exception e) {
            PosLog.error("WangListener", "读卡设备未正常关闭 MSR", e);
        }
        try {
            msrDevice.close();
        } catch (Exception e) {
            PosLog.error("WangListener", "读卡设备未正常关闭 MSR", e);
        }
        try {
            smartCardDevice.cancelRequest();
        } catch (Exception e) {
            PosLog.error("WangListener", "读卡设备未正常关闭 SMR", e);
        }
        try {
            smartCardDevice.close();
        } catch (Exception e) {
            PosLog.error("WangListener", "读卡设备未正常关闭 SMR", e);
        }
    }

    /**
     * The card readers are closed first so the reader that did not fire stops listening. The PIN
     * pad then asks for a PIN bound to CARD_NUMBER, and any open or listen failure reports -1.
     */
    public void startPinEntry() {
        try {
            closeCardDevices();
            pinPadDevice.open();
            pinPadDevice.setPINLength(0, 6);
            KeyInfo ki = new KeyInfo(5, 22, 23, 0);
            pinPadDevice.showText(0, "请输入密码");
            pinPadDevice.listenForPinBlock(ki, cardData.get("CARD_NUMBER"), false, pinListener, timeout);
        } catch (Exception e) {
            notifyResult(-1, true, "无法打开密码键盘设备");
        }
    }
}
