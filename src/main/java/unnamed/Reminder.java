package unnamed;

import java.util.Date;

/**
 * Reminder represents a reminder record.
 * <p>
 * Extends {@link NamedItem}. Start and end times are kept as millisecond
 * values alongside start and end dates.
 */
public class Reminder extends NamedItem {
    /**
     * The millisecond values and the dates are stored independently; setting one never updates the
     * other. Millis use -1 and dates use null for not set.
     */
    long startMillis = -1;
    long endMillis = -1;
    /**
     * The name starts null, unlike note, which starts as an empty string; callers of getName must
     * allow for null.
     */
    String name;
    int priority = 0;
    /**
     * Level defaults to 1 and priority to 0.
     */
    int level = 1;
    Date startDate = null;
    Date endDate = null;
    String note = "";

    /**
     * Get start time in milliseconds.
     *
     * @return start millis or -1 when not set
     */
    public long getStartMillis() {
        return startMillis;
    }

    /**
     * Set the start time in milliseconds.
     *
     * @param startMillis milliseconds
     */
    public void setStartMillis(long startMillis) {
        // Nothing checks that the start comes before the end.
        this.startMillis = startMillis;
    }

    /**
     * Get end time in milliseconds.
     *
     * @return end millis or -1 when not set
     */
    public long getEndMillis() {
        return endMillis;
    }

    /**
     * Set the end time in milliseconds.
     *
     * @param endMillis milliseconds
     */
    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    /**
     * Get the reminder title.
     *
     * @return reminder name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the reminder title.
     *
     * @param name title text
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the reminder priority.
     *
     * @return priority value
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Set the reminder priority.
     *
     * @param priority priority value
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Get reminder level.
     *
     * @return reminder level value
     */
    public int getLevel() {
        return level;
    }

    /**
     * Set reminder level.
     *
     * @param level input level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Get the reminder end date.
     *
     * @return end date or null when not set
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Set the reminder end date.
     *
     * @param endDate end date
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Get the reminder note.
     *
     * @return note text
     */
    public String getNote() {
        return note;
    }

    /**
     * Set the reminder note.
     *
     * @param note note text
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Get the reminder start date.
     *
     * @return start date or null when not set
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Set the reminder start date.
     *
     * @param startDate start date
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

}
