/*
 * Holds one named item with timing fields (start, end, duration and reminder), several display and
 * state integers, notes, a location, and two lists of Reminder3 sessions and Reading attendees.
 * copy builds a new Event from the id, the text and the scalar fields only. The copy therefore has
 * its own empty lists rather than sharing or duplicating these ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Event extends NamedItem
{
  int duration;
  String location;
  /**
   * Start and end times, reminder and sort index start at -1 until set. Colour, priority, status,
   * sync state and retries start at 0.
   */
  long startTime = -1L;
  long endTime = -1L;
  int reminder = -1;
  int colorIndex = 0;
  int priority = 0;
  int status = 0;
  int syncState = 0;
  int retries = 0;
  int sortIndex = -1;
  String notes;
  /**
   * getSessions and getAttendees hand out these live lists, so callers add and remove entries
   * through them. There are no setters for either list.
   */
  List<Reminder3> sessions = new ArrayList();
  List<Reading> attendees = new ArrayList();

  /**
   * Copies id, text, notes, location and every numeric field, but leaves out sessions and
   * attendees.
   */
  public Event copy()
  {
    Event localEvent = new Event();
    localEvent.setDuration(this.duration);
    localEvent.setId(getId());
    localEvent.setNotes(this.notes);
    localEvent.setText(getText());
    localEvent.setLocation(this.location);
    localEvent.setRetries(this.retries);
    // setEndTime takes a boxed Long, so the primitive is boxed here.
    localEvent.setEndTime(Long.valueOf(this.endTime));
    localEvent.setReminder(this.reminder);
    localEvent.setStartTime(this.startTime);
    localEvent.setSortIndex(this.sortIndex);
    localEvent.setColorIndex(this.colorIndex);
    localEvent.setPriority(this.priority);
    localEvent.setStatus(this.status);
    localEvent.setSyncState(this.syncState);
    return localEvent;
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

  /**
   * Unboxes the argument, so passing null throws NullPointerException.
   */
  public void setEndTime(Long paramLong)
  {
    this.endTime = paramLong.longValue();
  }

  public String getLocation()
  {
    return this.location;
  }

  public void setLocation(String paramString)
  {
    this.location = paramString;
  }

  public int getReminder()
  {
    return this.reminder;
  }

  public void setReminder(int paramInt)
  {
    this.reminder = paramInt;
  }

  public int getColorIndex()
  {
    return this.colorIndex;
  }

  public void setColorIndex(int paramInt)
  {
    this.colorIndex = paramInt;
  }

  public int getPriority()
  {
    return this.priority;
  }

  public void setPriority(int paramInt)
  {
    this.priority = paramInt;
  }

  public int getStatus()
  {
    return this.status;
  }

  public void setStatus(int paramInt)
  {
    this.status = paramInt;
  }

  public int getSyncState()
  {
    return this.syncState;
  }

  public void setSyncState(int paramInt)
  {
    this.syncState = paramInt;
  }

  public int getRetries()
  {
    return this.retries;
  }

  public void setRetries(int paramInt)
  {
    this.retries = paramInt;
  }

  public int getSortIndex()
  {
    return this.sortIndex;
  }

  public void setSortIndex(int paramInt)
  {
    this.sortIndex = paramInt;
  }

  public String getNotes()
  {
    return this.notes;
  }

  public void setNotes(String paramString)
  {
    this.notes = paramString;
  }

  public int getDuration()
  {
    return this.duration;
  }

  public void setDuration(int paramInt)
  {
    this.duration = paramInt;
  }

  public List<Reminder3> getSessions()
  {
    return this.sessions;
  }

  public List<Reading> getAttendees()
  {
    return this.attendees;
  }
}
