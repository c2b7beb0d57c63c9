/*
 * Named item that also carries two public TextView references, one for a title and one for a
 * subtitle.
 */
package unnamed;

import android.widget.TextView;

public class ItemViews extends NamedItem
{
  public TextView titleView;
  public TextView subtitleView;
}
