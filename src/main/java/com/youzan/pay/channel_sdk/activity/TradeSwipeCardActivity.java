/*
 * Runs the card-payment screen. It shows the amounts from the "request" PayRequest extra, starts a
 * CardReader whose listener is a CardTransaction, and waits for the outcome as a PayEvent
 * delivered through EventBus. Reader and session code drive the UI by sending numbered messages to
 * the shared handler, which opens and closes the PIN pad dialog and shows tip, failure and cancel
 * dialogs. Response fields read in onEventMainThread come from the IsoResponse instance that was
 * handed to the session with setIso8583. Each branch of onEventMainThread ends in
 * PayResultNavigator.showResult, and only the success branch also saves the result and returns it
 * to the caller.
 */
package com.youzan.pay.channel_sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.pay.channel_sdk.R;
import com.youzan.pay.channel_sdk._8583.Iso8583Codes;
import com.youzan.pay.channel_sdk._8583.IsoResponse;
import com.youzan.pay.channel_sdk.bean.ChannelType;
import com.youzan.pay.channel_sdk.bean.PayEvent;
import com.youzan.pay.channel_sdk.bean.PayRequest;
import com.youzan.pay.channel_sdk.bean.PayResult;
import com.youzan.pay.channel_sdk.bean.PrintInfo;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.device.CardReader;
import com.youzan.pay.channel_sdk.device.CardTransaction;
import com.youzan.pay.channel_sdk.dialog.PinPadDialog;
import com.youzan.pay.channel_sdk.service.PayService;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;
import com.youzan.pay.channel_sdk.util.NotifyClient;
import com.youzan.pay.channel_sdk.util.PayResultNavigator;
import com.youzan.pay.channel_sdk.util.SharedPrefsUtil;
import com.youzan.pay.channel_sdk.util.StringUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TradeSwipeCardActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; dialogs use it as their Context, and it is cast to
     * Activity for PayResultNavigator.
     */
    private Context context;
    CardTransaction paymentSession;
    /**
     * Created at the start of onCreate and given to the session; on success its numbered ISO 8583
     * fields (4, 11, 12, 13, 38, 41, 44) fill the result and the receipt.
     */
    IsoResponse isoMessage;
    /**
     * Created lazily by the first tip message and then reused, so every tip dialog is built from
     * the same builder.
     */
    AlertDialog.Builder dialogBuilder = null;
    /**
     * Filled by onEventMainThread and passed to PayResultNavigator; the failure dialog also writes
     * into it on the TL channel.
     */
    PayResult payResult = new PayResult();
    PrintInfo printInfo = new PrintInfo();
    private TextView tradeAmountView;
    private TextView amountView;
    private TextView showMoneyView;
    private TextView discountStyleView;
    private TextView discountMoneyView;
    private TextView orderNumView;
    private ImageView backButton;
    private CardReader cardReaderController;
    private PayRequest payRequest;
    private PinPadDialog pinPadDialog;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper. msg.what selects the action and msg.obj carries a String tip or, for 3, a Map of
     * notify parameters: -1 and 4 close the PIN pad, 0 shows a timed tip, 1 a toast, 2 the PIN pad
     * with a tip, 3 the failure dialog, 5 the cancel confirmation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.arg1;
            switch (msg.what){
                case -1:
                    if (pinPadDialog != null) {
                        pinPadDialog.dismiss();
                    }
                    break;
                case 0:
                    // The tip layout is inflated with no parent and installed through the dialog
                    // window after show(), with a fixed size of 400 by 200 pixels.
                    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.trade_dialog_tips, null);
                    if (dialogBuilder == null) {
                        dialogBuilder = new AlertDialog.Builder(context);
                    }
                    // Each tip message creates a new dialog from the shared builder, so tips that
                    // arrive close together are shown as separate dialogs.
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = 400;
                    lp.height = 200;
                    dialog.getWindow().setAttributes(lp);
                    dialog.getWindow().setContentView(layout);
                    dialog.setCanceledOnTouchOutside(false);

                    // A one-shot Timer closes the tip 2000 ms after scheduling and then cancels
                    // itself, so its thread does not linger.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            timer.cancel();
                            if (code == 1) {
                            }
                        }
                    }, 2000);
                    // msg.obj must be a String here; any other type throws ClassCastException.
                    TextView recordTipView = (TextView) layout.findViewById(R.id.msg);
                    recordTipView.setText((String) msg.obj);
                    break;
                case 1:
                    Toast.makeText(TradeSwipeCardActivity.this, "密码键盘软键盘", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    try {
                        // The tip is set before show so the dialog opens with the new text; any
                        // exception from setting or showing is only printed.
                        pinPadDialog.setTip((String) msg.obj);
                        pinPadDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("交易失败");
                    builder.setTitle("提示");
                    // msg.obj must be a Map. Its "retCode" entry becomes the result code, and off
                    // the TL channel the whole map is the body posted to the notify URL.
                    final Map params = (Map) msg.obj;
                    builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pinPadDialog.dismiss();
                            String retCode = String.valueOf(params.get("retCode"));
                            // The notify URL is read from shared preferences, falling back to the
                            // built-in default when the key is unset.
                            String url = (String) SharedPrefsUtil.getValue(context, "youzanIp", "https://gateway.example/gw/payment/yim/yim.pay/1.0.0/notify");
                            // On the TL channel the failure is shown locally with the ISO 8583
                            // description of the code; other channels only post the parameters and
                            // do not navigate.
                            if (ChannelType.TL.equals(PosTerminalHelper.getInstance().getChannelType(context))) {
                                payResult.setRetCode(retCode);
                                payResult.setRetMsg(Iso8583Codes.getDescription(retCode));
                                PayResultNavigator.showResult((Activity) context, payResult);
                            } else {
                                NotifyClient.getInstance(context).postNotify(url, params);
                            }
                        }
                    });
                    // The dialog is not cancelable, so the user must press the button and one of
                    // the two paths above always runs.
                    builder.setCancelable(false);
                    AlertDialog failureDialog = builder.create();
                    failureDialog.show();
                    break;
                case 4:
                    pinPadDialog.dismiss();
                    break;
                case 5:
                    AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(context);
                    // Also not cancelable: "yes" closes the PIN pad, stops the reader and
                    // finishes, and "no" resumes PIN entry.
                    cancelBuilder.setMessage("是否取消交易");
                    cancelBuilder.setTitle("提示");
                    cancelBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pinPadDialog.dismiss();
                            cardReaderController.cancel();
                            finish();
                        }
                    });
                    cancelBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Restarts PIN entry on the same session with this handler, so the
                            // payment continues instead of being abandoned.
                            paymentSession.startPinInput(handler);
                        }
                    });
                    cancelBuilder.setCancelable(false);
                    AlertDialog cancelDialog = cancelBuilder.create();
                    cancelDialog.show();
                    break;
            }
        }
    };

    /**
     * Returns "0.00" for empty input and otherwise returns the text unchanged; no rounding or
     * decimal formatting is applied, so "12.5" stays "12.5".
     */
    private String formatAmount(String amount){
        if(StringUtils.isEmpty(amount)){
            return "0.00";
        }
        return amount;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.goback);
        // The back arrow stops card reading before finishing, so the reader is not left waiting
        // for a card.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardReaderController.cancel();
                finish();
            }
        });

        tradeAmountView = (TextView) findViewById(R.id.trade_amount);
        amountView = (TextView) findViewById(R.id.mount);
        showMoneyView = (TextView) findViewById(R.id.showMoney);
        discountStyleView = (TextView) findViewById(R.id.discountStyle);
        discountMoneyView = (TextView) findViewById(R.id.discountMoney);
        orderNumView = (TextView) findViewById(R.id.orderNumText);

        // Requires payRequest to be loaded already. The pay amount and order number are shown raw,
        // while the trade, shown and discount amounts go through formatAmount.
        tradeAmountView.setText(formatAmount(payRequest.getTradeAmount()));
        amountView.setText(payRequest.getPayAmount());
        orderNumView.setText(payRequest.getOrderNum());

        showMoneyView.setText("¥" + formatAmount(payRequest.getShowMoney()));
        discountStyleView.setText(payRequest.getDiscountStyle());
        discountMoneyView.setText("¥" + formatAmount(payRequest.getDiscountMoney()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before anything else so that the same instance can be handed to the session
        // below.
        isoMessage = new IsoResponse();
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.trade_swipe_card);
        // If the "request" extra is missing, payRequest stays null and initViews throws.
        payRequest = getIntent().getParcelableExtra("request");
        // The PIN pad dialog must exist before reading starts, because handler cases 2, 3, 4 and 5
        // use it without a null check.
        pinPadDialog = new PinPadDialog(this, 0);
        pinPadDialog.setCancelable(false);
        initViews();

        /**
         * 初始化会话
         */
        paymentSession = new CardTransaction();
        paymentSession.setContext(context);
        paymentSession.setIso8583(isoMessage);
        /**
         * 开始读卡
         */
        cardReaderController = new CardReader(this, handler,payRequest);
        // The session receives the reader's callbacks; card serial and issuer are copied from the
        // request before startReading, so they are set before any card is read.
        cardReaderController.setListener(paymentSession);
        paymentSession.setCardSerial(payRequest.getCardSerial());
        paymentSession.setCardIssuer(payRequest.getCardIssuer());
        // Reading starts with the request amount; progress and the outcome reach this activity
        // later through the handler and a PayEvent.
        cardReaderController.startReading(payRequest.getAmount());
        /**
         * 注册事件接收器
         */
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(PayEvent event) {
        // Handles the final outcome of the payment: no backend response, a non-"00" code, or
        // approval.
        Logger2.debug("acme-pos","result code:" + event.getRetCode());
        Logger2.debug("acme-pos","result desc:" + Iso8583Codes.getDescription(event.getRetCode()));

        // Without a backend response the result code is fixed at -19, and its description is
        // looked up like any other code.
        if (!event.isResponded()) {
            Logger2.warn("testActivity-未收到后台响应", "----------");
            payResult.setRetCode("-19");
            payResult.setRetMsg(Iso8583Codes.getDescription("-19"));
            handler.sendEmptyMessage(-1);
            PayResultNavigator.showResult((Activity) context, payResult);
            return;
        }

        // Only "00" counts as approval; any other code, including null, goes to the failure branch
        // with its ISO 8583 description.
        if (!"00".equals(event.getRetCode())) {
            payResult.setRetCode(event.getRetCode());
            payResult.setRetMsg(Iso8583Codes.getDescription(event.getRetCode()));

            handler.sendEmptyMessage(-1);
            Logger2.warn("acme-pos","交易失败");
            PayResultNavigator.showResult((Activity) context, payResult);
        } else {
            payResult.setRetCode("00");
            // The order number is read from the extras bundle that the card listeners stored on
            // the session with setExtras.
            payResult.setOrderNum(paymentSession.getExtras().getString("orderNum"));
            payResult.setTraceNo(isoMessage.getFields().get(11));
            // Field 4 holds the amount in minor units, so "000000012345" becomes 123.45; a missing
            // field makes parseDouble throw NullPointerException.
            double money = Double.parseDouble(isoMessage.getFields().get(4)) / 100.0;
            payResult.setAmount(money);
            payResult.setCardNo(paymentSession.getCardNo());
            // Field 44 is optional; an empty value becomes null, so the card name is set only when
            // the field has text.
            String cardName = (isoMessage.getFields().containsKey(44) ? isoMessage.getFields().get(44) : "");
            cardName = HexUtil.isNullOrEmpty(cardName)?null:cardName;
            if (!HexUtil.isNullOrEmpty(cardName)) {
                payResult.setCardName(cardName);
            }
            if (!HexUtil.isNullOrEmpty(paymentSession.getMerchantNo())) {
                payResult.setMerchantNo(paymentSession.getMerchantNo());
            }
            // Field 13 (MMDD) followed by field 12 (hhmmss) gives a 10-character MMDDhhmmss trade
            // time.
            payResult.setTradeTime(isoMessage.getFields().get(13) + isoMessage.getFields().get(12));
            if (!HexUtil.isNullOrEmpty(paymentSession.getReferenceNo())) {
                payResult.setReferenceNo(paymentSession.getReferenceNo());
            }
            payResult.setTerminalId(isoMessage.getFields().get(41));
            payResult.setAdditionalData(isoMessage.getFields().get(44));
            /**
             * 字段保存，为了打印
             */
            printInfo.setIssuerName(paymentSession.getIssuerName());
            // The receipt gets the masked card number, while payResult keeps the full number from
            // the session.
            printInfo.setCardNo(HexUtil.maskPan(paymentSession.getCardNo()));
            printInfo.setExpiredDate(paymentSession.getExtras().getString("EXPIRED_DATE"));
            printInfo.setMerchantName(PosTerminalHelper.getInstance().getMerchantName(context));
            printInfo.setAmount(money + "");
            printInfo.setBatchNo(new String(HexUtil.asciiToBcd(paymentSession.getBatchNo().getBytes())));
            printInfo.setCardType("01");
            printInfo.setTransType("消费(SALE)");
            printInfo.setVoucherNo(paymentSession.getVoucherNo());
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            String hms = isoMessage.getFields().get(12);
            String md = isoMessage.getFields().get(13);
            // Builds "yyyy/MM/dd hh:mm:ss" from the device's current year, field 13 (MMDD) and
            // field 12 (hhmmss); shorter fields make substring throw.
            String timeString = year + "/" + md.substring(0, 2) + "/" + md.substring(2, 4) + " " + String.format("%s:%s:%s", hms.substring(0, 2), hms.substring(2, 4), hms.substring(4, 6));
            printInfo.setTransTime(timeString);
            // The auth code is filled only when the response carries field 38; otherwise it is
            // explicitly null on the receipt.
            if (isoMessage.getFields().containsKey(38)) {
                printInfo.setAuthCode(new String(HexUtil.asciiToBcd(isoMessage.getFields().get(38).getBytes())));

            } else {
                printInfo.setAuthCode(null);
            }

            printInfo.setTrxSeqNo("");
            printInfo.setRemark("");
            printInfo.setSign(paymentSession.isSign());

            // EMV values from the session (AID, TVR, TSI, ATC, ARQC, application label) are copied
            // to the receipt as they are.
            printInfo.setAid(paymentSession.getAid());
            printInfo.setTvr(paymentSession.getTvr());
            printInfo.setTsi(paymentSession.getTsi());
            printInfo.setAtc(paymentSession.getAtc());
            printInfo.setArqc(paymentSession.getArqc());
            printInfo.setAppLabel(paymentSession.getAppLabel());
            printInfo.setCardIssuer(payRequest.getCardIssuer());
            printInfo.setCardSerial(payRequest.getCardSerial());
            printInfo.setMerchantName(PosTerminalHelper.getInstance().getMerchantName(context));
            // Message 4 closes the PIN pad, and the result is then saved under the terminal's
            // merchant id.
            handler.sendEmptyMessage(4);
            payResult.setPrintInfo(printInfo);
            PayService.getInstance().savePayResult(payResult, PosTerminalHelper.getInstance().getMerchantId(this.context));

            // The result is added to the launching intent's own extras, which already hold
            // "request", and returned with RESULT_OK; only this branch sets a result.
            Intent intent = getIntent();
            Bundle b = intent.getExtras();// 得到传过来的bundle
            b.putParcelable("result", payResult);
            intent.putExtras(b); // 将bundle添加到intent
            setResult(RESULT_OK, intent);
            PayResultNavigator.showResult((Activity) context, payResult);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistration happens here, and onResume registers again.
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already registered, and EventBus rejects registering the same subscriber
        // twice, hence the check; events posted while the activity is paused are not received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
