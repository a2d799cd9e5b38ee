// Stand-in of the report engine: an unchecked report error.
package com.raqsoft.common;

public class ReportError extends RuntimeException {
  public ReportError(String message, Throwable cause) { super(message, cause); }
}
