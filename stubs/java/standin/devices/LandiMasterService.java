/*
 * Stand-in: the Landi device service behind the binder names "masterCtlService" and
 * "masterCtlService_extend" (vendor system service no registry serves), answering the eptapi
 * client (MasterClient) in the same Parcel shapes. install() adds it to eptapi's ServiceLocator.
 * Transactions: 2 login (observer binder, package -> status 0, bound 1), 3 logout, 4 request
 * (package, code, body), 5 close notice. There is one service a process, as on the device. Requests are recorded with their package; a magnetic
 * read (code 1) swipes the test card at once: event 257 with the tracks of the settings
 * landi.card.track1/2/3 (track 2 defaults to a test card) and the read status landi.card.status (default 0). An IC insert watch (code 0x301) reports
 * a card in the slot (event 1025) when landi.card.slot=ic. Other requests only get recorded.
 */
package standin.devices;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.landicorp.android.eptapi.ipc.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LandiMasterService extends Binder {
    public static final String DEFAULT_TRACK2 = "6212340000000000011=30122010000012300000";

    private IBinder observer;
    private String loggedIn;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static LandiMasterService installed;

    public static synchronized LandiMasterService install() {
        if (installed == null) {
            installed = new LandiMasterService();
            ServiceLocator.addService("masterCtlService", installed);
            ServiceLocator.addService("masterCtlService_extend", installed);
        }
        return installed;
    }

    /** "package:code" of every request in arrival order. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public String loggedIn() {
        return loggedIn;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 2:
                observer = data.readStrongBinder();
                loggedIn = data.readString();
                if (reply != null) {
                    reply.writeInt(0);
                    reply.writeInt(1);
                }
                return true;
            case 3:
                if (data.readString().equals(loggedIn)) {
                    loggedIn = null;
                }
                return true;
            case 4:
                String pkg = data.readString();
                int request = data.readInt();
                requests.add(pkg + ":" + request);
                answer(request);
                return true;
            case 5:
                data.readString();
                requests.add("close:" + data.readInt());
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private void answer(int request) throws RemoteException {
        if (observer == null) {
            return;
        }
        Parcel event = Parcel.obtain();
        try {
            if (request == 1) {
                event.writeInt(257);
                event.writeInt(Integer.getInteger("landi.card.status", 0));
                String[] tracks = {System.getProperty("landi.card.track1"),
                        System.getProperty("landi.card.track2", DEFAULT_TRACK2),
                        System.getProperty("landi.card.track3")};
                for (String track : tracks) {
                    event.writeInt(track == null ? 0 : 1);
                    event.writeString(track == null ? "" : track);
                }
            } else if (request == 0x301 && "ic".equals(System.getProperty("landi.card.slot"))) {
                event.writeInt(1025);
                event.writeInt(0);
                event.writeString("USERCARD");
            } else {
                return;
            }
            observer.transact(1, event, null, 0);
        } finally {
            event.recycle();
        }
    }
}
