// Stand-in of the report engine: string tests.
package com.scudata.common;

public class StringUtils {
  public static boolean isValidString(Object o) { return o instanceof String && !isSpaceString((String) o); }

  public static boolean isSpaceString(String s) { return s == null || s.trim().isEmpty(); }
}
