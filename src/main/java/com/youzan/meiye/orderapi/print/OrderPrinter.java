/*
 * Turns an order detail into receipt print sections, appending items to each section's list in the
 * order they will print. A tips section comes first, then a body with order metadata, one block
 * per line item, totals, promotions, payments, change and the payable sum. A footer follows with
 * an optional QR code and two tip strings. Reordering the add calls reorders the receipt. Any
 * model that is not an OrderDetailEntity yields only the tips section and one empty section.
 */
package com.youzan.meiye.orderapi.print;

import android.os.Parcelable;
import android.text.TextUtils;

import com.youzan.cashier.support.core.PrintStyle;
import com.youzan.cashier.support.model.PrintLine;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.cashier.support.model.PrintText;
import com.youzan.cashier.support.model.QrCodeItem;
import com.youzan.cashier.support.model.StyledText;
import com.youzan.cashier.support.utils.TextWidthUtils;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.base.utils.DateUtil;
import com.youzan.meiye.orderapi.ResourceIds;
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity;
import com.youzan.meiye.orderapi.model.detail.PaymentEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;
import com.youzan.meiye.orderapi.model.item.OrderPromotionEntity;
import com.youzan.meiye.orderapi.print2.PairedTextItem;
import com.youzan.meiye.orderapi.print2.SingleTextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; all output comes from the static builder, which allocates fresh sections on
 * every call.
 */
public class OrderPrinter {

    // Builds the header, body and footer sections; the footer is only built for order details.
    public static List<PrintSection> buildPrintLines(String tips, String fansStr, String wechatStr,
                                                      String wechatNickName, Parcelable model) {
        // The tips section is added even when tips is empty, so the returned list always starts
        // with it and always holds at least two sections.
        List<PrintSection> sections = new ArrayList<>();
        PrintSection section = new PrintSection();
        section.items = new ArrayList<>();
        if (!TextUtils.isEmpty(tips)) {
            section.style = new PrintStyle().setAlign(2).
                    setCharWidth(1);
            section.items.add(new PrintLine().append(new StyledText(tips,
                    new StyledText.TextStyle().setTextAlign(1))));
        }
        sections.add(section);
        section = new PrintSection();
        section.items = new ArrayList<>();
        section.style = new PrintStyle().setAlign(1);
        // For other models this branch is skipped, but the empty section created just above is
        // still appended at the end.
        if (model instanceof OrderDetailEntity) {

            OrderDetailEntity detailEntity;
            detailEntity = (OrderDetailEntity) model;
            // A blank line, a separator line and another blank line frame each block; the same
            // three-item pattern recurs before the memo and before the item list.
            section.items.add(new PrintText(" "));
            section.items.add(new PrintText("-").setText(""));
            section.items.add(new PrintText(" "));

            if(!TextUtils.isEmpty(detailEntity.reserveOrderNo)){
                section.items.add(new PairedTextItem("", detailEntity.reserveOrderNo, true));
            }
            // A timestamp of 0 counts as unset and is not printed; payTime below uses > 0, so
            // negative values are skipped there as well.
            if(detailEntity.reserveTime != 0) {
                section.items.add(new PairedTextItem("",
                        DateUtil.formatTimestamp(String.valueOf(detailEntity.reserveTime), "yyyy-MM-dd HH:mm:ss"), true));
            }
            if(detailEntity.reserveInfo != null && !TextUtils.isEmpty(detailEntity.reserveInfo.name)){
                // Reservation and buyer names pass through maskText before printing instead of
                // being shown as stored.
                section.items.add(new PairedTextItem("", TextWidthUtils.maskText(detailEntity.reserveInfo.name, 1)));
            }
            if(!TextUtils.isEmpty(detailEntity.orderNo)){
                section.items.add(new PairedTextItem("", detailEntity.orderNo, true));
            }
            if(detailEntity.createTime != 0) {
                section.items.add(new PairedTextItem("",
                        DateUtil.formatTimestamp(String.valueOf(detailEntity.createTime), "yyyy-MM-dd HH:mm:ss"), true));
            }
            if(detailEntity.buyer != null){
                if(!TextUtils.isEmpty(detailEntity.buyer.memberNo)){
                    section.items.add(new PairedTextItem("", detailEntity.buyer.memberNo));
                }
                if(!TextUtils.isEmpty(detailEntity.buyer.name)){
                    section.items.add(new PairedTextItem("", TextWidthUtils.maskText(detailEntity.buyer.name, 1)));
                }
            }
            if(!TextUtils.isEmpty(detailEntity.cashierName)){
                section.items.add(new PairedTextItem("", detailEntity.cashierName));
            }
            if(detailEntity.payTime > 0){
                section.items.add(new PairedTextItem("",
                        DateUtil.formatTimestamp(String.valueOf(detailEntity.payTime), "yyyy-MM-dd HH:mm:ss"), true));
            }
            // The memo block is printed only when a memo exists, with its own separator in front.
            if(!TextUtils.isEmpty(detailEntity.buyerMemo)){
                section.items.add(new PrintText(" "));
                section.items.add(new PrintText("-").setText(""));
                section.items.add(new PrintText(" "));

                section.items.add(new SingleTextItem(detailEntity.buyerMemo, new StyledText.TextStyle().setTextAlign(0)));
            }
            section.items.add(new PrintText(" "));
            section.items.add(new PrintText("-").setText(""));
            section.items.add(new PrintText(" "));

            if (detailEntity.orderItems != null) {
                // Items are numbered from 1 in list order: the element at i = 2 gets the index
                // string "3" in front of its name.
                for (int i = 0, len = detailEntity.orderItems.size(); i < len; i++) {
                    OrderItemEntity item = detailEntity.orderItems.get(i);
                    String index = String.valueOf((i + 1));
                    section.items.add(new SingleTextItem(index + "" + item.getNameWithSkuName(),
                            new StyledText.TextStyle().setTextAlign(0)));
                    // The gift price row appears only for positive values and uses the trimmed
                    // yuan format.
                    if (item.prepaidGiftPrice > 0) {
                        section.items.add(new SingleTextItem("" + AmountUtil.formatYuanTrimmed(item.prepaidGiftPrice) + "",
                                new StyledText.TextStyle().setTextAlign(0)));
                    }
                    section.items.add(new PairedTextItem("", item.getPrice()));
                    section.items.add(new PairedTextItem("", String.valueOf(item.num)));
                    // For together-promotion items on orders with outBizExtInfo, the item's own
                    // promotion name is replaced by the order-level name with the people count.
                    if(item.getTotalPromotionPrice() != 0L){
                        String promotionName = item.getPromotionNameWithDefault();
                        if(detailEntity.outBizExtInfo != null && item.isTogetherPromotionType()){
                            promotionName = detailEntity.getTogetherPromotionNameWithPeopleNum();
                        }
                        section.items.add(new PairedTextItem("" + promotionName,
                                "" + AmountUtil.formatYuan(item.getTotalPromotionPrice())));
                    }
                    // The operate-pay row is omitted for outBizType 101 even when the amount is
                    // nonzero.
                    if(item.getOperatePay() != 0 && detailEntity.outBizType != 101){
                        section.items.add(new PairedTextItem("", "" + AmountUtil.formatYuan(item.getOperatePay())));
                    }
                    // The paid figure adds the reservation price to realPay; realPay 8000 with
                    // reservePrice 2000 is printed as formatYuan(10000).
                    section.items.add(new PairedTextItem("", AmountUtil.formatYuan(item.realPay + item.reservePrice)));
                    // A technician row is printed only when the first technician has a name; its
                    // label is the caller-supplied wechatStr.
                    if (item.technicians != null && item.technicians.size() > 0 &&
                            !TextUtils.isEmpty(item.technicians.get(0).name)) {
                        section.items.add(new PairedTextItem(wechatStr,
                                item.getTechNameStr(false), true));
                    }
                }
            }
            section.items.add(new PrintText("-"));
            section.items.add(new PairedTextItem("", AmountUtil.formatYuan(detailEntity.originPrice)));
            if (detailEntity.isTogetherOrder()) {
                String togetherPriceStr = "";
                if(detailEntity.outBizExtInfo != null && detailEntity.outBizExtInfo.mode == 2){
                    togetherPriceStr = "";
                }
                section.items.add(new PairedTextItem(detailEntity.getTogetherTitle(),
                        togetherPriceStr + detailEntity.getTogetherPriceStr(false)));
            }
            // The ship pay row is printed only for order type 8.
            if(detailEntity.type == 8){
                section.items.add(new PairedTextItem("", AmountUtil.formatYuan(detailEntity.shipPay)));
            }
            if (detailEntity.promotions != null) {
                for (int i = 0, len = detailEntity.promotions.size(); i < len; i++) {
                    OrderPromotionEntity promotion = detailEntity.promotions.get(i);
                    String prefix = "";
                    // On paid orders, rows after the first use three full-width spaces (U+3000) as
                    // prefix instead of the first row's prefix; unpaid orders use the same prefix
                    // for every row.
                    if (detailEntity.isPaid()) {
                        prefix = i == 0 ? "" : "\u3000\u3000\u3000";
                    }
                    String promotionName = promotion.name;
                    if(detailEntity.outBizExtInfo != null && promotion.isTogetherPromotion()){
                        promotionName = detailEntity.getTogetherPromotionNameWithPeopleNum();
                    }
                    if(promotion.type == 5
                            || promotion.type == 7){
                        promotionName = "" + promotionName;
                    }
                    section.items.add(new PairedTextItem(prefix + promotionName,
                            "" + AmountUtil.formatYuan(promotion.amount)));
                }
            }
            // Set once any payment row is printed for a paid order; the change row then takes the
            // same full-width indent, and without a payment row it takes none.
            boolean changePrefixLabeled = false;
            if (detailEntity.payments != null) {
                for (int i = 0, len = detailEntity.payments.size(); i < len; i++) {
                    PaymentEntity payment = detailEntity.payments.get(i);
                    // Payments without a channel name are skipped, but i still counts them; if the
                    // first payment has no name, the payment at i = 1 still gets the indent.
                    if (!TextUtils.isEmpty(payment.channelName)) {
                        String prefix = "";
                        if (detailEntity.isPaid()) {
                            changePrefixLabeled = true;
                            prefix = i == 0 ? "" : "\u3000\u3000\u3000";
                        }

                        long amount = payment.receivePay;
                        // For a stage-0 payment on a together order in mode 1, the stage amount
                        // from outBizExtInfo is printed instead of receivePay.
                        if(payment.stage == 0 && detailEntity.isTogetherOrder()
                                && detailEntity.outBizExtInfo != null &&
                                detailEntity.outBizExtInfo.mode == 1){
                            amount = detailEntity.outBizExtInfo.getStageAmount();
                        }
                        section.items.add(new PairedTextItem(prefix + payment.channelName,
                                AmountUtil.formatYuan(amount)));
                    }
                }
            }
            // The change row is added only when change is positive.
            if (detailEntity.getChange() > 0) {
                String prefix = "";
                if (detailEntity.isPaid()) {
                    prefix = changePrefixLabeled ? "\u3000\u3000\u3000" : "";
                }
                section.items.add(new PairedTextItem(prefix + AppHolder.getInstance().
                        getString(ResourceIds.StringIds.order_print_change_money),
                        "" + detailEntity.getChangeStr()));
            }
            // The closing total always prints, labelled with the paid-sum or awaiting-payment
            // string depending on isPaid.
            section.items.add(new PairedTextItem(AppHolder.getInstance().getString(detailEntity.isPaid()?
                    ResourceIds.StringIds.order_print_pay_sum:
                    ResourceIds.StringIds.order_print_wait_pay),
                    detailEntity.getTotalPrice()));
            section.items.add(new PrintText("-"));
            section.items.add(new PrintText(" "));
            sections.add(section);
            section = new PrintSection();
            section.items = new ArrayList<>();
            // The footer section is built only for order details and is added by the final add
            // below.
            section.style = new PrintStyle().
                    setAlign(1).setCharWidth(1);

            // The QR code is added only when fansStr is non-empty, at size H and error level H,
            // followed by a blank line.
            if (!TextUtils.isEmpty(fansStr)) {
                section.items.add(new QrCodeItem(fansStr).setSize(QrCodeItem.Size.H)
                        .setErrorLevel(QrCodeItem.ErrorLevel.H));
                section.items.add(new PrintText(" "));
            }
            section.items.add(new PrintText(" ").
                    setText(AppHolder.getInstance().getString(ResourceIds.StringIds.order_print_tip_1)));
            section.items.add(new PrintText(" ").
                    setText(AppHolder.getInstance().getString(ResourceIds.StringIds.order_print_tip_2)));

            section.items.add(new PrintText(null));
            section.items.add(new PrintText(null));
            section.items.add(new PrintText(null));
        }
        // Appends the footer for order details, or the empty section for any other model.
        sections.add(section);
        return sections;
    }
}
