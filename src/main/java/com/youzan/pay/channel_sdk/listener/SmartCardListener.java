/*
 * Turns a chip-card read result into card data on a CardTransaction and then starts PIN entry.
 * handleResult checks and connects to the card, then asks the reader for card info using the
 * configured slot, transaction type and amount. It copies track 2 and 3, IC data, card number,
 * serial number, TSI and AID into a Bundle on the session, encrypting the tracks except on the TL
 * channel. setSlotNo, setTransType, setAmount and setSession must be called before a card arrives.
 * Failures are reported through callback.publish, and any exception during handling is logged and
 * reported as -5.
 */
package com.youzan.pay.channel_sdk.listener;

import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.card.ATR;
import com.unionpay.cloudpos.card.CPUCard;
import com.unionpay.cloudpos.card.Card;
import com.unionpay.cloudpos.impl.HEX;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderDevice;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderOperationResult;
import com.youzan.pay.channel_sdk.bean.ChannelType;
import com.youzan.pay.channel_sdk.bean.GetCardType;
import com.youzan.pay.channel_sdk.bean.PayRequest;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.device.CardReader.CardReadTask;
import com.youzan.pay.channel_sdk.device.CardTransaction;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;

import java.util.Map;

/**
 * 智能卡事件监听器
 * 处理智能卡片内容
 */
public class SmartCardListener implements OperationListener {
	private Bundle resultBundle;
	CardReadTask callback;

	private PINPadDevice pinPadDevice;
	private SmartCardReaderDevice smartCardDevice;
	private int slotNo;    // 当前插入卡槽地址值
	private String transType;
	private String amount;

	private String track2;
	private String track3;
	private String icCardData;
	private String cardNo;
	private String cardSerialNo;
	private String expiredDate;
	private String tsi;
	private String aid;
	CardTransaction session;
	private Handler handler;
	private PayRequest payRequest;

	public void setSlotNo(int slotNo) {
		this.slotNo = slotNo;
	}

	public void setSession(CardTransaction session) {
		this.session = session;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public SmartCardListener(CardReadTask callback, PINPadDevice pinPadDevice, SmartCardReaderDevice smartCardDevice,Handler handler,PayRequest payRequest) {
		this.callback = callback;
		this.pinPadDevice = pinPadDevice;
		this.smartCardDevice = smartCardDevice;
		this.smartCardDevice = smartCardDevice;
		this.handler = handler;
		this.payRequest=payRequest;
	}

	@Override
		public void handleResult(OperationResult result) {
		resultBundle = new Bundle();
		int retCode = result.getResultCode();

		try{
			// Result code -4 only flags the insertion on the task; every code other than 1 is
			// ignored.
			if(retCode == -4){
				callback.setInsertDetected(true);
				return;
			}else if(retCode != 1){
				return;
			}
			SmartCardReaderOperationResult smartCardResult = (SmartCardReaderOperationResult) result;
			Card card = smartCardResult.getCard();

			// cpu卡未读到
			if(card == null){
				callback.publish(-1);
				return;
			}

			int cardProtocol = card.getProtocol();
			// Only protocol 0 is accepted; any other card protocol is reported as -5.
			if(cardProtocol != 0){
				callback.publish(-5);
				return;
			}
			CPUCard cpuCard = (CPUCard) smartCardResult.getCard();
			ATR atr = cpuCard.connect();
			if(atr != null){
				Logger2.info("acme-pos","atr.getBytes():"+ HEX.bytesToHex(atr.getBytes()));
			}

			// 读取IC卡信息
			Map<String,String> resultMap = smartCardDevice.getCardInfo(Integer.toString(slotNo), transType, amount);

			// Success is published as soon as card info arrives and before parsing; if parsing
			// later throws, the catch block also publishes -5.
			if(resultMap != null){
				// 读卡成功
				callback.publish(1);
			}else{
				callback.publish(-5);
				return;
			}

			if(resultMap.containsKey("icCardData")){
				icCardData = resultMap.get("icCardData");
			}else{
				icCardData = null;
			}

			// Each key missing from the map resets its field to null, so values from a previous
			// card never carry over.
			if(resultMap.containsKey("cardNo")){
				cardNo = resultMap.get("cardNo");
			}else{
				cardNo = null;
			}
			session.setCardNo(cardNo);

			if(resultMap.containsKey("magneticCardData2")){
				track2 = resultMap.get("magneticCardData2");
			}else{
				track2 = null;
			}

			if(resultMap.containsKey("magneticCardData3")){
				track3 = resultMap.get("magneticCardData3");
			}else{
				track3 = null;
			}


			// The plain track is kept for splitting because this.track2 is replaced by the
			// encrypted text just below; a null track 2, or one with no 'D', throws and ends in
			// the -5 path.
			String plainTrack2 = track2;

			String[] track2Arr = plainTrack2.split("D");
			if (PosTerminalHelper.getInstance().getChannelType(session.getContext()) == ChannelType.TL) {
				this.track2 = plainTrack2;
			} else {
				this.track2 = HexUtil.encryptPan(plainTrack2, pinPadDevice);
			}
			// Track 3 is optional; it is encrypted only when present and otherwise stays null or
			// empty.
			if (!HexUtil.isNullOrEmpty(track3)) {
				if (PosTerminalHelper.getInstance().getChannelType(session.getContext()) == ChannelType.TL) {
					this.track3 = this.track3;
				} else {
					this.track3 = HexUtil.encryptPan(this.track3, pinPadDevice);
				}
			}

			// 服务码，未使用
			track2Arr[1].substring(6,7);
			// In chip-card track 2 data the separator is 'D' and the expiry (YYMM) follows it, so
			// the first four characters after it become EXPIRED_DATE.
			expiredDate = track2Arr[1].substring(0,4);

			if(resultMap.containsKey("cardSerialNumber")){
				cardSerialNo = resultMap.get("cardSerialNumber");
			}else{
				cardSerialNo = null;
			}

			if(resultMap.containsKey("tsi")){
				tsi = resultMap.get("tsi");
			}else{
				tsi = null;
			}

			if(resultMap.containsKey("aid")){
				aid = resultMap.get("aid");
			}else{
				aid = null;
			}

			String type = "";
			if( resultMap.containsKey("type")) {
				type = resultMap.get("type");
			}

			resultBundle.putString("PAN", cardNo);
			resultBundle.putString("TRACK2", this.track2);
			resultBundle.putString("TRACK3", this.track3);
			resultBundle.putString("ICDATA", icCardData);
			resultBundle.putString("CARDSERNO", cardSerialNo);
			resultBundle.putString("EXPIRED_DATE", expiredDate);
			resultBundle.putString("TSI", tsi);
			resultBundle.putString("AID", aid);
			resultBundle.putString("orderNum",payRequest.getOrderNum());
			resultBundle.putString("money",HexUtil.formatNumber( payRequest.getAmount()));

			// A "PICC" type from the reader means contactless; any other value, including a
			// missing type, is treated as contact.
			session.setCardType("PICC".equals(type) ? GetCardType.contactlessIC : GetCardType.contactIC);

			session.setExtras(resultBundle);
			session.setReadTask(callback);
			session.setPinPad(pinPadDevice);
			// PIN input starts only after card type, extras, read task and PIN pad have been set
			// on the session.
			session.startPinInput(handler);

			// 创建 Gson
			Gson gson = new Gson();
			// Only the key names are logged, never the values, which hold card data.
			String keysJson = gson.toJson(resultMap.keySet());
			Logger2.info("SmartCardListener Map", keysJson);

		} catch (Exception e) {
			Logger2.error("刷卡设备异常",e);
			e.printStackTrace();
			callback.publish(-5);
		}
	}
}
