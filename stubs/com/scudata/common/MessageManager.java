// Stand-in of the report engine: messages of one resource bundle.
package com.scudata.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MessageManager {
  private final ResourceBundle bundle;

  public MessageManager(String baseName) { bundle = ResourceBundle.getBundle(baseName); }

  public String getMessage(String key, Object... args) { return MessageFormat.format(bundle.getString(key), args); }
}
