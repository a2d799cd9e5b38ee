// Stand-in of the report engine: a rich-text cell's lines, <b> and <i> runs styled, other tags dropped.
package com.raqsoft.report.util;

import com.raqsoft.report.usermodel.INormalCell;
import com.raqsoft.report.usermodel.IReport;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextUtil {
  private static final Pattern TAG = Pattern.compile("<(/?)(\\w*)[^>]*>");

  public static ArrayList<AttributedString> getRichTextLineList(IReport report, INormalCell cell) {
    Object value = cell.getDispValue() != null ? cell.getDispValue() : cell.getValue();
    ArrayList<AttributedString> lines = new ArrayList<>();
    for (String line : String.valueOf(value == null ? "" : value).split("(?i)<br\\s*/?>|\r?\n")) {
      StringBuilder text = new StringBuilder();
      // bold and italic flags of each character of text
      StringBuilder styles = new StringBuilder();
      int style = (cell.isBold() ? 1 : 0) | (cell.isItalic() ? 2 : 0), at = 0;
      Matcher m = TAG.matcher(line + "<>");
      while (m.find()) {
        for (char ch : line.substring(at, Math.min(m.start(), line.length())).toCharArray()) {
          text.append(ch);
          styles.append((char) style);
        }
        int bit = m.group(2).equalsIgnoreCase("b") ? 1 : m.group(2).equalsIgnoreCase("i") ? 2 : 0;
        style = m.group(1).isEmpty() ? style | bit : style & ~bit;
        at = m.end();
      }
      if (text.length() == 0) text.append(' ');
      AttributedString as = new AttributedString(text.toString());
      as.addAttribute(TextAttribute.FAMILY, cell.getFontName());
      as.addAttribute(TextAttribute.SIZE, (float) cell.getFontSize());
      as.addAttribute(TextAttribute.FOREGROUND, new Color(cell.getForeColor(), true));
      for (int i = 0; i < styles.length(); i++) {
        if ((styles.charAt(i) & 1) != 0) as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, i, i + 1);
        if ((styles.charAt(i) & 2) != 0) as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, i, i + 1);
      }
      lines.add(as);
    }
    return lines;
  }
}
