/*
 * Holds an hour, minute and second with no date, built from numbers, another TimeOfDay or a Date.
 * isAfter compares field by field, hour first. format and formatHour pad single digits with a
 * leading zero.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeOfDay
{
  int hour = 0;
  int minute = 0;
  int second = 0;

  public TimeOfDay(int paramInt1, int paramInt2, int paramInt3)
  {
    this.hour = paramInt1;
    this.minute = paramInt2;
    this.second = paramInt3;
  }

  /**
   * A null source leaves midnight, with every field at 0.
   */
  public TimeOfDay(TimeOfDay paramTimeOfDay)
  {
    if (paramTimeOfDay != null)
    {
      this.hour = paramTimeOfDay.getHour();
      this.minute = paramTimeOfDay.getMinute();
      this.second = paramTimeOfDay.getSecond();
    }
  }

  /**
   * Reads HOUR_OF_DAY, MINUTE and SECOND in the default time zone. A null date
   * leaves midnight.
   */
  public TimeOfDay(Date paramDate)
  {
    if (paramDate != null)
    {
      Calendar localCalendar = GregorianCalendar.getInstance();
      localCalendar.setTime(paramDate);
      this.hour = localCalendar.get(Calendar.HOUR_OF_DAY);
      this.minute = localCalendar.get(Calendar.MINUTE);
      this.second = localCalendar.get(Calendar.SECOND);
    }
  }

  public int getHour()
  {
    return this.hour;
  }

  public void setHour(int paramInt)
  {
    this.hour = paramInt;
  }

  public int getMinute()
  {
    return this.minute;
  }

  public void setMinute(int paramInt)
  {
    this.minute = paramInt;
  }

  public int getSecond()
  {
    return this.second;
  }

  public boolean isAfter(TimeOfDay paramTimeOfDay)
  {
    // Strictly after, so equal times give false. For example, 10:05:00 is after 10:04:59, because
    // the minutes decide once the hours match.
    return (this.hour > paramTimeOfDay.getHour()) || ((this.hour == paramTimeOfDay.getHour()) && (this.minute > paramTimeOfDay.getMinute())) || ((this.hour == paramTimeOfDay.getHour()) && (this.minute == paramTimeOfDay.getMinute()) && (this.second > paramTimeOfDay.getSecond()));
  }

  // HH:mm with leading zeros
  public String format()
  {
    // For example, hour 7 and minute 5 give "07:05". Seconds are not shown, and no range check is
    // made, so hour 25 prints as "25".
    return new StringBuilder().append(this.hour < 10 ? "0" + this.hour : "" + this.hour).append(":").append(this.minute < 10 ? "0" + this.minute : "" + this.minute).toString();
  }

  public String formatHour()
  {
    // For example, 9 gives "09" and 14 gives "14".
    return this.hour < 10 ? "0" + this.hour : "" + this.hour;
  }

  /**
   * Unlike the copy constructor, this throws NullPointerException on a null argument.
   */
  public void copyFrom(TimeOfDay paramTimeOfDay)
  {
    this.hour = paramTimeOfDay.getHour();
    this.minute = paramTimeOfDay.getMinute();
    this.second = paramTimeOfDay.getSecond();
  }
}
