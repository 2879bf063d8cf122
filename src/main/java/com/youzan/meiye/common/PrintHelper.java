/*
 * Static helpers that reach other modules through Router.call by mapping name, and that send print
 * content to devices through DeviceManager. The two router calls swallow MappingNotFoundException,
 * so a missing mapping becomes a no-op or a null result. Both print overloads emit the whole
 * content list as one item and flatMap it into DeviceManager.print. One overload targets a single
 * given device, the other the printers returned by getPrinters(8).
 */
package com.youzan.meiye.common;

import com.youzan.cashier.support.DeviceInfo;
import com.youzan.cashier.support.DeviceManager;
import com.youzan.cashier.support.utils.RxUtils;
import com.youzan.meiye.payapi.model.PosSetting;
import com.youzan.router.MappingNotFoundException;
import com.youzan.router.Router;
import com.youzan.router.annotation.Call;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 通过路由调用打印及 POS 设置相关服务
 */
public class PrintHelper {

    public static void uploadSwipeCard() {
        try {
            Router.call("uploadSwipeCardResult", new Object[0]);
        } catch (MappingNotFoundException e) {

        }
    }

    /**
     * Callers must handle null, because ret stays null when no route named getPosSetting is
     * mapped.
     */
    public static Observable<PosSetting> getPosSetting() {
        Observable<PosSetting> ret = null;
        try {
            ret = (Observable<PosSetting>) Router.call("getPosSetting", new Object[0]);
        } catch (MappingNotFoundException e) {
        }
        return ret;
    }

    @Call
    public static Observable print(final List content, final DeviceInfo device, final boolean enableRetry) {
        // Null or empty content fails at once with an error Observable and never reaches
        // DeviceManager.
        if (content == null || content.isEmpty()) {
            return Observable.error(new RuntimeException("empty content"));
        }
        // 整个列表作为单个元素发射
        return Observable.just((Object) content).flatMap(new Func1<Object, Observable<List<Integer>>>() {
            @Override
            public Observable<List<Integer>> call(Object contents) {
                // DeviceManager.print takes a list of devices, so the single target is wrapped in
                // a one-element list.
                List deviceInfos = new ArrayList<>();
                deviceInfos.add(device);
                return DeviceManager.getInstance().print(deviceInfos, (List) contents, enableRetry);
            }
        }).compose(new RxUtils.IoToMainTransformer());
    }

    @Call
    public static Observable print(final List content, final boolean enableRetry) {
        if (content == null || content.isEmpty()) {
            return Observable.error(new RuntimeException("empty content"));
        }
        //noinspection unchecked
        return Observable.just((Object) content).flatMap(new Func1<Object, Observable<List<Integer>>>() {
            @Override
            public Observable<List<Integer>> call(Object contents) {
                // The printer lookup runs inside flatMap, so it happens at each subscription and
                // not when print() is called.
                List<DeviceInfo> devices = DeviceManager.getInstance().getPrinters(8);
                //noinspection unchecked
                return DeviceManager.getInstance().print(devices, (List) contents, enableRetry);
            }
        }).compose(new RxUtils.IoToMainTransformer());
    }
}
