package unnamed;

/**
 * NamedItem holding two axis configurations with a start tick, an end tick and a kind.
 */
public class ValuePair extends NamedItem {
    /**
     * Ticks and kind start at -1, and both configs start null until set.
     */
    long startTick = -1;
    long endTick = -1;
    int kind = -1;
    AxisConfig first = null;
    AxisConfig second = null;

    /**
     * @return first
     */
    public AxisConfig getFirst() {
        // May return null. The AxisConfig is shared by reference, so changes made through it show
        // in this pair.
        return first;
    }

    /**
     * @param first first
     */
    public void setFirst(AxisConfig first) {
        this.first = first;
    }

    /**
     * @return second
     */
    public AxisConfig getSecond() {
        return second;
    }

    /**
     * @param second second
     */
    public void setSecond(AxisConfig second) {
        this.second = second;
    }

    /**
     * @return start tick of pair
     */
    public long getStartTick() {
        return startTick;
    }

    /**
     * @param i start tick of pair
     */
    public void setStartTick(long i) {
        // No check ties the start tick to the end tick; either may be set first.
        startTick = i;
    }

    /**
     * @return last tick of pair
     */
    public long getEndTick() {
        return endTick;
    }

    /**
     * @param i last tick of pair
     */
    public void setEndTick(long i) {
        endTick = i;
    }

    /**
     * @return kind
     */
    public int getKind() {
        return kind;
    }

    /**
     * @param i kind
     */
    public void setKind(int i) {
        kind = i;
    }

    // A category pair under the names the seating plan uses: the unit is the first category,
    // the unit group the second.
    public long getUnitId() {
        return startTick;
    }

    public long getUnitGroupId() {
        return endTick;
    }

    public AxisConfig getUnit() {
        return getFirst();
    }

    public void setUnit(AxisConfig unit) {
        setFirst(unit);
    }

    public void setUnitGroup(AxisConfig unitGroup) {
        setSecond(unitGroup);
    }
}
