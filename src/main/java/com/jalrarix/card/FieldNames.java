/*
 * Provides shared string keys that are set once in a static initializer; the fields are public and
 * not final, so any caller can replace a key and every later reader sees the new value.
 */
package com.jalrarix.card;

public class FieldNames {
	static {
		tpduKey = "TPDU";
		terminalNoKey = "TerminalNo";
		merchantNoKey = "MerchantNo";
		batchNoKey = "BatchNo";
		userIdKey = "UserID";
		serverKey = "Server";
		numberKey = "Number";
		mainKeyName = "MainKey";
		enKey = "EN";
		snKey = "SN";
		merchantNameKey = "MerchantName";
		mnameKey = "mname";
		mcodeKey = "mcode";
		timeoutKey = "Timeout";
		exPrefix = "EX_";
	}

	public static String tpduKey, terminalNoKey, merchantNoKey, batchNoKey, userIdKey, serverKey, numberKey, mainKeyName, enKey, snKey,
			merchantNameKey, mnameKey, mcodeKey, timeoutKey, exPrefix;
}
