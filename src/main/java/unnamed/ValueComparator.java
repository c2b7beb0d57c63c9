/*
 * Sorts Transaction2 items by getRowIndex() ascending, e.g. index 2 before 7, with equal indexes
 * giving 0. Comparing instead of subtracting avoids int overflow.
 */
package unnamed;

import java.util.Comparator;

public class ValueComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareItems((Transaction2)arg0, (Transaction2)arg1);
    }

    public int CompareItems(Transaction2 item1, Transaction2 item2) {
        final int index1 = item1.getRowIndex();
        final int index2 = item2.getRowIndex();

        if (index1 > index2) {
            return 1;
        }
        if (index1 < index2) {
            return -1;
        }
        return 0;
    }
}
