/*
 * Wraps a single upload token string so it can be passed between Android components as a
 * Parcelable. The parcel carries just that one string: writeToParcel writes it and the protected
 * constructor reads it back.
 */
package com.youzan.meiye.common.model.qiniu;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class UploadToken implements Parcelable {
    public String uploadToken;

    /**
     * Android looks this up by name when unparcelling; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<UploadToken> CREATOR = new Creator<UploadToken>() {
        @Override
        public UploadToken createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public UploadToken[] newArray(int size) {
            return createEntityArray(size);
        }

        private UploadToken createEntity(Parcel parcel) {
            return new UploadToken(parcel);
        }

        private UploadToken[] createEntityArray(int size) {
            return new UploadToken[size];
        }
    };

    public UploadToken() {
    }

    protected UploadToken(Parcel in) {
        this.uploadToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uploadToken);
    }
}
