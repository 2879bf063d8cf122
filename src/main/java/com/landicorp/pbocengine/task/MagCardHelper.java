/*
 * Reads a magnetic-stripe card and turns its tracks into an InfoRecord. readMagCard enables
 * tracks, starts reading, and on a read splits track 2 with TrackDataUtils before handing the
 * record to the listener. Failures arrive as onError with 99 for a service exception, 1 for a read
 * error or a track 2 without a separator, and 100 when starting the read throws. close stops
 * reading and only prints a failure.
 */
package com.landicorp.pbocengine.task;

import com.landicorp.android.eptapi.device.MagCardDevice;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.pbocengine.data.InfoRecord;

public class MagCardHelper {
    private MagCardDevice deviceService = MagCardDevice.getInstance();

    private MagCardHelper() {}

    private static final MagCardHelper sManager = new MagCardHelper();

    public static MagCardHelper getInstance() {
        return sManager;
    }

    /**
     * Codes 0xFF01, 2 and 3 have their own messages; anything else is reported as unknown.
     */
    private static String describeError(int code) {
        String message;
        switch (code) {
            case 0xFF01:
                message = "磁道或数据校验不过";
                break;
            case 2:
                message = "空卡";
                break;
            case 3:
                message = "需要重试";
                break;
            default:
                message = "未知错误";
                break;
        }
        return message;
    }

    /**
     * 读取磁条卡并回调解析结果。
     *
     * @param listener 读卡回调
     */

    public void readMagCard(final MagReadListener listener) {
        if (listener == null) {
            // A null listener makes the call a silent no-op: no track is enabled and no reading
            // starts.
            return;
        }
        try {
            deviceService.enableTracks(0x07);
            deviceService.startReading(new MagCardDevice.MagCardListener() {
                @Override
                public void onException() {
                    listener.onError(99, "设备服务异常");
                }

                @Override
                public void onError(int code) {
                    listener.onError(1, describeError(code));
                }

                @Override
                public boolean checkTracks(int[] i, String[] ss) {
                    // Returns true for any input without looking at the arrays.
                    return true;
                }

                @Override
                public void onTracksRead(boolean[] avTracks, String[] tracks) {
                    // A track flagged unavailable becomes an empty string, so the record never
                    // holds null for it. Both arrays must have at least three entries.
                    String track1 = avTracks[0] ? tracks[0] : "";
                    String track2 = avTracks[1] ? tracks[1] : "";
                    String track3 = avTracks[2] ? tracks[2] : "";

                    // A track 2 of "6222020000000000=25121010000" passes and gives PAN
                    // "6222020000000000", remark "2512" and email "101". A track 2 with neither
                    // '=' nor 'D' stops here with code 1 and no record.
                    if (!TrackDataUtils.hasSeparator(track2)) {
                        listener.onError(1, "磁道数据非法");
                        return;
                    }

                    // The fields are mapped as follows: name holds track 1, address holds track 2,
                    // phone holds track 3, code holds the PAN, email holds the three characters
                    // from getServiceCode, and remark holds the four characters after the separator.
                    InfoRecord record = new InfoRecord();
                    record.setName(track1);
                    record.setAddress(track2);
                    record.setPhone(track3);
                    record.setCode(TrackDataUtils.getPan(track2));
                    record.setEmail(TrackDataUtils.getServiceCode(track2));
                    record.setRemark(TrackDataUtils.getExpiry(track2));
                    listener.onSuccess(record);
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
            listener.onError(100, "设备服务出错");
        }
    }

    /**
     * 关闭磁条卡读取。
     */
    public void close() {
        try {
            deviceService.stopReading();
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    public interface MagReadListener {
        void onError(int code, String message);

        void onSuccess(InfoRecord infoRecord);
    }
}
