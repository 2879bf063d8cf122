/*
 * Stand-in for the WPOS cashier core app (package cn.weipass.cashier, service
 * com.jalrarix.cashiercoreapp.services.CoreAppService), another program on WPOS terminals that
 * the jalrarix client (PosClient over RemotePosService) drives through its binder. Sign-in
 * (command "01") and sales run on its own terminal (SoftTerminal: settings wpos.terminalId,
 * wpos.merchantId, wpos.masterKey) with the payment-host stand-in, charging the test card of
 * TestCard; a reset reverses the last sale. While paying it calls the client back with events 3
 * (device open) and 4 (paying) and the message "开始消费".
 *
 * Under Robolectric, install() registers the service with the package manager and hands this
 * binder to bindService, as Android would.
 */
package cn.weipass.cashier;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalrarix.poscore.PosPacket;
import com.jalrarix.poscore.exception.PosTaskInfoException;
import com.jalrarix.poscore.exception.PosTaskNotImplementedException;
import com.unionpay.cloudpos.impl.DesUtil;
import com.unionpay.cloudpos.impl.TestCard;

import org.robolectric.Shadows;

import java.util.HashMap;

import payhost.IsoMessage;
import payhost.SoftTerminal;

public class CoreAppStandIn extends Binder {
    public static final ComponentName COMPONENT =
            new ComponentName("cn.weipass.cashier", "com.jalrarix.cashiercoreapp.services.CoreAppService");
    private static final int MARKER = 0x12345678;

    private final SoftTerminal terminal = new SoftTerminal(System.getProperty("wpos.terminalId", "WP000001"),
            System.getProperty("wpos.merchantId", "898100000000002"),
            System.getProperty("wpos.masterKey", DesUtil.TEST_MASTER_KEY));
    private IBinder callback;

    public static void install(Application application) {
        Shadows.shadowOf(application.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, new CoreAppStandIn());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (data.readInt() != MARKER) {
            return false;
        }
        int session = data.readInt();
        int transaction = data.readInt();
        byte[] bytes = new byte[data.readInt()];
        data.readByteArray(bytes);
        PosPacket answer;
        if (code == 10001) {
            callback = data.readStrongBinder();
            answer = new PosPacket(0);
        } else {
            answer = handle(session, transaction, new PosPacket(bytes));
        }
        byte[] out = answer.encode();
        reply.writeInt(MARKER);
        reply.writeInt(out.length);
        reply.writeByteArray(out);
        return true;
    }

    private PosPacket handle(int session, int transaction, PosPacket request) {
        try {
            switch (request.code) {
                case 1:
                    return new PosPacket(2, new HashMap<String, String>());
                case 2:
                    if (!"01".equals(request.args[0])) {
                        throw new PosTaskNotImplementedException("不支持的指令 " + request.args[0]);
                    }
                    terminal.signIn();
                    return new PosPacket(2, new HashMap<String, String>());
                case 4:
                    return sale(session, transaction, Long.parseLong((String) request.args[0]));
                case 99:
                    terminal.reverseLastSale();
                    return new PosPacket(2, new HashMap<String, String>());
                case 3005:
                    return new PosPacket(0, Boolean.TRUE);
                default:
                    throw new PosTaskNotImplementedException("不支持的任务 " + request.code);
            }
        } catch (Exception e) {
            return new PosPacket(e);
        }
    }

    private PosPacket sale(int session, int transaction, long amount) throws Exception {
        notifyClient(session, transaction, new PosPacket(3));
        notifyClient(session, transaction, new PosPacket(7, "开始消费"));
        TestCard card = TestCard.present();
        if (card == null) {
            throw new PosTaskInfoException("未读到银行卡");
        }
        notifyClient(session, transaction, new PosPacket(4));
        IsoMessage reply = terminal.sale(card, amount);
        String code = reply.text(39);
        if (!"00".equals(code)) {
            throw new PosTaskInfoException("交易失败 " + code);
        }
        HashMap<String, String> result = new HashMap<>();
        result.put("CardAcceptorIdentificationCode", terminal.merchantId);
        result.put("CardAcceptorTerminalIdentification", terminal.terminalId);
        result.put("LocalDateOfTransaction", reply.digits(13));
        result.put("LocalTimeOfTransaction", reply.digits(12));
        result.put("PrimaryAccountNumber", card.pan());
        result.put("AmounOfTransactions", String.valueOf(amount));
        result.put("SystemTraceAuditNumber", reply.digits(11));
        result.put("RetrievalReferenceNumber", reply.text(37));
        result.put("AuthorizationIdentificationResponseCode", reply.text(38));
        result.put("BatchNumber", reply.digits(60).substring(2, 8));
        result.put("CardSequenceNumber", card.get("panSequence"));
        result.put("cardType", card.isStripe() ? "1" : "PICC".equalsIgnoreCase(card.get("type")) ? "3" : "2");
        return new PosPacket(2, result);
    }

    private void notifyClient(int session, int transaction, PosPacket event) throws RemoteException {
        if (callback == null) {
            return;
        }
        byte[] bytes = event.encode();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(MARKER);
            data.writeInt(session);
            data.writeInt(transaction);
            data.writeInt(bytes.length);
            data.writeByteArray(bytes);
            callback.transact(10000, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
