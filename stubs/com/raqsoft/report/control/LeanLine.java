// Stand-in of the report engine: a diagonal-line cell, its line and its two labels.
package com.raqsoft.report.control;

import com.raqsoft.report.usermodel.INormalCell;
import com.raqsoft.report.util.ReportParser;
import com.view.pdf.PdfCell;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class LeanLine {
  private final ReportParser parser;
  private final int row, col;
  private boolean svg, clearColor;

  public LeanLine(ReportParser parser, int row, int col) {
    this.parser = parser;
    this.row = row;
    this.col = col;
  }

  public void setSvgGraphics(boolean svg) { this.svg = svg; }
  public void setClearColor(boolean clearColor) { this.clearColor = clearColor; }

  /** The line from top-left to bottom-right, the first text line at the top right, the second at the bottom left. */
  public void drawPdfText(Graphics2D g, int x, int y, int w, int h, PdfCell pdfCell) {
    INormalCell cell = parser.getCell(row, col);
    Color color = clearColor ? Color.black : new Color(cell.getForeColor(), true);
    g.setColor(color);
    g.setStroke(new BasicStroke(1));
    g.drawLine(x, y, x + w, y + h);
    Font font = new Font(cell.getFontName(), (cell.isBold() ? Font.BOLD : 0) | (cell.isItalic() ? Font.ITALIC : 0), cell.getFontSize());
    String[] labels = ControlUtils.getCellText(parser.getReport(), row, col, false).split("\r?\n", 2);
    ControlUtils.setSvgGraphics(svg);
    ControlUtils.drawPdfText(g, labels[0], x, y, w, h, false, false, (byte) -46, (byte) -32, 0, font, color, pdfCell);
    if (labels.length > 1)
      ControlUtils.drawPdfText(g, labels[1], x, y, w, h, false, false, (byte) -48, (byte) -30, 0, font, color, pdfCell);
  }
}
