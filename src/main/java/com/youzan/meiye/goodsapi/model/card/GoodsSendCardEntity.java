/*
 * Extends the card detail with a base64 share QR string and adds that one field after everything
 * the parent parcels. The class declares its own CREATOR, so Parcel rebuilds a GoodsSendCardEntity
 * rather than a MeiyeCardDetail. Both its constructor and writeToParcel defer to the parent first,
 * which keeps the parent's fields at the front of the stream.
 */
package com.youzan.meiye.goodsapi.model.card;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GoodsSendCardEntity extends MeiyeCardDetail {

    public static final Parcelable.Creator<GoodsSendCardEntity> CREATOR = new Creator<GoodsSendCardEntity>() {
        @Override
        public GoodsSendCardEntity createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public GoodsSendCardEntity[] newArray(int size) {
            return newTypedArray(size);
        }

        public GoodsSendCardEntity parseParcel(Parcel source) {
            return new GoodsSendCardEntity(source);
        }

        public GoodsSendCardEntity[] newTypedArray(int size) {
            return new GoodsSendCardEntity[size];
        }
    };

    /**
     * 分享二维码
     */
    @SerializedName("qrUrlBase64")
    public String qrUrlBase64;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first; the Parcel constructor calls super(in) before reading
        // qrUrlBase64, so both sides agree on the order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.qrUrlBase64);
    }

    public GoodsSendCardEntity() {
        super();
    }

    protected GoodsSendCardEntity(Parcel in) {
        super(in);
        this.qrUrlBase64 = in.readString();
    }
}
