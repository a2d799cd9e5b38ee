// Stand-in of the report engine: the SVG graphics type, only tested with instanceof.
package com.raqsoft.report.view.svg;

public abstract class SvgGraphics extends java.awt.Graphics2D {
}
