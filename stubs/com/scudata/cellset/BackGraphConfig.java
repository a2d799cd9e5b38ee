// Stand-in of the report engine: a background picture (by mode) and/or a watermark text.
package com.scudata.cellset;

import com.scudata.common.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

public class BackGraphConfig {
  private byte[] imageBytes;
  private byte mode;
  private String waterMark;

  public byte[] getImageBytes() { return imageBytes; }
  public void setImageBytes(byte[] imageBytes) { this.imageBytes = imageBytes; }
  public byte getMode() { return mode; }
  public void setMode(byte mode) { this.mode = mode; }
  public String getWaterMark() { return waterMark; }
  public void setWaterMark(String waterMark) { this.waterMark = waterMark; }

  public static BufferedImage getBufferedImage(byte[] bytes) {
    try {
      return ImageIO.read(new ByteArrayInputStream(bytes));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Image getBackImage(int w, int h) {
    if (imageBytes == null && waterMark == null) return null;
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    drawImage(g, w, h, 1);
    g.dispose();
    return image;
  }

  public void drawImage(Graphics2D g, int w, int h, float scale) {
    if (imageBytes != null) ImageUtils.drawFixedImage(g, getBufferedImage(imageBytes), mode, 0, 0, w, h);
    drawImage(g, w, h, scale, 0, 0, w, h, 0, 0);
  }

  /** Draws the watermark grey, translucent and centred in (x1,y1)-(x2,y2), shrunk to its width. */
  public void drawImage(Graphics2D g, int w, int h, float scale, int x1, int y1, int x2, int y2, int ox, int oy) {
    if (waterMark == null) return;
    Font font = new Font("Dialog", Font.BOLD, Math.round(48 * scale));
    FontMetrics fm = g.getFontMetrics(font);
    if (fm.stringWidth(waterMark) > x2 - x1) {
      font = font.deriveFont(font.getSize2D() * (x2 - x1) / fm.stringWidth(waterMark));
      fm = g.getFontMetrics(font);
    }
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
    g.setColor(Color.gray);
    g.setFont(font);
    g.drawString(waterMark, (x1 + x2 - fm.stringWidth(waterMark)) / 2, (y1 + y2 - fm.getHeight()) / 2 + fm.getAscent());
  }
}
