/*
 * Plain data holder for one shop's profile: its names, contact details, category, certification
 * status and type codes for both the shop and its group, address, logo, links, a QR image kept as
 * base64 text, and two ReserveHour schedules. Unlike PushEntity or ShopListEntity, it does not
 * implement Parcelable. It is filled and read only through its getters and setters and through the
 * two public schedule fields. No setter validates or derives anything; each one stores its
 * argument exactly as given.
 */
package com.youzan.meiye.common.model.shop;

import android.support.annotation.Keep;

import com.youzan.meiye.common.model.shop.time.ReserveHour;

@Keep
public class MeiyeShopEntity {
    private String base64ImgQR; // base64二维码
    private long cateId; // 业务类型
    private String cateName; // 业务类型名
    private String contactMobile; // 联系电话
    private String contactName; // 联系人
    private String contactQq; // 联系人QQ
    private String countryCode; // 国家代码
    private String groupCertName;
    private int groupCertStatus; // 集团认证状态
    private int groupCertType; // 集团认证类型
    private String introduce; // 介绍
    private int kdtId; // 分店id
    private String logo;
    private String name; // 分店名称
    private MeiyeShopAddress shopAddress; // 店铺地址
    private String shopCertName; // 分店认证名
    private int shopCertStatus; // 分店认证状态
    private int shopCertType; // 分店认证类型
    private String shopUrl;
    private String shopUrlShort; // 店铺短链接
    /**
     * These two fields are public and mutable, unlike the private fields above. Both use
     * ReserveHour, so the business and reservation schedules have the same shape: a time range, an
     * allWeek flag and a date array.
     */
    public ReserveHour businessHour;
    public ReserveHour reserveHour;

    /**
     * Returns the QR image as the encoded text held in the field; no decoding happens here.
     */
    public String getBase64ImgQR() {
        return base64ImgQR;
    }

    public long getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactQq() {
        return contactQq;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getGroupCertName() {
        return groupCertName;
    }

    /**
     * The status and type values are raw int codes, and this class defines no constants or checks
     * for them, so any int is accepted and returned unchanged.
     */
    public int getGroupCertStatus() {
        return groupCertStatus;
    }

    public int getGroupCertType() {
        return groupCertType;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * kdtId is held as an int while cateId is a long, so only cateId can carry values beyond
     * Integer.MAX_VALUE.
     */
    public int getKdtId() {
        return kdtId;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored address object itself, so changes made through it show up in this entity.
     * It is null on a new instance until setShopAddress is called.
     */
    public MeiyeShopAddress getShopAddress() {
        return shopAddress;
    }

    public String getShopCertName() {
        return shopCertName;
    }

    public int getShopCertStatus() {
        return shopCertStatus;
    }

    public int getShopCertType() {
        return shopCertType;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getShopUrlShort() {
        return shopUrlShort;
    }

    /**
     * Stores the encoded text as given; nothing checks that it is valid base64.
     */
    public void setBase64ImgQR(String base64ImgQR) {
        this.base64ImgQR = base64ImgQR;
    }

    /**
     * Overload for int callers. The value is widened to long, so setCateId(5) and setCateId(5L)
     * store the same cateId.
     */
    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactQq(String contactQq) {
        this.contactQq = contactQq;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setGroupCertName(String groupCertName) {
        this.groupCertName = groupCertName;
    }

    public void setGroupCertStatus(int groupCertStatus) {
        this.groupCertStatus = groupCertStatus;
    }

    public void setGroupCertType(int groupCertType) {
        this.groupCertType = groupCertType;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setKdtId(int kdtId) {
        this.kdtId = kdtId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShopAddress(MeiyeShopAddress shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setShopCertName(String shopCertName) {
        this.shopCertName = shopCertName;
    }

    public void setShopCertStatus(int shopCertStatus) {
        this.shopCertStatus = shopCertStatus;
    }

    public void setShopCertType(int shopCertType) {
        this.shopCertType = shopCertType;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public void setShopUrlShort(String shopUrlShort) {
        this.shopUrlShort = shopUrlShort;
    }

}
