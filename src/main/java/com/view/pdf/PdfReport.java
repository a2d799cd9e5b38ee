/*
 * Renders reports into one in-memory PDFBox document, drawing each page through a Graphics2D
 * adapter that records into a form object, and writes it on save, encrypted if a password or
 * privilege was set. Callers set passwords, privileges, scale and export options first. They then
 * call an export method one or more times: the first call creates the document and later calls
 * append pages. Finally they call save once, which closes the document. loadPaper fills shared
 * paper and margin fields that addReportPage, outReport and drawReport read; drawReport turns
 * column widths and row heights into x and y offsets and hands them to PdfCell for each visible
 * cell.
 */
package com.view.pdf;

import com.raqsoft.common.ReportError;
import com.raqsoft.report.base.tool.GM;
import com.raqsoft.report.resources.EngineMessage;
import com.raqsoft.report.usermodel.ExportConfig;
import com.raqsoft.report.usermodel.IReport;
import com.raqsoft.report.usermodel.PageBuilder;
import com.raqsoft.report.usermodel.PagerInfo;
import com.raqsoft.report.usermodel.PrintSetup;
import com.raqsoft.report.util.ReportParser;
import com.scudata.cellset.BackGraphConfig;
import com.scudata.common.Area;
import com.scudata.common.MessageManager;
import com.scudata.common.PwdUtils;
import com.scudata.common.StringUtils;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.util.Matrix;

public class PdfReport
{
	/**
	 * export(IReport) rejects a page whose width or height, margins included, exceeds this bound.
	 */
	public static int MAX_SIZE = 14400;// 页面支持的最大尺寸
	/**
	 * Current paper size and margins; loadPaper sets them, export(IReport) widens the paper to fit
	 * the report, and outReport divides them by scale.
	 */
	private int paperWidth;
	private int paperHeight;
	/**
	 * Base values kept apart so each outReport call divides the same numbers by scale instead of
	 * an already divided result.
	 */
	private int originalPaperWidth;
	private int originalPaperHeight;
	private int leftMargin;
	private int originalLeftMargin;
	private int rightMargin;
	private int originalRightMargin;
	private int topMargin;
	private int originalTopMargin;
	private int bottomMargin;
	private int originalBottomMargin;

	private OutputStream os;
	/**
	 * Drawn in gray near the bottom of every page when non-empty.
	 */
	private String verMessage = "";

	private String userPwd;
	private String ownerPwd;
	private int privilege = 0;
	/**
	 * Set by any accepted setter; save encrypts only when true, and export(IReport) reads
	 * passwords from the report's own config only while it is still false, so explicit setters
	 * win.
	 */
	private boolean privilegeSetted = false;

	private PDDocument document;
	/**
	 * Replaced for every page by addReportPage.
	 */
	private PdfBoxGraphics2D pcb;

	/**
	 * Keeps one PDDocument across repeated export calls so their pages append to it; resetExport
	 * leaves it unchanged.
	 */
	private boolean isFirstExport = true;

	// PDF参数
	private ExportConfig exportConfig;

	/**
	 * Passed to every PdfCell this class creates.
	 */
	private boolean highP = false;

	/**
	 * 是否输出背景色
	 */
	private Boolean isExportBackground = null;

	/**
	 * Must precede export; when scale is not 1, loadPaper reads sizes from originalPageFormat
	 * instead of the format it is given.
	 */
	public void setScale(float scale, PageFormat originalPageFormat) {
		this.scale = scale;
		this.originalPF = originalPageFormat;
	}

	public void setExportConfig(ExportConfig exportConfig) {
		// A null config is ignored, so the earlier config and highP stay in effect.
		if (exportConfig == null) {
			return;
		}
		this.exportConfig = exportConfig;
		highP = exportConfig.getPDFHighPerformance();
	}

	public void setAnamorphic(boolean anamorphic) {
	}

	/**
	 * 设置是否输出背景色
	 * @param export
	 */
	public void setExportBackground(boolean export) {
		isExportBackground = export;
	}

	/**
	 * Nothing is written to the stream until save.
	 */
	public PdfReport(OutputStream os) throws Exception {
		this.os = os;
	}

	/**
	 * Clears the encryption settings so the next save writes an unprotected document; the document
	 * and its pages are kept.
	 */
	public void resetExport() {
		privilegeSetted = false;
		userPwd = "";
		ownerPwd = "";
		privilege = 0;
	}

	public String getUserPassword() {
		return userPwd;
	}

	/**
	 * The user password to be used for this PDF.
	 *
	 * @param password The new password for the user.
	 */
	public void setUserPassword(String password) {
		// Null or blank passwords are ignored, leaving the earlier password and the flag
		// untouched.
		if (StringUtils.isSpaceString(password)) {
			return;
		}
		privilegeSetted = true;
		userPwd = password;

	}

	public String getOwnerPassword() {
		return ownerPwd;
	}

	/**
	 * The owner password to be used for this PDF.
	 *
	 * @param password The new password for the owner.
	 */
	public void setOwnerPassword(String password) {
		if (StringUtils.isSpaceString(password)) {
			return;
		}
		privilegeSetted = true;
		ownerPwd = password;
	}

	public int getPrivilege() {
		return privilege;
	}

	/**
	 * The privileges for the user that the pdf will be encrypted with.
	 *
	 * @param privilege The new privileges for the document.
	 */
	public void setPrivilege(int privilege) {
		// 3900 和 1852 不作为权限设置
		if (privilege == 3900 || privilege == 1852) {
			return;
		}
		// Any other value, 0 included, counts as set, so save will encrypt.
		privilegeSetted = true;
		this.privilege = privilege;
	}

	/**
	 * Margins come from the imageable area, e.g. width 595, imageable X 72 and imageable width 451
	 * give left 72 and right 595 - 451 - 72 = 72; a failing getter falls back to 5.
	 */
	private void loadPaper(PageFormat pf) {
		if (scale != 1) {
			pf = originalPF;
		}
		paperWidth = (int) pf.getWidth();
		paperHeight = (int) pf.getHeight();
		try {
			leftMargin = (int) (pf.getImageableX());
		} catch (Exception e) {
			leftMargin = 5;
		}
		try {
			rightMargin = (int) (pf.getWidth() - pf.getImageableWidth()) - leftMargin;
		} catch (Exception e) {
			rightMargin = 5;
		}
		try {
			topMargin = (int) (pf.getImageableY());
		} catch (Exception e) {
			topMargin = 5;
		}
		try {
			bottomMargin = (int) (pf.getHeight() - pf.getImageableHeight()) - topMargin;
		} catch (Exception e) {
			bottomMargin = 5;
		}
		originalPaperWidth = paperWidth;
		originalPaperHeight = paperHeight;
		// The original margins are needed only when scaling, since outReport reads them only then.
		if (scale != 1) {
			originalLeftMargin = leftMargin;
			originalRightMargin = rightMargin;
			originalTopMargin = topMargin;
			originalBottomMargin = bottomMargin;
		}
	}

	/**
	 * Puts the whole report on a single page sized to the report plus margins, e.g. width 500 with
	 * 72 on each side gives 644.
	 */
	public void export(IReport report) throws Throwable {
		ReportParser parser = new ReportParser(report);
		PrintSetup ps = report.getPrintSetup();
		PagerInfo pi = new PagerInfo(ps);
		ps.getTableColumnNum();
		PageFormat pf = ps.getPageFormat();

		loadPaper(pf);
		paperWidth = parser.getReportWidth() + leftMargin + rightMargin;
		paperHeight = parser.getReportHeight() + topMargin + bottomMargin;
		// In debug mode the height becomes 18 units per available font name, replacing the report
		// height.
		if (debug) {
			String[] fonts = GM.getFontNames();
			paperHeight = fonts.length * 18;
		}
		originalPaperWidth = paperWidth;
		originalPaperHeight = paperHeight;
		// The error message reports the larger of the two dimensions.
		if (paperWidth > MAX_SIZE || paperHeight > MAX_SIZE) {
			MessageManager mm = EngineMessage.get();
			int max = Math.max(paperHeight, paperWidth);
			throw new Exception(mm.getMessage("pdfreport.pageerror", max));
		}
		pi.setPaperSize(paperWidth, paperHeight);

		try {
			if (isFirstExport) {
				isFirstExport = false;
				document = new PDDocument();
				if (!privilegeSetted) {
					// Stored passwords are decrypted before use; a blank result is dropped by the
					// setters.
					ExportConfig ec = report.getExportConfig();
					if (ec != null) {
						setUserPassword(PwdUtils
								.decrypt(ec.getPDFUserPassword()));
						setOwnerPassword(PwdUtils
								.decrypt(ec.getPDFOwnerPassword()));
						setPrivilege(ec.getPDFPrivilege());
						setExportConfig(ec);
					}
				}
			}

			addReportPage(report, paperWidth, paperHeight);
		} catch (SocketException se) {
			// 切断连接时不显示这个信息
		} catch (Throwable e) {
			// Any other failure is rethrown as ReportError with the same message.
			throw new ReportError(e.getMessage(), e);
		}
	}

	/**
	 * 编译后报表，可打印输出
	 * @param pb PageBuilder
	 * @throws Exception
	 */
	public void export(PageBuilder pb) throws Exception {
		export(pb, null);
	}

	/**
	 * 编译后报表，可打印输出
	 * 
	 * @param pb PageBuilder
	 * @param pagelist List<Integer> 打印/输出指定页
	 * @throws Exception
	 */
	public void export(PageBuilder pb, List<Integer> pagelist) throws Exception {
		try {
			PagerInfo pi = pb.getPagerInfo();
			// The paper keeps the page format's own size here, and, unlike export(IReport), no
			// passwords are read from the report's config.
			loadPaper(pi.getPageFormat());
			if (isFirstExport) {
				isFirstExport = false;
				document = new PDDocument();
			}
			executeExport(pb, pagelist);
		} catch (SocketException se) {
			// 切断连接时不显示这个信息
		}
	}

	/**
	 * 是否生成打印
	 * 
	 * @param pageIndex int 页号
	 * @param pagelist List<Integer> 打印指定页
	 * @return true:打印
	 * @throws Exception
	 */
	private boolean isOutPage(int pageIndex, List<Integer> pagelist)
			throws Exception {

		// A null list selects every page; numbers are 1-based, matching the loop in executeExport.
		if (pagelist == null) {
			return true;
		}
		return pagelist.contains(pageIndex);
	}

	private void executeExport(PageBuilder pb, List<Integer> pages)
			throws Exception {
		for (int i = 1; i <= pb.getPageCount(); i++) {
			if (isOutPage(i, pages)) {
				addReportPage(pb.getPage(i), paperWidth, paperHeight);
			}
		}
	}

	private void addReportPage(IReport r, float w, float h) throws Exception {
		// Each call adds one page whose media box uses the unscaled paper size.
		PDPage page = new PDPage();
		page.setMediaBox(new PDRectangle(originalPaperWidth, originalPaperHeight));
		document.addPage(page);

		pcb = new PdfBoxGraphics2D(document, originalPaperWidth, originalPaperHeight);
		outReport(r);
		// dispose finishes the recording before the form object is fetched.
		pcb.dispose();

		PDFormXObject xform = pcb.getXFormObject();
		Matrix matrix = new Matrix(); // transformation matrix
		// Translating by zero leaves the form anchored at the page's bottom-left corner.
		matrix.translate(0, 0); // send 0, 0 (bottom left) to x, y
		PDPageContentStream contentStream = new PDPageContentStream(document, page);
		contentStream.transform(matrix);
		contentStream.drawForm(xform); // Draw the form
		// Closing the stream writes the drawing into the page content.
		contentStream.close();
	}

	/**
	 * Writes the document, encrypted when a password or privilege was set, and closes it even when
	 * writing fails. Failures are printed rather than thrown.
	 */
	public void save() {
		try {
			// The int privilege is used as the permission bit set; the owner password goes first
			// in the policy.
			if (privilegeSetted) {
				document.protect(new StandardProtectionPolicy(ownerPwd, userPwd,
						new AccessPermission(privilege)));
			}
			document.save(os);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// After this the document is closed, so further exports on this instance cannot add to
			// it.
			IOUtils.closeQuietly(document);
		}
	}

	private void outReport(IReport pageReport)
			throws Exception {
		Graphics2D g2 = pcb;
		// The graphics are scaled up, so sizes are divided down to compensate, e.g. width 1000 at
		// scale 2 becomes 500 and is drawn 1000 wide.
		if (scale != 1) {
			g2.scale(scale, scale);
			leftMargin = (int) (originalLeftMargin/scale);
			rightMargin = (int) (originalRightMargin/scale);
			topMargin = (int) (originalTopMargin/scale);
			bottomMargin = (int) (originalBottomMargin/scale);
			paperWidth = (int) (originalPaperWidth /scale);
			paperHeight = (int) (originalPaperHeight /scale);
		}
		
		// The whole page is filled white before any layer or cell is drawn.
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, paperWidth, paperHeight);
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);


		g2.setRenderingHint(RenderingHints.KEY_DITHERING, 
			RenderingHints.VALUE_DITHER_ENABLE);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		drawReport(g2, pageReport, leftMargin, topMargin, rightMargin,
				bottomMargin, paperHeight);
	}

	private boolean isExportURL(String url) {
		if (exportConfig == null) {
			return true;
		}
		return exportConfig.isExportURL(url);
	}

	/**
	 * Makes a new PdfCell for each visible cell, with rows and columns counted from 1, and draws
	 * only the requested layer.
	 */
	private void paintLayer(double[] xx, double[] yy, int rowCount,
			int colCount, ReportParser parser, int layer, Graphics2D g2) {
		for (int i = 1; i <= rowCount; i++) {
			if (!parser.isRowVisible(i)) {
				continue;
			}
			for (short j = 1; j <= colCount; j++) {
				if (!parser.isColVisible(j)) {
					continue;
				}
				PdfCell pc = new PdfCell(parser, i, j, g2, highP);
				pc.drawLayer(xx, yy, layer);
			}
		}
	}

	private void drawReport(
			Graphics2D g2, IReport pageReport, int leftMargin, int topMargin,
			int rightMargin, int bottomMargin, int paperHeight) throws Exception {
		ReportParser parser = new ReportParser(pageReport);
		PrintSetup ps = pageReport.getPrintSetup();
		double reportWidth = parser.getReportWidth2();
		// HAlign 1 centers and 2 right-aligns by changing the local leftMargin, e.g. paper 600 and
		// report 400 give 100 when centered; other values keep the margin, and the fields are
		// untouched.
		switch (ps.getHAlign()) {
		case 1: // 水平居中
			leftMargin = (int) ((paperWidth - reportWidth) / 2);
			break;
		case 2: // 靠右
			leftMargin = (int) (paperWidth - rightMargin - reportWidth);
			break;
		}
		double reportHeight = parser.getReportHeight2();

		// Same rule vertically: 1 centers and 2 places the report against the bottom margin.
		switch (ps.getVAlign()) {
		case 1: { // 垂直居中
			topMargin = (int) ((paperHeight - reportHeight) / 2);
			break;
		}
		case 2: { // 靠下
			topMargin = (int) (paperHeight - bottomMargin - reportHeight);
			break;
		}
		}
		BackGraphConfig bgc = pageReport.getBackGraphConfig();
		boolean isExport = true;
		// The config's no-back-image flag decides first, and setExportBackground overrides it when
		// called.
		if (exportConfig != null) {
			isExport = !exportConfig.getNobackImage();
		}
		if (isExportBackground != null) {
			isExport = isExportBackground;
		}
		if (bgc != null && isExport) {
			// The composite is saved and restored so the background drawing cannot alter how later
			// cells blend.
			Composite old = g2.getComposite();
			Image backImage = bgc.getBackImage(paperWidth, paperHeight);
			if (backImage != null) {
				bgc.drawImage(g2, paperWidth, paperHeight, scale);
			}
			g2.setComposite(old);
		}
		int colCount = pageReport.getColCount();
		int rowCount = pageReport.getRowCount();

		// x[k] is the left edge of column k+1, e.g. left 20 and widths 50 and 30 give 20, 70, 100;
		// hidden columns add 0, so following columns shift left.
		double[] x = new double[colCount];
		double totalX = leftMargin;
		x[0] = totalX;
		for (short i = 1; i < colCount; i++) {
			double width = parser.getColWidth2(i);
			if (!parser.isColVisible(i)) {
				width = 0;
			}
			totalX += width;
			x[i] = totalX;
		}

		// Rows are first laid top-down from topMargin; header rows and the rest get the same
		// running sum, with hidden rows adding 0.
		double[] y = new double[rowCount];

		double totalY = topMargin;
		int startHeader = 0;
		int endHeader = 0;
		int startFooter = 0;
		int endFooter = 0;
		Area headField = parser.getPageHeader();
		if (headField != null) {
			startHeader = headField.getBeginRow();
			endHeader = headField.getEndRow();
			for (int i = 0; i < endHeader; i++) {
				y[i] = totalY;
				double height = parser.getRowHeight2(i + 1);
				if (!parser.isRowVisible(i + 1)) {
					height = 0;
				}
				totalY += height;
			}
		}
		for (int i = endHeader; i < rowCount; i++) {
			y[i] = totalY;
			double height = parser.getRowHeight2(i + 1);
			if (!parser.isRowVisible(i + 1)) {
				height = 0;
			}
			totalY += height;
		}

		// 页脚从纸张底部向上排列
		Area footField = parser.getPageFooter();
		// Footer rows are then repositioned upward from the bottom margin, e.g. paper 800, margin
		// 40 and two 20-high footer rows give 740 for the last and 720 for the one above.
		totalY = paperHeight - bottomMargin;
		if (footField != null) {
			startFooter = footField.getBeginRow();
			endFooter = footField.getEndRow();
			for (int i = endFooter; i >= startFooter; i--) {
				double height = parser.getRowHeight2(i);
				if (!parser.isRowVisible(i)) {
					height = 0;
				}
				totalY -= height;
				y[i - 1] = totalY;
			}
		}

		// Layers 2 and 3 are drawn before the cell contents and layer 5 after them, so later draws
		// lie on top.
		paintLayer(x, y, rowCount, colCount, parser, 2, g2);
		paintLayer(x, y, rowCount, colCount, parser, 3, g2);

		for (int i = 1; i <= rowCount; i++) {
			if (!parser.isRowVisible(i)) {
				continue;
			}
			for (short j = 1; j <= colCount; j++) {
				if (!parser.isColVisible(j)) {
					continue;
				}
				PdfCell pc = new PdfCell(parser, i, j, g2, highP);
				pc.drawCell(x, y);
			}
		}
		paintLayer(x, y, rowCount, colCount, parser, 5, g2);
		if (verMessage.length() > 0) {
			g2.setColor(new Color(100, 100, 100));// 灰色
			g2.setFont(new Font("Dialog", Font.PLAIN, 11));
			g2.drawString(verMessage, 50, paperHeight - 25);
		}
	}

	/**
	 * true启用debug模式
	 */
	public static boolean debug = false;

	/**
	 * 1 means no scaling; setScale changes it, and loadPaper and outReport check it.
	 */
	private float scale = 1;
	
	/**
	 * 原始pageFormat(打印可能需要缩放)
	 */
	private PageFormat originalPF = null;
}
