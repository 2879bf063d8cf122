/*
 * Keeps one process-wide registry of devices: the built-in printer and cashier found through
 * DeviceHelper, then entries read back from a cache file. Each registered entry gets its own
 * status poll, keyed by type and address. Every poll result updates that entry, is published on
 * statusSubject, and may trigger a reconnect. Callers filter the list by status and enabled flags,
 * then send print jobs whose per-device result codes come back as one list.
 */
package com.youzan.cashier.support;

import android.content.Context;
import android.util.Log;

import com.youzan.cashier.support.core.DeviceException;
import com.youzan.cashier.support.core.ICashier;
import com.youzan.cashier.support.core.IDevice;
import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.cashier.support.poll.DevicePolling;
import com.youzan.cashier.support.utils.DeviceHelper;
import com.youzan.cashier.support.utils.RxUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class DeviceManager {

    /**
     * This stays null until init has run, so getInstance returns null before that.
     */
    private static DeviceManager instance;
    private final List<DeviceInfo> devices;
    /**
     * The key is the device's type name and address, so each physical device has at most one
     * active poll.
     */
    private Map<String, Subscription> subscriptions = new HashMap<>();
    private final Context context;
    public String packageName;
    /**
     * Polling callbacks can arrive from timer threads; the serialized wrapper keeps their onNext
     * calls from overlapping.
     */
    private final SerializedSubject<Object, Object> statusSubject = new SerializedSubject<>(PublishSubject.create());

    /**
     * Built-in devices are registered first. Cached entries loaded afterwards replace any that
     * match them, at the same position, so their saved enabled flag and name win.
     */
    private DeviceManager(Context context) {
        this.context = context;
        this.packageName = this.context.getPackageName();
        devices = new ArrayList<>();
        DeviceInfo printer = findPrinter();
        if (printer != null) {
            addDevice(printer);
        }
        DeviceInfo cashier = findCashier();
        if (cashier != null) {
            addDevice(cashier);
        }
        loadCachedDevices();
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * The application context is stored so the singleton does not hold on to a shorter-lived
     * context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager(context.getApplicationContext());
                }
            }
        }
    }

    private DeviceInfo findCashier() {
        ICashier device = DeviceHelper.createCashier(context);
        return device == null ? null : new DeviceInfo(device);
    }

    private DeviceInfo findPrinter() {
        IPrinter device = DeviceHelper.createPrinter(context);
        return device == null ? null : new DeviceInfo(device);
    }

    private void cancelPolling(DeviceInfo info) {
        Subscription sub = subscriptions.get(deviceKey(info));
        if (sub != null && !sub.isUnsubscribed()) {
            sub.unsubscribe();
        }
        subscriptions.remove(deviceKey(info));
    }

    /**
     * The key is built as simple type name plus "/" plus address, for example "IPrinter/" followed
     * by the address. A missing info or device gives "-1".
     */
    private String deviceKey(DeviceInfo info) {
        return (info != null && info.getDevice() != null ? info.getDeviceType(info.getDevice()).getSimpleName() + "/" + info.getDevice().getAddress() : "-1");
    }

    /**
     * A device that is already registered is left untouched and returns false. Callers use that
     * result to fall back to replaceDevice.
     */
    private boolean addDevice(DeviceInfo device) {
        if (indexOfDevice(device.getDevice()) == -1) {
            devices.add(device);
            startPolling(device);
            return true;
        }
        return false;

    }

    /**
     * The new entry keeps the old one's index. startPolling cancels the old entry's poll because
     * both share one key.
     */
    private boolean replaceDevice(DeviceInfo device) {
        int index = indexOfDevice(device.getDevice());
        if (index != -1) {
            devices.remove(index);
            devices.add(index, device);
            startPolling(device);
            return true;
        }
        return false;
    }

    private int indexOfDevice(IDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).isSameDevice(device)) {
                return i;
            }
        }
        return -1;
    }

    private void loadCachedDevices() {
        ObjectInputStream ois = null;
        try {
            // The file sits in the external cache directory. A missing file throws here, is caught
            // below, and leaves only the built-in devices.
            ois = new ObjectInputStream(new FileInputStream(context.getExternalCacheDir() + File.separator + "devices_cache")) {
                // Only the registry's own device classes, and the JDK types their fields hold, are
                // read back from the cache file.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.startsWith("com.youzan.cashier.support.") && !name.startsWith("java.lang.")
                            && !name.equals("java.util.HashMap") && !name.equals("java.util.ArrayList") && !name.equals("[B")) {
                        // One rejected class makes readObject throw, which ends loading. Entries
                        // read before it stay registered.
                        throw new InvalidClassException(name, "not a device class");
                    }
                    return super.resolveClass(desc);
                }
            };
            DeviceInfo deviceInfo;
            // Reading ends with the exception thrown at end of file, which the IOException handler
            // catches and logs.
            while ((deviceInfo = (DeviceInfo) ois.readObject()) != null) {
                if (!addDevice(deviceInfo)) {
                    replaceDevice(deviceInfo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startPolling(final DeviceInfo info) {
        // Any earlier poll under the same key is stopped first, so restarting never leaves two
        // polls updating one device.
        cancelPolling(info);
        subscriptions.put(deviceKey(info),
                DevicePolling.pollStatus(info.getDevice(), 2000L).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        info.setStatus(status);
                        notifyStatus(info);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error marks the entry as -1, which isStatusOk reports as not
                        // ok.
                        info.setStatus(-1);
                        notifyStatus(info);
                    }
                }));
    }

    private void notifyStatus(DeviceInfo info) {
        // An entry that is no longer in the list stops its own polling on its next update instead
        // of publishing.
        if (indexOfDevice(info.getDevice()) == -1) {
            cancelPolling(info);
        } else {
            statusSubject.onNext(info);
            // Reconnect only when the device is enabled, reports a bad status, and is a
            // Connection2 that says it is disconnected. The empty subscriber starts the connect
            // and ignores its result and errors.
            if (info.getEnabled() && !info.isStatusOk()
                    && info.getDevice() instanceof com.youzan.cashier.support.core.Connection2
                    && !((com.youzan.cashier.support.core.Connection2) info.getDevice()).isConnected()) {
                Log.i("BTConnection", "reconnect!");
                ((com.youzan.cashier.support.core.Connection2) info.getDevice()).connect()
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {

                            }
                        });
            }
        }
    }

    /**
     * state is a bit mask as described at filterDevices. For example, 2 | 8 = 10 returns printers
     * that are either status-ok or enabled.
     */
    public List<DeviceInfo> getPrinters(int state) {
        return filterDevices(state, IPrinter.class);
    }

    /**
     * The result list has one code per input entry, in input order: 0 on success, a
     * DeviceException's code, -1 for other errors, or 3 when the entry is null or not a printer.
     */
    public synchronized Observable<List<Integer>> print(List<DeviceInfo> devices, List<PrintSection> printSections, boolean beep) {
        final List<PrintSection> sections = new ArrayList<>();
        if (printSections != null) {
            sections.addAll(printSections);
        }
        // A section holding one default PrintItem is appended after the caller's sections, so
        // every printer receives it last.
        if (beep) {
            PrintSection beepSection = new PrintSection();
            beepSection.items = new ArrayList<>();
            beepSection.items.add(new PrintItem());
            sections.add(beepSection);
        }
        List<Observable<Integer>> obs = null;
        // obs is only created inside the loop, so an empty device list yields the error Observable
        // below.
        for (DeviceInfo device : devices) {
            if (obs == null) {
                obs = new ArrayList<>();
            }
            if (device != null && device.getDevice() instanceof IPrinter) {
                Observable<Integer> ob = ((IPrinter) device.getDevice()).print(sections).map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object o) {
                        return 0;
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Throwable e) {
                        // The error is turned into a code value, so one failing printer does not
                        // end the zip for the others.
                        return e != null && e instanceof DeviceException ? Observable.just(((DeviceException) e).getCode()) : Observable.just(-1);
                    }
                });
                obs.add(ob);
            } else {
                obs.add(Observable.just(3));
            }
        }
        // Zip waits for one value from every printer. Its arguments arrive in the order of obs,
        // which matches the order of devices.
        return obs == null ? Observable.<List<Integer>>error(new DeviceException(-1, "fail to print")) : Observable.zip(obs, new FuncN<List<Integer>>() {
            @Override
            public List<Integer> call(Object... objects) {
                List<Integer> length = new ArrayList<>();
                for (Object o : objects) {
                    length.add((Integer) o);
                }
                return length;
            }
        }).compose(new RxUtils.IoToMainTransformer());
    }

    // flag bits: 2 = status ok, 4 = disabled, 8 = enabled, 1 = status not ok
    private List<DeviceInfo> filterDevices(int flags, Class<? extends IDevice> clazz) {
        // The else-if chain adds each device at most once, testing bits 2, 4, 8 and then 1. For
        // example, with flags 10 an enabled device with a bad status fails bit 2, skips bit 4, and
        // is added by bit 8.
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo device : devices) {
            if (clazz.isAssignableFrom(device.getDevice().getClass())) {
                if ((flags & 2) == 2 && device.isStatusOk()) {
                    list.add(device);
                } else if ((flags & 4) == 4 && !device.getEnabled()) {
                    list.add(device);
                } else if ((flags & 8) == 8 && device.getEnabled()) {
                    list.add(device);
                } else if ((flags & 1) == 1 && !device.isStatusOk()) {
                    list.add(device);
                }
            }
        }
        return list;
    }

}
