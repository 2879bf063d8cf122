/*
 * Shows the card payment slip of one order and lets it be printed again. The order number and
 * recharge flag come from the intent's order_no and ORDER_TYPE extras, and initData and each error
 * retry pass them to OrderSaleSlipPresenter, which calls back showPrintInfo with the slip or
 * showError. showPrintInfo stores the slip, fills the rows and enables the print button. The print
 * button sends the stored slip to SwipeCardUtil.printSale and only logs the result, showing a
 * toast on failure. A failed load ends in a one-button dialog that closes the screen.
 */
package com.youzan.meiye.order.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.AmountUtil;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.base.RxActivity;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.meiye.order.OrderResource;
import com.youzan.meiye.order.presenter.OrderSaleSlipPresenter;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.meiye.ui.item.OrderInfoItemView;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.router.annotation.Nav;

import rx.functions.Action1;
import rx.Subscriber;

@AutoLifePresenterClass
@Nav("//order/order_sale_slip_detail")
public class OrderSaleSlipDetailActivity extends RxActivity implements OrderSaleSlipPresenter.OrderSaleSlipView {
    /**
     * Created in onBeforeCreate so it exists before initData calls onErrorRetry.
     */
    @AutoLifePresenter
    OrderSaleSlipPresenter presenter;

    /**
     * Each row is an OrderInfoItemView whose right text carries one slip field; several rows are
     * hidden when their field is missing.
     */
    private OrderInfoItemView merchantNameItem;
    private OrderInfoItemView merchantNoItem;
    private OrderInfoItemView terminalNoItem;
    private OrderInfoItemView cardNumberItem;
    private OrderInfoItemView authNoItem;
    private OrderInfoItemView dateTimeItem;
    private OrderInfoItemView referNoItem;
    private OrderInfoItemView expDateItem;
    private OrderInfoItemView amountItem;
    private OrderInfoItemView voucherNoItem;
    private OrderInfoItemView voidAmountItem;
    private OrderInfoItemView totalAmountItem;
    private OrderInfoItemView batchNoItem;
    private OrderInfoItemView issuingBankItem;
    private OrderInfoItemView acquiringBankItem;
    private OrderInfoItemView transTypeItem;
    private OrderInfoItemView preMerOrderItem;
    private OrderInfoItemView preVoucherItem;
    private OrderInfoItemView tellerNumItem;

    private Button printButton;

    /**
     * Both are read in initViews, and onErrorRetry passes them unchanged on every query, so each
     * retry repeats the same lookup.
     */
    private String orderNo;
    private boolean isRechargeOrder;
    /**
     * Null until showPrintInfo runs; the print button checks it and shows a param error toast
     * instead of printing.
     */
    private PrintInfo printInfo;

    @Override
    protected void onBeforeCreate() {
        presenter = new OrderSaleSlipPresenter();
    }

    @Override
    protected int getContainerLayoutId() {
        return OrderResource.OrderLayout.order_activity_sale_slip_detail;
    }

    @Override
    protected void initViews() {
        setTitle(OrderResource.OrderString.sale_slip);
        merchantNameItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.merchant_name_item);
        merchantNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.merchant_no_item);
        terminalNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.terminal_no_item);
        cardNumberItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.card_number_item);
        issuingBankItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.iss_no_item);
        acquiringBankItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.acq_no_item);
        transTypeItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.trans_type_item);
        batchNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.batch_no_item);
        voucherNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.voucher_no_item);
        authNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.auth_no_item);
        dateTimeItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.date_time_item);
        referNoItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.refer_no_item);
        expDateItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.exp_date_item);
        amountItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.amount_item);
        voidAmountItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.void_amount_item);
        totalAmountItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.total_amount_item);
        preMerOrderItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.premerorder_item);
        tellerNumItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.teller_num_item);
        preVoucherItem = (OrderInfoItemView) getViewFinder().findView(OrderResource.OrderId.prevoucher_item);
        // showPrintInfo is the only place here that enables this button.
        printButton = (Button) getViewFinder().findView(OrderResource.OrderId.order_neutral_btn);
        orderNo = getIntent().getStringExtra("order_no");
        isRechargeOrder = getIntent().getBooleanExtra("ORDER_TYPE", false);
        bindDebouncedClick(printButton, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (printInfo == null) {
                    ToastHelper.showToast(OrderResource.OrderString.error_params);
                } else {
                    // The print subscription is not added to any composite; its callbacks only
                    // log, and an error also shows a device error toast.
                    SwipeCardUtil.printSale(getContext(), printInfo)
                            .subscribe(new Subscriber() {
                                // Not an override: onNext casts each item it receives to Boolean
                                // and logs it here.
                                public void onPrintResult(Boolean status) {
                                    ZanLog.info(logTag, "SwipeCardUtil.printSale onNext=" + status);
                                }

                                @Override
                                public void onCompleted() {
                                    ZanLog.info(logTag, "SwipeCardUtil.printSale onCompleted");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ZanLog.error(logTag, e, "SwipeCardUtil.printSale onError");
                                    ToastHelper.showToast(OrderResource.OrderString.device_error);
                                }

                                @Override
                                public void onNext(Object o) {
                                    onPrintResult((Boolean) o);
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first load goes through the same path as a retry.
        onErrorRetry();
    }

    @Override
    protected void onErrorRetry() {
        super.onErrorRetry();
        ZanLog.info(logTag, "query printInfo payFlowNo=" + orderNo + ", isRechargeOrder" + isRechargeOrder);
        presenter.loadPrintInfo(orderNo, isRechargeOrder);
    }

    /**
     * Left empty; the presenter's ProgressSubscriber is created for the print query.
     */
    @Override
    public void setLoading(boolean loading) {

    }

    private void fillPrintInfo() {
        // A null slip shows both the error view and the dialog that closes the screen.
        if (printInfo == null) {
            showErrorView();
            showError();
            return;
        }
        merchantNameItem.setRightText(printInfo.getMerchantName());
        merchantNoItem.setRightText(printInfo.getMerchantId());
        terminalNoItem.setRightText(printInfo.getTerminateId());
        if (printInfo.getCardNumber() == null) {
            cardNumberItem.setVisibility(View.GONE);
        } else {
            cardNumberItem.setVisibility(View.VISIBLE);
            String suffix = "";
            if (printInfo.isLastQuery()) {
                suffix = "  /X";
            } else {
                switch (printInfo.getCardType()) {
                    case "SWIPE_CARD":
                        suffix = "  /S";
                        break;
                    case "IC_CARD":
                        suffix = "  /I";
                        break;
                    case "IC_LESS_CARD":
                        suffix = "  /C";
                        break;
                }
            }
            suffix = printInfo.getCardNumber() + suffix;
            cardNumberItem.setRightText(suffix);
        }
        // Bank rows hide on null or empty text, while the card, auth, reference, amount and order
        // rows hide only on null, so an empty string there still shows the row.
        if(TextUtils.isEmpty(printInfo.getIssuingBank())){
            issuingBankItem.setVisibility(View.GONE);
        }else{
            issuingBankItem.setVisibility(View.VISIBLE);
            issuingBankItem.setRightText(printInfo.getIssuingBank());
        }
        if(TextUtils.isEmpty(printInfo.getQuiringBank())){
            acquiringBankItem.setVisibility(View.GONE);
        }else{
            acquiringBankItem.setVisibility(View.VISIBLE);
            acquiringBankItem.setRightText(printInfo.getQuiringBank());
        }
        // The transaction type, batch, voucher, date and teller rows are always shown and take
        // whatever the getter returns.
        transTypeItem.setRightText(printInfo.getTransType());
        batchNoItem.setRightText(printInfo.getBatchNo());
        voucherNoItem.setRightText(printInfo.getVoucher());
        if (printInfo.getAuthCode() == null) {
            authNoItem.setVisibility(View.GONE);
        } else {
            authNoItem.setVisibility(View.VISIBLE);
            authNoItem.setRightText(printInfo.getAuthCode());
        }
        dateTimeItem.setRightText(printInfo.getTranTime());
        // The expiry row is set only inside the reference branch; with no reference it keeps its
        // layout visibility.
        if (printInfo.getReference() == null) {
            referNoItem.setVisibility(View.GONE);
        } else {
            referNoItem.setVisibility(View.VISIBLE);
            referNoItem.setRightText(printInfo.getReference());
            if (printInfo.getExpireDate() == null) {
                expDateItem.setVisibility(View.GONE);
            } else {
                expDateItem.setVisibility(View.VISIBLE);
                expDateItem.setRightText(printInfo.getExpireDate());
            }
        }
        if (printInfo.getAmount() == null) {
            amountItem.setVisibility(View.GONE);
        } else {
            amountItem.setVisibility(View.VISIBLE);
            amountItem.setRightText(AmountUtil.formatYuan(printInfo.getAmount()));
        }
        tellerNumItem.setRightText(printInfo.getTellerNumber());
        // The void amount, total amount and previous voucher rows are always hidden for this slip,
        // whatever the data holds.
        voidAmountItem.setVisibility(View.GONE);
        totalAmountItem.setVisibility(View.GONE);
        preVoucherItem.setVisibility(View.GONE);
        if (printInfo.getOrderId() == null) {
            preMerOrderItem.setVisibility(View.GONE);
        } else {
            preMerOrderItem.setVisibility(View.VISIBLE);
            preMerOrderItem.setRightText(printInfo.getOrderId());
        }
    }

    @Override
    public void showError() {
        // The positive button dismisses the dialog and finishes the activity; the second button
        // label is empty and has no listener.
        DialogHelper.createTwoButtonDialog(this,
                getString(OrderResource.OrderString.tip),
                getString(OrderResource.OrderString.sale_slip_error),
                getString(OrderResource.OrderString.positive),
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, null, false);
    }

    @Override
    public void showPrintInfo(PrintInfo printInfo) {
        ZanLog.info(logTag, "printInfo=" + JsonUtil.toJson(printInfo));
        // Status views are hidden first, so a retry that succeeds replaces the error view with the
        // slip.
        hideStatusViews();
        // fillPrintInfo reads the field, not the argument, so this assignment must come before it.
        this.printInfo = printInfo;
        fillPrintInfo();
        printButton.setEnabled(true);
    }
}
