// Stand-in of the report engine: one cell of a report.
package com.raqsoft.report.usermodel;

public interface INormalCell {
  Object getValue();
  byte getCellType();
  String getDispValue();
  void setDispValue(String dispValue);
  byte getHAlign();
  byte getVAlign();
  String getFontName();
  short getFontSize();
  boolean isBold();
  boolean isItalic();
  boolean isUnderline();
  int getForeColor();
  int getBackColor();
  boolean getTextWrap();
  int getIndent();
  byte getDiagonalStyle();
  CellGraphConfig getCellGraphConfig();
  boolean isVisible();
  int getBorderColor();
  float getBorderWidth();
  boolean isMerged();
}
