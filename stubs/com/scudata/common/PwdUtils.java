// Stand-in of the report engine: stored passwords are Base64 of their UTF-8 text.
package com.scudata.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PwdUtils {
  public static String decrypt(String stored) {
    return stored == null ? null : new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
  }
}
