/*
 * Stand-in for the UnionPay CloudPOS device SDK (not served by any registry): the members the
 * card-payment SDK calls, backed by the test devices in com.unionpay.cloudpos.impl.
 */
package com.unionpay.cloudpos.smartcardreader;

import com.unionpay.cloudpos.Device;
import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.OperationListener;

import java.util.Map;

public interface SmartCardReaderDevice extends Device {
    void listenForCardPresent(OperationListener listener, int timeout) throws DeviceException;

    /**
     * Runs the chip transaction for amount (12 digits, in fen) and returns what the card gave:
     * magneticCardData2/3 (track equivalents, 'D' separated), icCardData (TLV hex), cardNo,
     * cardSerialNumber, tsi, aid, and type ("IC", or "PICC" for a contactless card). Empty when no
     * card is present.
     */
    Map<String, String> getCardInfo(String amount, String terminal, String merchant);
}
