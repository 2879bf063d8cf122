/*
 * Wraps the contact user-card slot in a two-step flow. detectCpuCard listens for a card, and
 * powerOnCpuCard then runs the CPU card session, whose data arrives with its channel id. Both turn
 * device callbacks into onError(code, message) on the listener. The codes are 99 for a service
 * exception, 2 for a detection error, 3 for any power-on result and 100 when the request itself
 * throws. close stops the insertion listening. The session comes from openChannel("CPU") once,
 * when the singleton is built, and every power-on reuses it.
 */
package com.landicorp.pbocengine.task;

import com.landicorp.android.eptapi.exception.RequestException;

public class CpuCardHelper {
    private static final CpuCardHelper sManager = new CpuCardHelper();
    private com.landicorp.android.eptapi.device.UserCardDevice deviceService = com.landicorp.android.eptapi.device.UserCardDevice.getInstance();
    /**
     * Field initialisers run in declaration order, so deviceService is already set when this line
     * calls openChannel; placing it above deviceService would dereference null.
     */
    private com.landicorp.android.eptapi.request.CardSession cpuDriver = (com.landicorp.android.eptapi.request.CardSession) deviceService.openChannel("CPU");

    private CpuCardHelper() {}

    public static CpuCardHelper getInstance() {
        return sManager;
    }

    /**
     * 关闭CPU卡插卡监听。
     */
    public void close() {

        try {
            deviceService.stopListening();
        } catch (com.landicorp.android.eptapi.exception.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测CPU卡插卡状态。
     *
     * @param listener 检测结果回调
     */
    public void detectCpuCard(final DetectListener listener) {
        // Unlike the magnetic and contactless helpers, which return silently on a null listener,
        // this one throws.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        try {
            deviceService.startListening(new com.landicorp.android.eptapi.device.UserCardDevice.UserCardListener() {
                @Override
                public void onException() {
                    listener.onError(99, "设备服务异常");
                }

                @Override
                public void onError(int code) {
                    // The raw code only selects the message text; the listener always receives 2.
                    listener.onError(2, describeDetectError(code));
                }

                @Override
                public void onSuccess() {
                    listener.onDetected();
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
            listener.onError(100, "设备服务出错");
        }
    }

    /**
     * CPU卡上电并回传数据。
     *
     * @param listener 上电回调
     */
    public void powerOnCpuCard(final PowerOnListener listener) {
        try {
            cpuDriver.listen(new com.landicorp.android.eptapi.request.CardSession.SessionCallback() {
                @Override
                public void onServiceError() {
                    listener.onError(99, "设备服务异常");
                }

                @Override
                public void onResult(int code) {
                    // Every onResult call is reported as a power-on failure with code 3, whatever
                    // the value of code.
                    listener.onError(3, "IC卡上电失败");
                }

                @Override
                public void onData(int channelId, byte[] data) {
                    listener.onData(channelId, data);
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
            listener.onError(100, "设备服务出错");
        }
    }

    /**
     * 0x8F and 0x8A get their own messages; any other code falls back to the unknown-error text.
     */
    private static String describeDetectError(int code) {
        String message;
        switch (code) {
            case 0x8F:
                message = "检测卡失败";
                break;
            case 0x8A:
                message = "检测卡片超时";
                break;
            default:
                message = "未知错误";
                break;
        }
        return message;
    }

    public interface DetectListener {
        void onDetected();

        void onError(int code, String message);
    }

    public interface PowerOnListener {
        void onError(int code, String message);

        void onData(int channelId, byte[] data);
    }
}
