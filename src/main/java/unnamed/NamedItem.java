/*
 * Base for named items. It adds a text field to the id and orders items by that text with the
 * default locale's Collator, so sorting follows locale rules rather than raw character codes.
 */
package unnamed;

import java.text.Collator;

public class NamedItem extends Identified
  implements Comparable
{
  protected String text = "";

  @Override
  public int compareTo(Object paramObject)
  {
    // Casts the argument, so comparing with an object that is not a NamedItem throws
    // ClassCastException.
    return compareByText((NamedItem)paramObject);
  }

  public void setText(String paramString)
  {
    this.text = paramString;
  }

  public String getText()
  {
    return this.text;
  }

  public int compareByText(NamedItem paramNamedItem)
  {
    // A Collator is fetched from Collator.getInstance on every comparison.
    return Collator.getInstance().compare(this.text, paramNamedItem.getText());
  }

  @Override
  public String toString()
  {
    return this.text;
  }

  public String getName()
  {
    return getText();
  }
}
