// Stand-in of the report engine: a report, a grid of cells with its settings.
package com.raqsoft.report.usermodel;

import com.scudata.cellset.BackGraphConfig;
import com.scudata.common.Area;

import java.util.List;

public interface IReport {
  int getRowCount();
  int getColCount();
  INormalCell getCell(int row, int col);
  float getRowHeight(int row);
  float getColWidth(int col);
  boolean isRowVisible(int row);
  boolean isColVisible(int col);
  List<Area> getMergedAreas();
  Area getPageHeader();
  Area getPageFooter();
  BackGraphConfig getBackGraphConfig();
  ExportConfig getExportConfig();
  PrintSetup getPrintSetup();
  boolean isHighPrecision();
  void setHighPrecision(boolean highPrecision);
}
