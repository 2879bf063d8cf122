/*
 * Data holder for one goods item: identifiers, prices, status flags, memo text, and nested lists
 * of pictures, stock entries, SKU tree entries and tags, each with a getter and setter. Flag
 * fields are stored as ints, and the boolean helpers report true only for the value 1. Getters
 * return the stored references themselves, so a returned list is the same object held here. Any
 * list field stays null until it is set.
 */
package com.youzan.meiye.goodsapi.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MeiyeGoods {
    private long createTime;
    /**
     * Single stock entry held next to the full goodsStockVOList. The two are set independently,
     * and nothing here keeps them consistent.
     */
    private MeiyeGoodsVO defaultGoodsStock;
    private int delete;
    /**
     * Prices, including the min/max range, are long integers that this class never converts or
     * checks.
     */
    private long firstPrice;
    private String goodsAlias;
    private long goodsId;
    private String goodsNo;
    private List<MeiyeGoodsPicture> goodsPictureList;
    private List<MeiyeGoodsVO> goodsStockVOList;
    private int goodsType;
    private int hasSku;
    private long id;
    private int itemType;
    private long kdtId;
    private String memo;
    private int needPay;
    private String num;
    private int onShelve;
    private String originalText;
    private long price;
    private long priceRangeMax;
    private long priceRangeMin;
    private String shortMemo;
    /**
     * These entries use MeiyeGoodsImageSku, a different type from the MeiyeGoodsSku found inside
     * each stock entry.
     */
    private List<MeiyeGoodsImageSku> skuTreeList;
    private int status;
    private List<MeiyeGoodsTag> tagList;
    private String title;
    private int totalSoldNum;
    private long updateTime;
    private int wxShow;

    /**
     * Availability depends on status alone: only status 1 counts, and onShelve and delete are not
     * consulted.
     */
    public boolean canUse() {
        return status == 1;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MeiyeGoodsVO getDefaultGoodsStock() {
        return defaultGoodsStock;
    }

    /**
     * Raw int with no boolean helper, unlike hasSku, onShelve and wxShow.
     */
    public int getDelete() {
        return delete;
    }

    public long getFirstPrice() {
        return firstPrice;
    }

    public String getGoodsAlias() {
        return goodsAlias;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    /**
     * Returns the held list itself, possibly null; changes made through it change this object.
     */
    public List<MeiyeGoodsPicture> getGoodsPictureList() {
        return goodsPictureList;
    }

    public List<MeiyeGoodsVO> getGoodsStockVOList() {
        return goodsStockVOList;
    }

    public int getGoodsType() {
        return goodsType;
    }

    /**
     * Raw flag value; isHasSku below is the boolean view of the same field.
     */
    public int getHasSku() {
        return hasSku;
    }

    public long getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public long getKdtId() {
        return kdtId;
    }

    public String getMemo() {
        return memo;
    }

    public int getNeedPay() {
        return needPay;
    }

    public String getNum() {
        return num;
    }

    public int getOnShelve() {
        return onShelve;
    }

    public String getOriginalText() {
        return originalText;
    }

    public long getPrice() {
        return price;
    }

    public long getPriceRangeMax() {
        return priceRangeMax;
    }

    public long getPriceRangeMin() {
        return priceRangeMin;
    }

    public String getShortMemo() {
        return shortMemo;
    }

    public List<MeiyeGoodsImageSku> getSkuTreeList() {
        return skuTreeList;
    }

    public int getStatus() {
        return status;
    }

    public List<MeiyeGoodsTag> getTagList() {
        return tagList;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSoldNum() {
        return totalSoldNum;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getWxShow() {
        return wxShow;
    }

    /**
     * Only 1 is true; 0, 2 or any other value reads as false. isOnShelve and isWxShow follow the
     * same rule.
     */
    public boolean isHasSku() {
        return hasSku == 1;
    }

    public boolean isOnShelve() {
        return onShelve == 1;
    }

    public boolean isWxShow() {
        return wxShow == 1;
    }

    /**
     * Setters store values as given, with no validation, so out-of-range flags or negative prices
     * are kept.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDefaultGoodsStock(MeiyeGoodsVO defaultGoodsStock) {
        this.defaultGoodsStock = defaultGoodsStock;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setFirstPrice(long firstPrice) {
        this.firstPrice = firstPrice;
    }

    public void setGoodsAlias(String goodsAlias) {
        this.goodsAlias = goodsAlias;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    /**
     * Stores the caller's list reference as is, without making a copy.
     */
    public void setGoodsPictureList(List<MeiyeGoodsPicture> goodsPictureList) {
        this.goodsPictureList = goodsPictureList;
    }

    public void setGoodsStockVOList(List<MeiyeGoodsVO> goodsStockVOList) {
        this.goodsStockVOList = goodsStockVOList;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * Any int is accepted; only 1 makes isHasSku return true.
     */
    public void setHasSku(int hasSku) {
        this.hasSku = hasSku;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setKdtId(long kdtId) {
        this.kdtId = kdtId;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setNeedPay(int needPay) {
        this.needPay = needPay;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOnShelve(int onShelve) {
        this.onShelve = onShelve;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setPriceRangeMax(long priceRangeMax) {
        this.priceRangeMax = priceRangeMax;
    }

    public void setPriceRangeMin(long priceRangeMin) {
        this.priceRangeMin = priceRangeMin;
    }

    public void setShortMemo(String shortMemo) {
        this.shortMemo = shortMemo;
    }

    public void setSkuTreeList(List<MeiyeGoodsImageSku> skuTreeList) {
        this.skuTreeList = skuTreeList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagList(List<MeiyeGoodsTag> tagList) {
        this.tagList = tagList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSoldNum(int totalSoldNum) {
        this.totalSoldNum = totalSoldNum;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWxShow(int wxShow) {
        this.wxShow = wxShow;
    }
}
