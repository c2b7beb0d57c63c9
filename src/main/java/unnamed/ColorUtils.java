/*
 * Shows colors on TextViews and lets the user pick one in a dialog. applyColor paints a view and
 * stores the color int in its tag. showColorPicker seeds its picker from that tag and, on OK,
 * writes the chosen color back through applyColor. Text color comes from a weighted brightness
 * test on the background color.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.larswerkman.colorpicker.ColorPicker;
import com.larswerkman.colorpicker.SaturationBar;
import com.larswerkman.colorpicker.ValueBar;

import java.util.List;

public class ColorUtils {
    /**
     * The value -2 selects the colordrawable resource with black, empty text instead of a solid
     * color, and the tag still records -2. Any other int is drawn as a ColorDrawable labelled with
     * its RGB parts, so 0xFF336699 shows " R:51 G:102 B:153".
     */
    public static void applyColor(Activity activity, TextView tv, int color) {
        if (color == -2) {
            tv.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.colordrawable));
            tv.setTextColor(Color.BLACK);
            tv.setText("");
        }
        else {
            tv.setBackgroundDrawable(new ColorDrawable(color));
            tv.setTextColor(textColorFor(color));
            tv.setText(" R:" + Color.red(color) + " G:" + Color.green(color) + " B:" + Color.blue(color));
        }
        tv.setTag(Integer.valueOf(color));
    }

    /**
     * Black text when isDarkColor returns true, which it does for brightness 180 or more and for
     * transparent; otherwise white.
     */
    public static int textColorFor(int color) {
        return isDarkColor(color) ? Color.BLACK : Color.WHITE;
    }

    public static int applyColorPair(Activity activity, TextView tv, TextView tv2,
                                     int color, int color2) {

        applyColor(activity, tv, color);
        // A second color equal to the first, or zero, is replaced by black or white picked from
        // the first color's brightness. The returned value is the color actually applied to tv2.
        if (color2 == color || color2 == 0) {
            color2 = isDarkColor(color) ? Color.BLACK : Color.WHITE;
        }
        applyColor(activity, tv2, color2);
        return color2;
    }

    public static boolean isDarkColor(int color) {
        if (Color.TRANSPARENT == color) {
            return true;
        }
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        // Weighted brightness, truncated to int, with weights summing to 1.0. White gives
        // sqrt(65025 × 1.0) = 255 and returns true. Pure red gives sqrt(65025 × 0.241) ≈ 125 and
        // returns false.
        int brightness = (int) Math.sqrt(
                rgb[0] * rgb[0] * .241 +
                        rgb[1] * rgb[1] * .691 +
                        rgb[2] * rgb[2] * .068);
        return brightness >= 180;
    }


    public static void showColorPicker(final Activity activity, Database db, final TextView tv) {
        RelativeLayout colorPicker =
                UiUtils.inflateRelativeLayout(activity, R.layout.color_dialog);
        final ColorPicker picker = (ColorPicker)colorPicker.findViewById(R.id.picker);
        picker.a((EditText) colorPicker.findViewById(R.id.red_text),
                (EditText) colorPicker.findViewById(R.id.green_text),
                (EditText) colorPicker.findViewById(R.id.blue_text));

        SaturationBar sb = (SaturationBar) colorPicker.findViewById(R.id.saturationbar);
        ValueBar vb = (ValueBar) colorPicker.findViewById(R.id.valuebar);
        picker.addSaturationBar(sb);
        picker.addValueBar(vb);

        // The tag is null until applyColor has run on this view; when present it must be an
        // Integer for this cast.
        if (tv.getTag() != null) {
            picker.setColor(((Integer) tv.getTag()));
        }

        final List<Integer> colorList = DbRecordLoader.listDistinctColors(db);
        final ListView colorListView =
                (ListView) colorPicker.findViewById(R.id.color_configs);

        // The saved-color list is made visible 700 ms later, posted on the dialog's root view.
        colorPicker.postDelayed(new Runnable() { public void run() {
                colorListView.setVisibility(View.VISIBLE);
            }},
            700);


        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The picker's color is read when OK is pressed, and applyColor also
                        // refreshes the view's tag.
                        final int color = picker.getColor();
                        applyColor(activity, tv, color);
                    }
                };

        DialogInterface.OnClickListener negativeListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                };

        AlertDialog dlg = new AlertDialog.Builder(activity)
                .setView(colorPicker)
                .setPositiveButton(R.string.set_color_pos, positiveListener)
                .setNegativeButton(R.string.set_color_neg, negativeListener)
                .create();

        // Built after create() because the adapter receives the dialog, the picker and the
        // distinct colors loaded from the database.
        ColorListAdapter adapter = new ColorListAdapter(
                activity, colorList, picker, dlg);

        colorListView.setAdapter(adapter);
        dlg.setTitle(R.string.change_color);

        dlg.show();
        // The keyboard stays hidden on open even though the dialog has text fields.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
