// Stand-in of the report engine: a cell's picture, drawn under (order 10) or over (order 11) its content.
package com.raqsoft.report.usermodel;

import com.scudata.cellset.BackGraphConfig;

import java.awt.image.BufferedImage;

public class CellGraphConfig {
  private final byte[] imageBytes;
  private final int order;

  public CellGraphConfig(byte[] imageBytes, int order) {
    this.imageBytes = imageBytes;
    this.order = order;
  }

  public byte[] getImageBytes() { return imageBytes; }
  public int getOrder() { return order; }
  public BufferedImage getBufferedImage() { return BackGraphConfig.getBufferedImage(imageBytes); }
}
