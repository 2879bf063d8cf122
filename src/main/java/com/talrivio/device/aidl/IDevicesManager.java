/*
 * Binder interface for a device service. Callers get an IDevicesManager from asInterface, and each
 * call on the proxy writes the interface token and arguments into a Parcel, sends them under a
 * fixed code and reads the reply. On the receiving side, onTransact checks the token, reads the
 * arguments in the same order, calls the abstract method and writes the result. Codes 1 to 6 map
 * to writeValue, getDeviceInfo, sendParams, queryDetails, registerListener and getStatus; proxy
 * and stub must keep these codes, the descriptor string and the argument order identical.
 */
package com.talrivio.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDevicesManager extends IInterface {
    int getStatus(int deviceId) throws RemoteException;

    /**
     * The listener travels as a strong binder, which lets the service call back into the caller's
     * RespListenerStub.
     */
    int registerListener(int deviceId, String name, IRespListener listener)
            throws RemoteException;

    int writeValue(int deviceId, String key, String value)
            throws RemoteException;

    String getDeviceInfo(int deviceId, String key) throws RemoteException;

    /**
     * The map is flattened with Parcel.writeMap, so its keys and values must be types a Parcel can
     * write.
     */
    boolean sendParams(int deviceId, String key, Map params) throws RemoteException;

    Map queryDetails(int deviceId, String key) throws RemoteException;

    abstract class DevicesManagerStub extends Binder
            implements IDevicesManager {
        /**
         * A null binder yields null. If the binder holds a local object attached under the
         * descriptor and that object is an IDevicesManager, it is returned directly; otherwise the
         * binder is wrapped in a proxy that marshals each call.
         */
        public static IDevicesManager asInterface(IBinder iBinder) {
            IInterface iInterface;
            if (iBinder == null) {
                iInterface = null;
            } else {
                iInterface = iBinder.queryLocalInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                if ((iInterface != null) && ((iInterface instanceof IDevicesManager))) {
                    iInterface = (IDevicesManager) iInterface;
                } else {
                    iInterface = new DevicesManagerProxy(iBinder);
                }
            }
            return (IDevicesManager) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // The default branch hands unknown codes to Binder.onTransact; it comes first in the
            // switch but is still taken only when no case matches.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Equals IBinder.INTERFACE_TRANSACTION: the reply carries the descriptor so a
                // caller can learn which interface this binder serves.
                case 1598968902:
                    reply.writeString("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    return true;
                case 1: {
                    // enforceInterface reads the token written by the proxy and throws if it
                    // differs from this descriptor; the arguments follow in the order the proxy
                    // wrote them.
                    data.enforceInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    int result = writeValue(data.readInt(), data.readString(), data.readString());
                    // writeNoException comes before the result because the proxy's readException
                    // reads this header first; finding no error, it moves on to the value.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    String str = getDeviceInfo(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeString(str);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    // The map is read with this class's class loader, which resolves any
                    // Parcelable or Serializable values it holds; the boolean goes back as 1 or 0.
                    boolean bool = sendParams(data.readInt(), data.readString(), data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(bool ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    Map details = queryDetails(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(details);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    int result = registerListener(data.readInt(), data.readString(), IRespListener.RespListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Code 6 has no statements and leaves the switch, so control falls to the
                // getStatus handling below; every other case returns inside the switch.
                case 6:
            }
            data.enforceInterface("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
            int status = getStatus(data.readInt());
            reply.writeNoException();
            reply.writeInt(status);
            return true;
        }

        private static class DevicesManagerProxy
                implements IDevicesManager {
            private IBinder remote;

            DevicesManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int getStatus(int deviceId) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in the finally block,
                // whether the call returns or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    data.writeInt(deviceId);
                    // transact blocks until the remote onTransact finishes; flags 0 means a
                    // two-way call with a reply.
                    this.remote.transact(6, data, reply, 0);
                    // Rethrows any exception the remote side wrote in place of writeNoException,
                    // before any result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerListener(int deviceId, String name, IRespListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    data.writeInt(deviceId);
                    data.writeString(name);
                    // A null listener is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int writeValue(int deviceId, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    data.writeInt(deviceId);
                    data.writeString(key);
                    data.writeString(value);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDeviceInfo(int deviceId, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    data.writeInt(deviceId);
                    data.writeString(key);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendParams(int deviceId, String key, Map params) throws RemoteException {
                boolean bool = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    data.writeInt(deviceId);
                    data.writeString(key);
                    data.writeMap(params);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the stub's 1 or 0.
                    if (reply.readInt() != 0) {
                        bool = true;
                    }
                    return bool;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so the same object can be passed on
                // to other processes.
                return this.remote;
            }

            @Override
            public Map queryDetails(int deviceId, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.IKivviDevicesManager");
                    data.writeInt(deviceId);
                    data.writeString(key);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Returns a HashMap read with the proxy's class loader; the stub wrote it with
                    // writeMap.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
