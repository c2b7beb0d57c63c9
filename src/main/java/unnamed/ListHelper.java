/*
 * Helpers for lists of axis configurations. getDisplayName prefers the non-empty second text and
 * otherwise passes the main text to UiUtils.abbreviate with 5. addDefaultEntry builds a grey entry
 * from a string resource and puts it first in the list.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;

import java.util.List;

public class ListHelper
{
  public static String getDisplayName(AxisConfig axisConfig)
  {
    if ((axisConfig.getText2() != null) && (!axisConfig.getText2().equals("")))
      return axisConfig.getText2();
    return UiUtils.abbreviate(axisConfig.getText(), 5);
  }

  public static void addDefaultEntry(Activity activity, List<ValuePair> list)
  {
    AxisConfig axisConfig = new AxisConfig();
    axisConfig.setText(activity.getText(2131166245).toString());
    axisConfig.setFlags(Color.GRAY);
    ValuePair pair = new ValuePair();
    pair.setFirst(axisConfig);
    // Inserting at index 0 puts the default entry before all existing ones.
    list.add(0, pair);
  }
}
