/*
 * Holds one task's fields as a mutable record on top of the text and id that NamedItem supplies.
 * Most numeric fields start at -1, the two index fields at -2, and dates at
 * DateUtils2.getFarFuture(). Three helpers work across records: copy builds a new record field by
 * field, differsFrom reports whether any compared field changed, and copyChangesInto writes into a
 * third record only the fields where this record and a reference record disagree. A caller can
 * keep a copy before editing, test it with differsFrom, and pass it as other to copyChangesInto to
 * apply just the edits to base.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Date;

/**
 * TaskRecord represents a task record.
 * <p>
 * This class extends {@link NamedItem} and contains the task's fields together
 * with copy and comparison helpers.
 */
public class TaskRecord extends NamedItem {
    /**
     * Both ids start at -1 when unset and, unlike the id held by NamedItem, both take part in
     * differsFrom.
     */
    private long localId = -1;
    private long remoteId = -1;
    /**
     * All four dates start from DateUtils2.getFarFuture(); start and end dates must stay non-null
     * because differsFrom and copyChangesInto call getTime() on them without a null check.
     */
    private Date created = DateUtils2.getFarFuture();
    private String title = "";
    private int status = -1;
    private long startTime = -1;
    private String notes = "";
    private Date startDate = DateUtils2.getFarFuture();
    private Date endDate = DateUtils2.getFarFuture();
    private long offsetMs = -1;
    private int level = -1;
    private int phase = -1;
    private Date deadline = DateUtils2.getFarFuture();
    private int weight = -1;
    private String code = "";
    private int marker = -1;
    private int stage = -1;
    private int extent = -1;
    private boolean locked = false;
    private boolean hidden = false;

    /**
     * mode starts at 1, unlike the -1 default that most numeric fields here use.
     */
    private int mode = 1;
    private boolean pinned = false;
    private boolean archived = false;
    private boolean starred = false;
    private boolean flagged = false;
    private int repeatCount = 0;
    /**
     * colour holds an android.graphics.Color int, defaults to Color.BLACK, and is compared as a
     * plain int.
     */
    private int colour = Color.BLACK;
    private String tags = "";
    private long sortKey = -1;
    private String extra = "";
    /**
     * groupIndex and parentIndex default to -2, so a -1 set by a caller stays distinct from the
     * unset value.
     */
    private int groupIndex = -2;
    private int parentIndex = -2;
    private String description = "";

    // minIndex and maxIndex are neither copied nor compared.
    private int minIndex = 0;
    private int maxIndex = 0;

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * created is carried over by copy but is neither compared by differsFrom nor transferred by
     * copyChangesInto.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The Date is stored by reference, so a record made by copy holds the same object, and
     * mutating it through one record changes the other.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getOffsetMs() {
        return offsetMs;
    }

    /**
     * offsetMs is carried over by copy but takes no part in differsFrom or copyChangesInto.
     */
    public void setOffsetMs(long offsetMs) {
        this.offsetMs = offsetMs;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public Date getDeadline() {
        return deadline;
    }

    /**
     * A null deadline is accepted here; differsFrom then never counts the deadline as changed, and
     * copyChangesInto leaves base's deadline alone when this record's is null.
     */
    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getCode() {
        return code;
    }

    /**
     * differsFrom compares code with TextUtils.equals, so two null codes count as equal.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public int getMarker() {
        return marker;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getExtent() {
        return extent;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public String getDescription() {
        return description;
    }

    /**
     * description and extra are carried over by copy but are neither compared nor transferred.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getColour() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * pinned is compared by differsFrom, but copyChangesInto does not transfer it, so base keeps
     * its own pinned value.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Copies all fields except minIndex and maxIndex into a new record.
     * Dates are shared, not cloned.
     */
    public TaskRecord copy() {
        // The new record starts from the field defaults, so minIndex and maxIndex in the copy are
        // 0 whatever this record holds.
        TaskRecord t = new TaskRecord();
        // The NamedItem text and id are copied along with this class's own fields.
        t.setText(getText());
        t.setId(getId());
        t.setLocalId(getLocalId());
        t.setRemoteId(getRemoteId());
        t.setCreated(getCreated());
        t.setStatus(getStatus());
        t.setTitle(getTitle());
        t.setStartTime(getStartTime());
        t.setNotes(getNotes());
        t.setStartDate(getStartDate());
        t.setEndDate(getEndDate());
        t.setOffsetMs(getOffsetMs());
        t.setLevel(getLevel());
        t.setPhase(getPhase());
        t.setDeadline(getDeadline());
        t.setWeight(getWeight());
        t.setCode(getCode());
        t.setMarker(getMarker());
        t.setStage(getStage());
        t.setExtent(getExtent());
        t.setTags(getTags());
        t.setSortKey(getSortKey());
        t.setDescription(getDescription());
        t.setExtra(getExtra());
        t.setGroupIndex(getGroupIndex());
        t.setColour(getColour());
        t.setParentIndex(getParentIndex());
        t.setLocked(isLocked());
        t.setHidden(isHidden());
        t.setRepeatCount(getRepeatCount());
        t.setMode(getMode());
        t.setPinned(isPinned());
        t.setArchived(isArchived());
        t.setStarred(isStarred());
        t.setFlagged(isFlagged());
        return t;
    }

    /**
     * Copies fields of this record that differ from `other` into `base`
     * and returns `base`.
     */
    public TaskRecord copyChangesInto(TaskRecord base, TaskRecord other) {
        // This record supplies the new values, other is the reference they are compared against,
        // and base receives them. other must be non-null, and this record's text, notes and tags
        // must be non-null because equals is called on them. For example, if this status is 2 and
        // other's is 1, base's status becomes 2; if both are 1, base keeps whatever status it had,
        // such as 5.
        if (!getText().equals(other.getText())) {
            base.setText(getText());
        }
        if (getLocalId() != other.getLocalId()) {
            base.setLocalId(getLocalId());
        }
        if (getRemoteId() != other.getRemoteId()) {
            base.setRemoteId(getRemoteId());
        }
        if (getStatus() != other.getStatus()) {
            base.setStatus(getStatus());
        }
        if (getStartTime() != other.getStartTime()) {
            base.setStartTime(getStartTime());
        }
        if (!getNotes().equals(other.getNotes())) {
            base.setNotes(getNotes());
        }
        // Dates are compared by instant through getTime(), so two different Date objects for the
        // same time count as unchanged, and base keeps its own.
        if (getStartDate().getTime() != other.getStartDate().getTime()) {
            base.setStartDate(getStartDate());
        }
        if (getEndDate().getTime() != other.getEndDate().getTime()) {
            base.setEndDate(getEndDate());
        }
        if (getLevel() != other.getLevel()) {
            base.setLevel(getLevel());
        }
        if (getPhase() != other.getPhase()) {
            base.setPhase(getPhase());
        }
        // A null deadline on this record skips the check, so base's deadline stays as it was.
        if (getDeadline() != null && getDeadline().getTime() != other.getDeadline().getTime()) {
            base.setDeadline(getDeadline());
        }
        if (getWeight() != other.getWeight()) {
            base.setWeight(getWeight());
        }
        if (getCode() != other.getCode()) {
            base.setCode(getCode());
        }
        if (getMarker() != other.getMarker()) {
            base.setMarker(getMarker());
        }
        if (getStage() != other.getStage()) {
            base.setStage(getStage());
        }
        if (getExtent() != other.getExtent()) {
            base.setExtent(getExtent());
        }
        if (!getTags().equals(other.getTags())) {
            base.setTags(getTags());
        }
        if (getSortKey() != other.getSortKey()) {
            base.setSortKey(getSortKey());
        }
        if (getGroupIndex() != other.getGroupIndex()) {
            base.setGroupIndex(getGroupIndex());
        }
        if (getColour() != other.getColour()) {
            base.setColour(getColour());
        }
        if (getParentIndex() != other.getParentIndex()) {
            base.setParentIndex(getParentIndex());
        }
        if (isLocked() != other.isLocked()) {
            base.setLocked(isLocked());
        }
        if (isHidden() != other.isHidden()) {
            base.setHidden(isHidden());
        }
        if (getRepeatCount() != other.getRepeatCount()) {
            base.setRepeatCount(getRepeatCount());
        }
        if (getMode() != other.getMode()) {
            base.setMode(getMode());
        }
        if (isArchived() != other.isArchived()) {
            base.setArchived(isArchived());
        }
        if (isStarred() != other.isStarred()) {
            base.setStarred(isStarred());
        }
        if (isFlagged() != other.isFlagged()) {
            base.setFlagged(isFlagged());
        }
        // base is changed in place and also returned. Fields with no check above, such as title,
        // created, offsetMs, description, extra and pinned, keep base's values.
        return base;
    }

    /**
     * Returns true if other is null or differs from this record in a compared field.
     */
    public boolean differsFrom(TaskRecord other) {
        // The checks are joined with ||, so evaluation stops at the first difference, and a null
        // other returns true before any getter is called on it. The deadline counts as changed
        // only when both deadlines are non-null and their times differ; a null on either side is
        // not a difference. id, created, offsetMs, description and extra are not compared, so
        // records that differ only there give false. For example, titles "A" and "B" return true
        // at the title check even if nothing else differs.
        return (other == null) || !getText().equals(other.getText()) ||
                (getLocalId() != other.getLocalId()) ||
                (getRemoteId() != other.getRemoteId()) ||
                (getStatus() != other.getStatus()) ||
                !getTitle().equals(other.getTitle()) ||
                (getStartTime() != other.getStartTime()) ||
                !getNotes().equals(other.getNotes()) ||
                (getStartDate().getTime() != other.getStartDate().getTime()) ||
                (getEndDate().getTime() != other.getEndDate().getTime()) ||
                (getLevel() != other.getLevel()) ||
                (getPhase() != other.getPhase()) ||
                ((getDeadline() != null) && (other.getDeadline() != null) && (getDeadline().getTime() != other.getDeadline().getTime())) ||
                (getWeight() != other.getWeight()) ||
                !TextUtils.equals(getCode(), other.getCode()) ||
                (getMarker() != other.getMarker()) ||
                (getStage() != other.getStage()) ||
                (getExtent() != other.getExtent()) ||
                !getTags().equals(other.getTags()) ||
                (getSortKey() != other.getSortKey()) ||
                (getGroupIndex() != other.getGroupIndex()) ||
                (getColour() != other.getColour()) ||
                (getParentIndex() != other.getParentIndex()) ||
                (isLocked() != other.isLocked()) ||
                (isHidden() != other.isHidden()) ||
                (getRepeatCount() != other.getRepeatCount()) ||
                (getMode() != other.getMode()) ||
                (isPinned() != other.isPinned()) ||
                (isArchived() != other.isArchived()) ||
                (isStarred() != other.isStarred()) ||
                (isFlagged() != other.isFlagged());
    }

}
