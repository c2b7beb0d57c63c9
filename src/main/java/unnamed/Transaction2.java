/*
 * Holds one pupil row as a set of fields with defaults, for the loader and saveTask and for the
 * pupil screens. Besides the generic accessors, it exposes the same fields under other names. The
 * three contact ids appear under cents, contact and comp/destination/payment names, the two names
 * under address and city, and the image, colours and texts under screen-specific getters. Names
 * that share a field share its value, so a write through one name shows through every other. A few
 * setters take a different type than the field's usual setter, such as setMemo with a Date or
 * setYear with a boxed Long.
 */
package unnamed;

/**
 * One row of the pupils table, as DbRecordLoader.readTask fills it and saveTask stores it:
 * payee = last name, memo = first name, date = birthday, bankCode = training, checkNumber = image,
 * tag = p_cstmn, extra = p_l, separator = p_dt, suffix = p_bct, description (+ dueMillis as its
 * first character) = p_f, code = p_ht, reference = note, currency = reminder, timestamp = class id,
 * subjectId/reminderId/pupilId = the three contact ids (person_id, parent_id, p_c3_id),
 * status = gender, retries = sort index, flagsValue = p_vis, highlight = text colour,
 * rowIndex = background colour, startMillis/endMillis/lastModified = p_lci/p_syr/p_rsb,
 * version = p_e, rate = p_w, fee = p_h.
 */
public class Transaction2 extends NamedItem {

	private String payee = "";
	private String memo = "";
	private java.util.Date date;
	private String bankCode = "";
	private String checkNumber = "";
	private String tag = "";
	private String extra = "";
	private String separator = "";
	private String suffix = "";
	private String description = "";
	/**
	 * Kept apart from description, although the row stores it as the first character of p_f. This
	 * class does no splitting or joining; it only holds the two values separately.
	 */
	private long dueMillis;
	private String code = "";
	private String reference = "";
	private String currency = "";
	/**
	 * The pupil's class id; -1 until set.
	 */
	private long timestamp = -1;
	/**
	 * subjectId, reminderId and pupilId hold the three contact ids; -1 means no contact.
	 */
	private long subjectId = -1;
	private long reminderId = -1;
	private long pupilId = -1;
	private int status;
	private int retries;
	private int flagsValue;
	private int highlight;
	private int rowIndex;
	private long startMillis = -1;
	private long endMillis = -1;
	private long lastModified = -1;
	private int version;
	private float rate;
	private float fee;
	/**
	 * The fields from type to note are not in the column mapping above. They start at 0 or an
	 * empty string.
	 */
	private int type;
	private String mode = "";
	private String category = "";
	private String groupName = "";
	private String dateExpire = "";
	private int sequence;
	private int syncStatus;
	private String note = "";

	public String getPayee() { return payee; }
	public void setPayee(String payee) { this.payee = payee; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public java.util.Date getDate() { return date; }
	public void setDate(java.util.Date date) { this.date = date; }
	public String getBankCode() { return bankCode; }
	public void setBankCode(String bankCode) { this.bankCode = bankCode; }
	public String getCheckNumber() { return checkNumber; }
	public void setCheckNumber(String checkNumber) { this.checkNumber = checkNumber; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
	public String getSeparator() { return separator; }
	public void setSeparator(String separator) { this.separator = separator; }
	public String getSuffix() { return suffix; }
	public void setSuffix(String suffix) { this.suffix = suffix; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public long getDueMillis() { return dueMillis; }
	public void setDueMillis(long dueMillis) { this.dueMillis = dueMillis; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public long getSubjectId() { return subjectId; }
	public void setSubjectId(long subjectId) { this.subjectId = subjectId; }
	public long getReminderId() { return reminderId; }
	public void setReminderId(long reminderId) { this.reminderId = reminderId; }
	public long getPupilId() { return pupilId; }
	public void setPupilId(long pupilId) { this.pupilId = pupilId; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getRetries() { return retries; }
	public void setRetries(int retries) { this.retries = retries; }
	public int getFlagsValue() { return flagsValue; }
	public void setFlagsValue(int flagsValue) { this.flagsValue = flagsValue; }
	public int getHighlight() { return highlight; }
	public void setHighlight(int highlight) { this.highlight = highlight; }
	public int getRowIndex() { return rowIndex; }
	public void setRowIndex(int rowIndex) { this.rowIndex = rowIndex; }
	public long getStartMillis() { return startMillis; }
	public void setStartMillis(long startMillis) { this.startMillis = startMillis; }
	public long getEndMillis() { return endMillis; }
	public void setEndMillis(long endMillis) { this.endMillis = endMillis; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public float getRate() { return rate; }
	public void setRate(float rate) { this.rate = rate; }
	public float getFee() { return fee; }
	public void setFee(float fee) { this.fee = fee; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getDateExpire() { return dateExpire; }
	public void setDateExpire(String dateExpire) { this.dateExpire = dateExpire; }
	public int getSequence() { return sequence; }
	public void setSequence(int sequence) { this.sequence = sequence; }
	public int getSyncStatus() { return syncStatus; }
	public void setSyncStatus(int syncStatus) { this.syncStatus = syncStatus; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	/**
	 * TYPE_PUPIL and TYPE_DEBIT are both 0 and compare equal; TYPE_CREDIT is 2.
	 */
	public static final int TYPE_PUPIL = 0;
	public static final int TYPE_DEBIT = 0;
	public static final int TYPE_CREDIT = 2;
	// The contact ids under the names other screens use.
	public long getAmountCents() { return subjectId; }
	public void setAmountCents(long v) { subjectId = v; }
	public long getBalanceCents() { return reminderId; }
	public void setBalanceCents(long v) { reminderId = v; }
	public long getFeeCents() { return pupilId; }
	public void setFeeCents(long v) { pupilId = v; }
	/**
	 * First, second and third contact are subjectId, reminderId and pupilId, matching person_id,
	 * parent_id and p_c3_id.
	 */
	public long getFirstContactId() { return subjectId; }
	public long getSecondContactId() { return reminderId; }
	public long getThirdContactId() { return pupilId; }
	/**
	 * Comp, Destination and Payment name the same three ids in the same order, with setters that
	 * write them.
	 */
	public long getContactComp() { return subjectId; }
	public void setContactComp(long v) { subjectId = v; }
	public long getContactDestination() { return reminderId; }
	public void setContactDestination(long v) { reminderId = v; }
	public long getContactPayment() { return pupilId; }
	public void setContactPayment(long v) { pupilId = v; }
	// Names: last name (payee) and first name (memo).
	public String getName() { return payee; }
	/**
	 * getName and getAddress both give the last name, and setAddress writes it.
	 */
	public String getAddress() { return payee; }
	public void setAddress(String v) { payee = v; }
	/**
	 * City is the first name, held in memo.
	 */
	public String getCity() { return memo; }
	public void setCity(String v) { memo = v; }
	/**
	 * This overload is chosen by parameter type. A Date passed to setMemo sets the birthday field,
	 * while a String sets the first name.
	 */
	public void setMemo(java.util.Date v) { date = v; }
	/**
	 * setTitle stores the note (reference), and setCountry stores the reminder (currency).
	 */
	public void setTitle(String v) { reference = v; }
	public void setCountry(String v) { currency = v; }
	/**
	 * setDraft writes gender (status), and setOrderId writes the sort index (retries).
	 */
	public void setDraft(int v) { status = v; }
	public void setOrderId(int v) { retries = v; }
	public void setBank(String v) { bankCode = v; }
	/**
	 * getMediaUnk, getImage and getImagePath all return the image column held in checkNumber.
	 */
	public String getMediaUnk() { return checkNumber; }
	public void setMediaUnk(String v) { checkNumber = v; }
	public String getImage() { return checkNumber; }
	public String getImagePath() { return checkNumber; }
	/**
	 * Stores the class id; a null Long becomes -1, the no-class default.
	 */
	public void setYear(Long v) { timestamp = v == null ? -1 : v.longValue(); }
	public void setYear(int v) { timestamp = v; }
	/**
	 * The background colour lives in rowIndex and the text colour in highlight, as mapped above.
	 */
	public int getBackgroundColor() { return rowIndex; }
	public int getTextColor() { return highlight; }
	/**
	 * The raw p_cstmn and p_l texts under display names.
	 */
	public String getTagText() { return tag; }
	public String getFootnoteText() { return extra; }
}
