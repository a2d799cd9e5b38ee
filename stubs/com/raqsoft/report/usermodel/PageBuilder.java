// Stand-in of the report engine: splits a report into pages of the print setup's imageable height.
package com.raqsoft.report.usermodel;

import com.scudata.common.Area;

import java.util.ArrayList;
import java.util.List;

public class PageBuilder {
  private final IReport report;
  private final List<List<Integer>> pages = new ArrayList<>();

  /** Each page: the header rows, the body rows that fit (at least one), the footer rows. */
  public PageBuilder(IReport report) {
    this.report = report;
    Area head = report.getPageHeader(), foot = report.getPageFooter();
    int row = head == null ? 1 : head.getEndRow() + 1;
    int last = foot == null ? report.getRowCount() : foot.getBeginRow() - 1;
    double room = report.getPrintSetup().getPageFormat().getImageableHeight() - height(rows(head)) - height(rows(foot));
    do {
      List<Integer> page = rows(head);
      for (double used = 0; row <= last && (used == 0 || used + height(row) <= room); used += height(row++))
        page.add(row);
      page.addAll(rows(foot));
      pages.add(page);
    } while (row <= last);
  }

  private static List<Integer> rows(Area area) {
    List<Integer> rows = new ArrayList<>();
    if (area != null)
      for (int r = area.getBeginRow(); r <= area.getEndRow(); r++)
        rows.add(r);
    return rows;
  }

  private double height(int row) { return report.isRowVisible(row) ? report.getRowHeight(row) : 0; }

  private double height(List<Integer> rows) {
    double h = 0;
    for (int r : rows) h += height(r);
    return h;
  }

  public PagerInfo getPagerInfo() { return new PagerInfo(report.getPrintSetup()); }
  public int getPageCount() { return pages.size(); }
  public IReport getPage(int page) { return new Report(report, pages.get(page - 1)); }
}
