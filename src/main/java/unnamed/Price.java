/*
 * Holds a named amount with one time value. getClassId and setTimeSlot read and write that same
 * field as getTime and setTime.
 */
package unnamed;

public class Price extends NamedItem
{
  /**
   * Both amount and time start at -1 until set.
   */
  double amount = -1.0D;
  long time = -1L;

  public double getAmount()
  {
    return this.amount;
  }

  public void setAmount(double paramDouble)
  {
    this.amount = paramDouble;
  }

  public long getTime()
  {
    return this.time;
  }

  public void setTime(long paramLong)
  {
    this.time = paramLong;
  }

  // The class id (time) under the names the screens use.
  public long getClassId()
  {
    return this.time;
  }

  public void setTimeSlot(long paramLong)
  {
    this.time = paramLong;
  }
}
