/*
 * Tests how cell contents reach the page: pictures placed by alignment and order, HTML and rich
 * text, diagonal labels, a chart's stored display value, and an embedded report. A last test
 * drives PdfCell directly on a plain Java2D image. Most reports come from row(), whose fixed cell
 * positions let each assertion probe a known pixel. The export, render, rgb and ink helpers come
 * from PdfReportTest through a static import.
 */
package com.view.pdf;

import static com.view.pdf.PdfReportTest.*;
import static org.junit.Assert.*;

import com.raqsoft.report.usermodel.CellGraphConfig;
import com.raqsoft.report.usermodel.NormalCell;
import com.raqsoft.report.usermodel.Report;
import com.raqsoft.report.util.ReportParser;
import com.scudata.cellset.BackGraphConfig;
import com.scudata.cellset.graph.ImageValue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The contents of cells, and PdfCell on a caller's graphics. */
public class PdfCellTest {
  /** One row 40 high of columns 100 wide: cell c spans x 72 + 100 (c - 1) to 72 + 100 c, y 72 to 112. */
  static Report row(int cols) {
    Report report = new Report(1, cols);
    report.setRowHeight(1, 40);
    // Columns start at 1, so cols = 3 sets columns 1 to 3, and the row spans x 72 to 372.
    for (int c = 1; c <= cols; c++)
      report.setColWidth(c, 100);
    return report;
  }

  /**
   * Puts the value in row 1 with the given cell type and returns the cell, so a test can chain
   * alignment or style setters.
   */
  static NormalCell cell(Report report, int col, int type, Object value) {
    NormalCell cell = report.getCell(1, col);
    cell.setCellType((byte) type);
    cell.setValue(value);
    return cell;
  }

  @Test
  public void drawsPicturesByTheirAlignment() throws Throwable {
    Report report = row(4);
    // Column 1 (x 72 to 172) holds the PNG bytes as type -61, aligned with -46, so its left side
    // at x 82 stays white.
    cell(report, 1, -61, png(Color.red, 20)).setHAlign((byte) -46);
    // Column 2 wraps the same bytes in an ImageValue with true; the check at (262, 75) shows the
    // picture fills the whole cell, not a 20-square.
    cell(report, 2, -61, new ImageValue(png(Color.red, 20), true));
    // Columns 3 and 4 carry the picture as a CellGraphConfig rather than a value. Column 3 uses
    // order 11 and -47, which puts it around x 322. Column 4 uses order 10 and is left-aligned,
    // and its green back colour still shows at x 422.
    report.getCell(1, 3).setCellGraphConfig(new CellGraphConfig(png(Color.blue, 20), 11));
    report.getCell(1, 3).setHAlign((byte) -47);
    report.getCell(1, 4).setCellGraphConfig(new CellGraphConfig(png(Color.blue, 20), 10));
    report.getCell(1, 4).setBackColor(GREEN);
    BufferedImage page = render(export(report))[0];
    assertEquals(RED, rgb(page, 162, 92)); // 20 x 20 at the right, in the middle
    assertEquals(0xffffff, rgb(page, 82, 92));
    assertEquals(RED, rgb(page, 262, 75)); // repainted over the whole cell
    assertEquals(BLUE, rgb(page, 322, 92));
    assertEquals(0xffffff, rgb(page, 277, 92));
    assertEquals(BLUE, rgb(page, 382, 92)); // over the back colour, at the left
    assertEquals(GREEN, rgb(page, 422, 92));
  }

  @Test
  public void rendersHtmlRichTextAndDiagonalCells() throws Throwable {
    Report report = row(3);
    cell(report, 1, -58, "<html><body><b>HTML</b></body></html>");
    cell(report, 2, -56, "<b>Bold</b> text<br><i>second</i>");
    // Column 3 (x 272 to 372) splits "A\nB" into two labels, one on each side of the line from
    // (272, 72) to (372, 112), whose middle is (322, 92).
    cell(report, 3, -64, "A\nB").setDiagonalStyle((byte) 1);
    BufferedImage page = render(export(report))[0];
    // ink only counts dark pixels, so these checks prove something was drawn in each box, not
    // which glyphs.
    assertTrue(ink(page, 72, 72, 172, 112) > 10);
    // The <br> must break the rich text, so rows 72 to 85 and 88 to 100 of column 2 both hold ink.
    assertTrue(ink(page, 172, 72, 272, 85) > 10); // first line
    assertTrue(ink(page, 172, 88, 272, 100) > 10); // second line
    assertTrue(ink(page, 318, 89, 326, 96) > 0); // the diagonal's middle
    assertTrue(ink(page, 350, 72, 372, 86) > 0); // A at the top right
    assertTrue(ink(page, 272, 98, 295, 112) > 0); // B at the bottom left
  }

  @Test
  public void rendersAChartOnceAndKeepsIt() throws Throwable {
    Report report = row(1);
    report.setColWidth(1, 400);
    report.setRowHeight(1, 300);
    // The chart cell is 400 x 300 from (72, 72), and its value is chart script text.
    NormalCell chart = cell(report, 1, -54, "option = {series: [{type: 'bar', data: [1, 2]}]}");
    BufferedImage page = render(export(report))[0];
    // The export leaves the rendered chart in the cell's display value.
    String rendered = chart.getDispValue();
    assertNotNull(rendered);
    assertTrue(ink(page, 72, 72, 472, 112) > 50);
    // A second export must reuse that stored display value: assertSame requires the very same
    // String, not a fresh rendering.
    export(report);
    assertSame(rendered, chart.getDispValue());
  }

  @Test
  public void drawsASubreportAlignedInItsCell() throws Throwable {
    // The subreport has two columns of 40, so it is 80 wide. It becomes the value of a 200 x 100
    // cell aligned with -46 and -30.
    Report sub = new Report(1, 2);
    sub.setColWidth(1, 40);
    sub.setColWidth(2, 40);
    sub.getCell(1, 1).setBackColor(GREEN);
    BackGraphConfig bgc = new BackGraphConfig();
    bgc.setImageBytes(png(Color.red, 4));
    bgc.setMode((byte) 1);
    sub.setBackGraphConfig(bgc);
    Report report = new Report(1, 1);
    report.setColWidth(1, 200);
    report.setRowHeight(1, 100);
    NormalCell cell = cell(report, 1, -60, sub);
    cell.setHAlign((byte) -46);
    cell.setVAlign((byte) -30);
    // 80 x 20 at the cell's bottom right, one unit in: from (193, 153)
    BufferedImage page = render(export(report))[0];
    // Green comes from the subreport's first cell and red from its own background picture in its
    // second column. x 180, left of the subreport, stays white.
    assertEquals(GREEN, rgb(page, 213, 163));
    assertEquals(RED, rgb(page, 253, 163));
    assertEquals(0xffffff, rgb(page, 180, 163));
    // Turning off the subreport's background image removes the red, so the embedded report's own
    // export config is honoured.
    sub.getExportConfig().setNobackImage(true);
    assertEquals(0xffffff, rgb(render(export(report))[0], 253, 163));
  }

  /**
   * Draws row 1, column 1 of the report with PdfCell onto a white 120 x 60 image, calling
   * drawLayer with 2 and then drawCell on the same coordinate arrays, both at 10. Returns the
   * counts of pure red and pure black pixels.
   */
  static int[] inkColors(Report report, boolean clearColor) {
    BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 120, 60);
    PdfCell pc = new PdfCell(new ReportParser(report), 1, (short) 1, g);
    pc.setClearColor(clearColor);
    double[] xx = { 10 }, yy = { 10 };
    pc.drawLayer(xx, yy, 2);
    pc.drawCell(xx, yy);
    int red = 0, black = 0;
    for (int x = 0; x < 120; x++)
      for (int y = 0; y < 60; y++) {
        // getRGB includes alpha, so opaque red is 0xffff0000 and opaque black is 0xff000000.
        // Anti-aliased edge pixels match neither and are not counted.
        red += image.getRGB(x, y) == 0xffff0000 ? 1 : 0;
        black += image.getRGB(x, y) == 0xff000000 ? 1 : 0;
      }
    return new int[] { red, black };
  }

  @Test
  public void drawsACellOnACallersGraphics() {
    Report report = row(1);
    NormalCell cell = cell(report, 1, -64, "XXXX");
    // The fore colour carries an explicit opaque alpha byte, while the border colour is plain RGB.
    cell.setForeColor(0xffff0000);
    cell.setBorderColor(RED);
    cell.setBorderWidth(2);
    // The same cell is drawn twice. In its own colours, the text and border give over 100 red
    // pixels and no black. With clear colour the same strokes come out black and no red remains.
    int[] colored = inkColors(report, false), cleared = inkColors(report, true);
    assertTrue(colored[0] > 100);
    assertEquals(0, colored[1]);
    assertEquals(0, cleared[0]);
    assertTrue(cleared[1] > 100);
  }
}
