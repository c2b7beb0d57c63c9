/*
 * Holds the display settings of one named item: font and colour names, label and tooltip format
 * strings, left and right padding, alignment, line width, a line limit, z order and an array of
 * Bounds points. Each setter stores its argument as given. The points array is kept by reference,
 * so changes the caller makes to that array show through getPoints.
 */
package unnamed;

public class ChartStyle extends NamedItem
{
  private long groupId = -1L;
  private int sortIndex = -1;
  private String fontName = "";
  private String colorName = "";
  private String labelFormat = "";
  private String tooltipFormat = "";
  /**
   * Both paddings and the line limit start at -1 until set. Alignment and z order start at 0, and
   * the format and name strings start empty.
   */
  private int leftPadding = -1;
  private int rightPadding = -1;
  private int alignment = 0;
  /**
   * Line width defaults to 1.
   */
  private float lineWidth = 1.0F;
  private int maxLines = -1;
  private int zOrder = 0;
  /**
   * Stays null until setPoints is called, so callers of getPoints must handle null.
   */
  private Bounds[] points = null;

  public Bounds[] getPoints()
  {
    return this.points;
  }

  /**
   * Keeps the caller's array itself rather than a copy.
   */
  public void setPoints(Bounds[] paramArrayOfBounds)
  {
    this.points = paramArrayOfBounds;
  }

  public int getLeftPadding()
  {
    return this.leftPadding;
  }

  public void setLeftPadding(int paramInt)
  {
    this.leftPadding = paramInt;
  }

  public int getRightPadding()
  {
    return this.rightPadding;
  }

  public void setRightPadding(int paramInt)
  {
    this.rightPadding = paramInt;
  }

  public String getColorName()
  {
    return this.colorName;
  }

  public void setColorName(String paramString)
  {
    this.colorName = paramString;
  }

  public String getFontName()
  {
    return this.fontName;
  }

  public void setFontName(String paramString)
  {
    this.fontName = paramString;
  }

  public void setSortIndex(int paramInt)
  {
    this.sortIndex = paramInt;
  }

  public String getLabelFormat()
  {
    return this.labelFormat;
  }

  public void setLabelFormat(String paramString)
  {
    this.labelFormat = paramString;
  }

  public String getTooltipFormat()
  {
    return this.tooltipFormat;
  }

  public void setTooltipFormat(String paramString)
  {
    this.tooltipFormat = paramString;
  }

  public int getAlignment()
  {
    return this.alignment;
  }

  public void setAlignment(int paramInt)
  {
    this.alignment = paramInt;
  }

  public float getLineWidth()
  {
    return this.lineWidth;
  }

  public void setLineWidth(float paramFloat)
  {
    this.lineWidth = paramFloat;
  }

  public int getMaxLines()
  {
    return this.maxLines;
  }

  public void setMaxLines(int paramInt)
  {
    this.maxLines = paramInt;
  }

  public int getZOrder()
  {
    return this.zOrder;
  }

  public void setZOrder(int paramInt)
  {
    this.zOrder = paramInt;
  }

  public int getRoundingMode()
  {
    return this.maxLines;
  }
}
