/*
 * Part of the stand-ins for the other payment apps (the Sunmi payment app, the WPOS cashier core
 * app): a card terminal done in software, with its own terminal and merchant numbers and working
 * keys, that signs in with the payment-host stand-in at 127.0.0.1:payhost.port and charges the
 * test card (TestCard) there.
 */
package payhost;

import com.unionpay.cloudpos.impl.DesUtil;
import com.unionpay.cloudpos.impl.TestCard;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class SoftTerminal {
    public final String terminalId;
    public final String merchantId;
    private final byte[] masterKey;
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;
    private int lastTrace;
    private IsoMessage lastSale;

    public SoftTerminal(String terminalId, String merchantId, String masterKey) {
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.masterKey = DesUtil.hex(masterKey);
    }

    private IsoMessage newRequest(String mti) {
        IsoMessage message = new IsoMessage(mti);
        message.tpdu = IsoMessage.hex("6005060000");
        message.area = (merchantId + terminalId).getBytes(StandardCharsets.US_ASCII);
        message.putText(41, terminalId).putText(42, merchantId);
        message.putDigits(11, String.format("%06d", ++lastTrace));
        return message;
    }

    private IsoMessage exchange(IsoMessage request, boolean mac) throws IOException {
        if (mac) {
            request.put(64, new byte[8]);
            request.put(64, DesUtil.mac(macKey, IsoMessage.macData(request.pack())));
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("payhost.port", 0)), 10000);
            socket.setSoTimeout(30000);
            socket.getOutputStream().write(request.pack());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] frame = new byte[in.readUnsignedShort() + 2];
            frame[0] = (byte) ((frame.length - 2) >> 8);
            frame[1] = (byte) (frame.length - 2);
            in.readFully(frame, 2, frame.length - 2);
            return IsoMessage.parse(frame);
        }
    }

    public synchronized void signIn() throws IOException {
        IsoMessage reply = exchange(newRequest("0800").putDigits(60, "00000001003"), false);
        if (!"00".equals(reply.text(39))) {
            throw new IOException("签到失败 " + reply.text(39));
        }
        byte[] keys = reply.bytes(62);
        pinKey = DesUtil.ecb(masterKey, Arrays.copyOfRange(keys, 1, 17), false);
        byte[] mac = DesUtil.ecb(masterKey, Arrays.copyOfRange(keys, 21, 29), false);
        macKey = new byte[16];
        System.arraycopy(mac, 0, macKey, 0, 8);
        System.arraycopy(mac, 0, macKey, 8, 8);
        trackKey = DesUtil.ecb(masterKey, Arrays.copyOfRange(keys, 41, 57), false);
    }

    private byte[] encrypt(String digits) {
        byte[] field = IsoMessage.hex(String.format("%02d", digits.length()) + digits + (digits.length() % 2 == 0 ? "" : "0"));
        return DesUtil.ecb(trackKey, Arrays.copyOf(field, (field.length + 7) / 8 * 8), true);
    }

    /**
     * Signs in first when it has no keys. Returns the host's answer (field 39 "00" when approved).
     */
    public synchronized IsoMessage sale(TestCard card, long amount) throws IOException {
        if (macKey == null) {
            signIn();
        }
        String amount12 = String.format("%012d", amount);
        String pin = card.typedPin() == null ? "" : card.typedPin();
        IsoMessage sale = newRequest("0200");
        sale.put(2, encrypt(card.pan())).putDigits(3, "000000").putDigits(4, amount12)
                .putDigits(22, (card.isStripe() ? "02" : "05") + (pin.isEmpty() ? "20" : "10"))
                .putDigits(25, "00").put(35, encrypt(card.get("track2").replace('=', 'D')))
                .putText(49, "156").putDigits(60, "22000001000");
        if (!pin.isEmpty()) {
            sale.put(52, DesUtil.ecb(pinKey, DesUtil.pinBlock(pin, card.pan()), true));
        }
        if (!card.isStripe()) {
            sale.put(55, IsoMessage.hex(card.chipTransaction(amount12).get("icCardData")));
        }
        lastSale = sale;
        return exchange(sale, true);
    }

    /**
     * Reverses the last sale; returns the host's answer code, or null when there was none.
     */
    public synchronized String reverseLastSale() throws IOException {
        if (lastSale == null) {
            return null;
        }
        IsoMessage reversal = new IsoMessage("0400");
        reversal.tpdu = lastSale.tpdu;
        reversal.area = lastSale.area;
        for (int field : new int[]{2, 3, 4, 11, 22, 25, 35, 41, 42, 49, 55, 60}) {
            if (lastSale.has(field)) {
                reversal.put(field, lastSale.bytes(field));
            }
        }
        reversal.putDigits(60, lastSale.digits(60)).putText(39, "98");
        lastSale = null;
        return exchange(reversal, true).text(39);
    }
}
