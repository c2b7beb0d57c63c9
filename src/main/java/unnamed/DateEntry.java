package unnamed;

import java.util.Date;

/**
 * DateEntry represents a date entry.
 * <p>
 * This class extends {@link NamedItem} and keeps date fields (year,
 * month, day, sequence), a label, a count, and a status value.
 */
public class DateEntry extends NamedItem {

    // Numeric date components
    int year;
    /**
     * Year, month and day are stored apart from date, and nothing keeps them in step with it. Any
     * int is accepted, with no range check.
     */
    int month;
    int day;

    // Date value
    Date date;

    // Count for the entry
    int count;

    // Display label
    String label;

    // Sequence value
    long sequence;

    // Status value
    int status = 0;

    /**
     * @return status flag
     */
    public int getStatus() {
        // Status starts at 0. Label and date start null, and count and sequence start at 0.
        return status;
    }

    /**
     * Set status flag.
     *
     * @param status status value
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Get the date value for this entry.
     *
     * @return date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Set the date for this entry.
     *
     * @param date date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Get year component.
     *
     * @return year
     */
    public int getYear() {
        return year;
    }

    /**
     * Set year component.
     *
     * @param year year value
     */
    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Get month component.
     *
     * @return month
     */
    public int getMonth() {
        return month;
    }

    /**
     * Set month component.
     *
     * @param month month value
     */
    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Get day component.
     *
     * @return day
     */
    public int getDay() {
        return day;
    }

    /**
     * Set day component.
     *
     * @param day day value
     */
    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Get sequence value.
     *
     * @return sequence
     */
    public long getSequence() {
        return sequence;
    }

    /**
     * Set sequence value.
     *
     * @param sequence sequence
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * Get display label.
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set display label.
     *
     * @param label label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the count of the entry */
    public int getCount() {
        return count;
    }

    /**
     * Set count for the entry */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Create a copy of this entry. The count is not copied and the date is shared.
     *
     * @return copy
     */
    public DateEntry copy() {
        // Because count is skipped, the copy's count is 0 whatever the original's is. Calling
        // Date.setTime on either entry's date changes both.
        DateEntry dateEntry = new DateEntry();
        dateEntry.setText(getText());
        dateEntry.setId(getId());
        dateEntry.setLabel(getLabel());
        dateEntry.setDate(getDate());
        dateEntry.setYear(getYear());
        dateEntry.setMonth(getMonth());
        dateEntry.setDay(getDay());
        dateEntry.setSequence(getSequence());
        dateEntry.setStatus(getStatus());
        return dateEntry;
    }

    /**
     * The band colour that GroupCursorReader.sortGroupsByColor stores in the count field.
     */
    public int getColor() {
        return count;
    }
}
