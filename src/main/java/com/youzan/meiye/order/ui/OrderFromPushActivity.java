/*
 * Shows an order that arrived by push as a pay prompt: the order number, the amount due and, when
 * the customer has a mobile number, the customer's avatar, name, masked mobile and member number.
 * The entity is read from the intent's order_from_push extra on first creation and again on each
 * new intent. A missing entity or missing order info shows a toast and finishes the screen. The
 * pay button hands the order number, real pay amount and recharge flag to the shared pay flow. The
 * close button and a pay success event on the app bus both close the screen.
 */
package com.youzan.meiye.order.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.base.NoToolbarActivity;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.model.order.OrderFromPushEntity;
import com.youzan.meiye.common.utils.PayUtil;
import com.youzan.meiye.order.OrderResource;
import com.youzan.meiye.payapi.PayConstants;
import com.youzan.meiye.ui.item.OrderInfoItemView;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.annotation.Nav;
import com.youzan.yzimg.YzImgView;

import rx.functions.Action1;

@Nav("//order/order_from_push")
public class OrderFromPushActivity extends NoToolbarActivity {

    private RelativeLayout memberInfoLayout;
    private TextView memberNameView;
    private TextView memberMobileView;
    private TextView memberNoView;
    private TextView payAmountView;
    private ImageView closeButton;
    private YzImgView avatarView;
    private OrderInfoItemView orderNoItem;
    private Button payButton;

    /**
     * Replaced on each intent; startSwipe and bindData read whichever entity was stored last.
     */
    private OrderFromPushEntity pushEntity;

    private void initData(Intent i) {
        ZanLog.info("OrderFromPushActivity", "initData =" + JsonUtil.toJson(pushEntity));
        // A null intent keeps the previous entity, but a non-null intent without the extra sets it
        // to null and so finishes the screen.
        if (null != i) {
            pushEntity = i.getParcelableExtra("order_from_push");
        }
        // Finishing here keeps bindData from reading order info that is not there.
        if (pushEntity == null || pushEntity.orderInfo == null) {
            ZanLog.error("OrderFromPushActivity", "error_params");
            ToastHelper.showToast(OrderResource.OrderString.error_params);
            this.finish();
        } else {
            bindData();
        }
    }
    private void startSwipe() {
        ZanLog.info("OrderFromPushActivity", "doSwipe data = " + JsonUtil.toJson(pushEntity));
        // Returns quietly, with no toast, unlike initData.
        if (pushEntity == null || pushEntity.orderInfo == null) {
            return;
        }
        PayUtil.INSTANCE
                .gotoPayActivity(this,
                                 pushEntity.orderInfo.orderNo,
                                 pushEntity.orderInfo.realPay,
                                 pushEntity.orderInfo.isRechargeOrder(),
                                 3);
    }

    /**
     * Called only after initData has checked that pushEntity and its orderInfo are present;
     * customerInfo may still be null here.
     */
    private void bindData() {
        orderNoItem.setRightText(pushEntity.orderInfo.orderNo);
        // The whole member block depends on the mobile number: a customer with a name but no
        // mobile shows only the order number and the amount.
        if (pushEntity.customerInfo == null || TextUtils.isEmpty(pushEntity.customerInfo.mobile)) {
            memberInfoLayout.setVisibility(View.GONE);
        } else {
            memberInfoLayout.setVisibility(View.VISIBLE);
            // When the fixed avatar URL is empty, loadUrl is skipped and the view keeps whatever
            // it showed before, which matters when a new intent rebinds this screen.
            if(!TextUtils.isEmpty(pushEntity.customerInfo.getAvatarFixed())) {
                avatarView.loadUrl(pushEntity.customerInfo.getAvatarFixed());
            }
            if (!TextUtils.isEmpty(pushEntity.customerInfo.mobile)) {
                memberMobileView.setText(StringUtil.maskPhone(pushEntity.customerInfo.mobile));
            }
            memberNameView.setText(pushEntity.customerInfo.getMemberNameWithMemo());
            if (TextUtils.isEmpty(pushEntity.customerInfo.memberNo)) {
                memberNoView.setVisibility(View.GONE);
            } else {
                memberNoView.setVisibility(View.VISIBLE);
                // The member number title string is a format pattern filled with memberNo.
                memberNoView.setText(String.format(getString(OrderResource.OrderString.order_detail_member_no_title), pushEntity.customerInfo.memberNo));
            }
        }

        payAmountView.setText(AmountUtil.formatAmountWithUnit(pushEntity.orderInfo.realPay));
    }

    /**
     * Left empty; this screen shows no loading state.
     */
    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    protected int getContainerLayoutId() {
        return OrderResource.OrderLayout.order_activity_order_from_push;
    }

    @Override
    protected void initViews() {
        memberInfoLayout = (RelativeLayout) getViewFinder().findView(OrderResource.OrderId.order_member_info_layout);
        memberNameView = (TextView) getViewFinder().findView(OrderResource.OrderId.order_member_name_tv);
        memberMobileView = (TextView) getViewFinder().findView(OrderResource.OrderId.order_member_mobile_tv);
        memberNoView = (TextView) getViewFinder().findView(OrderResource.OrderId.order_member_no_tv);
        payAmountView = (TextView) getViewFinder().findView(OrderResource.OrderId.order_should_pay_tv);
        closeButton = (ImageView) getViewFinder().findView(OrderResource.OrderId.close_btn);
        avatarView = (YzImgView) getViewFinder().findView(OrderResource.OrderId.order_member_avatar_iv);
        orderNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.order_no_item);
        payButton = (Button) getViewFinder().findView(OrderResource.OrderId.pay_btn);
        bindDebouncedClick(payButton, new Action1<Object>() {
            @Override
            public void call(Object o) {
                startSwipe();
            }
        });

        bindDebouncedClick(closeButton, new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        subscribeBroadcast();
    }

    @Override
    protected void initData() {
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    protected void subscribeBroadcast() {
        getCompositeSubscription().add(EventBus.getInstance().observeIntent().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Intent intent = (Intent) o;
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        ZanLog.info("OrderFromPushActivity", "initSubscription broadcast action = " + action + " data = " + IntentDumper.dump(intent));
                        // Only pay success closes this screen; the swipe result and cancel events
                        // that refresh the order lists are ignored here.
                        if (action.equals(PayConstants.paySuccessAction)) {
                            finish();
                        }
                    }
                }
            }
        }));
    }
}
