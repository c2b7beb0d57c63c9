/*
 * Holds one mark as plain fields with getters and setters and no other logic. Many fields are
 * reachable under several names, so a write through one alias shows up in all the others:
 * setComment changes what getRemark and getLabel return, and setKindId changes getLevel, getKind,
 * getCategoryNumber and getCategoryId. Ids that may be absent start at -1, strings start empty and
 * dates start null until a setter or the loader fills them.
 */
package unnamed;

/**
 * One row of the marks table. DbRecordLoader.readEvent fills it (as a Reading) and saveEvent
 * stores it: text = name, level = kind, elapsed = subkind, value = mark_value,
 * source = description, label = note, updatedAt = date, precision = weight,
 * minValue = subject, flags = status, maxValue = pupil_id, sequence = m_si (lesson),
 * unit = m_mr, recordedAt = m_mrd, timestamp = m_psc, gain = m_pts, weight = m_mpts,
 * note = m_ptsi, status = m_pids. getWeight / setWeight are the weight column (precision),
 * getMaxPoints / setMaxPoints are m_mpts. The mark sheet and mark screens use the other names
 * below for the same fields.
 */
public class Assessment extends NamedItem {

	private int level;
	/**
	 * -1 means no subkind; getSubkindId and getSubCategoryId read this field too.
	 */
	private long elapsed = -1;
	/**
	 * Also read as getMarkValue and turned into text by getDisplayValue.
	 */
	private double value;
	private String source = "";
	private String label = "";
	private java.util.Date updatedAt;
	/**
	 * Defaults to 1, so a mark whose weight is never set counts once. getWeight and setWeight read
	 * and write this field, not the weight field below.
	 */
	private float precision = 1;
	/**
	 * Boxed so that setSubjectId can store a null. getSubjectId turns that null into -1, while
	 * getMinValue returns the null as it is.
	 */
	private Long minValue = -1L;
	private int flags;
	/**
	 * Works like minValue but for the pupil: getPupilId and getStudentId give -1 for a null, and
	 * getMaxValue gives the null itself.
	 */
	private Long maxValue = -1L;
	/**
	 * Holds the lesson id and the mark set id at once, because setLessonId and setMarkSetId both
	 * write it.
	 */
	private long sequence = -1;
	/**
	 * Also written by setReadMarker and read back as getCompetenceName.
	 */
	private String unit = "";
	private java.util.Date recordedAt;
	private long timestamp = -1;
	private float gain;
	/**
	 * Read and written as getMaxPoints and setMaxPoints; getWeight does not touch it.
	 */
	private float weight;
	private String note = "";
	private int status = -1;
	private float percent;
	private String type = "";
	private float counter;
	private String scaleData = "";
	private String extra = "";
	private boolean exported;
	private String formula = "";
	private long unitGroupId = -1;
	private long categoryGroupId = -1;
	private int column;
	private int position;
	private String markText = "";
	private double average;
	private long baseId = -1;
	private int kindType;
	private double total;
	private double bonus;
	private String attachment = "";
	private int rank;
	private java.util.Date secondDate;
	private String shortName = "";

	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public long getElapsed() { return elapsed; }
	public void setElapsed(long elapsed) { this.elapsed = elapsed; }
	public double getValue() { return value; }
	public void setValue(double value) { this.value = value; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public java.util.Date getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(java.util.Date updatedAt) { this.updatedAt = updatedAt; }
	public float getPrecision() { return precision; }
	public void setPrecision(float precision) { this.precision = precision; }
	public Long getMinValue() { return minValue; }
	public void setMinValue(Long minValue) { this.minValue = minValue; }
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	public Long getMaxValue() { return maxValue; }
	public void setMaxValue(Long maxValue) { this.maxValue = maxValue; }
	public long getSequence() { return sequence; }
	public void setSequence(long sequence) { this.sequence = sequence; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public java.util.Date getRecordedAt() { return recordedAt; }
	public void setRecordedAt(java.util.Date recordedAt) { this.recordedAt = recordedAt; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public float getGain() { return gain; }
	public void setGain(float gain) { this.gain = gain; }
	public float getWeight() { return precision; }
	public void setWeight(float weight) { this.precision = weight; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public float getPercent() { return percent; }
	public void setPercent(float percent) { this.percent = percent; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public float getCounter() { return counter; }
	public void setCounter(float counter) { this.counter = counter; }
	public String getScaleData() { return scaleData; }
	public void setScaleData(String scaleData) { this.scaleData = scaleData; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
	public boolean isExported() { return exported; }
	/**
	 * Both getters return the same flag.
	 */
	public boolean getExported() { return exported; }
	public void setExported(boolean exported) { this.exported = exported; }
	public String getFormula() { return formula; }
	public void setFormula(String formula) { this.formula = formula; }
	public long getUnitGroupId() { return unitGroupId; }
	public void setUnitGroupId(long unitGroupId) { this.unitGroupId = unitGroupId; }
	public long getCategoryGroupId() { return categoryGroupId; }
	public void setCategoryGroupId(long categoryGroupId) { this.categoryGroupId = categoryGroupId; }
	public int getColumn() { return column; }
	public void setColumn(int column) { this.column = column; }
	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }
	public String getMarkText() { return markText; }
	public void setMarkText(String markText) { this.markText = markText; }
	public double getAverage() { return average; }
	public void setAverage(double average) { this.average = average; }
	public long getBaseId() { return baseId; }
	public void setBaseId(long baseId) { this.baseId = baseId; }
	public int getKindType() { return kindType; }
	public void setKindType(int kindType) { this.kindType = kindType; }
	public double getTotal() { return total; }
	public void setTotal(double total) { this.total = total; }
	public double getBonus() { return bonus; }
	public void setBonus(double bonus) { this.bonus = bonus; }
	public String getAttachment() { return attachment; }
	public void setAttachment(String attachment) { this.attachment = attachment; }
	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }
	public java.util.Date getSecondDate() { return secondDate; }
	public void setSecondDate(java.util.Date secondDate) { this.secondDate = secondDate; }
	public String getShortName() { return shortName; }
	public void setShortName(String shortName) { this.shortName = shortName; }
	/**
	 * Widens level to long; getCategoryId, getKind and getCategoryNumber return the same value.
	 */
	public long getKindId() { return level; }
	public void setKindId(int v) { level = v; }
	public long getCategoryId() { return level; }
	/**
	 * The cast keeps only the low 32 bits of v, so an id above Integer.MAX_VALUE is not stored as
	 * given; for example, 4294967297 becomes 1.
	 */
	public void setCategoryId(long v) { level = (int) v; }
	public long getSubkindId() { return elapsed; }
	public void setSubkindId(long v) { elapsed = v; }
	public void setSubjectId(Long v) { minValue = v; }
	/**
	 * A null lesson id is stored as -1, the field's default, because sequence is a primitive long.
	 */
	public void setLessonId(Long v) { sequence = v == null ? -1 : v.longValue(); }
	public double getMarkValue() { return value; }
	public String getDescription() { return source; }
	public void setDescription(String v) { source = v; }
	public String getRemark() { return label; }
	public String getComment() { return label; }
	public void setComment(String v) { label = v; }
	public java.util.Date getDate() { return updatedAt; }
	public void setDate(java.util.Date v) { updatedAt = v; }
	public void setReadDate(java.util.Date v) { recordedAt = v; }
	public void setReadMarker(String v) { unit = v; }
	/**
	 * Unboxes minValue; a null stored through setSubjectId comes back as -1.
	 */
	public long getSubjectId() { return minValue == null ? -1 : minValue.longValue(); }
	public long getPupilId() { return maxValue == null ? -1 : maxValue.longValue(); }
	public long getStudentId() { return getPupilId(); }
	public void setPupilId(Long v) { maxValue = v; }
	public long getLessonId() { return sequence; }
	public long getMarkSetId() { return sequence; }
	public void setMarkSetId(long v) { sequence = v; }
	/**
	 * The name and the grade text are both the text field inherited from NamedItem.
	 */
	public String getName() { return text; }
	public void setName(String v) { text = v; }
	public String getGradeText() { return text; }
	public int getKind() { return level; }
	public int getCategoryNumber() { return level; }
	public long getSubCategoryId() { return elapsed; }
	/**
	 * The competence accessors reuse mark fields: the id is timestamp, the name is unit and the
	 * level is gain. As a result, setReadMarker changes the competence name and setScore changes
	 * the competence level.
	 */
	public long getCompetenceId() { return timestamp; }
	public String getCompetenceName() { return unit; }
	public float getCompetenceLevel() { return gain; }
	public float getScore() { return gain; }
	public void setScore(float v) { gain = v; }
	public float getMaxPoints() { return weight; }
	public void setMaxPoints(float v) { weight = v; }
	public String getScoreInput() { return note; }
	public void setScoreInput(String v) { note = v; }
	/**
	 * String.valueOf on a double always keeps a decimal part, so a mark of 2 shows as "2.0".
	 */
	public String getDisplayValue() { return String.valueOf(value); }
	/**
	 * The comparison is exact: 0.0 and -0.0 both count as zero, but a small remainder such as
	 * 0.0001 does not.
	 */
	public boolean isZero() { return value == 0; }
	/**
	 * Joins the inherited text and the value with one space, for example "Test 2.5"; a null text
	 * prints as "null".
	 */
	public String describe() { return text + " " + value; }
}
