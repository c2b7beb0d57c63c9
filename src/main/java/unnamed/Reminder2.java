/*
 * Holds a named entry with an event id, a remind time, minutes before, a volume, a ringtone, start
 * and end dates and a tag. isActiveOn passes the date and that range to DateUtils2.isWithinRange
 * with true as the last argument. A second group of getters reads the same fields under other
 * names, and isInRange just calls isActiveOn.
 */
package unnamed;

import java.util.Date;

public class Reminder2 extends NamedItem
{
  /**
   * Ids, times, minutes and volume start at -1. Strings start empty and dates start null until
   * set.
   */
  private long eventId = -1L;
  private long remindAt = -1L;
  private int minutesBefore = -1;
  private float volume = -1.0F;
  private String ringtone = "";
  private Date startDate = null;
  private Date endDate = null;
  private String tag = "";

  public long getEventId()
  {
    return this.eventId;
  }

  public void setEventId(long paramLong)
  {
    this.eventId = paramLong;
  }

  public void setRemindAt(long paramLong)
  {
    this.remindAt = paramLong;
  }

  public void setMinutesBefore(int paramInt)
  {
    this.minutesBefore = paramInt;
  }

  public void setVolume(float paramFloat)
  {
    this.volume = paramFloat;
  }

  public String getRingtone()
  {
    return this.ringtone;
  }

  public void setRingtone(String paramString)
  {
    this.ringtone = paramString;
  }

  public Date getStartDate()
  {
    return this.startDate;
  }

  public void setStartDate(Date paramDate)
  {
    this.startDate = paramDate;
  }

  public Date getEndDate()
  {
    return this.endDate;
  }

  public void setEndDate(Date paramDate)
  {
    this.endDate = paramDate;
  }

  public String getTag()
  {
    return this.tag;
  }

  public void setTag(String paramString)
  {
    this.tag = paramString;
  }

  /**
   * What null start or end dates give depends on DateUtils2.isWithinRange.
   */
  public boolean isActiveOn(Date paramDate)
  {
    return DateUtils2.isWithinRange(paramDate, this.startDate, this.endDate, true);
  }

  // A time period row (tp): group = tp_id, period = tp_pid, short name = tp_sn (tag).
  public long getGroupId()
  {
    return this.eventId;
  }

  /**
   * Reads remindAt, which has no other getter.
   */
  public long getPeriodId()
  {
    return this.remindAt;
  }

  public Date getRangeStart()
  {
    return this.startDate;
  }

  public Date getRangeEnd()
  {
    return this.endDate;
  }

  public String getShortName()
  {
    return this.tag;
  }

  public boolean isInRange(Date paramDate)
  {
    return isActiveOn(paramDate);
  }
}
