/*
 * Named item that keeps its text in a separate label field, set by the constructor and by the
 * setText override, together with a position.
 */
package unnamed;

public class TextItem extends NamedItem
{
  protected String label = "";
  /**
   * Only the constructor sets position; there is no setter.
   */
  protected int position = -1;

  public TextItem(String paramString, int paramInt)
  {
    this.label = paramString;
    this.position = paramInt;
  }

  @Override
  public void setText(String paramString)
  {
    this.label = paramString;
  }

  @Override
  public String getText()
  {
    return this.label;
  }

  public int getPosition()
  {
    return this.position;
  }
}
