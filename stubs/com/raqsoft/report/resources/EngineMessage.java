// Stand-in of the report engine: the engine's messages (engineMessages.properties beside this file).
package com.raqsoft.report.resources;

import com.scudata.common.MessageManager;

public class EngineMessage {
  private static final MessageManager MESSAGES = new MessageManager("com.raqsoft.report.resources.engineMessages");

  public static MessageManager get() { return MESSAGES; }
}
