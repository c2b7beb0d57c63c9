package unnamed;

/**
 * Statistics for one data point. Sums and the count only grow, while minimum, average and value
 * are set from outside.
 */
public class DataPoint {

    double value = 0;
    /**
     * Minimum starts at 9999 like the DataSeries minimum slots, and maximum starts at 0. Maximum
     * has no setter, so only package code writes it.
     */
    double minimum = 9999;
    double maximum = 0;
    private double average = 0;
    private String label;
    /**
     * The count has no setter or reset; increment() is the only way it changes.
     */
    private int count = 0;
    double sum = 0;
    double weightedSum = 0;
    private long timestamp = 0;

    /**
     * Get the value associated with this data point.
     *
     * @return the value.
     */
    public double getValue() {
        return value;
    }

    /**
     * Set the value for this data point.
     *
     * @param value the value to be set.
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Get the minimum value.
     *
     * @return the minimum value.
     */
    public double getMinimum() {
        return minimum;
    }

    /**
     * Set the minimum value.
     *
     * @param minimum the minimum value to be set.
     */
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    /**
     * Get the average value.
     *
     * @return the average value.
     */
    public double getAverage() {
        // The average is stored as given and is never derived from sum and count.
        return average;
    }

    /**
     * Set the average value.
     *
     * @param average the average value to be set.
     */
    public void setAverage(double average) {
        this.average = average;
    }

    /**
     * Get the label associated with this data point.
     *
     * @return the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the label for this data point.
     *
     * @param label the label to be set.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the count.
     *
     * @return the count.
     */
    public int getCount() {
        return count;
    }

    /**
     * Increment the count by 1.
     */
    public void increment() {
        this.count++;
    }

    /**
     * Get the accumulated sum.
     *
     * @return the sum.
     */
    public double getSum() {
        return sum;
    }

    /**
     * Add a value to the sum.
     *
     * @param sum the value to be added.
     */
    public void addToSum(double sum) {
        // Adds to the running total instead of replacing it: addToSum(2) then addToSum(3) gives 5.
        this.sum += sum;
    }

    /**
     * Get the accumulated weighted sum.
     *
     * @return the weighted sum.
     */
    public double getWeightedSum() {
        return weightedSum;
    }

    /**
     * Add a value to the weighted sum.
     *
     * @param weightedSum the weighted value to be added.
     */
    public void addToWeightedSum(double weightedSum) {
        // Accumulates in the same way as addToSum.
        this.weightedSum += weightedSum;
    }

    /**
     * Get the maximum value.
     *
     * @return the maximum value.
     */
    public double getMaximum() {
        return maximum;
    }

    /**
     * Get the timestamp associated with this data point.
     *
     * @return the timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Set the timestamp for this data point.
     *
     * @param timestamp the timestamp to be set.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private double median = 0;
    private double variance = 0;
    private double deviation = 0;

    public double getDisplayValue() {
        return value;
    }

    public double getMedian() {
        return median;
    }

    public void setMedian(double median) {
        this.median = median;
    }

    public double getVariance() {
        return variance;
    }

    public void setVariance(double variance) {
        this.variance = variance;
    }

    public double getDeviation() {
        return deviation;
    }

    public void setDeviation(double deviation) {
        this.deviation = deviation;
    }
}
