/*
 * Holds one class row in named fields with defaults, which the loader and saveItem read and write
 * one field at a time. Unset ids and times start at -1, texts at empty strings, the weight at 9999
 * and the kind at -1. The mark-scheme entry is kept as a separate object in folder. The overloads
 * near the end accept narrower or boxed values, and the scheme getters are three names for the one
 * endTime field.
 */
package unnamed;

/**
 * One row of the classes table, as DbRecordLoader.readItem fills it and saveItem stores it:
 * text = name, title = year, artist = room, offsetY = status, startTime = class teacher id,
 * endTime = mark scheme id, lastPlayed = sorting, bytes = class type, weight = class_six,
 * groupId/rowId/sortKey = second, third and fourth contact ids, order = background colour,
 * modified = time period, created = class_s, color = text colour, label/deadline/expiry = the
 * cl_gn/cl_gp/cl_gid group columns. The folder is the mark scheme's dropdown entry.
 */
public class Track extends NamedItem {

	private String title = "";
	private String artist = "";
	private int offsetY;
	private int flags;
	private long startTime = -1;
	private long endTime = -1;
	private long lastPlayed = -1;
	private long bytes = -1;
	/**
	 * Starts at 9999, unlike the other numeric fields, which start at -1 or 0.
	 */
	private int weight = 9999;
	private long groupId = -1;
	private long rowId = -1;
	private int order;
	private long sortKey = -1;
	private long modified = -1;
	private long created = -1;
	private int color;
	private String label = "";
	/**
	 * deadline (cl_gp) starts at 0, while expiry (cl_gid) starts at -1.
	 */
	private long deadline;
	private long expiry = -1;
	/**
	 * -1 until set.
	 */
	private int kind = -1;
	/**
	 * Null until setFolder is called; getFolder returns it as it is, so readers must allow for
	 * null.
	 */
	private Progress folder;
	private int width;
	private String location = "";
	private int textColor;
	private int height;
	private int offsetX;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getArtist() { return artist; }
	public void setArtist(String artist) { this.artist = artist; }
	public int getOffsetY() { return offsetY; }
	public void setOffsetY(int offsetY) { this.offsetY = offsetY; }
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public long getLastPlayed() { return lastPlayed; }
	public void setLastPlayed(long lastPlayed) { this.lastPlayed = lastPlayed; }
	public long getBytes() { return bytes; }
	public void setBytes(long bytes) { this.bytes = bytes; }
	public int getWeight() { return weight; }
	public void setWeight(int weight) { this.weight = weight; }
	public long getGroupId() { return groupId; }
	public void setGroupId(long groupId) { this.groupId = groupId; }
	public long getRowId() { return rowId; }
	public void setRowId(long rowId) { this.rowId = rowId; }
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public long getSortKey() { return sortKey; }
	public void setSortKey(long sortKey) { this.sortKey = sortKey; }
	public long getModified() { return modified; }
	public void setModified(long modified) { this.modified = modified; }
	public long getCreated() { return created; }
	public void setCreated(long created) { this.created = created; }
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public long getDeadline() { return deadline; }
	public void setDeadline(long deadline) { this.deadline = deadline; }
	public long getExpiry() { return expiry; }
	public void setExpiry(long expiry) { this.expiry = expiry; }
	public int getKind() { return kind; }
	public void setKind(int kind) { this.kind = kind; }
	public Progress getFolder() { return folder; }
	public void setFolder(Progress folder) { this.folder = folder; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public int getTextColor() { return textColor; }
	public void setTextColor(int textColor) { this.textColor = textColor; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getOffsetX() { return offsetX; }
	public void setOffsetX(int offsetX) { this.offsetX = offsetX; }
	/**
	 * Sets the inherited text to an empty string, so getName on a new, unfilled class returns "".
	 */
	public Track() { setText(""); }
	/**
	 * The int overload of setBytes; an int argument picks it and is widened into the long field.
	 */
	public void setBytes(int bytes) { this.bytes = bytes; }
	/**
	 * Accepts a boxed colour, and null becomes 0.
	 */
	public void setColor(Integer color) { this.color = color == null ? 0 : color.intValue(); }
	/**
	 * The same null-to-0 rule for the background colour.
	 */
	public void setOrder(Integer order) { this.order = order == null ? 0 : order.intValue(); }
	public String getName() { return getText(); }
	/**
	 * getMarkSystem, getSchemeId and getScaleId all return endTime, the mark scheme id, under the
	 * names different screens use.
	 */
	public long getMarkSystem() { return endTime; }
	public long getSchemeId() { return endTime; }
	public long getScaleId() { return endTime; }
}
