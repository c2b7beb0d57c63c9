/*
 * Base for items with a numeric id, which stays -1 until setId is called.
 */
package unnamed;

public class Identified
{
  protected long id = -1L;

  public void setId(long paramLong)
  {
    this.id = paramLong;
  }

  public long getId()
  {
    return this.id;
  }
}
