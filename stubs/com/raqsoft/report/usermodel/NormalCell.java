// Stand-in of the report engine: the cell class, a plain text cell until set otherwise.
package com.raqsoft.report.usermodel;

public class NormalCell implements INormalCell {
  private Object value;
  private byte cellType = -64, hAlign = -48, vAlign = -31, diagonalStyle;
  private String dispValue, fontName = "Dialog";
  private short fontSize = 12;
  private boolean bold, italic, underline, textWrap, merged, visible = true;
  private int foreColor = 0xff000000, backColor = 0xffffff, indent, borderColor;
  private float borderWidth;
  private CellGraphConfig cellGraphConfig;

  public Object getValue() { return value; }
  public void setValue(Object value) { this.value = value; }
  public byte getCellType() { return cellType; }
  public void setCellType(byte cellType) { this.cellType = cellType; }
  public String getDispValue() { return dispValue; }
  public void setDispValue(String dispValue) { this.dispValue = dispValue; }
  public byte getHAlign() { return hAlign; }
  public void setHAlign(byte hAlign) { this.hAlign = hAlign; }
  public byte getVAlign() { return vAlign; }
  public void setVAlign(byte vAlign) { this.vAlign = vAlign; }
  public String getFontName() { return fontName; }
  public void setFontName(String fontName) { this.fontName = fontName; }
  public short getFontSize() { return fontSize; }
  public void setFontSize(short fontSize) { this.fontSize = fontSize; }
  public boolean isBold() { return bold; }
  public void setBold(boolean bold) { this.bold = bold; }
  public boolean isItalic() { return italic; }
  public void setItalic(boolean italic) { this.italic = italic; }
  public boolean isUnderline() { return underline; }
  public void setUnderline(boolean underline) { this.underline = underline; }
  public int getForeColor() { return foreColor; }
  public void setForeColor(int argb) { this.foreColor = argb; }
  public int getBackColor() { return backColor; }
  public void setBackColor(int rgb) { this.backColor = rgb; }
  public boolean getTextWrap() { return textWrap; }
  public void setTextWrap(boolean textWrap) { this.textWrap = textWrap; }
  public int getIndent() { return indent; }
  public void setIndent(int indent) { this.indent = indent; }
  public byte getDiagonalStyle() { return diagonalStyle; }
  public void setDiagonalStyle(byte diagonalStyle) { this.diagonalStyle = diagonalStyle; }
  public CellGraphConfig getCellGraphConfig() { return cellGraphConfig; }
  public void setCellGraphConfig(CellGraphConfig config) { this.cellGraphConfig = config; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public int getBorderColor() { return borderColor; }
  public void setBorderColor(int rgb) { this.borderColor = rgb; }
  public float getBorderWidth() { return borderWidth; }
  public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; }
  public boolean isMerged() { return merged; }
  void setMerged(boolean merged) { this.merged = merged; }
}
