// Stand-in of the report engine: the report class, built by a caller cell by cell.
package com.raqsoft.report.usermodel;

import com.scudata.cellset.BackGraphConfig;
import com.scudata.common.Area;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Report implements IReport {
  private final NormalCell[][] cells;
  private final float[] rowHeights, colWidths;
  private final boolean[] rowVisible, colVisible;
  private final List<Area> mergedAreas = new ArrayList<>();
  private Area pageHeader, pageFooter;
  private BackGraphConfig backGraphConfig;
  private ExportConfig exportConfig = new ExportConfig();
  private PrintSetup printSetup = new PrintSetup();
  private boolean highPrecision;

  /** Rows 20 and columns 80 units, all visible, every cell a new default cell. */
  public Report(int rowCount, int colCount) {
    cells = new NormalCell[rowCount][colCount];
    for (NormalCell[] row : cells)
      for (int c = 0; c < colCount; c++)
        row[c] = new NormalCell();
    rowHeights = new float[rowCount];
    colWidths = new float[colCount];
    rowVisible = new boolean[rowCount];
    colVisible = new boolean[colCount];
    Arrays.fill(rowHeights, 20);
    Arrays.fill(colWidths, 80);
    Arrays.fill(rowVisible, true);
    Arrays.fill(colVisible, true);
  }

  /** The given rows of source, in order, with its columns, settings and the areas that lie wholly within them. */
  Report(IReport source, List<Integer> rows) {
    this(rows.size(), source.getColCount());
    for (int c = 1; c <= colWidths.length; c++) {
      colWidths[c - 1] = source.getColWidth(c);
      colVisible[c - 1] = source.isColVisible(c);
    }
    for (int r = 0; r < rows.size(); r++) {
      rowHeights[r] = source.getRowHeight(rows.get(r));
      rowVisible[r] = source.isRowVisible(rows.get(r));
      for (int c = 1; c <= colWidths.length; c++)
        cells[r][c - 1] = (NormalCell) source.getCell(rows.get(r), c);
    }
    for (Area a : source.getMergedAreas()) {
      Area moved = move(a, rows);
      if (moved != null) mergedAreas.add(moved);
    }
    pageHeader = move(source.getPageHeader(), rows);
    pageFooter = move(source.getPageFooter(), rows);
    backGraphConfig = source.getBackGraphConfig();
    exportConfig = source.getExportConfig();
    printSetup = source.getPrintSetup();
    highPrecision = source.isHighPrecision();
  }

  private static Area move(Area a, List<Integer> rows) {
    if (a == null) return null;
    int begin = rows.indexOf(a.getBeginRow()) + 1, end = rows.indexOf(a.getEndRow()) + 1;
    if (begin == 0 || end - begin != a.getEndRow() - a.getBeginRow()) return null;
    return new Area(begin, a.getBeginCol(), end, a.getEndCol());
  }

  public int getRowCount() { return rowHeights.length; }
  public int getColCount() { return colWidths.length; }
  public NormalCell getCell(int row, int col) { return cells[row - 1][col - 1]; }
  public float getRowHeight(int row) { return rowHeights[row - 1]; }
  public void setRowHeight(int row, float height) { rowHeights[row - 1] = height; }
  public float getColWidth(int col) { return colWidths[col - 1]; }
  public void setColWidth(int col, float width) { colWidths[col - 1] = width; }
  public boolean isRowVisible(int row) { return rowVisible[row - 1]; }
  public void setRowVisible(int row, boolean visible) { rowVisible[row - 1] = visible; }
  public boolean isColVisible(int col) { return colVisible[col - 1]; }
  public void setColVisible(int col, boolean visible) { colVisible[col - 1] = visible; }
  public List<Area> getMergedAreas() { return mergedAreas; }

  public void merge(Area area) {
    mergedAreas.add(area);
    for (int r = area.getBeginRow(); r <= area.getEndRow(); r++)
      for (int c = area.getBeginCol(); c <= area.getEndCol(); c++)
        getCell(r, c).setMerged(true);
  }

  public Area getPageHeader() { return pageHeader; }
  public void setPageHeader(Area pageHeader) { this.pageHeader = pageHeader; }
  public Area getPageFooter() { return pageFooter; }
  public void setPageFooter(Area pageFooter) { this.pageFooter = pageFooter; }
  public BackGraphConfig getBackGraphConfig() { return backGraphConfig; }
  public void setBackGraphConfig(BackGraphConfig config) { this.backGraphConfig = config; }
  public ExportConfig getExportConfig() { return exportConfig; }
  public PrintSetup getPrintSetup() { return printSetup; }
  public boolean isHighPrecision() { return highPrecision; }
  public void setHighPrecision(boolean highPrecision) { this.highPrecision = highPrecision; }
}
