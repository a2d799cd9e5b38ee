// Stand-in of the report engine: geometry and lookups of one report.
package com.raqsoft.report.util;

import com.raqsoft.report.control.ControlUtils;
import com.raqsoft.report.usermodel.CellGraphConfig;
import com.raqsoft.report.usermodel.INormalCell;
import com.raqsoft.report.usermodel.IReport;
import com.scudata.common.Area;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.JEditorPane;

public class ReportParser {
  private final IReport report;

  public ReportParser(IReport report) { this.report = report; }

  public IReport getReport() { return report; }
  public INormalCell getCell(int row, int col) { return report.getCell(row, col); }
  public int getRowCount() { return report.getRowCount(); }
  public int getColCount() { return report.getColCount(); }
  public boolean isRowVisible(int row) { return report.isRowVisible(row); }
  public boolean isColVisible(int col) { return report.isColVisible(col); }
  public double getRowHeight2(int row) { return report.getRowHeight(row); }
  public double getColWidth2(int col) { return report.getColWidth(col); }
  public Area getPageHeader() { return report.getPageHeader(); }
  public Area getPageFooter() { return report.getPageFooter(); }
  public boolean isCellVisible(int row, int col) { return getCell(row, col).isVisible(); }
  public int getCellIndent(int row, int col, float scale) { return (int) (getCell(row, col).getIndent() * scale); }
  public byte getCellGraphHAlign(int row, int col) { return getCell(row, col).getHAlign(); }
  public byte getCellGraphVAlign(int row, int col) { return getCell(row, col).getVAlign(); }

  /** Visible widths of columns from..to. */
  private double width(int from, int to) {
    double w = 0;
    for (int c = from; c <= to; c++)
      if (isColVisible(c)) w += getColWidth2(c);
    return w;
  }

  private double height(int from, int to) {
    double h = 0;
    for (int r = from; r <= to; r++)
      if (isRowVisible(r)) h += getRowHeight2(r);
    return h;
  }

  public double getReportWidth2() { return width(1, getColCount()); }
  public double getReportHeight2() { return height(1, getRowCount()); }
  public int getReportWidth() { return (int) Math.ceil(getReportWidth2()); }
  public int getReportHeight() { return (int) Math.ceil(getReportHeight2()); }

  /** The merged area holding the cell, null for none. */
  private Area mergedArea(int row, int col) {
    for (Area a : report.getMergedAreas())
      if (row >= a.getBeginRow() && row <= a.getEndRow() && col >= a.getBeginCol() && col <= a.getEndCol()) return a;
    return null;
  }

  public boolean isMerged(int row, int col) { return mergedArea(row, col) != null; }

  public boolean isMergedFirstCell(int row, int col, boolean flag) {
    Area a = mergedArea(row, col);
    return a != null && a.getBeginRow() == row && a.getBeginCol() == col;
  }

  public double getMergedWidth2(int row, int col, boolean flag, float scale) {
    Area a = mergedArea(row, col);
    return (a == null ? width(col, col) : width(a.getBeginCol(), a.getEndCol())) * scale;
  }

  public double getMergedHeight2(int row, int col, boolean flag, float scale) {
    Area a = mergedArea(row, col);
    return (a == null ? height(row, row) : height(a.getBeginRow(), a.getEndRow())) * scale;
  }

  /** The picture's size times scale, shrunk to fit the cell keeping its ratio, at least 1. */
  public int[] getImageWH(Image image, int row, int col, float scale) {
    double w = image.getWidth(null) * scale, h = image.getHeight(null) * scale;
    double fit = Math.min(1, Math.min(getMergedWidth2(row, col, false, 1) / w, getMergedHeight2(row, col, false, 1) / h));
    return new int[] { Math.max(1, (int) (w * fit)), Math.max(1, (int) (h * fit)) };
  }

  public int[] getImageWH(Image image, int row, int col, float scale, CellGraphConfig cgc, boolean flag) {
    return getImageWH(image, row, col, scale);
  }

  /** The cell's HTML rendered by a JEditorPane onto a w x h image. */
  public Image getHTMLCellImage(int row, int col, float scale, int w, int h) {
    JEditorPane pane = new JEditorPane("text/html", ControlUtils.getCellText(report, row, col, false));
    pane.setSize((int) (w / scale), (int) (h / scale));
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.scale(scale, scale);
    pane.paint(g);
    g.dispose();
    return image;
  }
}
