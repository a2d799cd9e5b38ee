// Stand-in of the report engine's chart renderer: a PNG with the chart script's text drawn on it.
package com.raqsoft.report.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import javax.imageio.ImageIO;

public class EchartsUtils {
  public static String getEchartsBase64(String script) {
    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 400, 300);
    g.setColor(Color.black);
    g.setFont(new Font("Dialog", Font.PLAIN, 12));
    for (int i = 0; i * 50 < script.length(); i++)
      g.drawString(script.substring(i * 50, Math.min(script.length(), i * 50 + 50)), 4, 16 + 14 * i);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }

  public static byte[] base64ToBytes(String base64) { return base64 == null ? null : Base64.getDecoder().decode(base64); }
}
