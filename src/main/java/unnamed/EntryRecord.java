/*
 * Holds one entries row as plain fields with getters and setters, and lets screens reach the same
 * fields under other names: the alias methods at the end read and write the fields above, so a
 * value set under one name is seen under every name mapped to that field. Nothing is checked or
 * converted on the way in or out. Texts start as the empty string, dates as null, the float and
 * flags as 0 and false, and most long fields as -1.
 */
package unnamed;

/**
 * One row of the entries table. DbRecordLoader.readEntry fills it (as a Reminder3) and saveEntry
 * stores it: title = title, id2 = type, priority = value, alarm = date,
 * snoozeUntil = subject_id, repeatInterval = reminder_id, lastFired = pupil_id, done = excused,
 * notes = the joined name, createdAt = e_si (lesson), dueDate = e_ed, tag = e_c (comment),
 * position = e_cid (class), archived = e_gdd, updatedAt = e_ceid (calendar entry). Screens use
 * the other names below for the same fields.
 */
public class EntryRecord extends NamedItem {

	/**
	 * Starts as the empty string rather than null, so getTitle and its alias getText return a
	 * string until a setter stores something else.
	 */
	private String title = "";
	/**
	 * Stays -1 until a type is set; getCategoryId, getTypeId and getColumnId all return this
	 * field, and setCategoryId writes it.
	 */
	private long id2 = -1;
	/**
	 * Starts at 0. getValue, getAmount and getMinutes read it, and setValue and setMinutes write
	 * it, so a minutes count and a mark value share this one float.
	 */
	private float priority;
	/**
	 * Null until set; getDate and setDate read and write this same field.
	 */
	private java.util.Date alarm;
	private long snoozeUntil = -1;
	private long repeatInterval = -1;
	/**
	 * Read by getPupilId and getStudentId, and written by setPupilId as well as setLastFired.
	 */
	private long lastFired = -1;
	/**
	 * One flag under several names: setDone, setAbsent and setExempted all write it, and isDone,
	 * getDone, isAbsent, isExempted and isPaid all read it. For example, setExempted(true) makes
	 * isPaid() and isAbsent() return true.
	 */
	private boolean done;
	private String notes = "";
	private long createdAt = -1;
	private java.util.Date dueDate;
	private String tag = "";
	/**
	 * getClassId, getPlanId and getTrackId all read this field; setClassId and setPosition write
	 * it.
	 */
	private long position = -1;
	private boolean archived;
	private long updatedAt = -1;
	private String filePath = "";
	private String label = "";
	/**
	 * Unlike the other long fields, startTime and endTime start at 0, not -1.
	 */
	private long startTime;
	private long endTime;
	private long referenceId = -1;
	private long unitId = -1;
	private String data = "";
	private boolean exported;
	private long exportId = -1;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public long getId2() { return id2; }
	public void setId2(long id2) { this.id2 = id2; }
	public float getPriority() { return priority; }
	public void setPriority(float priority) { this.priority = priority; }
	public java.util.Date getAlarm() { return alarm; }
	public void setAlarm(java.util.Date alarm) { this.alarm = alarm; }
	public long getSnoozeUntil() { return snoozeUntil; }
	public void setSnoozeUntil(long snoozeUntil) { this.snoozeUntil = snoozeUntil; }
	public long getRepeatInterval() { return repeatInterval; }
	public void setRepeatInterval(long repeatInterval) { this.repeatInterval = repeatInterval; }
	public long getLastFired() { return lastFired; }
	public void setLastFired(long lastFired) { this.lastFired = lastFired; }
	/**
	 * isDone and getDone both return the same done flag.
	 */
	public boolean isDone() { return done; }
	public boolean getDone() { return done; }
	public void setDone(boolean done) { this.done = done; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public long getCreatedAt() { return createdAt; }
	public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
	public java.util.Date getDueDate() { return dueDate; }
	public void setDueDate(java.util.Date dueDate) { this.dueDate = dueDate; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public long getPosition() { return position; }
	public void setPosition(long position) { this.position = position; }
	public boolean isArchived() { return archived; }
	public boolean getArchived() { return archived; }
	public void setArchived(boolean archived) { this.archived = archived; }
	public long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public long getReferenceId() { return referenceId; }
	public void setReferenceId(long referenceId) { this.referenceId = referenceId; }
	public long getUnitId() { return unitId; }
	public void setUnitId(long unitId) { this.unitId = unitId; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public boolean isExported() { return exported; }
	public boolean getExported() { return exported; }
	public void setExported(boolean exported) { this.exported = exported; }
	public long getExportId() { return exportId; }
	public void setExportId(long exportId) { this.exportId = exportId; }
	/**
	 * From here on the methods are aliases of the fields above. Several get-only aliases have no
	 * matching setter, so their value is set through the field's own setter or another alias;
	 * getTypeId, for example, is set through setId2 or setCategoryId.
	 */
	public long getCategoryId() { return id2; }
	public void setCategoryId(long v) { id2 = v; }
	public long getTypeId() { return id2; }
	public long getColumnId() { return id2; }
	public long getClassId() { return position; }
	public void setClassId(long v) { position = v; }
	public long getPlanId() { return position; }
	public java.util.Date getDate() { return alarm; }
	public void setDate(java.util.Date v) { alarm = v; }
	public long getPupilId() { return lastFired; }
	public long getStudentId() { return lastFired; }
	public long getSubjectId() { return snoozeUntil; }
	public void setReminderId(long v) { repeatInterval = v; }
	public String getText() { return title; }
	public void setText(String v) { title = v; }
	public String getComment() { return tag; }
	public void setComment(String v) { tag = v; }
	public float getValue() { return priority; }
	public float getAmount() { return priority; }
	public float getMinutes() { return priority; }
	public void setMinutes(float v) { priority = v; }
	public long getLessonId() { return createdAt; }
	public void setLessonId(long v) { createdAt = v; }
	public long getTaskId() { return updatedAt; }
	public void setTaskId(long v) { updatedAt = v; }
	public boolean isAbsent() { return done; }
	public void setAbsent(boolean v) { done = v; }
	public boolean isExempted() { return done; }
	public void setExempted(boolean v) { done = v; }
	public boolean isPaid() { return done; }
	public void setValue(float v) { priority = v; }
	public void setPupilId(long v) { lastFired = v; }
	public long getTrackId() { return position; }
}
