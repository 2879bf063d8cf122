/*
 * Hashes a string to lowercase hex MD5 over its default-charset bytes, falling back to the decimal
 * hashCode if MD5 is unavailable.
 */
package com.youzan.mobile.zannet.d;

import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
  public static String md5(@NonNull String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      return toHex(digest.digest());
    } catch (NoSuchAlgorithmException e) {
      return String.valueOf(s.hashCode());
    }
  }

  private static String toHex(@NonNull byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      // Masking with 0xFF makes negative bytes positive, e.g. -1 becomes "ff"; one-digit results
      // are padded, e.g. 10 becomes "0a".
      String hex = Integer.toHexString(0xFF & b);
      if (hex.length() == 1) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }
}
