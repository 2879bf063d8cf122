package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

public class StringUtils {
  /** Device and card names travel to the master service as byte arrays; null stays null. */
  public static byte[] toBytes(String text) {
    return text == null ? null : text.getBytes(Charset.forName("UTF-8"));
  }
}
