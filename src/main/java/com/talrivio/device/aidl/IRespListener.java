/*
 * One-method binder callback. The service side holds a RespListenerProxy, and calling onResponse
 * sends code 1 with only the interface token; the listening side subclasses RespListenerStub and
 * receives that call in onTransact. The stub attaches itself under its descriptor, so asInterface
 * on a binder from the same process returns the stub itself rather than a proxy.
 */
package com.talrivio.device.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRespListener
    extends IInterface
{
  void onResponse()
    throws RemoteException;
  
  abstract class RespListenerStub
    extends Binder
    implements IRespListener
  {
    public RespListenerStub()
    {
      // Without this attachment, queryLocalInterface would find nothing and even local callers
      // would go through a proxy.
      attachInterface(this, "com.talrivio.kivvi.device.aidl.KivviDevicesRespListener");
    }
    
    public static IRespListener asInterface(IBinder iBinder)
    {
      IInterface iInterface;
      if (iBinder == null) {
        iInterface = null;
      } else if (((iInterface = iBinder.queryLocalInterface("com.talrivio.kivvi.device.aidl.KivviDevicesRespListener")) != null) && ((iInterface instanceof IRespListener))) {
        iInterface = (IRespListener)iInterface;
      } else {
        iInterface = new RespListenerProxy(iBinder);
      }
      return (IRespListener)iInterface;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1598968902: 
        reply.writeString("com.talrivio.kivvi.device.aidl.KivviDevicesRespListener");
        return true;
      // Reads no arguments and writes no result; the reply holds only the no-exception header that
      // the proxy's readException checks.
      case 1: 
        data.enforceInterface("com.talrivio.kivvi.device.aidl.KivviDevicesRespListener");
        onResponse();
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class RespListenerProxy
      implements IRespListener
    {
      private IBinder remote;
      
      RespListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public void onResponse()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.talrivio.kivvi.device.aidl.KivviDevicesRespListener");
          // Flags 0 makes this a two-way call, so the caller waits until onResponse has run on the
          // listening side.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
    }
  }
}
