/*
 * Moves a sale between components as a Parcelable: writeToParcel flattens the eleven fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.youzan.pay.channel_sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The caller's sale, handed to TradeSwipeCardActivity as the extra "request": order number, amount
 * in fen, the texts the screen shows, and the card serial/issuer the caller already knows. The
 * reader fills in the terminal's merchant and terminal numbers.
 */
public class PayRequest implements Parcelable {
    private String orderNum;
    /**
     * Whole fen as an int, e.g. 12.50 yuan is 1250.
     */
    private int amount;
    private String terminalNo;
    private String merchantNo;
    private String tradeAmount;
    private String payAmount;
    private String showMoney;
    private String discountStyle;
    private String discountMoney;
    private String cardSerial;
    private String cardIssuer;

    /**
     * Empty constructor for callers that fill the request through setters.
     */
    public PayRequest() {
    }

    /**
     * Reads must mirror writeToParcel exactly; inserting, reordering or retyping one field shifts
     * every later value, so both methods must change together.
     */
    protected PayRequest(Parcel in) {
        orderNum = in.readString();
        amount = in.readInt();
        terminalNo = in.readString();
        merchantNo = in.readString();
        tradeAmount = in.readString();
        payAmount = in.readString();
        showMoney = in.readString();
        discountStyle = in.readString();
        discountMoney = in.readString();
        cardSerial = in.readString();
        cardIssuer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset text fields travel as null and come back null.
        dest.writeString(orderNum);
        dest.writeInt(amount);
        dest.writeString(terminalNo);
        dest.writeString(merchantNo);
        dest.writeString(tradeAmount);
        dest.writeString(payAmount);
        dest.writeString(showMoney);
        dest.writeString(discountStyle);
        dest.writeString(discountMoney);
        dest.writeString(cardSerial);
        dest.writeString(cardIssuer);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Android framework looks up this public static CREATOR field by name to rebuild the
     * object from an Intent extra; newArray serves typed array creation.
     */
    public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
        @Override
        public PayRequest createFromParcel(Parcel in) {
            return new PayRequest(in);
        }

        @Override
        public PayRequest[] newArray(int size) {
            return new PayRequest[size];
        }
    };

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * In fen.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getShowMoney() {
        return showMoney;
    }

    public String getDiscountStyle() {
        return discountStyle;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }
}
