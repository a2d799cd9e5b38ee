/*
 * Tests PdfReport end to end: each test builds a report, exports it to bytes, renders the PDF with
 * PDFBox and checks page counts, sizes, pixel colours, ink or encryption. The static helpers and
 * colour constants are shared with PdfCellTest. A whole report lands on one page with a 72 margin
 * on each side, while a PageBuilder's pages use the print setup's paper. The static
 * PdfReport.debug flag is shared state and is reset in a finally.
 */
package com.view.pdf;

import static org.junit.Assert.*;

import com.raqsoft.report.base.tool.GM;
import com.raqsoft.report.usermodel.ExportConfig;
import com.raqsoft.report.usermodel.NormalCell;
import com.raqsoft.report.usermodel.PageBuilder;
import com.raqsoft.report.usermodel.Report;
import com.scudata.cellset.BackGraphConfig;
import com.scudata.common.Area;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;

/** Whole, paged, scaled and protected export, and the report background. */
public class PdfReportTest {
  /**
   * Plain RGB without alpha, to compare with rgb(), which masks the alpha byte off.
   */
  static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

  static byte[] save(PdfReport pdf, ByteArrayOutputStream out) {
    // out is read only after save, so the returned bytes hold whatever save wrote.
    pdf.save();
    return out.toByteArray();
  }

  /**
   * Uses a fresh PdfReport and stream on each call, so exporting the same report twice yields two
   * independent documents.
   */
  static byte[] export(Report report) throws Throwable {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfReport pdf = new PdfReport(out);
    pdf.export(report);
    return save(pdf, out);
  }

  /** The pages at 72 dpi, one pixel a unit. */
  static BufferedImage[] render(byte[] pdf) throws Exception {
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      BufferedImage[] pages = new BufferedImage[doc.getNumberOfPages()];
      for (int i = 0; i < pages.length; i++)
        pages[i] = new PDFRenderer(doc).renderImageWithDPI(i, 72);
      return pages;
    }
  }

  static int rgb(BufferedImage page, int x, int y) {
    return page.getRGB(x, y) & 0xffffff;
  }

  /** Counts the pixels darker than mid grey in [x0,x1) x [y0,y1). */
  static int ink(BufferedImage page, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++) {
        Color c = new Color(page.getRGB(x, y));
        // 384 is 3 x 128, i.e. a channel average below 128. For example, (100, 100, 100) sums to
        // 300 and counts, while (200, 200, 200) sums to 600 and does not.
        n += c.getRed() + c.getGreen() + c.getBlue() < 384 ? 1 : 0;
      }
    return n;
  }

  /**
   * A solid square of one colour, PNG-encoded, used for backgrounds and picture cells.
   */
  static byte[] png(Color color, int size) throws Exception {
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, size, size);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  @Test
  public void exportsAWholeReportOnOnePage() throws Throwable {
    Report report = new Report(4, 3);
    report.setColWidth(1, 100);
    report.setColWidth(3, 100);
    // Column 2 and row 3 are hidden, and row 4 becomes the page footer.
    report.setColVisible(2, false);
    report.setRowVisible(3, false);
    report.setPageFooter(new Area(4, 1, 4, 3));
    report.getCell(1, 1).setBackColor(RED);
    NormalCell number = report.getCell(1, 3);
    number.setValue("8888");
    number.setHAlign((byte) -46);
    number.setBorderWidth(2);
    report.getCell(4, 1).setBackColor(BLUE);
    // Row 2 is merged across all three columns, including the hidden one.
    report.merge(new Area(2, 1, 2, 3));
    report.getCell(2, 1).setBackColor(GREEN);

    BufferedImage page = render(export(report))[0];
    // 200 wide (column 2 hidden) and 60 high (row 3 hidden), plus 72 on each side.
    assertEquals(344, page.getWidth());
    assertEquals(204, page.getHeight());
    // Rows 1, 2 and 4 are 20 each, so cell (1, 1) covers y 72 to 92. The footer row 4 covers y 112
    // to 132, ending where the bottom margin starts (204 - 72).
    assertEquals(RED, rgb(page, 122, 82));
    assertEquals(0, rgb(page, 172, 82)); // the border of column 3, closed up to x 172
    assertTrue(ink(page, 230, 74, 270, 90) > 20); // right-aligned text
    assertEquals(0, ink(page, 174, 74, 220, 90));
    assertEquals(GREEN, rgb(page, 250, 102)); // merged across the visible columns
    assertEquals(BLUE, rgb(page, 122, 122)); // the footer row at the bottom margin
  }

  @Test
  public void refusesATooLargePageAndStretchesItInDebugMode() throws Throwable {
    Report report = new Report(1, 1);
    // A column MAX_SIZE wide makes the page MAX_SIZE + 144 wide with margins, and export must
    // refuse it with that total in the message.
    report.setColWidth(1, PdfReport.MAX_SIZE);
    try {
      export(report);
      fail("a page wider than MAX_SIZE was exported");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains(String.valueOf(PdfReport.MAX_SIZE + 144)));
    }
    // debug is static and shared by every PdfReport, so it is reset in finally even when the
    // assertion fails.
    PdfReport.debug = true;
    try {
      // In debug mode even a 1 x 1 report comes out 18 units high per installed font family; for
      // example, 100 families give a page 1800 high.
      assertEquals(GM.getFontNames().length * 18, render(export(new Report(1, 1)))[0].getHeight());
    } finally {
      PdfReport.debug = false;
    }
  }

  /** 15 body rows of 20 between a header and a footer row, on a 300 x 200 paper with margins 20. */
  static Report pagedReport() {
    // 17 rows: header row 1, body rows 2 to 16 and footer row 17.
    Report report = new Report(17, 2);
    Paper paper = new Paper();
    paper.setSize(300, 200);
    // Margins of 20 leave 160 of imageable height. Minus the 20-high header and footer rows, that
    // leaves 120 for body rows, i.e. 6 rows of 20.
    paper.setImageableArea(20, 20, 260, 160);
    PageFormat pf = new PageFormat();
    pf.setPaper(paper);
    report.getPrintSetup().setPageFormat(pf);
    report.setPageHeader(new Area(1, 1, 1, 2));
    report.setPageFooter(new Area(17, 1, 17, 2));
    report.getCell(1, 1).setBackColor(GREEN);
    report.getCell(17, 1).setBackColor(BLUE);
    for (int r = 2; r <= 16; r++)
      report.getCell(r, 1).setBackColor(r << 18);
    return report;
  }

  @Test
  public void exportsEveryPageOfAPageBuilder() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfReport pdf = new PdfReport(out);
    pdf.export(new PageBuilder(pagedReport()));
    BufferedImage[] pages = render(save(pdf, out));
    // 15 body rows at 6 a page give pages of rows 2 to 7, 8 to 13 and 14 to 16.
    assertEquals(3, pages.length);
    for (int p = 0; p < 3; p++) {
      assertEquals(300, pages[p].getWidth());
      assertEquals(200, pages[p].getHeight());
      // The header repeats on every page at y 20 to 40, and the page's first body row follows at y
      // 40 to 60.
      assertEquals(GREEN, rgb(pages[p], 50, 30));
      assertEquals((2 + 6 * p) << 18, rgb(pages[p], 50, 50)); // 6 body rows a page
    }
    assertEquals(BLUE, rgb(pages[2], 50, 170)); // after 3 body rows, at the bottom margin
  }

  @Test
  public void exportsOnlyTheListedPages() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfReport pdf = new PdfReport(out);
    // Pages count from 1: page 2 starts with body row 8, so the one exported page shows 8 << 18 at
    // y 50.
    pdf.export(new PageBuilder(pagedReport()), Collections.singletonList(2));
    BufferedImage[] pages = render(save(pdf, out));
    assertEquals(1, pages.length);
    assertEquals(8 << 18, rgb(pages[0], 50, 50));
  }

  @Test
  public void drawsScaledPagesOnTheOriginalPaper() throws Throwable {
    Report report = pagedReport();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfReport pdf = new PdfReport(out);
    // Scale 0.5 with the report's own page format keeps the pages 300 wide and draws the content
    // at half size inside the 20 margins.
    pdf.setScale(0.5f, report.getPrintSetup().getPageFormat());
    pdf.export(new PageBuilder(report));
    BufferedImage page = render(save(pdf, out))[0];
    assertEquals(300, page.getWidth());
    assertEquals(GREEN, rgb(page, 50, 25)); // the header cell, 40 x 10 from (20, 20)
    // x 70 and y 35 fall outside the halved header cell, which ends at x 60 and y 30.
    assertNotEquals(GREEN, rgb(page, 70, 25));
    assertNotEquals(GREEN, rgb(page, 50, 35));

    out = new ByteArrayOutputStream();
    pdf = new PdfReport(out);
    pdf.setScale(0.5f, report.getPrintSetup().getPageFormat());
    pdf.export(report);
    assertEquals(GREEN, rgb(render(save(pdf, out))[0], 50, 25)); // a whole report keeps the margins
  }

  /**
   * Opens one document three ways. Without a password PDFBox must refuse it. With user password u
   * it may print but not extract content. With owner password o it has owner rights.
   */
  static void assertProtected(byte[] pdf) throws Exception {
    try {
      Loader.loadPDF(pdf).close();
      fail("opened without a password");
    } catch (InvalidPasswordException expected) {
    }
    try (PDDocument doc = Loader.loadPDF(pdf, "u")) {
      AccessPermission ap = doc.getCurrentAccessPermission();
      assertTrue(ap.canPrint());
      assertFalse(ap.canExtractContent());
    }
    try (PDDocument doc = Loader.loadPDF(pdf, "o")) {
      assertTrue(doc.getCurrentAccessPermission().isOwnerPermission());
    }
  }

  @Test
  public void protectsWithTheSetPasswordsAndPrivilege() throws Throwable {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfReport pdf = new PdfReport(out);
    pdf.setUserPassword("u");
    pdf.setOwnerPassword("o");
    // Privilege 4 is what assertProtected checks as printing allowed and extraction refused.
    pdf.setPrivilege(4);
    pdf.export(new Report(1, 1));
    assertProtected(save(pdf, out));

    Report report = new Report(1, 1);
    ExportConfig ec = report.getExportConfig();
    // The export config holds the passwords Base64-encoded from UTF-8, so export must decode them
    // back to u and o for the same checks to pass.
    ec.setPDFUserPassword(Base64.getEncoder().encodeToString("u".getBytes(StandardCharsets.UTF_8)));
    ec.setPDFOwnerPassword(Base64.getEncoder().encodeToString("o".getBytes(StandardCharsets.UTF_8)));
    ec.setPDFPrivilege(4);
    assertProtected(export(report));

    // With no passwords set, either on PdfReport or in the export config, the document comes out
    // unencrypted.
    try (PDDocument doc = Loader.loadPDF(export(new Report(1, 1)))) {
      assertFalse(doc.isEncrypted());
    }
  }

  @Test
  public void drawsTheBackgroundUnlessTurnedOff() throws Throwable {
    Report report = new Report(1, 1);
    BackGraphConfig bgc = new BackGraphConfig();
    bgc.setImageBytes(png(Color.red, 4));
    bgc.setMode((byte) 1);
    report.setBackGraphConfig(bgc);
    // The 1 x 1 report's cell starts at (72, 72), so (110, 82) lies on the page where the red
    // background picture shows.
    assertEquals(RED, rgb(render(export(report))[0], 110, 82));

    // With nobackImage set on the report, the same pixel stays white.
    report.getExportConfig().setNobackImage(true);
    assertEquals(0xffffff, rgb(render(export(report))[0], 110, 82));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PdfReport pdf = new PdfReport(out);
    // setExportBackground(true) on the exporter draws the background even though the report still
    // has nobackImage set.
    pdf.setExportBackground(true);
    pdf.export(report);
    assertEquals(RED, rgb(render(save(pdf, out))[0], 110, 82));
  }
}
