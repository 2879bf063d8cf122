package com.jalrarix.poscore.util;

/**
 * Hex text to bytes: "9F02" gives 0x9F 0x02. Null or "" gives an empty array.
 */
public class HexUtil {
	public static byte[] toBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
