/*
 * Holds one card read. setCard stores the raw card info and, by card type, derives track2, account
 * number, sequence number and expiry from it. toMap and fromMap carry only cardInfo, cardType, pin
 * and extra, so fromMap rebuilds the derived fields through setCard.
 */
package com.jalrarix.card;

import com.jalrarix.poscore.util.HexUtil;
import com.jalrarix.poscore.util.TlvUtil;

import java.util.HashMap;

public class CardData implements Cloneable {
	private int cardType;
	private String cardInfo, serialData;
	public String rawTrack, track2, pin, accountNumber, cardSequenceNumber, expiryDate, extra;

	public CardData() {
	}

	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cardInfo", cardInfo);
		map.put("cardType", Integer.toString(cardType));
		map.put("pin", pin);
		map.put("ex", extra);
		return map;
	}

	public CardData(HashMap<String, String> map) {
		fromMap(map);
	}

	public void setPin(String value) {
		pin = value;
	}

	public void fromMap(HashMap<String, String> map) {
		String cardInfo = map.get("cardInfo");
		// cardType must be present and numeric, or Integer.parseInt throws NumberFormatException.
		int cardType = Integer.parseInt(map.get("cardType"));
		String pin = map.get("pin");
		setCard(cardType, cardInfo);
		setPin(pin);
		extra = map.get("ex");
	}

	private void parseTrack(String track) {
		rawTrack = track;
		if (track != null) {
			// Input is one or two hex strings joined by a comma; tags from both parts go into one
			// map, and only the first part is kept as rawTrack.
			String[] s = track.split(",");
			rawTrack = s[0];
			String ic = s.length < 2 ? "" : s[1];
			HashMap<String, String> tmpMap = new HashMap<String, String>();
			TlvUtil.parse(HexUtil.toBytes(s[0]), tmpMap);
			TlvUtil.parse(HexUtil.toBytes(ic), tmpMap);
			String tmp = tmpMap.get("57").replace('=', 'D');
			// Trailing F padding is stripped, so 1234567890123456D2512101F becomes
			// 1234567890123456D2512101 with account number 1234567890123456.
			while (tmp.endsWith("F")) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			track2 = tmp;
			int i = tmp.indexOf('D');
			accountNumber = i > 0 ? tmp.substring(0, i) : tmp;
			tmp = tmpMap.get("5F34");
			if (tmp != null) {
				cardSequenceNumber = tmp;
			}
			tmp = tmpMap.get("5F24");
			if (tmp != null) {
				// Only the first four characters are kept, so 251231 becomes 2512.
				expiryDate = tmp.length() > 4 ? tmp.substring(0, 4) : tmp;
			}
			tmp = tmpMap.get("EFA0");
			if (tmp != null) {
				serialData = tmp;
			}
		}
	}

	// cardType 1: track data; 2 and 3: tag data read by parseTrack; 4: the account number itself
	public void setCard(int cardType, String cardInfo) {
		this.cardType = cardType;
		this.cardInfo = cardInfo;
		// Derived fields are cleared first so an earlier card's values don't survive a type that
		// sets fewer of them; pin and extra are left as they were.
		accountNumber = expiryDate = cardSequenceNumber = track2 = rawTrack = serialData = null;
		if (cardInfo != null) {
			if (cardType == 1) {
				String s = cardInfo.replace('=', 'D');
				track2 = s;
				int i = s.indexOf('D');
				accountNumber = i > 0 ? s.substring(0, i) : s;
			} else if (cardType == 2) {
				parseTrack(cardInfo);
			} else if (cardType == 3) {
				parseTrack(cardInfo);
			} else if (cardType == 4) {
				accountNumber = cardInfo;
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public CardData copy() {
		CardData cardData = null;
		try {
			// Object.clone copies fields shallowly, so the copy shares the same String references;
			// because the class implements Cloneable, the catch is not expected to run.
			cardData = (CardData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cardData;
	}
}
