// Stand-in of the report engine: the paper of a paged report, a copy of the print setup's.
package com.raqsoft.report.usermodel;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PagerInfo {
  private final PageFormat pageFormat;

  public PagerInfo(PrintSetup ps) { pageFormat = (PageFormat) ps.getPageFormat().clone(); }

  public PageFormat getPageFormat() { return pageFormat; }

  /** Resizes the paper, keeping its margins. */
  public void setPaperSize(int w, int h) {
    Paper p = pageFormat.getPaper();
    double left = p.getImageableX(), top = p.getImageableY();
    double right = p.getWidth() - left - p.getImageableWidth(), bottom = p.getHeight() - top - p.getImageableHeight();
    p.setSize(w, h);
    p.setImageableArea(left, top, w - left - right, h - top - bottom);
    pageFormat.setPaper(p);
  }
}
