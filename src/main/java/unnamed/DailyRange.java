package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DailyRange extends NamedItem
{
  private Date from = null;
  private Date to = null;
  private Date created = null;

  public Date getFrom()
  {
    return this.from;
  }

  public void setFrom(Date from)
  {
    this.from = from;
  }

  public Date getTo()
  {
    return this.to;
  }

  public void setTo(Date to)
  {
    this.to = to;
  }

  public void setCreated(Date created)
  {
    this.created = created;
  }

  // Moves the given time onto the start day and checks it against the range.
  public boolean isWithinRange(Date paramDate)
  {
    // Only the argument's time of day is kept. Both ends are inclusive, and from and to must be
    // set. For example, with 09:00 to 17:00 on one day, 12:30 on any date is in range.
    Calendar localCalendar1 = Calendar.getInstance();
    localCalendar1.setTime(this.from);
    Calendar localCalendar2 = Calendar.getInstance();
    localCalendar2.setTime(paramDate);
    localCalendar2.set(Calendar.DAY_OF_MONTH, localCalendar1.get(Calendar.DAY_OF_MONTH));
    localCalendar2.set(Calendar.MONTH, localCalendar1.get(Calendar.MONTH));
    localCalendar2.set(Calendar.YEAR, localCalendar1.get(Calendar.YEAR));
    long l = localCalendar2.getTimeInMillis();
    paramDate = this.from;
    return (l >= paramDate.getTime()) && (l <= this.to.getTime());
  }

  // Moves both ends of the range onto the day of the given date.
  public void applyTimeOfDay(Date paramDate)
  {
    // Each end keeps its own time of day and takes the day, month and year of the argument, all in
    // the default time zone.
    Calendar localCalendar1 = Calendar.getInstance();
    localCalendar1.setTime(paramDate);
    Calendar localCalendar2 = Calendar.getInstance();
    localCalendar2.setTime(getFrom());
    localCalendar2.set(Calendar.DAY_OF_MONTH, localCalendar1.get(Calendar.DAY_OF_MONTH));
    localCalendar2.set(Calendar.MONTH, localCalendar1.get(Calendar.MONTH));
    localCalendar2.set(Calendar.YEAR, localCalendar1.get(Calendar.YEAR));
    setFrom(localCalendar2.getTime());
    localCalendar2.setTime(getTo());
    localCalendar2.set(Calendar.DAY_OF_MONTH, localCalendar1.get(Calendar.DAY_OF_MONTH));
    localCalendar2.set(Calendar.MONTH, localCalendar1.get(Calendar.MONTH));
    localCalendar2.set(Calendar.YEAR, localCalendar1.get(Calendar.YEAR));
    setTo(localCalendar2.getTime());
  }
}
