// Stand-in of the report engine: strokes a cell's border in its colour and width (0 = none).
package com.raqsoft.report.control;

import com.raqsoft.report.usermodel.INormalCell;
import com.raqsoft.report.util.ReportParser;
import com.scudata.common.Area;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class CellBorder {
  private final Graphics2D g;
  private final INormalCell cell;
  private float scale = 1;
  private boolean intXY, clearColor;

  public CellBorder(Graphics2D g, ReportParser parser, int row, int col, boolean flag) {
    this.g = g;
    this.cell = parser.getCell(row, col);
  }

  public void setScale(float scale) { this.scale = scale; }
  public void setIntXY() { intXY = true; }
  public void setClearColor(boolean clearColor) { this.clearColor = clearColor; }

  public void setPageHeaderAndFooter(Area header, Area footer) {}

  public void drawBorder(double x, double y, double w, double h) {
    if (cell.getBorderWidth() <= 0) return;
    g.setColor(clearColor ? Color.black : new Color(cell.getBorderColor()));
    g.setStroke(new BasicStroke(cell.getBorderWidth() * scale));
    if (intXY) g.draw(new Rectangle2D.Double(Math.round(x), Math.round(y), Math.round(w), Math.round(h)));
    else g.draw(new Rectangle2D.Double(x, y, w, h));
  }
}
