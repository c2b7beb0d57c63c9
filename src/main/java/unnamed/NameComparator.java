/*
 * Sorts Transaction2 items by an upper-cased name, then by upper-cased tag, then by category, all
 * through the default-locale Collator. The name is Registry.getSourceName(timestamp) when the
 * timestamp is not -1, and the suffix otherwise. An empty name sorts after any non-empty one.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public class NameComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareItems((Transaction2)arg0, (Transaction2)arg1);
	}

	public int compareItems(Transaction2 item1, Transaction2 item2) {
		final Collator collator = Collator.getInstance();
        String name1 = (item1.getTimestamp() != -1 ? Registry.getSourceName(item1.getTimestamp()).toUpperCase() : item1.getSuffix().toUpperCase()) ;
        String name2 = (item2.getTimestamp() != -1 ? Registry.getSourceName(item2.getTimestamp()).toUpperCase() : item2.getSuffix().toUpperCase()) ;

        if (!name1.equals(name2))     {
            if ((name1.equals("")) && (!name2.equals(""))) {
                return 1;
            } else if ((!name1.equals("")) && (name2.equals(""))) {
                return -1;
            } else {
                return collator.compare(name1, name2);
            }
        } else {
            // The tags are loaded crosswise and the compare below swaps them back. The net result
            // is item1's tag against item2's, ascending, so "A" sorts before "B".
            name1 = item2.getTag().toUpperCase();
            name2 = item1.getTag().toUpperCase();
            if (!name1.equals(name2)) {
                return collator.compare(name2, name1);
            } else {
                return collator.compare(item1.getCategory() , item2.getCategory()) ;
            }
		}
	}
}
