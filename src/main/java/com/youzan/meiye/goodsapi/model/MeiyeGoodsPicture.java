/*
 * Data holder for one goods image: the owning goods id, the image URL, and width and height kept
 * as strings. It also derives a URL for a small variant of the image.
 */
package com.youzan.meiye.goodsapi.model;

import android.support.annotation.Keep;

@Keep
public class MeiyeGoodsPicture {
    private long goodsId;
    private String height;
    private long id;
    private String imageUrl;
    private String width;

    public long getGoodsId() {
        return goodsId;
    }

    public String getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Appends a fixed size suffix to the stored URL on each call. Nothing is cached, and imageUrl
     * itself is left unchanged.
     */
    public String getSmallImageUrl() {
        return imageUrl + "!100x100.jpg";
    }

    public String getWidth() {
        return width;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
