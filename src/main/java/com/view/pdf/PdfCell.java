/*
 * Draws one report cell onto a Graphics2D for PDF or SVG output, using the ReportParser to get the
 * cell's geometry, styles and value. drawLayer splits the work into numbered passes: background,
 * images set before the content, the content plus border, and images set after it. drawCell picks
 * the drawing path from the cell type or value: plain or diagonal-split text, nested report,
 * image, HTML, rich text or chart script. A nested report is laid out by building per-column and
 * per-row coordinate arrays, then running each pass over every visible cell with a fresh PdfCell
 * that shares the same graphics. Only the first cell of a merged region draws, and it covers the
 * whole merged size.
 */
package com.view.pdf;

import com.raqsoft.common.ReportError;
import com.raqsoft.report.control.CellBorder;
import com.raqsoft.report.control.ControlUtils;
import com.raqsoft.report.control.LeanLine;
import com.raqsoft.report.usermodel.CellGraphConfig;
import com.raqsoft.report.usermodel.ExportConfig;
import com.raqsoft.report.usermodel.INormalCell;
import com.raqsoft.report.usermodel.IReport;
import com.raqsoft.report.util.EchartsUtils;
import com.raqsoft.report.util.ReportParser;
import com.raqsoft.report.util.RichTextUtil;
import com.raqsoft.report.view.svg.SvgGraphics;
import com.scudata.cellset.BackGraphConfig;
import com.scudata.cellset.graph.ImageValue;
import com.scudata.common.Area;
import com.scudata.common.ImageUtils;
import com.scudata.common.StringUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 报表单元格输出
 *
 */
public class PdfCell {
  /**
   * Cell at (row, col), fetched once in the constructor; most drawing paths read its type, value
   * and styles from here.
   */
  private INormalCell nc;

  private ReportParser parser;

  private Graphics2D g;// 2D画笔

  /**
   * Row and col are 1-based, as the coordinate arrays are read at row - 1 and col - 1.
   */
  int row;// 行

  short col;// 列

  /**
   * Passed on to every PdfCell created for a nested report's cells.
   */
  private boolean highP = false;// 高精度

  /**
   * When true, text is drawn in black, and the border and diagonal-line drawers receive the same
   * flag.
   */
  private boolean isClearColor = false; // 是否输出文字颜色，默认输出

  /**
   * Null means the nested report's own export config decides whether its background is drawn; a
   * value set here overrides that config.
   */
  private Boolean isExportBackground = null;// 子报表的背景图片输出

  /**
   * Leaves parser, cell and graphics null, so the drawing methods cannot be used on an instance
   * built this way.
   */
  public PdfCell() {
  }

  public PdfCell(ReportParser parser, int row, short col, Graphics2D g) {
    this(parser, row, col, g, false);
  }

  public PdfCell(ReportParser parser, int row, short col, Graphics2D g,
      boolean highP) {
    // The cast requires the parser to return an INormalCell for this position.
    this.nc = (INormalCell) parser.getCell(row, col);
    this.row = row;
    this.col = col;
    this.parser = parser;
    this.g = g;
    this.highP = highP;
  }

  /**
   * 是否svg画笔
   * 
   * @return
   */
  private boolean isSVG() {
    // SVG output switches several paths to integer coordinates and turns off direct repainting of
    // ImageValue.
    return (g instanceof SvgGraphics);
  }

  /**
   * 子报表是设置时，是否导出背景图
   * 
   * @param export
   */
  public void setExportBackground(boolean export) {
    this.isExportBackground = export;
  }

  public void setClearColor(boolean clearColor) {
    this.isClearColor = clearColor;
  }

  /**
   * 是否绝对精度绘图
   * 
   * @return
   */
  public boolean isHighPerformance() {
    return this.highP;
  }

  /**
   * 获取单元格文字
   * 
   * @return
   */
  private String getText() {
    return ControlUtils.getCellText(parser.getReport(), row, col, false);
  }

  /**
   * 画图像，大小由单元格图片设置计算
   * 
   * @param x
   * @param y
   * @param w
   * @param h
   * @param image
   */
  private void drawImage(double x, double y, double w, double h, Image image) {
    // With no graph config, the shown size comes from the parser's cell image settings at scale 1.
    drawImage(x, y, w, h, image, null);
  }

  /**
   * 按cgc把图片画到(x，y，w，h)区域
   * 
   * @param x
   *          区域
   * @param y
   * @param w
   * @param h
   * @param image
   *          要画的图片
   * @param cgc
   *          单元格图片配置
   */
  private void drawImage(double x, double y, double w, double h, Image image,
      CellGraphConfig cgc) {
    int ww, hh;
    if (cgc == null) {
      // ww and hh are the shown size; the image is later stretched to exactly this size.
      int[] size = parser.getImageWH(image, row, col, 1);
      ww = size[0];
      hh = size[1];
    } else {
      int[] size = parser.getImageWH(image, row, col, 1, cgc, false);
      ww = size[0];
      hh = size[1];
    }

    // 设置图片位置
    double xx = x;
    // Per the inline notes, -47 centres and -46 right-aligns; any other code keeps the left edge.
    // Example: w = 100 and ww = 60 centred gives xx = x + 20.
    byte hAlign = parser.getCellGraphHAlign(row, col);
    if (hAlign == -47) { // 居中
      xx = x + (w - ww) / 2;
    } else if (hAlign == -46) { // 居右
      xx = x + (w - ww);
    }
    double yy = y;
    byte vAlign = parser.getCellGraphVAlign(row, col);
    // Per the inline notes, -31 centres and -30 aligns to the bottom; any other code keeps the top
    // edge.
    if (vAlign == -31) { // 居中
      yy = y + (h - hh) / 2;
    } else if (vAlign == -30) { // 靠下
      yy = y + (h - hh);
    }
    int iw = image.getWidth(null), ih = image.getHeight(null);
    // An image more than 5 times its shown size is first scaled to 5 times it. Example: a 700x600
    // image shown at 100x100 gives 7 and 6, so minD is 6 and the image is first scaled to 500x500.
    double dw = (double) iw / ww, dh = (double) ih / hh;
    double minD = Math.min(dw, dh);
    if (minD > 5) {
      image = image.getScaledInstance(ww * 5, hh * 5, Image.SCALE_SMOOTH);
    }
    // Coordinates are truncated to int, so a fractional offset such as 20.5 draws at 20.
    g.drawImage(image, (int) xx, (int) yy, ww, hh, null);
  }

  /**
   * 画单元格值中的图像
   */
  private void drawImage(double x, double y, double w, double h) throws Exception {
    Object val = nc.getValue();
    // A null value draws nothing.
    if(val == null) return;
    
    byte dataType = nc.getCellType();
    byte[]imageStream = null;
    if(val instanceof ImageValue){
      ImageValue iv = (ImageValue)val;
      // A redrawable value is painted as vector graphics with the origin moved to the cell corner.
      // The translation is undone afterwards so later drawing on the shared graphics is not
      // shifted.
      if(iv.canRedraw() && !isSVG()){
        g.translate((int) x, (int)y);
        iv.repaint(g, (int)w, (int)h);
        g.translate(-(int) x, -(int)y);
        return;
      }else{
        imageStream = iv.getValue();
      }
    }else if (dataType == -54){
      String base64 = nc.getDispValue();
      if(base64 == null){
        String scripts = val.toString();
        base64 = EchartsUtils.getEchartsBase64(scripts);
        nc.setDispValue(base64);
      }
      imageStream = EchartsUtils.base64ToBytes(base64);
    }else if (val instanceof byte[]) {
      imageStream = (byte[]) val;
    }
    
    // Any other value type leaves the stream null and draws nothing.
    if (imageStream == null) return;
    Image image = BackGraphConfig.getBufferedImage(imageStream);
    drawImage(x, y, w, h, image);
  }

  /**
   * 按层绘制单元格
   * 
   * @param xx
   * @param yy
   * @param drawLayer
   */
  public void drawLayer(double[] xx, double[] yy, int drawLayer) {
    // Cells inside a merged region other than its first cell are skipped.
    if (parser.isMerged(row, col) && !parser.isMergedFirstCell(row, col, false))
      return;

    // xx and yy hold the left and top coordinate of each column and row, indexed from 0.
    double x = xx[col - 1];
    double y = yy[row - 1];
    double w = parser.getMergedWidth2(row, col, false, 1);
    double h = parser.getMergedHeight2(row, col, false, 1);

    INormalCell cell = (INormalCell) parser.getCell(row, col);
    CellGraphConfig cgc = cell.getCellGraphConfig();
    Image cellImage = null;
    // The image is built only when the config holds bytes, so cases 3 and 5 reach cgc only when it
    // is non-null.
    if (cgc != null && cgc.getImageBytes() != null)
      cellImage = cgc.getBufferedImage();

    // Callers run layers 2 to 5 in order, so backgrounds lie under images and content. Any other
    // layer number draws nothing.
    switch (drawLayer) {
    case 2:
      // 画背景
      drawBackground(x, y, w, h);
      break;
    case 3:
      // 画单元格前图片
      if (cellImage != null && cgc.getOrder() == 10) {
        drawImage(x, y, w, h, cellImage, cgc);
      }
      break;
    case 4:
      drawCell(xx, yy);
      break;
    case 5:
      // 画单元格后图片
      if (cellImage != null && cgc.getOrder() == 11) {
        drawImage(x, y, w, h, cellImage, cgc);
      }
      break;
    default:
    }
  }

  /**
   * 画一个单元格
   * 
   * @param xx
   * @param yy
   */
  public void drawCell(double[] xx, double[] yy) {
    if (parser.isMerged(row, col) && !parser.isMergedFirstCell(row, col, false))
      return;

    double x = xx[col - 1];
    double y = yy[row - 1];
    double w = parser.getMergedWidth2(row, col, false, 1);
    double h = parser.getMergedHeight2(row, col, false, 1);

    // Zero-size or hidden cells still get their border, but no content.
    if (w == 0 || h == 0 || !isCellVisible) {
      drawBorder(x, y, w, h);
      return;
    }

    INormalCell cell = (INormalCell) parser.getCell(row, col);

    byte dataType = nc.getCellType();

    try {
      if (dataType == -64) {

        // A diagonal style of 0 draws ordinary text. Any other style hands the text to LeanLine,
        // after the thin stroke is set.
        byte lean = nc.getDiagonalStyle();
        if (lean == 0) {
          // 不是子单元格才绘制
          if (parser.isCellVisible(row, col))
            drawText((int) x, (int) y, (int) w, (int) h, parser.getCellIndent(
                row, col, 1));
        } else {
          LeanLine ll = new LeanLine(parser, row, col);
          resetPCB(); // 重置画笔，清除zoom造成的笔迹混乱
          ll.setSvgGraphics(this.isSVG());
          ll.setClearColor(isClearColor);
          ll.drawPdfText(g, (int) x, (int) y, (int) w, (int) h, this);
        }
      } else if (dataType == -60) {
        // A value that is a report is drawn as a nested report with the parent's precision
        // setting; any other value falls back to text.
        Object sub = nc.getValue();
        if (sub instanceof IReport) {
          // 不是子单元格才绘制
          if (parser.isCellVisible(row, col)) {
            IReport subR = (IReport) sub;
            subR.setHighPrecision(parser.getReport().isHighPrecision());
            drawSubReport(subR, x, y, w, h);
          }
        } else {
          if (parser.isCellVisible(row, col))
            drawText((int) x, (int) y, (int) w, (int) h, parser.getCellIndent(
                row, col, 1));
        }
      } else if ((!nc.isMerged() || parser.isMergedFirstCell(row, col, false))
          && parser.isCellVisible(row, col)) {
        // 不是子单元格才绘制
        Object val = nc.getValue();
        // An ImageValue or byte array is drawn as an image whatever the cell type is.
        boolean isImage = val instanceof ImageValue || val instanceof byte[];

        if (isImage || dataType == -61
            || dataType == -57
            || dataType == -63) {
          drawImage(x, y, w, h);
        } else if (dataType == -58) {
          // The parser renders the HTML into an image sized to the cell, which is then placed by
          // the cell's graph alignment.
          Image htmlImage = parser.getHTMLCellImage(row, col, 1, (int) w, (int) h);
          drawImage(x, y, w, h, htmlImage);
        } else if (dataType == -56) {
          ArrayList richLines = RichTextUtil.getRichTextLineList(
              parser.getReport(), cell);
          ControlUtils.drawPdfRichText(g, richLines, (int) x, (int) y,
              (int) w, (int) h, this);
        }else if (dataType == -54){
          String base64 = cell.getDispValue();
          if(base64 == null){
            String scripts = (String) val;
            base64 = EchartsUtils.getEchartsBase64(scripts);
            cell.setDispValue(base64);
          }

          byte[] echartImg = EchartsUtils.base64ToBytes(base64);
          if(echartImg != null) {
            Image image = BackGraphConfig.getBufferedImage(echartImg);
            drawImage(x, y, w, h, image);
          }
        }
      }
    } catch (Exception e) {
      // Drawing errors are printed to standard output, and the border below is still drawn.
      e.printStackTrace(System.out);
    }

    drawBorder(x, y, w, h);
  }

  /**
   * 画某一层
   * 
   * @param xx
   * @param yy
   * @param rowCount
   * @param colCount
   * @param parser
   * @param layer
   */
  private void paintLayer(double[] xx, double[] yy, int rowCount,
      int colCount, ReportParser parser, int layer) throws Exception {
    // Hidden rows and columns are skipped. The new PdfCell receives only the precision flag and
    // visibility; its clear-color and background flags keep their defaults.
    for (int i = 1; i <= rowCount; i++) {
      if (!parser.isRowVisible(i)) {
        continue;
      }
      for (short j = 1; j <= colCount; j++) {
        if (!parser.isColVisible(j)) {
          continue;
        }
        PdfCell pc = new PdfCell(parser, i, j, g, highP);
        // A cell the parser reports as hidden gets only its border in layer 4.
        pc.setCellVisible(parser.isCellVisible(i, j));
        pc.drawLayer(xx, yy, layer);
      }
    }
  }

  /**
   * 画子报表
   * 
   * @param subReport
   *          子报表
   * @param x1
   * @param y1
   * @param w
   * @param h
   */
  private void drawSubReport(IReport subReport, double x1, double y1, double w,
      double h) {
    // 加一个点作为子报表和其他单元格的上下左右的间距
    x1 = x1 + 1;
    y1 = y1 + 1;
    // A separate parser lays out the nested report, so its coordinates are independent of the
    // parent.
    ReportParser subParser = new ReportParser(subReport);
    try {
      double subh = subParser.getReportHeight();
      double subw = subParser.getReportWidth();
      // The nested size is clipped to the cell. Example: a nested width of 300 in a 200-wide cell
      // gives 200.
      subw = subw > w ? w : subw;
      subh = subh > h ? h : subh;

      // 获取子报表的对齐方式，设置(x1,y1)
      byte align = nc.getHAlign();
      // Uses the host cell's own alignment codes. Example: w = 200 and subw = 150 centred moves x1
      // by 25.
      if (align == -47)
        x1 += (w - subw) / 2;
      else if (align == -46)
        x1 = x1 + w - subw;
      byte valign = nc.getVAlign();
      if (valign == -31)
        y1 += (h - subh) / 2;
      else if (valign == -30)
        y1 = y1 + h - subh;

      w = subw;
      h = subh;
      // 子报表背景最多铺一遍，大小就是子报表像素大小
      BackGraphConfig bgc = subReport.getBackGraphConfig();
      ExportConfig subEc = subReport.getExportConfig();//子报表导出配置

      // The setter value, when one was given, wins over the nested report's export config.
      boolean isExport = !(subEc.getNobackImage()); 
      if(isExportBackground!=null){  
        isExport= isExportBackground;
      }
      
      if (bgc != null && isExport) {
        byte[] bytes = bgc.getImageBytes();
        // Image bytes take precedence over watermark text.
        if (bytes != null) { // 背景图片
          Image bkImage = BackGraphConfig.getBufferedImage(bytes);
          ImageUtils.drawFixedImage(g, bkImage, bgc.getMode(), (int) x1,
              (int) y1, (int) subw, (int) subh);
        } else if (bgc.getWaterMark() != null) { // 背景文字
          // Composite and clip are saved and restored around the watermark drawing, so later cells
          // on the shared graphics are not clipped or blended.
          Composite oldc = g.getComposite();
          Shape old = g.getClip();
          g.setClip((int) x1, (int) y1, (int) w, (int) h);
          bgc.drawImage(g, (int) (x1 + subw), (int) (y1 + subh), 1f, (int) x1,
              (int) y1, (int) (x1 + subw), (int) (y1 + subh), (int) x1, (int) y1);

          g.setClip(old);
          g.setComposite(oldc);
        }
      }

      // 开始计算子报表每一行每一列
      int colCount = subParser.getColCount();
      int rowCount = subParser.getRowCount();
      double[] x = new double[colCount];
      double totalX = x1;
      x[0] = totalX;
      for (short i = 1; i < colCount; i++) {
        double width = subParser.getColWidth2(i);
        if (!subParser.isColVisible(i))
          width = 0;
        totalX += width;
        x[i] = totalX;
      }
      double[] y = new double[rowCount];
      double totalY = y1;
      // Header rows, together with any rows before them, are placed top-down first; the remaining
      // rows follow from where they end.
      int startHeader = 0, endHeader = 0, startFooter = 0, endFooter = 0;
      Area headField = subParser.getPageHeader();
      if (headField != null) {
        startHeader = headField.getBeginRow();
        endHeader = headField.getEndRow();
        for (int i = 0; i < endHeader; i++) {
          y[i] = totalY;
          double height = subParser.getRowHeight2(i + 1);
          if (!subParser.isRowVisible(i + 1))
            height = 0;
          totalY += height;
        }
      }
      for (int i = endHeader; i < rowCount; i++) {
        y[i] = totalY;
        double height = subParser.getRowHeight2(i + 1);
        if (!subParser.isRowVisible(i + 1))
          height = 0;
        totalY += height;
      }
      Area footField = subParser.getPageFooter();
      // Footer rows are then placed again bottom-up from the bottom of the drawn area. Example: y1
      // = 0, h = 200 and a 20-high footer row gives y = 180.
      totalY = y1 + h;
      if (footField != null) {
        startFooter = footField.getBeginRow();
        endFooter = footField.getEndRow();
        for (int i = endFooter; i >= startFooter; i--) {
          double height = subParser.getRowHeight2(i);
          if (!subParser.isRowVisible(i))
            height = 0;
          totalY -= height;
          y[i - 1] = totalY;
        }
      }

      // Four full passes are made instead of one per cell, so every background lies under every
      // image and text.
      paintLayer(x, y, rowCount, colCount, subParser, 2); // 绘制背景
      paintLayer(x, y, rowCount, colCount, subParser, 3); // 绘制单元格前图片
      paintLayer(x, y, rowCount, colCount, subParser, 4); // 绘制单元格
      paintLayer(x, y, rowCount, colCount, subParser, 5); // 绘制单元格后图片
    } catch (Exception e) {
      // Any failure while laying out or painting is rethrown as a ReportError keeping the cause.
      throw new ReportError(e.getMessage(), e);
    }
  }

  /**
   * Defaults to true; false makes drawCell draw only the border.
   */
  private boolean isCellVisible = true;

  public void setCellVisible(boolean visible) {
    this.isCellVisible = visible;
  }

  BasicStroke stroke = null;

  /**
   * Sets a 0.01-wide stroke, created lazily and kept per instance, then draws a zero-length line
   * at the origin with it. Borders and diagonal text are drawn after this call.
   */
  private void resetPCB() {
    if (stroke == null)
      stroke = new BasicStroke(0.01f);
    g.setStroke(stroke);
    g.drawLine(0, 0, 0, 0);
  }

  BasicStroke bs = null;

  /**
   * Same pattern with a 1-wide stroke.
   */
  private void recoverPCB() {
    if (bs == null)
      bs = new BasicStroke(1);
    g.setStroke(bs);
    g.drawLine(0, 0, 0, 0);
  }

  /**
   * 画边框
   * 
   * @param x1
   * @param y1
   * @param w
   * @param h
   */
  private void drawBorder(double x1, double y1, double w, double h) {
    // The border is drawn with the thin stroke at scale 1. SVG output uses integer coordinates,
    // and the page header and footer areas are passed to CellBorder.
    resetPCB();

    CellBorder cb = new CellBorder(g, parser, row, col, false);
    if (g instanceof SvgGraphics)
      cb.setIntXY();
    cb.setClearColor(isClearColor);
    cb.setPageHeaderAndFooter(parser.getPageHeader(), parser.getPageFooter());
    cb.setScale(1);
    cb.drawBorder(x1, y1, w, h);
  }

  /**
   * 获取字体
   * 
   * @return
   */
  private Font getFont() {
    String face = nc.getFontName();
    short size = nc.getFontSize();

    // The style flags add up, so bold and italic together give 3.
    int fontStyle = Font.PLAIN;
    if (nc.isBold())
      fontStyle += Font.BOLD;
    if (nc.isItalic())
      fontStyle += Font.ITALIC;

    // The size is used as stored in the cell, with no scaling.
    return new Font(face, fontStyle, size);
  }

  /**
   * 刷单元格背景颜色
   * 
   * @param x1
   * @param y1
   * @param w
   * @param h
   */
  private void drawBackground(double x1, double y1, double w, double h) {
    int bk = nc.getBackColor();
    // Pure white is skipped, so a white cell shows whatever was drawn beneath it. Any other value
    // is used as an opaque RGB color.
    if (bk == 0xffffff) {
      // 白色效果和无一样，故取消
      return;
    }
    Color color = new Color(bk);
    try {
      g.setColor(color);

      // SVG gets an integer rectangle; other outputs fill with double precision.
      if (isSVG()) {
        g.fillRect((int) x1, (int) y1, (int) w, (int) h);
      } else {
        Shape s = new Rectangle2D.Double(x1, y1, w, h);
        g.fill(s);
      }
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

  /**
   * 输出文本
   * 
   * @param x1
   *          左上角X坐标
   * @param y1
   *          左上角Y坐标
   * @param w
   *          宽度
   * @param h
   *          高度
   * @param indent
   *          缩进
   */
  private void drawText(int x1, int y1, int w, int h, int indent) {
    Color c;
    // Otherwise the foreground value's high byte is used as alpha.
    if (isClearColor)
      c = Color.black;
    else
      c = new Color(nc.getForeColor(), true);
    String text = getText();
    // Null or invalid text draws nothing.
    if (!(StringUtils.isValidString(text)))
      return;

    // This switch is set on the ControlUtils class, so it is set again right before each text
    // draw.
    ControlUtils.setSvgGraphics(g instanceof SvgGraphics);

    // Passing this lets ControlUtils ask canDrawPdfText whether this object draws the text itself.
    ControlUtils.drawPdfText(g, text, x1, y1, w, h, nc.getTextWrap(),
        nc.isUnderline(), nc.getHAlign(), nc.getVAlign(), indent, getFont(), c,
        this);
  }

  /**
   * PDF时是否由本对象输出文字
   * 
   * @return false时按原方式输出
   */
  public boolean canDrawPdfText() {
    // Always false, so ControlUtils keeps its own way of drawing the text.
    return false;
  }

  public void drawPdfText(String text, int x, int y, Font font, Color pcbColor) {
    if (!(StringUtils.isValidString(text)))
      return;
    // Tabs become four spaces before measuring, so the computed character positions match the
    // drawn string.
    text = text.replaceAll("\t", "    ");
    // The first element of the returned vector is taken as an int array with one x position per
    // character.
    Vector v = ControlUtils.calcCharactersX2(text, x, font, 0, false);
    int[] xx = (int[]) v.get(0);
    drawPdfText(text, xx, y, font, pcbColor);
  }

  public void drawPdfText(String text, int[] xx, int y, Font font,
      Color pcbColor) {
  }
}
