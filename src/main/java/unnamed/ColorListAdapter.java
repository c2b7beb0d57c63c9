/*
 * Feeds the dialog's list of colours already in use. Each row is a TextView that is reused when
 * possible. The row's background is its colour and its label gives the red, green and blue parts.
 * The click listener is set anew on every bind, so a reused row always acts on the colour it shows
 * now.
 */
package unnamed;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.larswerkman.colorpicker.ColorPicker;

/**
 * The colours already in use, one swatch per row. A tap on a swatch sets it in the picker and
 * confirms the dialog, as the positive button does.
 */
public class ColorListAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<Integer> colors;
	private final ColorPicker picker;
	private final AlertDialog dialog;

	public ColorListAdapter(Activity activity, List<Integer> colors, ColorPicker picker, AlertDialog dialog) {
		this.activity = activity;
		this.colors = colors;
		this.picker = picker;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list instead of throwing.
		return colors == null ? 0 : colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView swatch = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		// Kept final so the listener below captures this row's colour, not that of an earlier
		// binding.
		final int color = colors.get(position).intValue();
		swatch.setBackgroundColor(color);
		swatch.setTextColor(ColorUtils.textColorFor(color));
		// An opaque pure red shows " R:255 G:0 B:0".
		swatch.setText(" R:" + Color.red(color) + " G:" + Color.green(color) + " B:" + Color.blue(color));
		swatch.setPadding(8, 16, 8, 16);
		swatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				picker.setColor(color);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		});
		return swatch;
	}
}
