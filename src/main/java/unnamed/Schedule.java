/*
 * Holds list and query settings: a date range, a title and subtitle, paired label and id lists,
 * notes, and order, priority, rank and duration values. The lists start null and are created
 * lazily by addLabel and addNote, so their getters return null before anything is added.
 * getOrderSuffix turns rank into an SQL sort keyword.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Schedule
{
  private Date start = null;
  private Date end = null;
  private String title = "";
  private String subtitle = "";
  /**
   * Labels and ids are appended together by addLabel, so index i in one list matches index i in
   * the other.
   */
  private List<String> labels = null;
  private List<Long> ids = null;
  private List<Long> linkIds = null;
  private List<String> tags = null;
  private List<Long> sortedIds = null;
  private List<Long> archivedIds = null;
  private int order = -1;
  private List<String> notes = null;
  private int priority = -1;
  private int rank = -1;
  /**
   * Duration starts at -2, while order, priority and rank start at -1.
   */
  private long duration = -2L;

  public Date getStart()
  {
    return this.start;
  }

  public void setStart(Date paramDate)
  {
    this.start = paramDate;
  }

  public Date getEnd()
  {
    return this.end;
  }

  public void setEnd(Date paramDate)
  {
    this.end = paramDate;
  }

  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public String getSubtitle()
  {
    return this.subtitle;
  }

  public void setSubtitle(String paramString)
  {
    this.subtitle = paramString;
  }

  public List<String> getLabels()
  {
    return this.labels;
  }

  /**
   * Appends the id, then the label, so both lists grow by one on each call. Null values are stored
   * as they are.
   */
  public void addLabel(String paramString, Long paramLong)
  {
    if (this.ids == null)
      this.ids = new ArrayList();
    this.ids.add(paramLong);
    if (this.labels == null)
      this.labels = new ArrayList();
    this.labels.add(paramString);
  }

  public List<Long> getSortedIds()
  {
    return this.sortedIds;
  }

  public void addNote(String paramString)
  {
    if (this.notes == null)
      this.notes = new ArrayList();
    this.notes.add(paramString);
  }

  public List<String> getNotes()
  {
    return this.notes;
  }

  public int getPriority()
  {
    return this.priority;
  }

  public void setPriority(int paramInt)
  {
    this.priority = paramInt;
  }

  public int getRank()
  {
    return this.rank;
  }

  public void setRank(int paramInt)
  {
    this.rank = paramInt;
  }

  /**
   * Rank 1 gives " ASC ", and every other value, including the default -1, gives " DESC ". The
   * surrounding spaces let the result be joined straight into a query string.
   */
  public String getOrderSuffix()
  {
    if (this.rank == 1)
      return " ASC ";
    return " DESC ";
  }

  public int getOrder()
  {
    return this.order;
  }

  public void setOrder(int paramInt)
  {
    this.order = paramInt;
  }

  public long getDuration()
  {
    return this.duration;
  }

  public void setDuration(long paramLong)
  {
    this.duration = paramLong;
  }
}
