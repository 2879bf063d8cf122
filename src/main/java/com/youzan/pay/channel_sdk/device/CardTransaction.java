/*
 * Holds one card transaction's data and drives PIN entry and submission. startPinInput opens the
 * PIN pad, waits up to 60 s for an encrypted PIN block and hands the outcome to handlePinState. On
 * success, handlePinState stores the PIN in extras and calls submitCard on the swipe or IC path
 * depending on cardType; on cancel it posts what 5; on timeout it stops the read task. submitCard
 * builds PayParams from extras, from the terminal numbers looked up through context and from
 * stored fields, then starts a PosPaymentThread with this object as its callback. Afterwards the
 * getters serve slip data from those fields, from extras and from the IC TLV data. Extras,
 * context, pinPad and readTask must be set before use.
 */
package com.youzan.pay.channel_sdk.device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.impl.HEX;
import com.unionpay.cloudpos.pinpad.KeyInfo;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.unionpay.cloudpos.pinpad.PINPadOperationResult;
import com.youzan.pay.channel_sdk._8583.IsoResponse;
import com.youzan.pay.channel_sdk.bean.Card;
import com.youzan.pay.channel_sdk.bean.GetCardType;
import com.youzan.pay.channel_sdk.bean.PayParams;
import com.youzan.pay.channel_sdk.bean.PinInputState;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.handle.PosPaymentThread;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * IC卡、磁条卡交易类
 */
public class CardTransaction {
	/**
	 * Given to each PosPaymentThread, and stopped when PIN entry times out.
	 */
	CardReader.CardReadTask readTask;
	// 刷卡事件类型
	private GetCardType cardType;
	// PinPad设备句柄
	private PINPadDevice pinPad;
	private IsoResponse iso8583;
	private String cardSerial;
	// pin密码
	private String pin;
	// 交易参数
	private Bundle extras;
	private Context context;

	private String cardSerialNo;
	private String expiredDate;

	private String cardAidRaw;
	private String cardSeqNoRaw;
	private String cardExpiryRaw;
	private String cardIssuerRaw;
	private String cardCountryRaw;
	private String track3;
	private String track2;
	private String cardNo;

	private String cardNumber;
	private String cardAid;
	private String cardSeqNo;
	private String cardExpiry;
	private String cardCountry;
	private String serviceCode;
	private String cardIssuer;
	private String cardName;
	
	//时间戳
	private SimpleDateFormat dateFormat = new SimpleDateFormat("");

	public String getCardNo() {
		return cardNo;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/**
	 * 输入密码
	 * 
	 * @param handleInput
	 */
	public void startPinInput(final Handler handleInput) {
		try {
			// 输入框数值（最多输入多少）
			pinPad.open();
			pinPad.setPINLength(0, 6);
			KeyInfo sourceKey = new KeyInfo(5, 22, 23, 0);
			pinPad.showText(0, "");
			// The card number must already be set, because it goes into the PIN block request. The
			// listener fires later on the device's callback, and the pad is closed after any
			// result code, even codes other than 1, -4 and 2, which change no state.
			pinPad.listenForPinBlock(sourceKey, cardNo, false, new OperationListener() {
						@Override
						public void handleResult(OperationResult result) {
							PINPadOperationResult pinResult = (PINPadOperationResult) result;
							Logger2.debug("youzan-pos","result.getResultCode():"+ pinResult.getResultCode());

							if (pinResult.getResultCode() == 1) {
								byte[] pinStr = pinResult.getEncryptedPINBlock();
								Logger2.debug("youzan-pos","pinStr received");
								// The PIN is kept as the hex text of the encrypted block.
								// handlePinState then copies it into extras under "PIN".
								pin = HEX.bytesToHex(pinStr);
								handlePinState(PinInputState.SUCCESS, handleInput);
							}else if (pinResult.getResultCode() == -4) {
								Logger2.debug("youzan-pos","ERR_TIMEOUT !!");
								handlePinState(PinInputState.TIMEOUT, handleInput);
							}else if (pinResult.getResultCode() == 2) {
								Logger2.debug("youzan-pos","CANCEL !!");
								handlePinState(PinInputState.CANCEL, handleInput);
							}
							try {
								pinPad.close();
							} catch (DeviceException e) {
								e.printStackTrace();
							}
						}
					}, 60000);
		} catch (DeviceException e) {
			Logger2.error("","", e);
		}
	}

	public void setPinPad(PINPadDevice pinPad) {
		this.pinPad = pinPad;
	}

	public void setIso8583(IsoResponse iso8583) {
		this.iso8583 = iso8583;
	}

	public void setReadTask(CardReader.CardReadTask readTask) {
		this.readTask = readTask;
	}

	/**
	 * 交易请求
	 * 
	 * @param card
	 *            卡类型
	 * @param handleInput
	 *            交易主线程开启子线程
	 */
	public void submitCard(Card card, Handler handleInput) {
		// 支付上下文
		PayParams paycon = new PayParams();
		String transactionTime = dateFormat.format(new Date());
		// 支付通道
		paycon.setChannelType(PosTerminalHelper.getInstance().getChannelType(context));
		paycon.setTerminal(PosTerminalHelper.getInstance().getTerminalNo(context), PosTerminalHelper.getInstance().getMerchantNo(context));
		paycon.setTransTime(transactionTime);
		paycon.setPin(pin);
		paycon.setCardType(cardType);
		// Reads extras, so setExtras must have been called before; amount and order number come
		// from the "money" and "orderNum" keys.
		paycon.setAmount(extras.getString("money"));
		paycon.setOrderNo(extras.getString("orderNum"));
		paycon.setCardSerial(cardSerial);
		paycon.setCardIssuer(cardIssuer);
		// The PIN already passed to PayParams is the field's earlier value; only hasPin depends on
		// the extras PIN. A null PIN or sixteen zeros gives false, and any other value gives true.
		boolean hasPin = false;
		// 设置验证密码
		if (extras.getString("PIN") != null) {
			// 获取的密码
			pin = extras.getString("PIN");
			String PINPAD_FORMAT = "0000000000000000";
			if (!(pin.equals(PINPAD_FORMAT))) {
				// 需要验证密码
				hasPin = true;
			}
		}
		paycon.setHasPin(hasPin);

		switch (card) {
		// 磁道卡
		case SwipeCard:
			paycon.setSwipeCard(true);
			cardNo = extras.getString("");
			track3 = extras.getString("TRACK3");
			track2 = extras.getString("TRACK2");
			// On the swipe path, the expiry date and card serial number are whatever these fields
			// held before; they are not read from extras here.
			paycon.setExpiredDate(expiredDate);
			paycon.setCardSerialNo(cardSerialNo);
			paycon.setTrack2(track2);
			paycon.setTrack3(track3);
			paycon.setCardNo(cardNo);
			paycon.setTransDate(new Date());
			// Each submission starts its own thread, with this object as the callback so the
			// thread can report back into it.
			PosPaymentThread payment = new PosPaymentThread(paycon,
					handleInput, readTask, context, iso8583);
			//设置回调
			payment.setCallback(this);
			payment.start();
			break;
		// IC卡
		case ICCard:
			paycon.setSwipeCard(false);
			cardNo = extras.getString("");
			track3 = extras.getString("TRACK3");
			track2 = extras.getString("TRACK2");
			expiredDate = extras.getString("EXPIRED_DATE");
			cardSerialNo = extras.getString("CARDSERNO");
			cardCountryRaw = extras.getString("");
			cardIssuerRaw = extras.getString("");
			String result = extras.getString("ICDATA");
			// The ICDATA string is parsed as TLV into a tag-to-value map. The AID entry has its
			// first four characters dropped, which throws if that entry is missing.
			HashMap<String, String> cardMap = HexUtil.parseTlvMap(result);
			cardSeqNoRaw = cardMap.get("");
			cardExpiryRaw = cardMap.get("");
			cardAidRaw = cardMap.get("").substring(4);
			paycon.setExpiredDate(expiredDate);
			paycon.setCardSerialNo(cardSerialNo);
			paycon.setTrack2(track2);
			paycon.setTrack3(track3);
			paycon.setCardNo(cardNo);
			paycon.setIcData(result);
			paycon.setTransDate(new Date());
			PosPaymentThread payment1 = new PosPaymentThread(paycon, 
					handleInput, readTask, context, iso8583);
			//设置回调
			payment1.setCallback(this);
			payment1.start();
			break;
		}

	}

	/**
	 * 设置卡类型
	 * 
	 * @param type
	 */
	public void setCardType(GetCardType type) {

		this.cardType = type;
	}
	
	/**
     * 处理输入的PIN及读取的结果
     * 
     * @param newState
     *           :PIN 处理的结果
     * @param handleInput
     *            :输入密密码
     */
    public void handlePinState(PinInputState newState, Handler handleInput) {
        // Any other card type, null included, takes the IC path. States other than the three shown
        // do nothing.
        if (newState == PinInputState.SUCCESS) {
            extras.putString("PIN", pin);
            if (cardType == GetCardType.swipe) {
                submitCard(Card.SwipeCard, handleInput);
            } else {
                submitCard(Card.ICCard, handleInput);
            }
        } else if (newState == PinInputState.CANCEL) {
            // 取消交易
            handleInput.sendMessage(handleInput.obtainMessage(5));
        }else if (newState == PinInputState.TIMEOUT) {
        	// 超时，结束读卡
        	readTask.setStopped(true);
		}
    }

	/**
	 * 设置卡号
	 * 
	 * @param cardNo
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	/**
	 * 获取卡的类型
	 * 
	 * @see GetCardType
	 * @return cardtype
	 */
	public GetCardType getCardType() {
		return this.cardType;
	}

	/**
	 * 持卡人姓名
	 * 
	 * @param string
	 */
	public void setCardName(String string) {
		this.cardName = string;

	}

	public Bundle getExtras() {
		return extras;
	}

	public void setCardNumber(String string) {
		this.cardNumber = string;

	}

	/**
	 * The Raw getters return values parsed in submitCard; the separate *Value getters return what
	 * the setters stored.
	 */
	public String getCardAid() {
		return cardAidRaw;
	}

	public void setCardAid(String string) {
		this.cardAid = string;
	}

	public String getCardCountry() {
		return cardCountryRaw;
	}

	public void setCardSeqNo(String string) {
		this.cardSeqNo = string;

	}

	public String getCardIssuer() {
		return cardIssuerRaw;
	}

	public void setCardExpiry(String string) {
		this.cardExpiry = string;
	}

	public String getCardSeqNo() {
		return cardSeqNoRaw;
	}

	public void setCardCountry(String string) {
		this.cardCountry = string;

	}

	public String getCardExpiry() {
		return cardExpiryRaw;
	}

	public void setServiceCode(String string) {
		this.serviceCode = string;

	}

	/**
	 * Returns the serial number read from CARDSERNO; the value given to setServiceCode is returned
	 * by getBatchNo instead.
	 */
	public String getServiceCode() {
		return cardSerialNo;
	}

	public void setCardIssuer(String string) {
		this.cardIssuer = string;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCardSerial(String string) {
		this.cardSerial = string;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardAidValue() {
		return cardAid;
	}

	public String getCardSeqNoValue() {
		return cardSeqNo;
	}

	public String getCardExpiryValue() {
		return cardExpiry;
	}

	// What the slip shows, from the host's reply as PosPaymentThread hands it on (field 37
	// reference, 11 voucher, 60 batch, 44 issuer) and from the card read.
	public String getMerchantNo() {
		return PosTerminalHelper.getInstance().getMerchantNo(context);
	}

	/**
	 * The slip getters reuse other fields: reference from setCardName, voucher from setCardNumber,
	 * batch from setServiceCode, issuer from setCardCountry.
	 */
	public String getReferenceNo() {
		return cardName;
	}

	public String getVoucherNo() {
		return cardNumber;
	}

	public String getBatchNo() {
		return serviceCode;
	}

	public String getIssuerName() {
		return cardCountry;
	}

	/**
	 * AID and TSI come straight from extras rather than from the parsed IC data.
	 */
	public String getAid() {
		return extras.getString("AID");
	}

	public String getTsi() {
		return extras.getString("TSI");
	}

	/**
	 * TVR, ATC, cryptogram and application label are the standard EMV tags 95, 9F36, 9F26 and 50,
	 * looked up in ICDATA.
	 */
	public String getTvr() {
		return icTag("95");
	}

	public String getAtc() {
		return icTag("9F36");
	}

	public String getArqc() {
		return icTag("9F26");
	}

	public String getAppLabel() {
		return icTag("50");
	}

	/**
	 * Returns null when ICDATA is absent or empty, as on swipe reads. Otherwise it reparses the
	 * whole TLV string on every call.
	 */
	private String icTag(String tag) {
		String icData = extras.getString("ICDATA");
		return HexUtil.isNullOrEmpty(icData) ? null : HexUtil.parseTlvMap(icData).get(tag);
	}

	/**
	 * The holder signs the slip when no PIN was typed.
	 */
	public boolean isSign() {
		// Uses the same test as hasPin in submitCard, so it is true exactly when no PIN was sent.
		String pinBlock = extras.getString("PIN");
		return pinBlock == null || pinBlock.equals("0000000000000000");
	}
}
