package com.youzan.cashier.support.core;

/**
 * What a card payment on the terminal needs: the amount in cents and the order number, with the
 * texts for the sale slip.
 */
public class SwipeCardEntity {

    private int amount;
    private String orderNum;
    private String transAmount;
    private String goodsCount;
    private String totalAmount;
    private String discount;
    private String remark;

    public SwipeCardEntity(int amount, String orderNum, String transAmount, String goodsCount,
                           String totalAmount, String discount, String remark) {
        this.amount = amount;
        this.orderNum = orderNum;
        this.transAmount = transAmount;
        this.goodsCount = goodsCount;
        this.totalAmount = totalAmount;
        this.discount = discount;
        this.remark = remark;
    }

    public int getAmount() {
        return amount;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
