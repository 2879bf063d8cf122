/*
 * Drives the contactless reader in two steps. activateCard listens until the field reports a card
 * and turns the device result into an API card type. readRfCard then queries that type and hands
 * back the card's Handle. Listeners get (code, message) with 4 for an activation error, 5 for a
 * failed or unsupported read, 99 for a service exception and 100 when a request throws. The latest
 * getCardInfo result is kept in activatedDriver, and close stops listening.
 */
package com.landicorp.pbocengine.task;

import com.landicorp.android.eptapi.device.CardSlotDevice;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.request.Handle;

public class RfCardHelper {
    private CardSlotDevice deviceService = CardSlotDevice.getInstance();

    /**
     * Overwritten on every readRfCard call, before the query starts, with the getCardInfo result
     * for the device card type.
     */
    private Handle activatedDriver;
    private static final RfCardHelper sManager = new RfCardHelper();

    private RfCardHelper() {}

    public static RfCardHelper getInstance() {
        return sManager;
    }

    /**
     * 关闭非接感应监听。
     */
    public void close() {
        try {
            deviceService.stopListening();
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听非接卡激活结果。
     *
     * @param listener 激活回调
     */
    public void activateCard(final RfActivateListener listener) {
        if (listener == null) {
            // A null listener returns without starting to listen.
            return;
        }
        try {
            deviceService.startListening(new CardSlotDevice.IcCardEventListener() {
                @Override
                public void onException() {
                    listener.onError(99, "设备服务异常");
                }

                @Override
                public void onError(int code) {
                    listener.onError(4, describeRfError(code));
                }

                @Override
                public void onResult(int deviceResult) {
                    // Results 2, 3 and 4, and any value not listed, give "PRO", and only 5 gives
                    // "TYPEB". onActivated therefore receives one of just those two strings.
                    String apiType = "PRO";
                    switch (deviceResult) {
                        case 2:
                        case 3:
                        case 4:
                            apiType = "PRO";
                            break;
                        case 5:
                            apiType = "TYPEB";
                            break;
                        default:
                            break;
                    }
                    listener.onActivated(apiType);
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
            listener.onError(100, "设备服务出错");
        }
    }

    /**
     * 激活非接卡并回传卡片句柄。
     *
     * @param apiCardType 卡类型
     * @param listener    读卡回调
     */
    public void readRfCard(String apiCardType, final RfReadListener listener) {
        try {
            // The API type "TYPEB" is queried as "CPU", while any other type, "PRO" included, is
            // passed through. apiCardType must be non-null because equals is called on it.
            String deviceCardType = apiCardType.equals("TYPEB") ? "CPU" : apiCardType;
            // If getCardInfo throws, startQuery is skipped and the listener gets code 100.
            activatedDriver = deviceService.getCardInfo(deviceCardType);
            deviceService.startQuery(deviceCardType, new CardSlotDevice.IcCardListener() {
                @Override
                public void onException() {
                    listener.onError(99, "设备服务异常");
                }

                @Override
                public void onError(int code) {
                    // The raw code is dropped and every query error is reported as code 5.
                    listener.onError(5, "卡片激活失败");
                }

                @Override
                public void onInfo(Handle cardHandle) {
                    listener.onCard(cardHandle);
                }

                @Override
                public void onMessage(String message) {
                    // The message text is discarded, and any message is reported as an unsupported
                    // card with code 5.
                    listener.onError(5, "卡片不支持");
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
            listener.onError(100, "设备服务出错");
        }
    }

    /**
     * 0xA3, 0xA4, 0xA7, 0xB3 and 0xA2 each get a message; any other code is reported as unknown.
     */
    private static String describeRfError(int code) {
        String message;
        switch (code) {
            case 0xA3:
                message = "卡片返回数据不符合规范要求";
                break;
            case 0xA4:
                message = "感应区内多卡存在";
                break;
            case 0xA7:
                message = "超时无响应";
                break;
            case 0xB3:
                message = "Pro卡或者TypeB卡未激活";
                break;
            case 0xA2:
                message = "通信错误";
                break;
            default:
                message = "未知错误";
                break;
        }
        return message;
    }

    public interface RfActivateListener {
        void onError(int code, String message);

        void onActivated(String apiType);
    }

    public interface RfReadListener {
        void onError(int code, String message);

        void onCard(Handle cardHandle);
    }
}
