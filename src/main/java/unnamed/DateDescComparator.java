/*
 * Orders Transaction2 items by getDate() using Date.before, so the time of day counts as well as
 * the day, and dated items come before undated ones.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

public class DateDescComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareItems((Transaction2)arg0, (Transaction2)arg1);
    }

    public int CompareItems(Transaction2 item1, Transaction2 item2) {
        final Collator collator = Collator.getInstance();
        final Date date1 = item1.getDate();
        final Date date2 = item2.getDate();

        // Null dates sort last
        if (date1==null) {
            // Two undated items tie at 0.
            return (date2 != null ? 1 : 0);
        }
        if (date2==null) {
            return (-1);
        }

        // When item1's date is later this returns 1, so item1 follows and the earlier of two dates
        // sorts first.
        if ( date2.before(date1)) {
            return 1;
        }
        if ( date1.before(date2)) {
            return -1;
        }
        // both dates are equal
        return 0;
    }
}
