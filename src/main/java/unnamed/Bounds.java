/*
 * Holds a position (left and top) and a width for a named item; toString joins them with the item
 * text as comma-separated values.
 */
package unnamed;

public class Bounds extends NamedItem
{
  double left = 0.0D;
  double top = 0.0D;
  /**
   * Width is -1 until setWidth is called, while left and top start at 0.
   */
  double width = -1.0D;

  public double getLeft()
  {
    return this.left;
  }

  public void setLeft(double left)
  {
    this.left = left;
  }

  public double getTop()
  {
    return this.top;
  }

  public void setTop(double top)
  {
    this.top = top;
  }

  public double getWidth()
  {
    return this.width;
  }

  public void setWidth(double width)
  {
    this.width = width;
  }

  @Override
  public String toString()
  {
    // With default fields and text "a", this gives "0.0,0.0,-1.0,a".
    return getLeft() + "," + getTop() + "," + getWidth() + "," + getText();
  }
}
