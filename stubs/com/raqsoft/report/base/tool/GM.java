// Stand-in of the report engine: the installed font families.
package com.raqsoft.report.base.tool;

import java.awt.GraphicsEnvironment;

public class GM {
  public static String[] getFontNames() { return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(); }
}
