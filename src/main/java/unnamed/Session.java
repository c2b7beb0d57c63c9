/*
 * Holds one reminder row as plain fields with defaults, so a freshly made object reads as an
 * unlinked reminder: empty texts, null dates and -1 for the subject, pupil, class and lesson
 * links. The loader fills it through the generic setters, and screens read it back through the
 * reminder-named getters further down, which read the same fields. Nothing is checked or converted
 * on the way in. The only logic is in the id getters, which turn a null Long into -1.
 */
package unnamed;

/**
 * One row of the reminders table, as DbRecordLoader.readReminder fills it: token = title,
 * attempts = type, latency = reminder_value, startedAt = date, endedAt = targetdate,
 * userAgent = note, speed = priority, userId = subject, ip = description, retryCount = status,
 * startOffset = pupil_id, endOffset = class_id, bytesSent = r_si (lesson); query = the joined
 * subject name, referrer = the joined class name, host/path = the joined pupil first and last
 * name.
 */
public class Session extends NamedItem {

	private String token = "";
	private int attempts;
	private float latency;
	private java.util.Date startedAt;
	private java.util.Date endedAt;
	private String userAgent = "";
	private float speed;
	/**
	 * Boxed Long so that a null taken from a cursor can be stored as it is. getSubjectId turns
	 * both null and the -1 default into -1 for callers that want a primitive.
	 */
	private Long userId = -1L;
	private String ip = "";
	private int retryCount;
	/**
	 * startOffset and endOffset are boxed for the same reason as userId. getPupilId and getClassId
	 * give -1 when they are null.
	 */
	private Long startOffset = -1L;
	private Long endOffset = -1L;
	/**
	 * Primitive, unlike the other links, so it cannot hold null; -1 stands for no lesson.
	 */
	private long bytesSent = -1;
	private String query = "";
	private String referrer = "";
	private String host = "";
	private String path = "";

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public int getAttempts() { return attempts; }
	public void setAttempts(int attempts) { this.attempts = attempts; }
	public float getLatency() { return latency; }
	public void setLatency(float latency) { this.latency = latency; }
	public java.util.Date getStartedAt() { return startedAt; }
	public void setStartedAt(java.util.Date startedAt) { this.startedAt = startedAt; }
	public java.util.Date getEndedAt() { return endedAt; }
	public void setEndedAt(java.util.Date endedAt) { this.endedAt = endedAt; }
	public String getUserAgent() { return userAgent; }
	public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
	public float getSpeed() { return speed; }
	public void setSpeed(float speed) { this.speed = speed; }
	public Long getUserId() { return userId; }
	public void setUserId(Long userId) { this.userId = userId; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public int getRetryCount() { return retryCount; }
	public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
	public Long getStartOffset() { return startOffset; }
	public void setStartOffset(Long startOffset) { this.startOffset = startOffset; }
	public Long getEndOffset() { return endOffset; }
	public void setEndOffset(Long endOffset) { this.endOffset = endOffset; }
	public long getBytesSent() { return bytesSent; }
	public void setBytesSent(long bytesSent) { this.bytesSent = bytesSent; }
	public String getQuery() { return query; }
	public void setQuery(String query) { this.query = query; }
	public String getReferrer() { return referrer; }
	public void setReferrer(String referrer) { this.referrer = referrer; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	/**
	 * Reminder-named views of the fields above. Each reads the same field as its generic getter,
	 * so a write through either name is seen through both.
	 */
	public String getTitle() { return token; }
	public int getType() { return attempts; }
	public float getReminderValue() { return latency; }
	public float getValue() { return latency; }
	public java.util.Date getDate() { return startedAt; }
	/**
	 * Returns startedAt, the same value as getDate; getTargetDate is the one that reads endedAt.
	 */
	public java.util.Date getDueDate() { return startedAt; }
	public java.util.Date getTargetDate() { return endedAt; }
	public String getNote() { return userAgent; }
	/**
	 * The cast truncates toward zero: a stored priority of 2.9 comes back as 2.
	 */
	public int getPriority() { return (int) speed; }
	/**
	 * Unboxes with a null guard: null gives -1, and a stored 42 gives 42.
	 */
	public long getSubjectId() { return userId == null ? -1 : userId.longValue(); }
	public String getDescription() { return ip; }
	public int getStatus() { return retryCount; }
	/**
	 * The same retryCount field as getStatus, read under another name.
	 */
	public int getLayoutType() { return retryCount; }
	public long getPupilId() { return startOffset == null ? -1 : startOffset.longValue(); }
	public long getClassId() { return endOffset == null ? -1 : endOffset.longValue(); }
	public long getSerialId() { return bytesSent; }
	public long getLessonId() { return bytesSent; }
	/**
	 * The only reminder-named setter. It writes startedAt, which getDate, getDueDate and
	 * getStartedAt all return.
	 */
	public void setDate(java.util.Date v) { startedAt = v; }
}
