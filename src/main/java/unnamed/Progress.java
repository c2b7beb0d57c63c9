/*
 * Holds a named count with the time it was last updated; the time is -1 until setUpdatedAt is
 * called.
 */
package unnamed;

public class Progress extends NamedItem
{
  private int count;
  private long updatedAt = -1L;

  public int getCount()
  {
    return this.count;
  }

  public void setCount(int paramInt)
  {
    this.count = paramInt;
  }

  public long getUpdatedAt()
  {
    return this.updatedAt;
  }

  public void setUpdatedAt(long paramLong)
  {
    this.updatedAt = paramLong;
  }
}
