/*
 * Shows one order's details and lets the user pay for it, cancel it or print it. initViews reads
 * the order number from the launching intent, looks up the views, subscribes to app-wide intent
 * events and asks the presenter to load the order. showOrder keeps the entity in orderDetail,
 * derives statusColor from its state and runs the bind methods. Those methods fill fixed rows,
 * build item and payment rows at runtime, and pick which rows and bottom buttons show by order
 * state and type. The payment panel opens from the pay button and hands the chosen payment type to
 * PayUtil. The page finishes after a successful cancel or a pay-success event for the same order.
 */
package com.youzan.meiye.order.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.base.RxActivity;
import com.youzan.meiye.common.constants.ServiceConstants;
import com.youzan.meiye.common.presenter.OrderDetailPresenter;
import com.youzan.meiye.common.print.ReceiptPrinter;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.utils.PayUtil;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.meiye.common.utils.TechTitleUtil;
import com.youzan.meiye.common.widget.PaymentLayout;
import com.youzan.meiye.common.widget.ShadowAnimLayout;
import com.youzan.meiye.order.OrderResource;
import com.youzan.meiye.order.OrderResource.OrderDrawable;
import com.youzan.meiye.order.OrderResource.OrderId;
import com.youzan.meiye.order.OrderResource.OrderLayout;
import com.youzan.meiye.order.OrderResource.OrderString;
import com.youzan.meiye.order.color.OrderColorUtil;
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity;
import com.youzan.meiye.orderapi.model.detail.PaymentEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;
import com.youzan.meiye.orderapi.model.item.OrderPromotionEntity;
import com.youzan.meiye.payapi.PayConstants;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.meiye.ui.item.OrderInfoItemView;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.Navigator;
import com.youzan.router.annotation.Nav;
import com.youzan.yzimg.YzImgView;

import rx.functions.Action1;

/**
 * Reached through the router path //order/order_detail and must be launched with an "order_no"
 * string extra. It acts as the presenter's view, the receipt printer's callback, the payment
 * panel's selection listener and the shadow layout's animation listener.
 */
@AutoLifePresenterClass
@Nav("//order/order_detail")
public class OrderDetailActivity extends RxActivity implements View.OnClickListener,
        OrderDetailPresenter.OrderDetailView, ReceiptPrinter.PrintCallback, PaymentLayout.PaymentSelectListener, ShadowAnimLayout.AnimListener {

    /**
     * Assigned in onBeforeCreate. initViews calls onErrorRetry, which calls loadOrder on it, so it
     * has to be set by then.
     */
    @AutoLifePresenter
    OrderDetailPresenter presenter;

    /**
     * True while the payment panel is hidden. Only showPaymentPanel clears it and only
     * onAnimationHidden sets it again. It stays false for the whole close animation, so a tap on
     * the pay button during that time does nothing.
     */
    private boolean paymentPanelClosed = true;
    /**
     * Null until the first showOrder. Every bind method reads it, and so do both bottom-button
     * click handlers, at the moment of the tap, so they see the latest loaded order.
     */
    private OrderDetailEntity orderDetail;
    /**
     * Order number from the launch intent, used for loading, cancelling and matching pay-success
     * events.
     */
    private String orderNo;
    /**
     * Colour for most right-hand values, derived from the order state in showOrder. createItemView
     * applies it, so it must be set before any row is built.
     */
    @ColorInt
    private int statusColor;

    /**
     * Payment panel pieces: the amount in the panel title, the payment type chooser, and the
     * shadow layout whose toggle opens or closes the panel.
     */
    private TextView paymentAmountTv;
    private PaymentLayout paymentLayout;
    private ShadowAnimLayout paymentShadow;

    @Override
    protected void onBeforeCreate() {
        presenter = new OrderDetailPresenter();
    }

    @Override
    protected int getContainerLayoutId() {
        return OrderLayout.order_activity_order_detail;
    }

    @Override
    protected void initViews() {
        setTitle(OrderString.order_detail_title);
        orderNo = getIntent().getStringExtra("order_no");
        ZanLog.info(logTag, "orderNo= " + orderNo);
        // The order number is the only required input and nothing can be loaded without it. A
        // missing extra shows an error toast and closes the page before any view lookup or event
        // subscription.
        if (orderNo == null) {
            ToastHelper.showToast(OrderString.error_params);
            finish();
        } else {
            // Each lookup assumes the layout has a view with this id, and the casts fail at
            // runtime if that view has another type.
            statusInfoItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_status_info_item);
            orderNoItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_no_item);
            subscribeNoItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_subscribe_no_item);
            subscribeTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_subscribe_time_item);
            subscribeGuestItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_subscribe_guest_item);
            subscribeGuestMobileItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_subscribe_guest_mobile_item);
            groupNoItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_group_no_item);
            deliveredTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_delivered_time_item);
            groupCreateTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_group_create_time_item);
            groupPeopleItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_group_people_item);
            finishTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_finish_time_item);
            cancelTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_cancel_time_item);
            shipPostManItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_ship_post_man_item);
            shipPostPhoneItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_ship_post_phone_item);
            shipAddressItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_ship_post_address_item);
            orderDateItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_date_item);
            cashierTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_cashier_time_item);
            cashierItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_cashier_item);
            remarkItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_order_remark_item);
            memberAvatar = (YzImgView) getViewFinder().findView(OrderId.order_detail_member_avatar_iv);
            memberNameTv = (TextView) getViewFinder().findView(OrderId.order_detail_member_name_tv);
            memberMobileTv = (TextView) getViewFinder().findView(OrderId.order_detail_member_mobile_tv);
            memberLevelItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_member_level_item);
            memberNoItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_member_no_item);
            memberRemarkItem = (OrderInfoItemView) getViewFinder().findView(OrderId.order_detail_member_remark_item);

            memberInfoLayout = (LinearLayout) getViewFinder().findView(OrderId.order_detail_member_info_layout);
            itemsLayout = (LinearLayout) getViewFinder().findView(OrderId.order_detail_items_layout);
            paymentItemsLayout = (LinearLayout) getViewFinder().findView(OrderId.order_detail_payment_items_layout);
            shipLayout = (LinearLayout) getViewFinder().findView(OrderId.order_detail_ship_layout);
            bottomLayout = (LinearLayout) getViewFinder().findView(OrderId.order_detail_bottom_layout);
            bottomSplitLine = getViewFinder().findView(OrderId.bottom_split_line);
            bottomBtnSplitLine = getViewFinder().findView(OrderId.bottom_btn_split_line);
            negativeBtn = (Button) getViewFinder().findView(OrderId.order_detail_negative_btn);
            // Only the pay button and the panel's arrow are routed to onClick. The negative and
            // receipt buttons get their handlers later, in bindBottomButtons.
            positiveBtn = (Button) getViewFinder().findViewWithClick(OrderId.order_detail_positive_btn, this);
            neutralBtn = (Button) getViewFinder().findView(OrderId.order_detail_neutral_btn);

            paymentShadow = (ShadowAnimLayout) getViewFinder().findView(OrderId.payment_shadow);
            paymentAmountTv = (TextView) getViewFinder().findView(OrderId.tv_payment_title_amount);
            paymentLayout = (PaymentLayout) getViewFinder().findView(OrderId.view_payment);
            getViewFinder().findViewWithClick(OrderId.tv_payment_title_arrow, this);

            // Registers this activity to learn when the panel has finished hiding and which
            // payment type was chosen.
            paymentShadow.setAnimListener(this);
            paymentLayout.setPaymentLayoutListener(this);

            // The event subscription is set up once here, before the first load request starts.
            initSubscription();

            // The first load goes through the same method as a retry, so the initial request and a
            // retry both run super.onErrorRetry and then loadOrder with the same number.
            onErrorRetry();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Fixed rows from the layout, filled and shown or hidden by the bind methods according to the
     * loaded order.
     */
    private OrderInfoItemView statusInfoItem;
    private OrderInfoItemView orderNoItem;
    private OrderInfoItemView subscribeNoItem;
    private OrderInfoItemView subscribeTimeItem;
    private OrderInfoItemView subscribeGuestItem;
    private OrderInfoItemView subscribeGuestMobileItem;
    private OrderInfoItemView groupNoItem;
    private OrderInfoItemView deliveredTimeItem;
    private OrderInfoItemView groupCreateTimeItem;
    private OrderInfoItemView groupPeopleItem;
    private OrderInfoItemView finishTimeItem;
    private OrderInfoItemView cancelTimeItem;
    private OrderInfoItemView orderDateItem;
    private OrderInfoItemView cashierTimeItem;
    private OrderInfoItemView cashierItem;
    private OrderInfoItemView remarkItem;

    private YzImgView memberAvatar;
    private TextView memberNameTv;
    private TextView memberMobileTv;
    private OrderInfoItemView memberLevelItem;
    private OrderInfoItemView memberNoItem;
    private OrderInfoItemView memberRemarkItem;

    private OrderInfoItemView shipPostManItem;
    private OrderInfoItemView shipPostPhoneItem;
    private OrderInfoItemView shipAddressItem;

    /**
     * itemsLayout and paymentItemsLayout are cleared and rebuilt on each showOrder. The other
     * containers are only shown or hidden.
     */
    private LinearLayout memberInfoLayout;
    private LinearLayout itemsLayout;
    private LinearLayout paymentItemsLayout;
    private LinearLayout shipLayout;
    private LinearLayout bottomLayout;
    private View bottomSplitLine;
    private View bottomBtnSplitLine;
    /**
     * positiveBtn opens the payment panel and neutralBtn prints a receipt. negativeBtn either asks
     * to cancel the order or, in state 40, opens the sale slip detail page.
     */
    private Button negativeBtn;
    private Button positiveBtn;
    private Button neutralBtn;

    @Override
    public void onClick(View view) {
        // The arrow only closes an open panel and the pay button only opens a closed one, so
        // neither tap can flip the panel the wrong way.
        if (view.getId() == OrderId.tv_payment_title_arrow) {
            togglePaymentPanel();

        } else if (view.getId() == OrderId.order_detail_positive_btn) {
            showPaymentPanel();
        }
    }

    @Override
    protected void onErrorRetry() {
        super.onErrorRetry();
        presenter.loadOrder(orderNo);
    }


    @Override
    public void showOrder(OrderDetailEntity orderEntity) {
        ZanLog.info(logTag, "OrderEntity= " + JsonUtil.toJson(orderEntity));
        hideStatusViews();
        this.orderDetail = orderEntity;
        // Computed first because every createItemView call and many setRightColor calls below read
        // it.
        statusColor = OrderColorUtil.getOrderTextColor(orderDetail.orderState);
        // moneyUnit is a format pattern taking one amount argument. The status, item and payment
        // rows pass it to String.format.
        String moneyUnit = getString(OrderResource.OrderString.amount_unit_prefix);
        // bindOrderItems runs last and also builds the payment summary rows through
        // bindPaymentItems.
        bindBottomButtons();
        bindStatus(moneyUnit);
        bindTimeInfo();
        bindGroupInfo();
        bindMemberInfo();
        bindShipInfo();
        bindOrderItems(moneyUnit);
    }

    private void bindMemberInfo() {
        // The member block needs a buyer with a mobile number; otherwise the whole block is
        // hidden. The avatar and level are set only when present.
        if (orderDetail.buyer == null || TextUtils.isEmpty(orderDetail.buyer.mobile)) {
            memberInfoLayout.setVisibility(View.GONE);
        } else {
            memberInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(orderDetail.buyer.getAvatarFixed())) {
                memberAvatar.loadUrl(orderDetail.buyer.getAvatarFixed());
            }
            if (!TextUtils.isEmpty(orderDetail.buyer.mobile)) {
                memberMobileTv.setText(StringUtil.maskPhone(orderDetail.buyer.mobile));
            }
            if (!TextUtils.isEmpty(orderDetail.buyer.levelName)) {
                memberLevelItem.setRightText(orderDetail.buyer.levelName);
                memberLevelItem.setRightColor(statusColor);
            }
            // An empty member number shows the no-data placeholder instead of a blank.
            memberNoItem.setRightText(TextUtils.isEmpty(orderDetail.buyer.memberNo) ?
                    getString(OrderResource.OrderString.no_data_flag) : orderDetail.buyer.memberNo);
            memberNameTv.setText(orderDetail.buyer.getMemberNameWithMemo());

            // The buyer's memo row is hidden when the order has no buyer memo.
            if (TextUtils.isEmpty(orderDetail.buyerMemo)) {
                memberRemarkItem.setVisibility(View.GONE);
            } else {
                memberRemarkItem.setRightText(orderDetail.buyerMemo);
                memberRemarkItem.setRightColor(statusColor);
            }
        }
    }

    private void bindPaymentItems() {
        // Cleared first so that a later showOrder rebuilds the rows instead of appending to them.
        paymentItemsLayout.removeAllViews();
        // Rows are added in a fixed order: original price, together-order amount, postage,
        // promotions, then payment details and totals.
        paymentItemsLayout.addView(createItemView(getString(OrderResource.OrderString.order_detail_order_count), AmountUtil.formatAmountWithUnit(orderDetail.originPrice)));

        if (orderDetail.isTogetherOrder()) {
            // The together-order amount is shown negative only for mode 2. Any other
            // business type, or no outBizExtInfo, shows it unsigned.
            String sign = orderDetail.outBizExtInfo != null && orderDetail.outBizExtInfo.mode == 2 ? "-" : "";
            paymentItemsLayout.addView(createItemView(orderDetail.getTogetherTitle(), sign + orderDetail.getTogetherPriceStr(true)));
        }

        // Postage appears only for order type 8, the same type that shows the shipping block.
        if (orderDetail.type == 8) {
            paymentItemsLayout.addView(createItemView(getString(OrderResource.OrderString.postage), AmountUtil.formatAmountWithUnit(orderDetail.shipPay)));
        }

        addPromotionItems();

        addPaymentDetails();
    }

    /**
     * The prefix labels only apply to paid orders. The first shown row gets the "with prefix"
     * label and later rows get the "without prefix" label, so a paid order reads as one
     * labelled group.
     */
    private void addPaymentDetails() {
        String moneyUnit = getString(OrderResource.OrderString.amount_unit_prefix);
        // Counts the labelled payment rows of a paid order, so the change row knows whether it is
        // the first labelled row. Example: a paid order with payments named "Cash", "" and "Card"
        // adds two rows. "Cash" gets the with-prefix label and "Card" the without-prefix label,
        // the unnamed payment is skipped, and paidCount ends at 2. A change row would then get the
        // without-prefix label.
        int paidCount = 0;
        // 多笔支付单控制
        if (orderDetail.payments != null) {
            for (int i = 0; i < orderDetail.payments.size(); i++) {
                PaymentEntity paymentItem = orderDetail.payments.get(i);
                // A payment with no channel name gets no row and does not count toward paidCount.
                if (!TextUtils.isEmpty(paymentItem.channelName)) {
                    String paymentItemPrefix = "";
                    if (orderDetail.isPaid()) {
                        paymentItemPrefix = getString(paidCount == 0 ? OrderResource.OrderString.order_item_payment_with_prefix : OrderResource.OrderString.order_item_without_prefix);
                        paidCount++;
                    }
                    OrderInfoItemView itemView = createItemView(paymentItemPrefix + paymentItem.channelName, AmountUtil.formatAmountWithUnit(paymentItem.receivePay));
                    // For the first-stage payment of a together order with mode 1, the row
                    // gets the together tag and shows the first-stage amount. That amount replaces
                    // the payment's own receivePay set just above.
                    if (paymentItem.stage == 0 && orderDetail.isTogetherOrder() && orderDetail.outBizExtInfo != null && orderDetail.outBizExtInfo.mode == 1) {
                        itemView.setRightTag(orderDetail.getTogetherLabel(true));
                        itemView.setRightTagBgSolid(true);
                        itemView.setRightText(AmountUtil.formatAmountWithUnit(orderDetail.outBizExtInfo.getStageAmount()));
                    }
                    paymentItemsLayout.addView(itemView);
                }
            }
        }

        // change
        if (orderDetail.getChange() > 0) {
            // Change is shown as a negative amount and its label follows the same first-row rule.
            // The sum row that follows uses the paid or waiting title according to isPaid and
            // shows getTotalPrice.
            String changePrefix = "";
            if (orderDetail.isPaid()) {
                changePrefix = getString(paidCount == 0 ? OrderResource.OrderString.order_item_payment_with_prefix : OrderResource.OrderString.order_item_without_prefix);
            }
            paymentItemsLayout.addView(createItemView(changePrefix + getString(OrderResource.OrderString.order_change),
                    "-" + String.format(moneyUnit, orderDetail.getChangeStr())));
        }

        // sum
        paymentItemsLayout.addView(createItemView(getString(orderDetail.isPaid() ? OrderResource.OrderString.order_detail_sum_pay_title : OrderResource.OrderString.order_item_pay_info_wait),
                String.format(moneyUnit, orderDetail.getTotalPrice())));

        // returned reserve payment
        if (orderDetail.orderState == 99 && orderDetail.reservePay > 0) {
            // Only for state 99 with a positive reservePay: the reserve amount is added as a
            // negative green row below the sum.
            OrderInfoItemView returnItemView = createItemView(orderDetail.getReturnText(), "-" + String.format(moneyUnit, orderDetail.getReservePriceStr()));
            returnItemView.setRightColor(ResourcesCompat.getColor(getResources(), OrderResource.OrderColor.text_green_color, null));
            paymentItemsLayout.addView(returnItemView);
        }
    }

    private void addPromotionItems() {
        // Promotion prefixes use the list index, not a counter, so the first promotion of a paid
        // order always gets the with-prefix label.
        if (orderDetail.promotions != null) {
            for (int i = 0; i < orderDetail.promotions.size(); i++) {
                OrderPromotionEntity promotionItem = orderDetail.promotions.get(i);
                String promotionItemPrefix = "";
                if (orderDetail.isPaid()) {
                    promotionItemPrefix = getString(i == 0 ? OrderResource.OrderString.order_item_promotion_with_prefix : OrderResource.OrderString.order_item_without_prefix);
                }
                String promotionItemName = promotionItem.name;
                // Together promotions take the order's together name with the people count, but
                // only when outBizExtInfo is present. Promotions of type 5 or 7 are then wrapped
                // in the member-right format, so a together name of that type is wrapped as well.
                if (orderDetail.outBizExtInfo != null && promotionItem.isTogetherPromotion()) {
                    promotionItemName = orderDetail.getTogetherPromotionNameWithPeopleNum();
                }
                if (promotionItem.type == 5 || promotionItem.type == 7) {
                    promotionItemName = String.format(getString(OrderResource.OrderString.member_right_import_format), promotionItemName);
                }
                // Every promotion amount is shown with a leading minus.
                paymentItemsLayout.addView(createItemView(promotionItemPrefix + promotionItemName, "-" + AmountUtil.formatAmountWithUnit(promotionItem.amount)));
            }
        }
    }

    private void showPaymentPanel() {
        // Opens only from the closed state and marks the panel open at once, before the animation
        // runs, so a second tap on pay is ignored.
        if (paymentPanelClosed) {
            paymentPanelClosed = false;
            paymentShadow.toggle();
        }
    }

    private void togglePaymentPanel() {
        // Closes only an open panel. paymentPanelClosed is not set here but in onAnimationHidden,
        // once the shadow layout reports the panel hidden.
        if (!paymentPanelClosed) {
            paymentShadow.toggle();
        }
    }

    /**
     * Builds a plain two-text row with the right text in statusColor. Callers then add tags, index
     * text or a different colour as needed.
     */
    private OrderInfoItemView createItemView(String leftText, String rightText) {
        OrderInfoItemView itemView = new OrderInfoItemView(getContext());
        itemView.setLeftText(leftText);
        itemView.setRightText(rightText);
        itemView.setRightColor(statusColor);
        return itemView;
    }

    private void bindStatus(String moneyUnit) {
        // Header row: status text on the left in the state's status colour, total price on the
        // right in statusColor.
        statusInfoItem.setLeftText(orderDetail.getOrderStatusStr());
        statusInfoItem.setLeftColor(OrderColorUtil.getStatusTextColor(orderDetail.orderState));
        statusInfoItem.setRightText(String.format(moneyUnit, orderDetail.getTotalPrice()));
        statusInfoItem.setRightColor(statusColor);
    }

    private void bindOrderItems(String moneyUnit) {
        // Items of a state-99 order get a grey index mark.
        boolean cancelTip = orderDetail.orderState == 99;
        // Becomes true once any item is a prepay card and then stays true. It decides which
        // payment types the panel offers.
        boolean hasPrepayCard = false;
        itemsLayout.removeAllViews();
        // orderItems is read without a null check, so it must be non-null. Each item adds a
        // numbered header row, then detail rows with no index text.
        for (int i = 0; i < orderDetail.orderItems.size(); i++) {
            OrderItemEntity orderItem = orderDetail.orderItems.get(i);
            if (!hasPrepayCard) {
                hasPrepayCard = orderItem.isPrepayCard();
            }
            OrderInfoItemView itemView = new OrderInfoItemView(getContext());
            // The index is one-based, so the third item shows 3.
            itemView.setIndexText(i + 1);
            itemView.setIndexBg(ResourcesCompat.getDrawable(getResources(), OrderDrawable.ic_mark, null));
            itemView.setLeftText(orderItem.getNameWithSkuName());

            // The first matching rule sets the tag. Item type 8 gets the product tag and types 2,
            // 3 and 4 the member card tag. Otherwise a positive reservePrice gets the reserve tag,
            // and anything else clears the tag.
            if (orderItem.itemType == 8) {
                itemView.setLeftTag(OrderString.product);
            } else if (orderItem.itemType == 3
                    || orderItem.itemType == 4
                    || orderItem.itemType == 2) {
                itemView.setLeftTag(OrderString.member_card);
            } else if (orderItem.reservePrice > 0) {
                itemView.setLeftTag(OrderString.order_item_reserve_tag);
            } else {
                itemView.setLeftTag("");
            }

            itemView.hideRightLayout();
            itemView.setIndexGreyMode(cancelTip);
            itemsLayout.addView(itemView);

            // A positive prepaid gift price adds a gift row. The amount is formatted trimmed into
            // the label and the right text is left empty.
            if (orderItem.prepaidGiftPrice > 0) {
                OrderInfoItemView prepaidItemView = createItemView(
                        String.format(getResources().getString(OrderString.goods_card_gift_send3),
                                AmountUtil.formatYuanTrimmed(orderItem.prepaidGiftPrice)), "");
                prepaidItemView.setIndexSingleWordMode(false);
                prepaidItemView.setIndexText(getString(OrderString.goods_card_gift_send_tag));
                itemsLayout.addView(prepaidItemView);
            }

            OrderInfoItemView priceView = createItemView(getString(OrderResource.OrderString.order_item_origin_price), String.format(moneyUnit, orderItem.getPrice()));
            priceView.setIndexText(null);
            itemsLayout.addView(priceView);

            // The quantity row is skipped when num is zero or negative.
            if (orderItem.num > 0) {
                OrderInfoItemView numItemView = createItemView(getString(OrderResource.OrderString.order_detail_item_num), String.valueOf(orderItem.num));
                numItemView.setIndexText(null);
                itemsLayout.addView(numItemView);
            }

            if (orderItem.getTotalPromotionPrice() > 0) {
                String promotionName = orderItem.getPromotionNameWithDefault();
                // As with order-level promotions, the together name replaces the item's promotion
                // name only when outBizExtInfo is present.
                if (orderDetail.outBizExtInfo != null && orderItem.isTogetherPromotionType()) {
                    promotionName = orderDetail.getTogetherPromotionNameWithPeopleNum();
                }
                OrderInfoItemView promotionItemView = createItemView(promotionName, "-" + AmountUtil.formatAmountWithUnit(orderItem.getTotalPromotionPrice()));
                promotionItemView.setIndexText(null);
                itemsLayout.addView(promotionItemView);
            }

            // The discount row needs a non-zero operatePay and is never shown for outBizType 101.
            if (orderItem.getOperatePay() != 0 && orderDetail.outBizType != 101) {
                OrderInfoItemView operateItemView = createItemView(getString(OrderResource.OrderString.order_detail_item_discount),
                        "-" + AmountUtil.formatAmountWithUnit(orderItem.getOperatePay()));
                operateItemView.setIndexText(null);
                itemsLayout.addView(operateItemView);
            }
            // The item total is realPay plus reservePrice: with realPay 8000 and reservePrice 2000
            // the row formats 10000. The tag is the group-price tag for outBizType 101, otherwise
            // the together label for together-promotion items, else none.
            OrderInfoItemView sumItemView = createItemView(getString(OrderResource.OrderString.order_detail_item_sum),
                    AmountUtil.formatAmountWithUnit(orderItem.realPay + orderItem.reservePrice));
            sumItemView.setRightTagBgSolid(false);
            if (orderDetail.outBizType == 101) {
                sumItemView.setRightTag(OrderString.order_item_group_price);
            } else if (orderItem.isTogetherPromotionType()) {
                sumItemView.setRightTag(orderDetail.getTogetherLabel(false));
            }
            sumItemView.setIndexText(null);
            itemsLayout.addView(sumItemView);
            // Built directly with the same settings createItemView applies, plus multi-line right
            // text. Its label passes through TechTitleUtil.replaceTechTitle.
            if (orderItem.hasTechnician()) {
                OrderInfoItemView techItemView = new OrderInfoItemView(getContext());
                techItemView.setLeftText(TechTitleUtil.replaceTechTitle(getString(OrderResource.OrderString.technician)));
                techItemView.setRightText(orderItem.getTechNameStr(false));
                techItemView.setRightMultiLine(true);
                techItemView.setRightColor(statusColor);
                techItemView.setIndexText(null);
                itemsLayout.addView(techItemView);
            }
            // The sales row lets names wrap over several lines.
            if (orderItem.hasSaleMan()) {
                OrderInfoItemView salesItemView = createItemView(getString(OrderResource.OrderString.sale_man), orderItem.getSalesManNameStr(false));
                salesItemView.setRightMultiLine(true);
                salesItemView.setIndexText(null);
                itemsLayout.addView(salesItemView);
            }
        }
        // The panel is set up after the loop because the offered types depend on hasPrepayCard
        // across all items.
        paymentLayout.setPayMoney(orderDetail.realPay);
        paymentAmountTv.setText(AmountUtil.formatAmountWithUnit(orderDetail.realPay));
        // payment types offered in the panel
        if (hasPrepayCard) {
            // With a prepay card item only types 1 to 3 are offered. Otherwise type 4 is added,
            // and the panel first gets the amount, the buyer's prepaid balance (0 with no buyer)
            // and whether the buyer has a mobile number.
            paymentLayout.setPaymentTypes(1, 2, 3);
        } else {
            long assets = orderDetail.buyer != null ? orderDetail.buyer.prepaidBalance : 0;
            paymentLayout.updateAsset(orderDetail.realPay, assets,
                    orderDetail.buyer != null && !TextUtils.isEmpty(orderDetail.buyer.mobile));
            paymentLayout.setPaymentTypes(1, 2, 3, 4);
        }
        // Payment summary rows are built last, from the same orderDetail.
        bindPaymentItems();
    }

    private void bindShipInfo() {
        // The shipping block shows only for order type 8 with shipInfo present.
        if (orderDetail != null && orderDetail.type == 8 && orderDetail.shipInfo != null) {
            shipLayout.setVisibility(View.VISIBLE);
            shipPostManItem.setRightText(orderDetail.shipInfo.userName);
            shipPostPhoneItem.setRightText(orderDetail.shipInfo.phone);
            shipAddressItem.setRightText(orderDetail.shipInfo.getReceiverAddress());
        } else {
            shipLayout.setVisibility(View.GONE);
        }
    }

    private void bindGroupInfo() {
        // With no groupInfo, the group time and people rows are left as they were.
        if (orderDetail.groupInfo != null) {
            if (orderDetail.groupInfo.driverBeginTime > 0) {
                groupCreateTimeItem.setVisibility(View.VISIBLE);
                groupCreateTimeItem.setRightTime(orderDetail.groupInfo.driverBeginTime);
                groupCreateTimeItem.setRightColor(statusColor);
            } else {
                groupCreateTimeItem.setVisibility(View.GONE);
            }
            if (orderDetail.groupInfo.peopleNum > 0) {
                groupPeopleItem.setVisibility(View.VISIBLE);
                // The people count is formatted through the amount_unit_man string, with peopleNum
                // as its argument.
                groupPeopleItem.setRightText(getString(OrderString.amount_unit_man, orderDetail.groupInfo.peopleNum));
                groupPeopleItem.setRightColor(statusColor);
            } else {
                groupPeopleItem.setVisibility(View.GONE);
            }
        }
        // The group number row needs outBizType 101 and a non-empty outBizNo.
        if (!TextUtils.isEmpty(orderDetail.outBizNo) && orderDetail.outBizType == 101) {
            groupNoItem.setVisibility(View.VISIBLE);
            groupNoItem.setVisibility(View.VISIBLE);
            groupNoItem.setRightText(orderDetail.outBizNo);
            groupNoItem.setRightColor(statusColor);
        } else {
            groupNoItem.setVisibility(View.GONE);
        }
    }

    private void bindTimeInfo() {
        // time finish, deliver/pay, cancel
        if (orderDetail.orderState == 99) {
            cancelTimeItem.setVisibility(View.VISIBLE);
            finishTimeItem.setVisibility(View.GONE);
            deliveredTimeItem.setVisibility(View.GONE);
            cashierTimeItem.setVisibility(View.GONE);

            // State 99 shows finishTime in the cancel row.
            cancelTimeItem.setRightTime(orderDetail.finishTime);
            cancelTimeItem.setRightColor(statusColor);
        } else if (orderDetail.orderState == 40) {
            cashierTimeItem.setVisibility(View.VISIBLE);
            cancelTimeItem.setVisibility(View.GONE);

            if (orderDetail.type == 8) {
                finishTimeItem.setVisibility(View.VISIBLE);
                deliveredTimeItem.setVisibility(View.VISIBLE);
                deliveredTimeItem.setRightTime(orderDetail.shipTime);
                finishTimeItem.setRightTime(orderDetail.finishTime);
                cashierTimeItem.setRightTime(orderDetail.payTime);
            } else if (orderDetail.outBizType == 101) {// 拼团去掉“配送时间”
                deliveredTimeItem.setVisibility(View.GONE);
                finishTimeItem.setVisibility(View.VISIBLE);
                finishTimeItem.setRightTime(orderDetail.finishTime);
                cashierTimeItem.setRightTime(orderDetail.payTime);
            } else {
                finishTimeItem.setVisibility(View.GONE);
                deliveredTimeItem.setVisibility(View.GONE);
                cashierTimeItem.setRightTime(orderDetail.finishTime);
            }
            // Colours are set on all three rows whether they are visible or not.
            deliveredTimeItem.setRightColor(statusColor);
            finishTimeItem.setRightColor(statusColor);
            cashierTimeItem.setRightColor(statusColor);

        } else if (orderDetail.orderState == 32) {
            cancelTimeItem.setVisibility(View.GONE);
            finishTimeItem.setVisibility(View.GONE);
            deliveredTimeItem.setVisibility(View.GONE);
            cashierTimeItem.setVisibility(View.VISIBLE);
            cashierTimeItem.setRightTime(orderDetail.payTime);
            cashierTimeItem.setRightColor(statusColor);
        } else if (orderDetail.orderState == 34) {
            cancelTimeItem.setVisibility(View.GONE);
            finishTimeItem.setVisibility(View.GONE);
            deliveredTimeItem.setVisibility(View.VISIBLE);
            cashierTimeItem.setVisibility(View.VISIBLE);
            deliveredTimeItem.setRightTime(orderDetail.shipTime);
            deliveredTimeItem.setRightColor(statusColor);
            cashierTimeItem.setRightTime(orderDetail.payTime);
            cashierTimeItem.setRightColor(statusColor);
        } else {
            cancelTimeItem.setVisibility(View.GONE);
            finishTimeItem.setVisibility(View.GONE);
            deliveredTimeItem.setVisibility(View.GONE);
            cashierTimeItem.setVisibility(View.GONE);
        }
        // The creation date and order number are always filled, whatever the state.
        orderDateItem.setRightTime(orderDetail.createTime);
        orderDateItem.setRightColor(statusColor);

        if (orderDetail.reserveTime > 0) {
            subscribeTimeItem.setVisibility(View.VISIBLE);
            subscribeTimeItem.setRightTime(orderDetail.reserveTime);
            subscribeTimeItem.setRightColor(statusColor);
        } else {
            subscribeTimeItem.setVisibility(View.GONE);
        }

        orderNoItem.setRightText(orderDetail.orderNo);
        orderNoItem.setRightColor(statusColor);

        if (TextUtils.isEmpty(orderDetail.reserveOrderNo)) {
            subscribeNoItem.setVisibility(View.GONE);
        } else {
            subscribeNoItem.setVisibility(View.VISIBLE);
            subscribeNoItem.setRightText(orderDetail.reserveOrderNo);
            subscribeNoItem.setRightColor(statusColor);
        }

        // The guest name and guest mobile rows each need reserveInfo and their own non-empty
        // value.
        if (orderDetail.reserveInfo == null || TextUtils.isEmpty(orderDetail.reserveInfo.name)) {
            subscribeGuestItem.setVisibility(View.GONE);
        } else {
            subscribeGuestItem.setVisibility(View.VISIBLE);
            String guest = TextUtils.isEmpty(orderDetail.reserveInfo.name) ? "-" : orderDetail.reserveInfo.name;
            subscribeGuestItem.setRightText(guest);
        }

        if (orderDetail.reserveInfo == null || TextUtils.isEmpty(orderDetail.reserveInfo.mobile)) {
            subscribeGuestMobileItem.setVisibility(View.GONE);
        } else {
            subscribeGuestMobileItem.setVisibility(View.VISIBLE);
            String guestMobile = TextUtils.isEmpty(orderDetail.reserveInfo.mobile) ? "-" : orderDetail.reserveInfo.mobile;
            subscribeGuestMobileItem.setRightText(guestMobile);
        }

        // The cashier name is set as it is, without an empty check.
        cashierItem.setRightText(orderDetail.cashierName);
        cashierItem.setRightColor(statusColor);

        // The remark row is hidden when the order has no remark.
        if (TextUtils.isEmpty(orderDetail.remark)) {
            remarkItem.setVisibility(View.GONE);
        } else {
            remarkItem.setRightText(orderDetail.remark);
            remarkItem.setRightColor(statusColor);
        }
    }

    private void bindBottomButtons() {
        // init bottom buttons
        if (orderDetail.orderState == 99 || orderDetail.orderState == 32
                || orderDetail.orderState == 34) {
            // 注意不可显示退货按钮哦
            bottomLayout.setVisibility(View.GONE);
            // States 99, 32 and 34 show no bottom bar, and no click handlers are bound for them.
            bottomSplitLine.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomSplitLine.setVisibility(View.VISIBLE);
            // 小票
            neutralBtn.setVisibility(View.VISIBLE);// 打印小票时显示按钮
            // The receipt button always shows in this branch but is enabled only when
            // SwipeCardUtil.isSupport() returns true.
            neutralBtn.setEnabled(SwipeCardUtil.isSupport());

            if (orderDetail.orderState == 40) {// 已完成
                // In state 40 the pay button is hidden. The negative button is reused to print a
                // bank slip, but only when the recorded payment's channel type passes
                // PayUtil.isCashierResult.
                positiveBtn.setVisibility(View.GONE);
                // 已完成->支付类型为银行卡刷卡，显示打印银行卡签购单按钮
                if (orderDetail.payment != null && PayUtil.INSTANCE.isCashierResult(orderDetail.payment.channelType)) {
                    bottomBtnSplitLine.setVisibility(View.VISIBLE);
                    negativeBtn.setVisibility(View.VISIBLE);
                    negativeBtn.setText(OrderString.print_bank);
                    negativeBtn.setEnabled(SwipeCardUtil.isSupport());
                } else {
                    bottomBtnSplitLine.setVisibility(View.GONE);
                    negativeBtn.setVisibility(View.GONE);// 已完成， 并且无效签购单支付隐藏取消按钮
                }
            } else {// 待支付 - 支付和取消订单按钮
                // For any other state the pay button shows. Together orders hide the cancel button
                // and its split line.
                negativeBtn.setVisibility(orderDetail.isTogetherOrder() ? View.GONE : View.VISIBLE);
                bottomBtnSplitLine.setVisibility(orderDetail.isTogetherOrder() ? View.GONE : View.VISIBLE);
                positiveBtn.setVisibility(View.VISIBLE);

                negativeBtn.setEnabled(true);
                negativeBtn.setText(OrderString.order_cancel_order);
                positiveBtn.setText(OrderString.pay_money);
            }

            // Handlers are bound on every showOrder that reaches this branch, and they read
            // orderDetail when tapped. In state 40 the button opens the sale slip detail page with
            // the order number and a recharge flag. In any other state it asks for confirmation
            // before cancelling.
            bindDebouncedClick(negativeBtn, new Action1<Object>() {
                @Override
                public void call(Object v) {
                    if (orderDetail.orderState == 40) {// 退货
                        new Navigator.Builder(getContext())
                                .putString("order_no", orderDetail.orderNo)
                                .putBoolean("ORDER_TYPE", orderDetail.isRechargeOrder())
                                .build()
                                .navigate("//order/order_sale_slip_detail");
                    } else {// 取消订单
                        String title = getResources().getString(OrderResource.OrderString.tip);
                        String message = getResources().getString(OrderString.tips_cancel_order);
                        DialogHelper.createTwoButtonDialog(getContext(), title, message,
                                getString(OrderResource.OrderString.positive), getString(OrderResource.OrderString.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancels by the page's orderNo, not by
                                        // orderDetail.orderNo.
                                        presenter.cancelOrder(orderNo);
                                    }
                                }, null, true);
                    }
                }
            });

            bindDebouncedClick(neutralBtn, new Action1<Object>() {
                @Override
                public void call(Object v) {
                    // Prints the current order as a receipt with both flags false. This activity
                    // receives the print result, which onSuccess and onFailure ignore.
                    ReceiptPrinter.printReceipt(getContext(), orderDetail, false, false, OrderDetailActivity.this);
                }
            });
        }
    }

    @Override
    public void showError() {
        showErrorView();
    }

    @Override
    public void onSuccess() {
        // ignore
    }

    @Override
    public void onFailure() {
        // ignore
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onCancelSuccess() {
        ZanLog.info(logTag, "cancel order = " + orderNo);
        // Announces the cancellation on the app event bus as an intent with the cancel-success
        // action, then closes the page.
        Intent intent = new Intent(ServiceConstants.SERVICE_DETAIL_CANCEL_SUCCESS_EVENT);
        EventBus.getInstance().post(intent);
        finish();
    }

    @Override
    public void onCancelError() {
        // ignore
    }

    @Override
    public void onPaymentSelected(int paymentType) {
        // Closes the panel first, then hands the loaded order and the chosen type to PayUtil. The
        // panel is marked closed only once its hide animation ends.
        ZanLog.info(logTag, "onPayment order = " + orderNo + ", paymentType=" + paymentType);
        togglePaymentPanel();
        PayUtil.INSTANCE.payOrder(this, orderDetail, paymentType);
    }

    @Override
    public void onAnimationHidden() {
        // The only place the panel is marked closed, so that showPaymentPanel can open it again.
        paymentPanelClosed = true;
    }


    /**
     * Listens for intents posted on the app event bus, and keeps the subscription in the
     * activity's composite subscription. Null intents and empty actions are skipped. A pay-success
     * intent closes this page only when its order_detail extra carries this page's order number,
     * so payments for other orders leave it open.
     */
    protected void initSubscription() {
        getCompositeSubscription().add(EventBus.getInstance()
                .observeIntent()
                .subscribe(intent -> {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            ZanLog.info(logTag, "initSubscription broadcast action = " + action + " data = " + IntentDumper.dump(intent));
                            if (action.equals(PayConstants.paySuccessAction)) {
                                OrderDetailEntity result = intent.getParcelableExtra("order_detail");
                                // Compares against the page's orderNo, which comes from the launch
                                // intent.
                                if (result.orderNo.equals(orderNo)) {// 处理当前页下单请求
                                    finish();
                                }
                            }
                        }
                    }
                }));
    }
}
