package com.jalrarix.poscore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalrarix.card.FieldNames;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * PosService over the binder of the cashier core app. Every call is one transaction in the layout
 * the callback stub of PosClient reads: marker, session id, transaction id, length, packet bytes;
 * the reply carries marker, length, packet bytes.
 */
public class RemotePosService implements PosService, ServiceConnection {
	private static final int MARKER = 0x12345678;
	private static final int CODE_PACKET = 10000;
	private static final int CODE_REGISTER = 10001;

	private final Context context;
	private final ComponentName component;
	private volatile IBinder remote;
	private volatile CountDownLatch connected = new CountDownLatch(1);
	private boolean bound;
	private int sessionId;
	private int transactionId;

	private RemotePosService(Context context, ComponentName component) {
		this.context = context.getApplicationContext();
		this.component = component;
	}

	/**
	 * params name the core app: FieldNames.exPrefix + "1100" its package, + "1101" its service
	 * class. Off the main thread this waits for the service to connect.
	 */
	public static PosClient connect(Context context, HashMap<String, String> params) {
		RemotePosService service = new RemotePosService(context, new ComponentName(
				params.get(FieldNames.exPrefix + "1100"), params.get(FieldNames.exPrefix + "1101")));
		service.bind();
		return new PosClient(service, params);
	}

	private synchronized void bind() {
		if (!bound) {
			connected = new CountDownLatch(1);
			bound = context.bindService(new Intent().setComponent(component), this, Context.BIND_AUTO_CREATE);
		}
		if (bound && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				connected.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		remote = service;
		connected.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		remote = null;
	}

	@Override
	public boolean isConnected() {
		IBinder binder = remote;
		return binder != null && binder.isBinderAlive();
	}

	@Override
	public void open() throws IOException {
		if (!isConnected()) {
			bind();
		}
		if (!isConnected()) {
			throw new PosCommException("POS服务未连接");
		}
	}

	@Override
	public synchronized void close() {
		if (bound) {
			bound = false;
			remote = null;
			try {
				context.unbindService(this);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public PosPacket transceive(PosPacket pack) throws IOException {
		return transact(CODE_PACKET, pack);
	}

	@Override
	public PosPacket transact(int code, PosPacket pack) throws IOException {
		return call(code, pack.encode(), null);
	}

	@Override
	public PosPacket registerCallback(int sessionId, Binder ipcCallback) throws IOException {
		this.sessionId = sessionId;
		return call(CODE_REGISTER, new PosPacket(0).encode(), ipcCallback);
	}

	private PosPacket call(int code, byte[] bytes, IBinder callback) throws IOException {
		IBinder binder = remote;
		if (binder == null) {
			throw new PosCommException("POS服务未连接");
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInt(MARKER);
			data.writeInt(sessionId);
			data.writeInt(transactionId);
			data.writeInt(bytes.length);
			data.writeByteArray(bytes);
			if (callback != null) {
				data.writeStrongBinder(callback);
			}
			if (!binder.transact(code, data, reply, 0)) {
				throw new PosCommException("POS服务未处理请求:" + code);
			}
			if (reply.readInt() != MARKER) {
				throw new PosCommException("通信格式异常");
			}
			byte[] answer = new byte[reply.readInt()];
			reply.readByteArray(answer);
			return new PosPacket(answer);
		} catch (RemoteException e) {
			throw new PosCommException("POS服务通信失败:" + e.getMessage());
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
