/*
 * Stand-in for the Sunmi card-payment app (another program on Sunmi terminals), the activity
 * behind the intent action sunmi.payment.L3. It takes the intent, does the trade on its own
 * terminal (its own working keys, the test card of TestCard) with the payment-host stand-in at
 * 127.0.0.1:payhost.port, and answers with the broadcast sunmi.payment.L3.RESULT: transType 8
 * signs in, 0 pays (amount in fen), 18 looks up an earlier trade by voucher or reference number,
 * 11 reprints it (to the CloudPOS printer stand-in's file). Its terminal and merchant numbers are
 * the settings sunmi.terminalId and sunmi.merchantId.
 *
 * Under Robolectric, install() registers it for the action, and launchStarted() starts it when the
 * app has asked for it, as Android would.
 */
package sunmi.payment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.unionpay.cloudpos.impl.DesUtil;
import com.unionpay.cloudpos.impl.PrinterStandIn;
import com.unionpay.cloudpos.impl.TestCard;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import payhost.IsoMessage;

public class L3Activity extends Activity {
    public static final String ACTION = "sunmi.payment.L3";

    private static final List<Bundle> trades = new ArrayList<>();
    private static byte[] pinKey;
    private static byte[] macKey;
    private static byte[] trackKey;
    private static int lastTrace;

    public static void install(Context context) {
        ShadowPackageManager packageManager = Shadows.shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName("sunmi.payment", L3Activity.class.getName());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * True when it found and ran a start of this activity.
     */
    public static boolean launchStarted(Application application) {
        Intent started = Shadows.shadowOf(application).peekNextStartedActivity();
        if (started == null || !ACTION.equals(started.getAction())) {
            return false;
        }
        Shadows.shadowOf(application).getNextStartedActivity();
        Robolectric.buildActivity(L3Activity.class, started).setup();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final Context app = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent(ACTION + ".RESULT");
                int transType = request.getIntExtra("transType", -1);
                result.putExtra("transType", transType);
                try {
                    result.putExtras(handle(transType, request));
                } catch (Exception e) {
                    result.putExtra("resultCode", -1);
                    result.putExtra("errorMsg", "交易失败:" + e.getMessage());
                }
                app.sendBroadcast(result);
            }
        }, "sunmi-payment").start();
        finish();
    }

    private static synchronized Bundle handle(int transType, Intent request) throws IOException {
        Bundle answer = new Bundle();
        switch (transType) {
            case 8:
                signIn();
                answer.putInt("resultCode", 0);
                return answer;
            case 0:
                return pay(request);
            case 18:
            case 11:
                Bundle trade = find(request.getStringExtra("oriVoucherNo"), request.getStringExtra("oriReferenceNo"));
                if (trade == null) {
                    answer.putInt("resultCode", -1);
                    answer.putString("errorMsg", "原交易不存在");
                    return answer;
                }
                if (transType == 11) {
                    print(trade);
                }
                answer.putAll(trade);
                return answer;
            default:
                answer.putInt("resultCode", -1);
                answer.putString("errorMsg", "不支持的交易类型");
                return answer;
        }
    }

    private static Bundle find(String voucher, String reference) {
        for (Bundle trade : trades) {
            if ((voucher != null && voucher.equals(trade.getString("voucherNo")))
                    || (reference != null && reference.equals(trade.getString("referenceNo")))) {
                return trade;
            }
        }
        return null;
    }

    private static String terminalId() {
        return System.getProperty("sunmi.terminalId", "SM000001");
    }

    private static String merchantId() {
        return System.getProperty("sunmi.merchantId", "898100000000001");
    }

    private static IsoMessage newRequest(String mti) {
        IsoMessage message = new IsoMessage(mti);
        message.tpdu = IsoMessage.hex("6005060000");
        message.area = (merchantId() + terminalId()).getBytes(StandardCharsets.US_ASCII);
        message.putText(41, terminalId()).putText(42, merchantId());
        message.putDigits(11, String.format("%06d", ++lastTrace));
        return message;
    }

    private static IsoMessage exchange(IsoMessage request, boolean mac) throws IOException {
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

    private static void signIn() throws IOException {
        IsoMessage reply = exchange(newRequest("0800").putDigits(60, "00000001003"), false);
        if (!"00".equals(reply.text(39))) {
            throw new IOException("签到失败 " + reply.text(39));
        }
        byte[] master = DesUtil.hex(System.getProperty("sunmi.masterKey", DesUtil.TEST_MASTER_KEY));
        byte[] keys = reply.bytes(62);
        pinKey = DesUtil.ecb(master, Arrays.copyOfRange(keys, 1, 17), false);
        byte[] mac = DesUtil.ecb(master, Arrays.copyOfRange(keys, 21, 29), false);
        macKey = new byte[16];
        System.arraycopy(mac, 0, macKey, 0, 8);
        System.arraycopy(mac, 0, macKey, 8, 8);
        trackKey = DesUtil.ecb(master, Arrays.copyOfRange(keys, 41, 57), false);
    }

    private static byte[] encrypt(String digits) {
        byte[] field = IsoMessage.hex(String.format("%02d", digits.length()) + digits + (digits.length() % 2 == 0 ? "" : "0"));
        return DesUtil.ecb(trackKey, Arrays.copyOf(field, (field.length + 7) / 8 * 8), true);
    }

    private static Bundle pay(Intent request) throws IOException {
        if (macKey == null) {
            signIn();
        }
        TestCard card = TestCard.present();
        if (card == null) {
            throw new IOException("未读到银行卡");
        }
        long amount = request.getLongExtra("amount", 0);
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
            String icData = card.chipTransaction(amount12).get("icCardData");
            sale.put(55, IsoMessage.hex(icData));
        }
        IsoMessage reply = exchange(sale, true);
        Bundle answer = new Bundle();
        String code = reply.text(39);
        answer.putInt("resultCode", "00".equals(code) ? 0 : -1);
        answer.putString("errorMsg", "00".equals(code) ? "" : "交易失败 " + code);
        answer.putString("transId", request.getStringExtra("transId"));
        answer.putString("amount", String.valueOf(amount));
        if ("00".equals(code)) {
            answer.putString("voucherNo", reply.digits(11));
            answer.putString("referenceNo", reply.text(37));
            answer.putString("authNo", reply.text(38));
            answer.putString("batchNo", reply.digits(60).substring(2, 8));
            answer.putString("merchantId", merchantId());
            answer.putString("terminalId", terminalId());
            answer.putString("merchantName", System.getProperty("sunmi.merchantName", "测试商户"));
            answer.putString("cardNo", card.pan());
            answer.putString("cardType", card.isStripe() ? "MAG" : "PICC".equalsIgnoreCase(card.get("type")) ? "NFC" : "IC");
            answer.putString("transDate", reply.digits(13));
            answer.putString("transTime", reply.digits(12));
            trades.add(answer);
        }
        return answer;
    }

    private static void print(Bundle trade) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(PrinterStandIn.outputFile(), true), StandardCharsets.UTF_8)) {
            for (String key : new String[]{"merchantName", "merchantId", "terminalId", "cardNo", "voucherNo", "referenceNo", "amount"}) {
                out.write(key + ":" + trade.getString(key) + "\n");
            }
            out.write(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "\n");
        }
    }
}
