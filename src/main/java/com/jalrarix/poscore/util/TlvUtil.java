package com.jalrarix.poscore.util;

import java.util.HashMap;

/**
 * Reads BER-TLV chip data into tag/value pairs, both as upper-case hex ("5F24" -> "251231").
 * Constructed tags are opened and their inner tags read as well. Parsing stops at a truncated
 * element.
 */
public class TlvUtil {
	public static void parse(byte[] tlv, HashMap<String, String> out) {
		int i = 0;
		while (i < tlv.length) {
			int start = i;
			boolean constructed = (tlv[i] & 0x20) != 0;
			if ((tlv[i++] & 0x1F) == 0x1F) {
				while (i < tlv.length && (tlv[i] & 0x80) != 0) {
					i++;
				}
				i++;
			}
			if (i >= tlv.length) {
				return;
			}
			String tag = hex(tlv, start, i);
			int len = tlv[i++] & 0xFF;
			if (len > 0x80) {
				int n = len - 0x80;
				len = 0;
				for (int k = 0; k < n && i < tlv.length; k++) {
					len = (len << 8) | (tlv[i++] & 0xFF);
				}
			}
			if (i + len > tlv.length) {
				return;
			}
			out.put(tag, hex(tlv, i, i + len));
			if (constructed) {
				byte[] inner = new byte[len];
				System.arraycopy(tlv, i, inner, 0, len);
				parse(inner, out);
			}
			i += len;
		}
	}

	private static String hex(byte[] data, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
