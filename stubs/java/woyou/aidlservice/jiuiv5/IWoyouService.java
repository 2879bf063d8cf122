/*
 * Stand-in: the binder interface of the Sunmi built-in printer service (bound by the intent action
 * woyou.aidlservice.jiuiv5.IWoyouService in package woyou.aidlservice.jiuiv5), with the two calls
 * that SunMiAidlPrinter makes. WoyouPrinterService is its far end.
 */
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    int STATE_READY = 1;
    int STATE_BUSY = 2;
    int STATE_NO_PAPER = 3;
    int STATE_NOT_ANSWERING = 4;

    /**
     * Sunmi's service calls these updatePrinterState and sendRAWData, and the latter returns
     * nothing, reporting through a callback argument; here both reply with a state int.
     */
    int printerState() throws RemoteException;

    /** Prints raw ESC/POS bytes; returns the printer state that the job met. */
    int sendRawData(byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {

        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        private static final int TRANSACTION_STATE = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_RAW = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWoyouService ? (IWoyouService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_STATE || code == TRANSACTION_RAW) {
                data.enforceInterface(DESCRIPTOR);
                int result = code == TRANSACTION_STATE ? printerState() : sendRawData(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWoyouService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int printerState() throws RemoteException {
                return call(TRANSACTION_STATE, null);
            }

            @Override
            public int sendRawData(byte[] bytes) throws RemoteException {
                return call(TRANSACTION_RAW, bytes);
            }

            private int call(int code, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_RAW) {
                        data.writeByteArray(bytes);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
