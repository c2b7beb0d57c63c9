/*
 * Holds a named item with three dates, a key, a scale and an offset, start and end longs, alpha,
 * mode, colour, a parent id, and prefix and suffix strings, each with plain accessors. A second
 * group of getters reads the same fields under other names. For example, getTarget returns scale,
 * and setScore writes the alpha that getAlpha and getWeight read. getModified and getNoteDate both
 * return the single date field.
 */
package unnamed;

import android.graphics.Color;

import java.util.Date;

public class StyledItem extends NamedItem
{
  Date startDate;
  Date endDate;
  Date date;
  /**
   * Key, start, end and parent id start at -1, and mode starts at -1. Scale and offset start at 0,
   * alpha at 1, colour at Color.DKGRAY and the strings empty. The three dates stay null until set.
   */
  long key = -1L;
  float scale = 0.0F;
  float offset = 0.0F;
  long start = -1L;
  long end = -1L;
  float alpha = 1.0F;
  int mode = -1;
  int color = Color.DKGRAY;
  long parentId = -1L;
  String prefix = "";
  String suffix = "";

  public Date getDate()
  {
    return this.date;
  }

  public void setDate(Date paramDate)
  {
    this.date = paramDate;
  }

  public long getParentId()
  {
    return this.parentId;
  }

  public void setParentId(long paramLong)
  {
    this.parentId = paramLong;
  }

  public String getPrefix()
  {
    return this.prefix;
  }

  public void setPrefix(String paramString)
  {
    this.prefix = paramString;
  }

  public String getSuffix()
  {
    return this.suffix;
  }

  public void setSuffix(String paramString)
  {
    this.suffix = paramString;
  }

  public void setKey(long paramLong)
  {
    this.key = paramLong;
  }

  public float getScale()
  {
    return this.scale;
  }

  public void setScale(float paramFloat)
  {
    this.scale = paramFloat;
  }

  public float getOffset()
  {
    return this.offset;
  }

  public void setOffset(float paramFloat)
  {
    this.offset = paramFloat;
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

  public long getStart()
  {
    return this.start;
  }

  public void setStart(long paramLong)
  {
    this.start = paramLong;
  }

  public long getEnd()
  {
    return this.end;
  }

  public void setEnd(long paramLong)
  {
    this.end = paramLong;
  }

  public float getAlpha()
  {
    return this.alpha;
  }

  public void setAlpha(float paramFloat)
  {
    this.alpha = paramFloat;
  }

  public int getMode()
  {
    return this.mode;
  }

  public void setMode(int paramInt)
  {
    this.mode = paramInt;
  }

  public int getColor()
  {
    return this.color;
  }

  public void setColor(int paramInt)
  {
    this.color = paramInt;
  }

  // A final mark row (fm) under the names the overview uses: target = mvalue, value = cvalue,
  // subject = subject_id, pupil = pupil_id, weight/score = fm_weight, text colour = fm_tco,
  // background colour = fm_bco, formula id = fm_fid, note = fm_m, formula = fm_c,
  // modified/note date = fm_md.
  public float getTarget()
  {
    return this.scale;
  }

  /**
   * Reads offset, so setOffset is how this value changes.
   */
  public float getValue()
  {
    return this.offset;
  }

  public long getSubjectId()
  {
    return this.start;
  }

  public long getPupilId()
  {
    return this.end;
  }

  /**
   * Reads alpha, which both setScore and setAlpha write.
   */
  public float getWeight()
  {
    return this.alpha;
  }

  public void setScore(float paramFloat)
  {
    this.alpha = paramFloat;
  }

  public int getTextColor()
  {
    return this.mode;
  }

  /**
   * Reads the color field, which defaults to Color.DKGRAY.
   */
  public int getBackgroundColor()
  {
    return this.color;
  }

  public long getFormulaId()
  {
    return this.parentId;
  }

  public String getNote()
  {
    return this.prefix;
  }

  public String getFormula()
  {
    return this.suffix;
  }

  public Date getModified()
  {
    return this.date;
  }

  public Date getNoteDate()
  {
    return this.date;
  }
}
