/*
 * Bluetooth serial link to a bonded device chosen by its address. connect() finds the bonded
 * device and opens an RFCOMM socket under the instance lock. It then starts one background reader
 * that pushes raw byte chunks (when bufferSize is positive) or text lines into a lazily created
 * subject. write() sends bytes straight to the socket's output stream. A read error or connect
 * failure calls disconnect(), which stops the reader and drops the socket, so isConnected() turns
 * false until connect() succeeds again. Only address and bufferSize survive serialization; all
 * other fields are transient.
 */
package com.youzan.cashier.support.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.youzan.cashier.support.utils.RxUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class BTConnection implements Connection2, Serializable {

    private String address;

    /**
     * Read chunk size; zero or negative selects the line reader instead of the byte reader in
     * startReading.
     */
    private int bufferSize;

    private transient BluetoothSocket socket;

    private transient BluetoothDevice device;

    /**
     * The active reader subscription; startReading checks it to avoid starting a second reader.
     */
    private transient Subscription subscription;

    /**
     * Created on the first received chunk by ensureBytesSubject; the SerializedSubject wrapper
     * serializes onNext calls arriving from different threads.
     */
    private transient SerializedSubject<byte[], byte[]> bytesSubject;

    private transient SerializedSubject<String, String> stringSubject;

    public BTConnection(String address) {
        this.address = address;
    }

    /**
     * Synchronized so two first arrivals cannot create two different subjects.
     */
    private synchronized void ensureStringSubject() {
        if (stringSubject == null) {
            stringSubject = new SerializedSubject<>(PublishSubject.<String>create());
        }
    }

    private synchronized void ensureBytesSubject() {
        if (bytesSubject == null) {
            bytesSubject = new SerializedSubject<>(PublishSubject.<byte[]>create());
        }
    }

    /**
     * Blocking read loop run on subscription. Each pass allocates a fresh buffer because the array
     * itself is emitted, and a short read is trimmed: 5 bytes read into a 64-byte buffer emits a
     * 5-byte copy. End of stream (-1) or unsubscribe stops the loop. An IOException is logged and
     * forwarded as onError only while still subscribed. With no socket the call returns without
     * emitting.
     */
    private Observable.OnSubscribe<byte[]> createByteReader() {
        return new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                try {
                    if (socket != null) {
                        InputStream inputStream = socket.getInputStream();
                        while (!subscriber.isUnsubscribed()) {
                            byte[] bytes = new byte[bufferSize];
                            int n = inputStream.read(bytes);
                            if (n == -1) {
                                break;
                            }
                            subscriber.onNext(n == bytes.length ? bytes : Arrays.copyOf(bytes, n));
                        }
                    }
                } catch (IOException ex) {
                    Log.i("BTConnection", "getBytes " + ex.getMessage());
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(ex);
                    }
                }
            }
        };
    }

    /**
     * Same loop shape as the byte reader, but it decodes with the platform default charset and
     * emits one string per line without its terminator; a null line means end of stream.
     */
    private Observable.OnSubscribe<String> createLineReader() {
        return new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    if (socket != null) {
                        InputStream inputStream = socket.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        while (!subscriber.isUnsubscribed()) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            subscriber.onNext(line);
                            Log.i("BTConnection", "weight line is " + line);
                        }
                    }
                } catch (IOException ex) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(ex);
                    }
                }
            }
        };
    }

    private void unsubscribeReader() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Does nothing while a reader is still subscribed, so repeated connect() calls do not stack
     * readers; a reader error calls disconnect(), which also ends this subscription.
     */
    private void startReading() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            return;
        }
        if (bufferSize > 0) {
            subscription = Observable.create(createByteReader())
                    .compose(new RxUtils.IoToMainTransformer())
                    .subscribe(new Action1<byte[]>() {
                        @Override
                        public void call(byte[] bytes) {
                            ensureBytesSubject();
                            bytesSubject.onNext(bytes);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            disconnect();
                        }
                    });
        } else {
            subscription = Observable.create(createLineReader())
                    .compose(new RxUtils.IoToMainTransformer())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            ensureStringSubject();
                            stringSubject.onNext(s);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            disconnect();
                        }
                    });
        }
    }

    /**
     * Unsubscribing first means the IOException the blocked reader gets when the socket closes is
     * not forwarded as onError, so the error handler does not call disconnect() again. Each stream
     * and the socket close in separate try blocks, so one failed close does not skip the rest.
     * Afterwards device and socket are null, which makes isConnected() false and write() a no-op.
     */
    public void disconnect() {
        Log.i("BTConnection", "disConnect is called!");
        unsubscribeReader();
        device = null;
        if (socket != null) {
            try {
                socket.getInputStream().close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                socket.getOutputStream().close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            socket = null;
        }
    }

    /**
     * The field is read once into a local, so a concurrent disconnect() nulling it cannot cause a
     * null dereference mid-call. When not connected the bytes are dropped without an exception;
     * only the stream write or flush can throw.
     */
    @WorkerThread
    public synchronized void write(@NonNull byte[] bytes) throws IOException {
        BluetoothSocket socket = this.socket;
        if (socket != null) {
            if (device != null && socket.isConnected()) {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(bytes);
                outputStream.flush();
            }
        }
    }

    /**
     * Emits one item once the bonded device with this address is connected, or already was. If no
     * bonded device matches, the stream completes without emitting and doOnNext never starts a
     * reader. The 15-second timeout covers the lookup and connect; a timeout or DeviceException
     * runs disconnect() before reaching the subscriber.
     */
    @Override
    public Observable connect() {
        return Observable.just(BluetoothAdapter.getDefaultAdapter())
                .flatMap(new Func1<BluetoothAdapter, Observable<BluetoothDevice>>() {
                    @Override
                    public Observable<BluetoothDevice> call(BluetoothAdapter bluetoothAdapter) {
                        return Observable.from(bluetoothAdapter.getBondedDevices());
                    }
                })
                .filter(new Func1<BluetoothDevice, Boolean>() {
                    @Override
                    public Boolean call(BluetoothDevice device) {
                        return device != null && device.getAddress().equals(address);
                    }
                })
                .map(new Func1<BluetoothDevice, Object>() {
                    @Override
                    public Object call(BluetoothDevice device) {
                        // Holds the instance lock, which write() also uses, so the
                        // check-then-connect cannot interleave with a write or another connect; an
                        // already connected link is left untouched.
                        synchronized (BTConnection.this) {
                            try {
                                if (!isConnected()) {
                                    final String msg = "BTConnection connected!";
                                    Log.i("BTConnection", msg);
                                    BTConnection.this.device = device;
                                    // The device is stored before socket.connect(), so if connect
                                    // throws, doOnError's disconnect() clears it again.
                                    socket = device.createRfcommSocketToServiceRecord(
                                            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                                    socket.connect();
                                }
                                return null;
                            } catch (IOException ex) {
                                throw new DeviceException(ex);
                            }
                        }
                    }
                })
                .timeout(15, TimeUnit.SECONDS)
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Log.i("BTConnection", "start is called");
                        // Runs only after the socket is connected, since the map above emits only
                        // on success.
                        startReading();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.i("BTConnection", "do OnError is called!  " + throwable.getMessage());
                        disconnect();
                    }
                })
                .compose(new RxUtils.IoToMainTransformer());
    }

    @Override
    public boolean isConnected() {
        // All three must hold; a socket whose connect() failed or dropped reports false even
        // though it is not null.
        return device != null && socket != null && socket.isConnected();
    }

    String getAddress() {
        return address;
    }
}
