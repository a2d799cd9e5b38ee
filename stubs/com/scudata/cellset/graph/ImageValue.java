// Stand-in of the report engine: a picture value that may repaint itself.
package com.scudata.cellset.graph;

import com.scudata.cellset.BackGraphConfig;

import java.awt.Graphics;

public class ImageValue {
  private final byte[] value;
  private final boolean redraw;

  public ImageValue(byte[] value, boolean canRedraw) {
    this.value = value;
    this.redraw = canRedraw;
  }

  public byte[] getValue() { return value; }
  public boolean canRedraw() { return redraw; }

  public void repaint(Graphics g, int w, int h) { g.drawImage(BackGraphConfig.getBufferedImage(value), 0, 0, w, h, null); }
}
