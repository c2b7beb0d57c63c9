package unnamed;

import android.app.Activity;
import android.graphics.Color;

import java.util.List;

public class ListHelper
{
  public static String getDisplayName(AxisConfig paramAxisConfig)
  {
    // A non-empty text2 is used as is. Otherwise text is abbreviated with a limit of 5.
    if ((paramAxisConfig.getText2() != null) && (!paramAxisConfig.getText2().equals("")))
      return paramAxisConfig.getText2();
    return UiUtils.abbreviate(paramAxisConfig.getText(), 5);
  }

  public static void addDefaultEntry(Activity paramActivity, List<ValuePair> paramList)
  {
    AxisConfig localAxisConfig = new AxisConfig();
    localAxisConfig.setText(paramActivity.getText(2131166245).toString());
    localAxisConfig.setFlags(Color.GRAY);
    ValuePair localValuePair = new ValuePair();
    localValuePair.setFirst(localAxisConfig);
    // Inserting at index 0 keeps the default entry first, so the list must be modifiable.
    paramList.add(0, localValuePair);
  }
}
