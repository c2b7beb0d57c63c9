package unnamed;

import java.util.Date;

/**
 * ScheduleItem represents a scheduled item.
 * <p>
 * This class extends {@link NamedItem} and provides start/end dates plus a
 * title.
 */
public class ScheduleItem extends NamedItem {

    // Title for the schedule item
    private String title = "";

    // Start date for the scheduled item
    private Date startDate = null;

    // End date for the scheduled item
    private Date endDate = null;

    // Rank value
    private int rank = -1;

    // Depth of the schedule item
    private int depth = -2;

    /**
     * Get the displayed title.
     *
     * @return title string
     */
    public String getTitle() {
        // Starts as an empty string; the setters accept null.
        return title;
    }

    /**
     * Set the displayed title.
     *
     * @param title title string
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the schedule start date.
     *
     * @param startDate date of start
     */
    public void setStartDate(Date startDate) {
        // Dates are stored by reference and null is allowed. Nothing checks that the end comes
        // after the start.
        this.startDate = startDate;
    }

    /**
     * Set the schedule end date.
     *
     * @param endDate date of end
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Get the item rank.
     *
     * @return rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * Set the item rank.
     *
     * @param rank rank value
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Get the depth.
     *
     * @return depth
     */
    public int getDepth() {
        // Depth starts at -2 and rank at -1 until they are set.
        return depth;
    }

    /**
     * Set the depth.
     *
     * @param depth depth value
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

}
