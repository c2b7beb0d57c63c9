/*
 * Sorts Bounds objects by getTop() from largest to smallest. With tops 5.0 and 2.0 the first
 * returns -1 and stays ahead, and equal tops return 0.
 */
package unnamed;

import java.util.Comparator;

public class CountDescComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareCount((Bounds)arg0, (Bounds)arg1);
    }

    public int CompareCount(Bounds view1, Bounds view2) {
        final double viewC1 = view1.getTop();
        final double viewC2 = view2.getTop();

        if (viewC1 > viewC2 ) {
            return -1;
        }
        if (viewC1 < viewC2) {
            return 1;
        }
        // both values are equal
        return 0;
    }
}
