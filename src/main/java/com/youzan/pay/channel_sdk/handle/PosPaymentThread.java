/*
 * Runs one card payment on a background thread: it opens the PIN pad, builds an ISO 8583 request
 * with PosMessageBuilder or ReportMessageBuilder depending on the channel type, exchanges it over
 * a socket with the host from PosTerminalHelper, and unpacks the reply into the shared
 * IsoResponse. On response code "00" it fills the CardTransaction callback and resultData from
 * reply fields, then posts a PayEvent or sends resultData to the notify URL. Codes K3 and A0 are
 * handed to a PosSessionThread, and any other code posts a PayEvent. Progress text and failure
 * codes reach the UI through the Handler, and setCallback must be called before start.
 */
package com.youzan.pay.channel_sdk.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk._8583.Iso8583Codes;
import com.youzan.pay.channel_sdk._8583.IsoResponse;
import com.youzan.pay.channel_sdk._8583.Iso8583Packer;
import com.youzan.pay.channel_sdk._8583.MacException;
import com.youzan.pay.channel_sdk._8583.PosMessageBuilder;
import com.youzan.pay.channel_sdk._8583.ReportMessageBuilder;
import com.youzan.pay.channel_sdk.listener.MapCallback;
import com.youzan.pay.channel_sdk.bean.ChannelType;
import com.youzan.pay.channel_sdk.bean.PayEvent;
import com.youzan.pay.channel_sdk.bean.PayParams;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.device.CardReader.CardReadTask;
import com.youzan.pay.channel_sdk.device.CardTransaction;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;
import com.youzan.pay.channel_sdk.util.NotifyClient;
import com.youzan.pay.channel_sdk.util.SharedPrefsUtil;
import com.youzan.pay.channel_sdk.util.SocketClient;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Pos支付线程，负责发送交易报文并处理返回结果的异步线程
 */
public class PosPaymentThread extends Thread{
    /**
     * POS终端支付信息对象
     */
    PayParams payParams;
    private Context context;
    private Handler handler;
    /**
     * Response code of the unpacked reply; only "00" takes the success path below.
     */
    private String responseCode;
    /**
     * Target of the NotifyClient post for non-TL channels, read once in the constructor from the
     * shared preferences key "youzanIp" with a built-in fallback.
     */
    private String notifyUrl;
    /**
     * Supplied by the caller and filled by setFields in run, so the caller can read the reply
     * fields afterwards.
     */
    private IsoResponse isoMessage;
    /**
     * Result fields for the notify post; filled on the success path, and only retCode "-1" is
     * added on a generic failure.
     */
    private HashMap<String,Object> resultData = new HashMap<>();
    /**
     * Its cancelRead is called on each exception path and again in finally.
     */
    CardReadTask listener;
    /**
     * Written on a "00" reply without a null check, so if setCallback was not called the resulting
     * exception lands in the generic catch and reports -1.
     */
    CardTransaction callback;

    public PosPaymentThread(PayParams payParams, Handler handler, CardReadTask listener, Context context, IsoResponse isoMessage) {
        this.payParams = payParams;
        this.handler = handler;
        this.listener = listener;
        this.context = context;
        this.isoMessage = isoMessage;
        notifyUrl = (String) SharedPrefsUtil.getValue(context, "youzanIp", "https://open.pay-gateway.example/gw/payment/yim/yim.pay/1.0.0/notify");
    }

    /**
     * 发生异常时返回交易错误码
     * @param handler
     * @param retCode
     */
    private void sendResultMessage(Handler handler, int retCode) {
        // Error results use what 3 with a map, while progress text in run uses what 2; retMsg is
        // looked up with the negative code as a string, e.g. -15 becomes "-15".
        Message msg = new Message();
        msg.what = 3;
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("retCode",retCode+"");
        paramMap.put("retMsg",Iso8583Codes.getMessage(String.valueOf(retCode)));
        paramMap.put("transactionId",payParams.getTransactionId());
        paramMap.put("termNo",payParams.getTermNo());
        paramMap.put("merchantId",payParams.getMerchantId());
        paramMap.put("tradeMoney",payParams.getTradeMoney());
        msg.obj = paramMap;
        handler.sendMessage(msg);
    }

    /**
     * 设置交易结果回调
     * @param callback
     */
    public void setCallback(CardTransaction callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // Declared outside the try so that finally can close the pad even when opening, building
        // or the exchange throws.
        PINPadDevice pinpadDevice = null;
        Message uiMessage;
        try {
            pinpadDevice = (PINPadDevice) POSTerminal.getInstance(context).getDevice("cloudpos.device.pinpad");
            uiMessage = handler.obtainMessage(2, "交易进行中，请稍候...");
            handler.sendMessage(uiMessage);
            pinpadDevice.open();
            byte[] sendBytes;
            // 根据支付渠道决定发送何种报文
            if(ChannelType.TL.equals(payParams.getChannelType())){
                // The TL channel uses PosMessageBuilder with "6005060000", other channels use
                // ReportMessageBuilder with a longer constant; both take message type "0200", the
                // opened pad and all card data from payParams.
                sendBytes = PosMessageBuilder.build(pinpadDevice,payParams.getCardNo(),payParams.getTradeMoney(),"0200","6005060000",                         payParams.getMerchantId(),payParams.getTermNo(),payParams.getTrack2(),payParams.getTrack3(),payParams.getPinBlock(),payParams.getExpireDate(),
                        payParams.getCardSeqNo(),payParams.getIcData(),payParams.getEntryMode(),payParams.getConditionCode(),payParams.getBatchNo(),payParams.getTraceNo(),payParams.getTransactionId(),payParams.getOperatorNo());
            }else{
                sendBytes = ReportMessageBuilder.build(pinpadDevice,payParams.getCardNo(),payParams.getTradeMoney(),"0200","6000000000600000000000",                 payParams.getMerchantId(),payParams.getTermNo(),payParams.getTrack2(),payParams.getTrack3(),payParams.getPinBlock(),payParams.getExpireDate(),
                        payParams.getCardSeqNo(),payParams.getIcData(),payParams.getEntryMode(),payParams.getConditionCode(),payParams.getBatchNo(),payParams.getTraceNo(),payParams.getTransactionId(),payParams.getOperatorNo());
            }
            String ip = PosTerminalHelper.getInstance().getHost(context);
            int port = PosTerminalHelper.getInstance().getPort(context);
            SocketClient client = new SocketClient(ip, port);
            // Blocks this thread until the host answers; ConnectException and
            // SocketTimeoutException from here are reported as -11 and -15.
            byte[] rcvBytes = client.exchange(sendBytes);
            // 根据支付渠道选择报文解析方式
            String msg = HexUtil.bytesToHex(rcvBytes);
            HashMap<Integer, String> hashMap;
            if(ChannelType.TL.equals(payParams.getChannelType())){
                hashMap = Iso8583Packer.unpackTl(msg);
            }else{
                hashMap = Iso8583Packer.unpack(msg);
            }
            Logger2.info("paysdk-pos", "hashMap:"+hashMap.toString());
            isoMessage.setFields(hashMap);
            responseCode = isoMessage.getResponseCode();
            Logger2.debug("paysdk-pos", "hashmap:" + isoMessage.getFields().toString());
            if ("00".equals(responseCode)) {
                Calendar c = Calendar.getInstance();
                // The year and the zero-based month are added as integers, and the day is added
                // next, giving a number that serves only as a key compared with the saved value.
                int format_Month = c.get(Calendar.YEAR) + c.get(Calendar.MONTH);
                String saveDate = PosTerminalHelper.getInstance().getSavedDate(context);
                String currentDate = Integer.toString(format_Month + c.get(Calendar.DAY_OF_MONTH));
                // 取60域的第2-8位
                String msgDetail = isoMessage.getFields().get(60).substring(2, 8);
                callback.setServiceCode(msgDetail);
                if (!currentDate.equals(saveDate)) {
                    // 日期变化时保存60域中的信息
                    PosTerminalHelper.getInstance().saveServiceCode(context, msgDetail);
                    //将当前的时间值保存下来
                    PosTerminalHelper.getInstance().saveDate(context, currentDate);
                }
                // 填充交易结果信息
                callback.setCardName(isoMessage.getFields().get(37));
                callback.setCardNumber(isoMessage.getFields().get(11));
                callback.setCardAid(isoMessage.getFields().get(32));

                //获取63域的内容
                String str63 = isoMessage.getFields().get(63);
                if(!HexUtil.isNullOrEmpty(str63)){
                    // The first four hex characters give the length of field 63, e.g. "000C" gives
                    // 12 and "000E" gives 14.
                    String hexDomain = str63.substring(0,4);
                    int lenDomain = Integer.parseInt(hexDomain,16);
                    //长度不小于12时包含手续费，大于12时还包含银行类型，否则只有银行类型
                    if(lenDomain >= 12){
                        //获取费率
                        String domain = str63.substring(4,28);
                        String domainValue = HexUtil.formatAmount(Double.parseDouble(new String(HexUtil.asciiToBcd(domain.getBytes()))));
                        callback.setCardSeqNo(domainValue);
                        resultData.put("platformPoundage",domain);
                        //获取银行类型
                        if(lenDomain > 12){
                            // A length above 12 means the two characters after the fee carry the
                            // bank type.
                            domain = str63.substring(28,30);
                            domainValue = new String(HexUtil.asciiToBcd(domain.getBytes()));
                            resultData.put("bankType",domainValue);
                            callback.setCardExpiry(domainValue);

                        }

                    }else{
                        //获取银行类型
                        String domain = str63.substring(4,6);
                        String domainValue = new String(HexUtil.asciiToBcd(domain.getBytes()));
                        resultData.put("bankType",domainValue);
                        callback.setCardExpiry(domainValue);
                    }
                }
                //获取44域的发卡机构信息
                if(!HexUtil.isNullOrEmpty(isoMessage.getFields().get(44))){
                    String regionCode = isoMessage.getFields().get(44);
                    resultData.put("cardIssuer",isoMessage.getFields().get(44));
                    callback.setCardCountry(regionCode);
                }
                //获取交易时间，12域为时分秒，13域为月日
                String minute = isoMessage.getFields().get(12);
                String month = isoMessage.getFields().get(13);
                resultData.put("payTime",c.get(Calendar.YEAR)+"-"+month.substring(0,2)+"-"+month.substring(2,4)+" "+String.format("%s:%s:%s",minute.substring(0,2)
                        ,minute.substring(2,4),minute.substring(4,6)));

                resultData.put("retCode", responseCode);
                resultData.put("retMsg",Iso8583Codes.getMessage(responseCode));
                // The pad is closed before notifying, and finally closes it again.
                pinpadDevice.close();
                if(ChannelType.TL.equals(payParams.getChannelType())){
                    // TL posts a PayEvent directly; other channels only post resultData to
                    // notifyUrl through NotifyClient.
                    EventBus.getDefault().post(new PayEvent(null, true, (String) resultData.get("retCode")));
                }else{
                    NotifyClient.getInstance(context).post(notifyUrl,resultData);
                }
                // This return still runs the finally block.
                return;
            } else if ("K3".equals(responseCode) || "A0".equals(responseCode)) {
                String str = "返回状态码:" + responseCode;
                Logger2.info("paysdk-pos",str);
                MapCallback ca = new MapCallback() {
                    @Override
                    public void onResult(Map<String,Object> m) {
                        EventBus.getDefault().post(new PayEvent(null, true, (String) m.get("retCode")));
                    }
                };

                // The session thread gets the open pad and a callback that posts a PayEvent with
                // the retCode from its own result map; this thread does not wait, so finally runs
                // right after start.
                new PosSessionThread(pinpadDevice, context,ca).start();
            } else {
                pinpadDevice.close();
                EventBus.getDefault().post(new PayEvent(null, true, responseCode));
            }
            return;
        } catch (ConnectException e) {
            listener.cancelRead();
            e.printStackTrace();
            sendResultMessage(handler, -11);
        } catch (MacException e) {
            listener.cancelRead();
            e.printStackTrace();
            Logger2.info("终端mac验证错误", "22");
            sendResultMessage(handler, -17);
        } catch (SocketTimeoutException e) {
            listener.cancelRead();
            Logger2.error("交易超时", "22", e);
            sendResultMessage(handler, -15);
        } catch (Exception e) {
            // Catches everything else, including a missing callback, field parsing errors and
            // device errors from open; the -1 put into resultData is not posted anywhere.
            sendResultMessage(handler, -1);
            listener.cancelRead();
            if (e != null) {
                Logger2.error("paysdk-pos", "位置2  22:", e);
            }
            resultData.put("retCode", "-1");
        } finally {
            try {
                // Runs on every exit, success included, even though the catch branches already
                // called cancelRead.
                this.listener.cancelRead();
                if(pinpadDevice != null){
                    pinpadDevice.close();
                }
            }catch (DeviceException e){
                Logger2.warn("paysdk-pos","test-消费中设备异常:"+e.getCode()+":"+e.toString());
            }
        }
    }
}
