package com.youzan.pay.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.youzan.pay.sdk.activity.SwipeActivity;

/**
 * What a cashier needs to take a card payment on this terminal: which device and payment channel,
 * the merchant and terminal numbers, and the address of the payment host. Travels to the payment
 * screen as a parcel, so the parcel constructor and writeToParcel must keep the same order.
 */
@Keep
public class CashierSetting implements Parcelable {
    public static final Creator<CashierSetting> CREATOR = new Creator<CashierSetting>() {
        @Override
        public CashierSetting createFromParcel(Parcel parcel) {
            return new CashierSetting(parcel);
        }

        @Override
        public CashierSetting[] newArray(int size) {
            return new CashierSetting[size];
        }
    };

    /**
     * 1: WPOS, 2: SUNMI, the codes of TerminalManager.getDeviceType.
     */
    public int deviceType;
    /**
     * 1 and 4: the WPOS cashier service, 2: the ISO 8583 payment host.
     */
    public int channelType;
    public String sn;
    /**
     * 15 characters (ISO 8583 field 42).
     */
    public String merchantId;
    public String merchantName;
    /**
     * 8 characters (ISO 8583 field 41).
     */
    public String terminalId;
    public String serverHost;
    public int serverPort;
    public boolean reversalEnabled = true;
    public Class payActivityClass = SwipeActivity.class;

    public CashierSetting() {
    }

    protected CashierSetting(Parcel in) {
        deviceType = in.readInt();
        channelType = in.readInt();
        sn = in.readString();
        merchantId = in.readString();
        merchantName = in.readString();
        terminalId = in.readString();
        serverHost = in.readString();
        serverPort = in.readInt();
        reversalEnabled = in.readByte() != 0;
        payActivityClass = (Class) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeInt(channelType);
        dest.writeString(sn);
        dest.writeString(merchantId);
        dest.writeString(merchantName);
        dest.writeString(terminalId);
        dest.writeString(serverHost);
        dest.writeInt(serverPort);
        dest.writeByte(reversalEnabled ? (byte) 1 : (byte) 0);
        dest.writeSerializable(payActivityClass);
    }
}
