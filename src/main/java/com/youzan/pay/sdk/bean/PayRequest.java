/*
 * Carries a payment request's amount and order id between Android components as a Parcelable. The
 * Parcel constructor must read the fields in the order writeToParcel writes them, a long and then
 * a string, or the values shift.
 */
package com.youzan.pay.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PayRequest implements Parcelable {
    /**
     * createFromParcel and newArray only forward to the two helper methods above them.
     */
    public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
        public PayRequest readRequest(Parcel parcel) {
            return new PayRequest(parcel);
        }

        public PayRequest[] newRequestArray(int size) {
            return new PayRequest[size];
        }

        @Override
        public PayRequest createFromParcel(Parcel parcel) {
            return this.readRequest(parcel);
        }

        @Override
        public PayRequest[] newArray(int size) {
            return this.newRequestArray(size);
        }
    };

    public long amount;
    public String orderId;

    public PayRequest() {
    }

    protected PayRequest(Parcel in) {
        amount = in.readLong();
        orderId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
        dest.writeString(orderId);
    }
}
