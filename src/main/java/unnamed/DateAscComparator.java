package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

public class DateAscComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareItems((Transaction2)arg0, (Transaction2)arg1);
    }

    /**
     * Ascending by month and day only, as judged by DateUtils2.isMonthDayBefore, so the year is
     * ignored. The collator takes no part in the result.
     */
    public int CompareItems(Transaction2 item1, Transaction2 item2) {
        final Collator collator = Collator.getInstance();
        final Date date1 = item1.getDate();
        final Date date2 = item2.getDate();

        // Either of the Items get a null date, we don't care which one
        if ((date2==null) || (date1==null)) {
            return 0;
        }

        if ( DateUtils2.isMonthDayBefore(date1, date2) ) {
            return -1;
        }
        if ( DateUtils2.isMonthDayBefore(date2, date1) ) {
            return 1;
        }
        // both dates are equal
        return 0;
    }
}
