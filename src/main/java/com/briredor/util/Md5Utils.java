/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if MD5 is
 * unavailable.
 */
package com.briredor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

  public static String md5(String val) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII input is hashed in that encoding.
      digest.update(val.getBytes());
      byte[] bytes = digest.digest();

      StringBuilder sb = new StringBuilder();
      for (byte b : bytes) {
        int i = b & 0xff;
        String hex = Integer.toHexString(i);
        // Pads one-digit values: byte 0x0A gives "a", padded to "0a".
        if (hex.length() < 2) sb.append(0);
        sb.append(hex);
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }
}
