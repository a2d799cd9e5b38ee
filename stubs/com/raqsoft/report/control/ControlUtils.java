// Stand-in of the report engine: cell text and the drawing of text lines in a cell's box.
package com.raqsoft.report.control;

import com.raqsoft.report.usermodel.INormalCell;
import com.raqsoft.report.usermodel.IReport;
import com.view.pdf.PdfCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ControlUtils {
  private static boolean svg;

  /** The display value, else the value's text, "" for none. */
  public static String getCellText(IReport report, int row, int col, boolean flag) {
    INormalCell cell = report.getCell(row, col);
    Object value = cell.getDispValue() != null ? cell.getDispValue() : cell.getValue();
    return value == null ? "" : value.toString();
  }

  /** On an SVG graphics the text is always drawn by the graphics, not handed to a PdfCell. */
  public static void setSvgGraphics(boolean isSvg) { svg = isSvg; }

  /**
   * Draws the lines of text in the box by alignment (h: -48 left, -47 centre, -46 right; v: -32 top,
   * -31 middle, -30 bottom), indented from the aligned side, wrapped to the width when asked, clipped.
   */
  public static void drawPdfText(Graphics2D g, String text, int x, int y, int w, int h, boolean wrap,
      boolean underline, byte hAlign, byte vAlign, int indent, Font font, Color color, PdfCell pdfCell) {
    FontMetrics fm = g.getFontMetrics(font);
    List<String> lines = new ArrayList<>();
    for (String line : text.split("\r?\n", -1)) {
      while (wrap && line.length() > 1 && fm.stringWidth(line) > w - indent) {
        int n = line.length() - 1;
        while (n > 1 && fm.stringWidth(line.substring(0, n)) > w - indent) n--;
        int space = line.lastIndexOf(' ', n);
        n = space > 0 ? space : n;
        lines.add(line.substring(0, n));
        line = line.substring(n).trim();
      }
      lines.add(line);
    }
    int lh = fm.getHeight();
    int ty = vAlign == -32 ? y : vAlign == -30 ? y + h - lh * lines.size() : y + (h - lh * lines.size()) / 2;
    Shape clip = g.getClip();
    g.clipRect(x, y, w, h);
    g.setFont(font);
    g.setColor(color);
    for (String line : lines) {
      int lw = fm.stringWidth(line), base = ty + fm.getAscent();
      int tx = hAlign == -47 ? x + (w - lw) / 2 : hAlign == -46 ? x + w - indent - lw : x + indent;
      if (!svg && pdfCell != null && pdfCell.canDrawPdfText()) pdfCell.drawPdfText(line, tx, base, font, color);
      else g.drawString(line, tx, base);
      if (underline) g.drawLine(tx, base + 1, tx + lw, base + 1);
      ty += lh;
    }
    g.setClip(clip);
  }

  /** Draws the rich-text lines top-down from (x, y), clipped to the box. */
  public static void drawPdfRichText(Graphics2D g, ArrayList lines, int x, int y, int w, int h, PdfCell pdfCell) {
    Shape clip = g.getClip();
    g.clipRect(x, y, w, h);
    float ty = y;
    for (Object line : lines) {
      TextLayout layout = new TextLayout(((AttributedString) line).getIterator(), g.getFontRenderContext());
      ty += layout.getAscent();
      layout.draw(g, x, ty);
      ty += layout.getDescent() + layout.getLeading();
    }
    g.setClip(clip);
  }

  /** A Vector whose first element is the int[] x of each character of text drawn from x. */
  public static Vector calcCharactersX2(String text, int x, Font font, int spacing, boolean flag) {
    FontRenderContext frc = new FontRenderContext(null, true, true);
    int[] xs = new int[text.length()];
    for (int i = 0; i < xs.length; i++)
      xs[i] = x + (int) font.getStringBounds(text, 0, i, frc).getWidth() + i * spacing;
    Vector<Object> v = new Vector<>();
    v.add(xs);
    return v;
  }
}
