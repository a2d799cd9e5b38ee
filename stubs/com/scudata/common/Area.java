// Stand-in of the report engine: a block of cells, 1-based and inclusive.
package com.scudata.common;

public class Area {
  private final int beginRow, beginCol, endRow, endCol;

  public Area(int beginRow, int beginCol, int endRow, int endCol) {
    this.beginRow = beginRow;
    this.beginCol = beginCol;
    this.endRow = endRow;
    this.endCol = endCol;
  }

  public int getBeginRow() { return beginRow; }
  public int getBeginCol() { return beginCol; }
  public int getEndRow() { return endRow; }
  public int getEndCol() { return endCol; }
}
