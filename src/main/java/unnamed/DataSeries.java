package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * DataSeries stores aggregated values and helper arrays for a chart series.
 */
public class DataSeries {

    // Data points keyed by a long value
    private Map<Long, DataPoint> pointsByTime = new HashMap<Long, DataPoint>();

    // Arrays of 64 entries each
    private double[] xValues = new double[64];
    /**
     * Every array here has a fixed 64 slots and is never resized, so valid indices are 0 to 63. A
     * higher index throws ArrayIndexOutOfBoundsException.
     */
    private String[] labels = new String[64];
    private int[] flags = new int[64];

    // Series name
    private String seriesName;

    // Total value
    private double total =0;

    // Arrays of values accessed by index
    private int[] counts = new int[64];
    /**
     * These five arrays are package-private, so code in the package can also write them without
     * the getters.
     */
    double[] open = new double[64];
    double[] low = new double[64];
    double[] close = new double[64];
    double[] high = new double[64];
    /**
     * Unlike the other arrays, each slot starts at 9999 (set by the constructor) instead of 0.
     */
    double[] minimum = new double[64];

    /**
     * Create a new DataSeries and initialise minimum array.
     */
    public DataSeries() {
        resetMinimums();
    }

    /**
     * Get the high-value array.
     *
     * @return high array
     */
    public double[] getHigh() {
        // The getters return the live arrays and map, not copies; writing into them changes this
        // series.
        return high;
    }

    /**
     * Get the minimum-value array.
     *
     * @return minimum array
     */
    public double[] getMinimum() {
        return minimum;
    }

    /**
     * Get the total for this data series.
     *
     * @return total
     */
    public double getTotal() {
        return total;
    }

    /**
     * Set the total for this data series.
     *
     * @param total total value
     */
    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Get the series name.
     *
     * @return series name
     */
    public String getSeriesName() {
        return seriesName;
    }

    /**
     * Set the series name.
     *
     * @param seriesName series name value
     */
    public void setSeriesName(String seriesName) {
        this.seriesName=seriesName;
    }

    /**
     * Get the x-values array.
     *
     * @return x values
     */
    public double[] getXValues() {
        return xValues;
    }

    /**
     * Get the labels array.
     *
     * @return labels
     */
    public String[] getLabels() {
        return labels;
    }

    /**
     * Get the flags array.
     *
     * @return flags
     */
    public int[] getFlags() {
        return flags;
    }

    /**
     * Get the open-values array.
     *
     * @return open values
     */
    public double[] getOpen() {
        return open;
    }

    /**
     * Get the low-values array.
     *
     * @return low values
     */
    public double[] getLow() {
        return low;
    }

    /**
     * Get the close-values array.
     *
     * @return close values
     */
    public double[] getClose() {
        return close;
    }

    /**
     * Get map of data points.
     *
     * @return map of key->DataPoint
     */
    public Map<Long, DataPoint> getPointsByTime() {
        return pointsByTime;
    }

    /**
     * Get the counts array.
     *
     * @return counts
     */
    public int[] getCounts() {
        return counts;
    }

    /**
     * Reset minimum array to a large default value.
     */
    private void resetMinimums() {
        // The bound of 64 is written out separately from the array size, so a new size must change
        // both.
        for (int i=0; i<64; i++) {
            minimum[i] = 9999;
        }
    }

    // Spread per category code; nothing in GradeCalculator fills these yet, so they stay 0.
    private double[] deviations = new double[64];
    private double[] variances = new double[64];
    private double[] medians = new double[64];

    // The statistics under the names the overview and the comparators use: the average is the
    // total, the per-category averages are the x values, the summary is the series name and the
    // sub-category points are the points by time.
    public double getAverage() {
        return total;
    }

    public double getValue() {
        return total;
    }

    public double[] getAverages() {
        return xValues;
    }

    public double[] getCategoryAverages() {
        return xValues;
    }

    public double[] getValues() {
        return xValues;
    }

    public String getSummary() {
        return seriesName;
    }

    public Map<Long, DataPoint> getSubCategoryPoints() {
        return pointsByTime;
    }

    public double[] getDeviations() {
        return deviations;
    }

    public double[] getVariances() {
        return variances;
    }

    public double[] getMedians() {
        return medians;
    }
}
