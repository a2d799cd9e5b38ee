// Stand-in of the report engine: a report's export settings; passwords are in their stored form.
package com.raqsoft.report.usermodel;

import com.scudata.common.StringUtils;

public class ExportConfig {
  private boolean nobackImage, pdfHighPerformance;
  private String pdfUserPassword, pdfOwnerPassword;
  private int pdfPrivilege = 3900;

  public boolean getNobackImage() { return nobackImage; }
  public void setNobackImage(boolean nobackImage) { this.nobackImage = nobackImage; }
  public boolean getPDFHighPerformance() { return pdfHighPerformance; }
  public void setPDFHighPerformance(boolean highPerformance) { this.pdfHighPerformance = highPerformance; }
  public String getPDFUserPassword() { return pdfUserPassword; }
  public void setPDFUserPassword(String stored) { this.pdfUserPassword = stored; }
  public String getPDFOwnerPassword() { return pdfOwnerPassword; }
  public void setPDFOwnerPassword(String stored) { this.pdfOwnerPassword = stored; }
  public int getPDFPrivilege() { return pdfPrivilege; }
  public void setPDFPrivilege(int privilege) { this.pdfPrivilege = privilege; }

  public boolean isExportURL(String url) { return StringUtils.isValidString(url); }
}
