/*
 * Builds a report with a merged title over a header row and three data rows, and writes it as PDF
 * to the path in args[0]. The path is required: running with no argument fails at args[0].
 */
package com.view.pdf.example;

import com.raqsoft.report.usermodel.NormalCell;
import com.raqsoft.report.usermodel.Report;
import com.scudata.common.Area;
import com.view.pdf.PdfReport;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Builds a small report with the engine's stand-in and exports it to the PDF named by the first
 * argument.
 */
public class ReportExample {
  public static void main(String[] args) throws Throwable {
    String[][] rows = { { "Product", "Units", "Price" }, { "Apples", "120", "0.50" },
        { "Pears", "80", "0.75" }, { "Plums", "45", "1.20" } };
    // The report gets one row more than the data, for the title. Report rows and columns count
    // from 1.
    Report report = new Report(rows.length + 1, 3);
    report.setRowHeight(1, 30);
    report.merge(new Area(1, 1, 1, 3));
    NormalCell title = report.getCell(1, 1);
    title.setValue("Fruit sales");
    title.setFontSize((short) 16);
    title.setBold(true);
    title.setHAlign((byte) -47);
    for (int r = 0; r < rows.length; r++) {
      for (int c = 0; c < 3; c++) {
        // Data row r lands on report row r + 2, below the title.
        NormalCell cell = report.getCell(r + 2, c + 1);
        cell.setValue(rows[r][c]);
        cell.setBorderWidth(1);
        cell.setIndent(3);
        if (r == 0) {
          cell.setBold(true);
          cell.setBackColor(0xc6d9f0);
        } else if (c > 0) {
          // Only the number columns (c > 0) of the data rows get -46, the code the tests show
          // right-aligning.
          cell.setHAlign((byte) -46);
        }
      }
    }
    try (OutputStream out = new FileOutputStream(args[0])) {
      PdfReport pdf = new PdfReport(out);
      pdf.export(report);
      // save runs after export while the stream is still open; the try block closes the stream
      // afterwards.
      pdf.save();
    }
  }
}
