// Stand-in of the report engine: draws a picture into a box by mode (0 natural size, 1 stretched, 2 tiled).
package com.scudata.common;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;

public class ImageUtils {
  public static void drawFixedImage(Graphics g, Image image, int mode, int x, int y, int w, int h) {
    if (mode == 1) {
      g.drawImage(image, x, y, w, h, null);
      return;
    }
    Shape clip = g.getClip();
    g.clipRect(x, y, w, h);
    int iw = image.getWidth(null), ih = image.getHeight(null);
    int right = mode == 2 ? x + w : x + 1, bottom = mode == 2 ? y + h : y + 1;
    for (int ix = x; ix < right; ix += iw)
      for (int iy = y; iy < bottom; iy += ih)
        g.drawImage(image, ix, iy, null);
    g.setClip(clip);
  }
}
