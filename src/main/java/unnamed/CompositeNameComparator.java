/*
 * Sorts Transaction2 items on three keys in turn: tag, then category, then group name. Each key is
 * compared with the default-locale Collator. Category is consulted only when the tags are equal,
 * and group name only when the categories are equal too.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public class CompositeNameComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {

        return CompareItems((Transaction2)arg0, (Transaction2)arg1);
    }

    public int CompareItems(Transaction2 item1, Transaction2 item2) {
        final Collator collator = Collator.getInstance();
        String tag1 = item1.getTag();
        String tag2 = item2.getTag();
        String category1 = item1.getCategory();
        String category2 = item2.getCategory();
        String groupName1 = item1.getGroupName();
        String groupName2 = item2.getGroupName();

        if (!tag1.equals(tag2))     {
            // tags differ, empty tags sort last
            if ((tag1.equals("")) && (!tag2.equals(""))) {
                return 1;
            } else if ((!tag1.equals("")) && (tag2.equals(""))) {
                return -1;
            } else {
                // Reached only when both tags are non-empty and differ, e.g. "Food" against "Rent"
                // gives a negative result.
                return collator.compare(tag1, tag2);
            }
        } else if (!category1.equals(category2))  {
            return collator.compare(category1, category2);
        } else {
            return collator.compare(groupName1, groupName2);
       }
    }
}
