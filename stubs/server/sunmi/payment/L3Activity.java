/*
 * Stand-in for the Sunmi card-payment app (another program on Sunmi terminals), the activity
 * behind the intent action sunmi.payment.L3. It takes the intent, does the trade on its own
 * terminal (its own working keys, the test card of TestCard) with the payment-host stand-in at
 * 127.0.0.1:payhost.port, and answers with the broadcast sunmi.payment.L3.RESULT: transType 8
 * signs in, 0 pays (amount in fen), 18 looks up an earlier trade by voucher or reference number,
 * 11 reprints it (on the terminal's printer, the Sunmi printer stand-in printer.sunmi.*). Its
 * terminal and merchant numbers and master key are the settings sunmi.terminalId, sunmi.merchantId
 * and sunmi.masterKey.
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
import com.unionpay.cloudpos.impl.TestCard;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import payhost.IsoMessage;
import payhost.SoftTerminal;
import standin.devices.PrinterFarEnd;

public class L3Activity extends Activity {
    public static final String ACTION = "sunmi.payment.L3";

    private static final List<Bundle> trades = new ArrayList<>();
    private static SoftTerminal terminal;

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
                terminal().signIn();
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

    private static SoftTerminal terminal() {
        if (terminal == null) {
            terminal = new SoftTerminal(System.getProperty("sunmi.terminalId", "SM000001"),
                    System.getProperty("sunmi.merchantId", "898100000000001"),
                    System.getProperty("sunmi.masterKey", DesUtil.TEST_MASTER_KEY));
        }
        return terminal;
    }

    private static Bundle pay(Intent request) throws IOException {
        TestCard card = TestCard.present();
        if (card == null) {
            throw new IOException("未读到银行卡");
        }
        long amount = request.getLongExtra("amount", 0);
        IsoMessage reply = terminal().sale(card, amount);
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
            answer.putString("merchantId", terminal().merchantId);
            answer.putString("terminalId", terminal().terminalId);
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
        StringBuilder slip = new StringBuilder();
        for (String key : new String[]{"merchantName", "merchantId", "terminalId", "cardNo", "voucherNo", "referenceNo", "amount"}) {
            slip.append(key + ":" + trade.getString(key) + "\n");
        }
        slip.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + "\n");
        new PrinterFarEnd("sunmi").receive(slip.toString().getBytes("GB18030"));
    }
}
