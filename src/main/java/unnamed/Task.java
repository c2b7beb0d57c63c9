/*
 * Carries one lesson row between the database and the lesson and mark screens as a set of fields
 * with defaults: -1 for unset ids and times, empty strings for texts, null dates and a progress of
 * 1. The loader and saveLesson use the generic getters and setters. The aliases at the end give
 * the same fields the names the mark sheet and lesson lists read. The inherited id and text are
 * not declared here and are reached through getRowId and getName.
 */
package unnamed;

/**
 * One row of the serial inputs table (a lesson, si), as DbRecordLoader.readLesson fills it and
 * saveLesson stores it: text = si_nm, level = si_k, spent = si_sk, cost = si_v, owner = si_dn,
 * title = si_nt, due = si_d, reminder = si_md, progress = si_w, parentId = si_s (subject),
 * estimate = si_c, priority = si_rd, order = status, status = si_it, done = si_unm,
 * modifiedAt = si_psc, created = si_rdt, sequence = si_ceid, weight = si_mxp,
 * archived = si_hgs, label = si_mxpi.
 */
public class Task extends NamedItem {

	private int level;
	private long spent = -1;
	private double cost;
	private String owner = "";
	private String title = "";
	private java.util.Date due;
	private java.util.Date reminder;
	/**
	 * Starts at 1, not 0, so a lesson saved without setting it stores 1 in si_w.
	 */
	private float progress = 1;
	/**
	 * Boxed so that a null from the row can be held; getSubjectKey maps null to -1.
	 */
	private Long parentId = -1L;
	private long estimate = -1;
	private int priority;
	private int order;
	private int status;
	private boolean done;
	private long modifiedAt = -1;
	private java.util.Date created;
	private long sequence = -1;
	private float weight;
	private boolean archived;
	private String label = "";

	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public long getSpent() { return spent; }
	public void setSpent(long spent) { this.spent = spent; }
	public double getCost() { return cost; }
	public void setCost(double cost) { this.cost = cost; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public java.util.Date getDue() { return due; }
	public void setDue(java.util.Date due) { this.due = due; }
	public java.util.Date getReminder() { return reminder; }
	public void setReminder(java.util.Date reminder) { this.reminder = reminder; }
	public float getProgress() { return progress; }
	public void setProgress(float progress) { this.progress = progress; }
	public Long getParentId() { return parentId; }
	public void setParentId(Long parentId) { this.parentId = parentId; }
	public long getEstimate() { return estimate; }
	public void setEstimate(long estimate) { this.estimate = estimate; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public boolean isDone() { return done; }
	public boolean getDone() { return done; }
	public void setDone(boolean done) { this.done = done; }
	public long getModifiedAt() { return modifiedAt; }
	public void setModifiedAt(long modifiedAt) { this.modifiedAt = modifiedAt; }
	public java.util.Date getCreated() { return created; }
	public void setCreated(java.util.Date created) { this.created = created; }
	public long getSequence() { return sequence; }
	public void setSequence(long sequence) { this.sequence = sequence; }
	public float getWeight() { return weight; }
	public void setWeight(float weight) { this.weight = weight; }
	public boolean isArchived() { return archived; }
	public boolean getArchived() { return archived; }
	public void setArchived(boolean archived) { this.archived = archived; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	/**
	 * The row id is the inherited id, not a field of this class.
	 */
	public long getRowId() { return id; }
	/**
	 * getPeriods and getFormula both read label, the si_mxpi column.
	 */
	public String getPeriods() { return label; }
	// The names the mark sheet and the lesson lists use for the same fields.
	public String getName() { return text; }
	public int getKindKey() { return level; }
	public void setKindKey(int v) { level = v; }
	public long getSubkindKey() { return spent; }
	/**
	 * Widens level (si_k) to long. setCategoryId casts back to int and keeps only the low 32 bits
	 * of what it is given.
	 */
	public long getCategoryId() { return level; }
	public void setCategoryId(long v) { level = (int) v; }
	public double getValue() { return cost; }
	public double getValueNumber() { return cost; }
	public String getNote() { return owner; }
	public String getAnnotation() { return owner; }
	public String getText2() { return title; }
	public String getAlternateName() { return title; }
	public java.util.Date getStartDate() { return due; }
	public java.util.Date getEndDate() { return reminder; }
	/**
	 * Null-safe unboxing: a null parent id and the -1 default both read as -1.
	 */
	public long getSubjectKey() { return parentId == null ? -1 : parentId.longValue(); }
	public void setSubjectKey(Long v) { parentId = v; }
	public long getClassId() { return estimate; }
	/**
	 * Widens the int priority field (si_rd) to long.
	 */
	public long getSourceId() { return priority; }
	/**
	 * Reads status, which the mapping ties to si_it. The order field is the one tied to the status
	 * column.
	 */
	public int getButtonMode() { return status; }
	/**
	 * isUseNote, isDone and getDone all read the same done flag (si_unm).
	 */
	public boolean isUseNote() { return done; }
	public long getLastModified() { return modifiedAt; }
	public String getFormula() { return label; }
	/**
	 * isHighlight, isArchived and getArchived all read archived (si_hgs).
	 */
	public boolean isHighlight() { return archived; }
}
