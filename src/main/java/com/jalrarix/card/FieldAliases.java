/*
 * Maps receipt labels in several spellings to canonical field names through a static table built
 * at class load. It also carries a transaction result whose fields round-trip through a HashMap
 * via the constructor and toMap.
 */
package com.jalrarix.card;

import java.util.HashMap;
import java.util.Locale;

public class FieldAliases {
	// pairs of field name and its ';'-separated aliases
	private final static String[] ALIASES = { "MerchantName",
			"MERCHANT NAME;商户名称;特约商户名称;商户名;特约商户名", "CardAcceptorIdentificationCode",
			"MERCHANT NO;商户编号;特约商户编号;受卡方标识码;商户号", "CardAcceptorTerminalIdentification",
			"TERMINAL NAME;TERMINAL NO;终端机编号;终端编号;终端号;受卡机终端标识码", "ACQ_NO",
			"ACQ INSTITUTE;收单机构;收单行标识码;收单行", "ISS_NO", "ISS;发卡机构;发卡行标识码;发卡行", "PrimaryAccountNumber",
			"CARD NO;卡号;主账号", "CardSequenceNumber", "CARD SEQUENCE;卡片序列号;卡序列号",
			"DateOfExpired", "EXP DATE;卡有效期;有效期", "BatchNumber", "BATCH NO;交易批次号;批次号",
			"SystemTraceAuditNumber", "VOUCHER NO;交易凭证号;凭证号;流水号;受卡方系统跟踪号",
			"LocalDateOfTransaction", "DATE;交易日期;日期;受卡方所在地日期", "LocalTimeOfTransaction",
			"TIME;交易时间;时间;受卡方所在地时间",
			"AuthorizationIdentificationResponseCode",
			"AUTH NO;授权码;授权标识应答码;授权标识", "RetrievalReferenceNumber",
			"REFER NO;参考号;检索参考号", "AmounOfTransactions",
			"AMOUNT;金额;交易金额;总金额;总计", "BalancAmount", "余额", };
	private final static HashMap<String, String> aliasMap = new HashMap<String, String>();
	static {
		// ALIASES is read as name/alias pairs. Keys are normalized so lookups ignore dots,
		// underscores, spaces and case, and an alias listed under two names resolves to the later
		// one.
		for (int i = 0; i < ALIASES.length; i = i + 2) {
			String name = ALIASES[i];
			String[] aliases = ALIASES[i + 1].split(";");
			for (String s : aliases) {
				aliasMap.put(normalizeKey(s), name);
				aliasMap.put(normalizeKey(name), name);
			}
		}
	}

	public boolean isOk;
	public com.jalrarix.card.result.ReturnCode returnCode;
	public byte[] up, down;
	public int type;
	public HashMap<String, String> result = new HashMap<String, String>();

	public final static String resolveAlias(String name) {
		// The exact key is tried first, then its normalized form, and unknown labels come back
		// unchanged; for example, merchant_no. normalizes to MERCHANTNO and yields
		// CardAcceptorIdentificationCode.
		String result = aliasMap.get(name);
		if (result == null) {
			result = aliasMap.get(normalizeKey(name));
			if (result == null) {
				result = name;
			}
		}
		return result;
	}

	private static String normalizeKey(String key) {
		// Upper-casing uses the default locale, both when the table is built and when it is
		// searched.
		return key.replace('.', ' ').replace('_', ' ').replace(" ", "")
				.toUpperCase(Locale.getDefault());
	}

	public FieldAliases(HashMap<String, Object> map) {
		// isOK counts as true whenever it is present with any non-null value; type must be
		// present, since unboxing a null Integer throws NullPointerException.
		isOk = map.get("isOK") != null;
		up = (byte[]) map.get("up");
		down = (byte[]) map.get("down");
		type = (Integer) map.get("type");
		String s = (String) map.get("rc.code");
		String t = (String) map.get("rc.info");

		if (s != null) {
			returnCode = new com.jalrarix.card.result.ReturnCode(s, t);
		}
		result = (HashMap<String, String>) map.get("result");
	}

	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// isOK is written only when true, matching the presence check in the constructor, and the
		// rc entries are left out when no return code is set.
		if (isOk) {
			map.put("isOK", "");
		}
		map.put("up", up);
		map.put("down", down);
		map.put("type", type);
		if (returnCode != null) {
			map.put("rc.code", returnCode.getCode());
			map.put("rc.info", returnCode.getInfo());
		}
		map.put("result", result);
		return map;
	}
}
