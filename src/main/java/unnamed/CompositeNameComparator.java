package unnamed;

import java.text.Collator;
import java.util.Comparator;

public class CompositeNameComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareItems((Transaction2)arg0, (Transaction2)arg1);
    }

    /**
     * Orders by tag with empty tags last, then category, then group name, all ascending with the
     * collator. No upper-casing is applied, and all three values must be non-null.
     */
    public int CompareItems(Transaction2 item1, Transaction2 item2) {
        final Collator collator = Collator.getInstance();
        String s1_1 = item1.getTag();
        String s1_2 = item2.getTag();
        String s2_1 = item1.getCategory();
        String s2_2 = item2.getCategory();
        String s3_1 = item1.getGroupName();
        String s3_2 = item2.getGroupName();

        if (!s1_1.equals(s1_2))     {
            // tags differ, empty tags sort last
            if ((s1_1.equals("")) && (!s1_2.equals(""))) {
                return 1;
            } else if ((!s1_1.equals("")) && (s1_2.equals(""))) {
                return -1;
            } else {
                return collator.compare(s1_1, s1_2);
            }
        } else if (!s2_1.equals(s2_2))  {
            return collator.compare(s2_1, s2_2);
        } else {
            return collator.compare(s3_1, s3_2);
       }
    }
}
