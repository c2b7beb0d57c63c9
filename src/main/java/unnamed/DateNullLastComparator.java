/*
 * Orders Transaction2 items by getDate() through DateUtils2.isMonthDayBefore, with undated items
 * placed after dated ones.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

public class DateNullLastComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareItems((Transaction2)arg0, (Transaction2)arg1);
    }

    public int CompareItems(Transaction2 item1, Transaction2 item2) {
        final Collator collator = Collator.getInstance();
        final Date date1 = item1.getDate();
        final Date date2 = item2.getDate();

        // Null dates sort last
        if (date1==null) {
            return (date2 != null ? 1 : 0);
        }
        if (date2==null) {
            return (-1);
        }

        // If item1's date is before item2's under that test, returning 1 puts item1 after, so the
        // later date sorts first. When neither is before the other the result is 0.
        if ( DateUtils2.isMonthDayBefore(date1, date2) ) {
            return 1;
        }
        if ( DateUtils2.isMonthDayBefore(date2, date1) ) {
            return -1;
        }
        // both dates are equal
        return 0;
    }
}
