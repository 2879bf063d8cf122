/*
 * Holds one key/value string pair. Gson maps it from the JSON fields "key" and "value", and
 * Android can pass it between components as a Parcelable: writeToParcel writes key then value, and
 * the Parcel constructor reads them back in that same order.
 */
package com.youzan.meiye.memberapi.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class BaseKeyValueEntity: Parcelable{

    @SerializedName("key")
    var key: String? = null

    @SerializedName("value")
    var value: String? = null

    /**
     * Reads in the same order that writeToParcel writes, so reordering either side would swap key
     * and value.
     */
    constructor(source: Parcel) {
        key = source.readString()
        value = source.readString()
    }

    constructor(key: String,value: String) {
        this.key = key
        this.value = value
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(key)
        writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseKeyValueEntity> = object : Parcelable.Creator<BaseKeyValueEntity> {
            override fun createFromParcel(source: Parcel): BaseKeyValueEntity = BaseKeyValueEntity(source)
            override fun newArray(size: Int): Array<BaseKeyValueEntity?> = arrayOfNulls(size)
        }
    }
}
