/*
 * Holds a named item with a ratio, start, end, sent and expiry times, and paused and active flags.
 * getTarget reads the same ratio field as getRatio, so setRatio changes both.
 */
package unnamed;

public class Offer extends NamedItem
{
  /**
   * Ratio starts at -2 and every time starts at -1 until set. New items are active and not paused.
   */
  double ratio = -2.0D;
  long startTime = -1L;
  long endTime = -1L;
  long sentAt = -1L;
  long expiresAt = -1L;
  boolean paused = false;
  boolean active = true;

  public double getRatio()
  {
    return this.ratio;
  }

  public void setRatio(double paramDouble)
  {
    this.ratio = paramDouble;
  }

  public long getStartTime()
  {
    return this.startTime;
  }

  public void setStartTime(long paramLong)
  {
    this.startTime = paramLong;
  }

  public long getEndTime()
  {
    return this.endTime;
  }

  public void setEndTime(long paramLong)
  {
    this.endTime = paramLong;
  }

  public long getSentAt()
  {
    return this.sentAt;
  }

  public void setSentAt(long paramLong)
  {
    this.sentAt = paramLong;
  }

  public boolean isPaused()
  {
    return this.paused;
  }

  public void setPaused(boolean paramBoolean)
  {
    this.paused = paramBoolean;
  }

  public boolean isActive()
  {
    return this.active;
  }

  public void setActive(boolean paramBoolean)
  {
    this.active = paramBoolean;
  }

  public long getExpiresAt()
  {
    return this.expiresAt;
  }

  public void setExpiresAt(long paramLong)
  {
    this.expiresAt = paramLong;
  }

  public double getTarget()
  {
    return this.ratio;
  }
}
