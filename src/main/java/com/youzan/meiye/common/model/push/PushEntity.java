/*
 * Holds a push message that Gson fills from the JSON keys content, uri, title and params, and that
 * can be passed between Android components as a Parcelable. Only content is private, and it is
 * read back through getContent as styled text rather than as the raw string. The parcel
 * constructor reads the four fields in the same order that writeToParcel writes them: content,
 * uri, title, params.
 */
package com.youzan.meiye.common.model.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.Html;

import com.google.gson.annotations.SerializedName;

@Keep
public class PushEntity implements Parcelable {
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "uri")
    public int uri;
    @SerializedName(value = "title")
    public String title;
    @SerializedName(value = "params")
    public String params;

    /**
     * Html.fromHtml parses the stored markup on every call, so a bold tag in the content comes
     * back as a bold span, not as literal tag text.
     */
    public CharSequence getContent() {
        return Html.fromHtml(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Android looks this field up by name to rebuild instances; both overrides only delegate to
     * the private helpers below.
     */
    public static final Creator<PushEntity> CREATOR = new Creator<PushEntity>() {
        @Override
        public PushEntity createFromParcel(Parcel parcel) {
            return createEntity(parcel);
        }

        @Override
        public PushEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        private PushEntity createEntity(Parcel parcel) {
            return new PushEntity(parcel);
        }

        private PushEntity[] createEntityArray(int size) {
            return new PushEntity[size];
        }
    };

    public PushEntity() {
    }

    protected PushEntity(Parcel in) {
        this.content = in.readString();
        this.uri = in.readInt();
        this.title = in.readString();
        this.params = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.uri);
        dest.writeString(this.title);
        dest.writeString(this.params);
    }
}
