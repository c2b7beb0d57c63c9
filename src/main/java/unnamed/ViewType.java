/*
 * Named item tagged with an integer kind; TYPE_PLAIN is 0 and TYPE_LINKED is 1.
 */
package unnamed;

public class ViewType extends NamedItem
{
  public static int TYPE_PLAIN = 0;
  public static int TYPE_LINKED = 1;
  /**
   * Defaults to 0, the same value as TYPE_PLAIN.
   */
  private int kind;

  public int getKind()
  {
    return this.kind;
  }

  public void setKind(int paramInt)
  {
    this.kind = paramInt;
  }
}
