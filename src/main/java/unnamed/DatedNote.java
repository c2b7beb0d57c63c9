package unnamed;

import java.util.Date;

/**
 * DatedNote represents a note record associated with a date.
 * <p>
 * This class extends {@link NamedItem} and adds a title and a description string
 * as well as an associated {@link Date}.
 */
public class DatedNote extends NamedItem {

    // Note title
    private String title = "";

    // Note description/body text
    private String description = "";

    // Associated date for the note
    private Date date = null;

    // Rank value (not used)
    private int rank = -1;

    /**
     * Get the note title.
     *
     * @return title string
     */
    public String getTitle() {
        // Starts as an empty string. The setter stores whatever it is given, null included.
        return title;
    }

    /**
     * Set the note title.
     *
     * @param title title string to store
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the note description/body.
     *
     * @return description string
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the note description/body.
     *
     * @param description description string to store
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the associated date for this note.
     *
     * @return date or null if not set
     */
    public Date getDate() {
        // Null until setDate is called. The Date is kept by reference, so a caller that later
        // changes its Date object also changes this note.
        return date;
    }

    /**
     * Set the associated date for this note.
     *
     * @param date date value to store
     */
    public void setDate(Date date) {
        this.date = date;
    }
}
