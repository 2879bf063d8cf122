/*
 * Data holder for one goods tag plus a local checked flag. The flag is stored as an int and
 * exposed as a boolean for selection state.
 */
package com.youzan.meiye.goodsapi.model;

import android.support.annotation.Keep;

@Keep
public class MeiyeGoodsTag {
    private long createAt;
    private int deleted;
    private int goodsType;
    private long itemCount;
    private String name;
    private long tagId;
    /**
     * 标记选中状态
     */
    private int checked;

    public long getCreateAt() {
        return createAt;
    }

    /**
     * Raw int with no boolean helper; no getter exposes the raw checked value either.
     */
    public int getDeleted() {
        return deleted;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public long getItemCount() {
        return itemCount;
    }

    public String getName() {
        return name;
    }

    public long getTagId() {
        return tagId;
    }

    /**
     * Only 1 counts as checked; any other int, including one stored through setChecked(int), reads
     * as unchecked.
     */
    public boolean isChecked() {
        return checked == 1;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * The boolean form maps true to 1 and false to 0, so it always round-trips through isChecked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked ? 1 : 0;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
