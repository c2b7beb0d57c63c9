/*
 * Replaces the spinner's dropdown with a multi-choice dialog over the items from setItems, keeping
 * tick states in a parallel boolean array. Dialog toggles update that array. Closing the dialog
 * rebuilds the one-entry adapter with a summary text and passes the array to the
 * SelectionListener.
 */
package de.galralor.androclass.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

/**
 * Spinner that opens a multi-choice dialog instead of a dropdown. setItems must run before the
 * first click; it gives selected one slot per item.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {
	private List<String> items;
	/**
	 * selected[i] is the tick state of items.get(i), and the dialog reads and edits this same
	 * array.
	 */
	private boolean[] selected;
	private String defaultText;
	private SelectionListener listener;
	
	public interface SelectionListener {
		void onSelectionChanged (boolean [] selected);
	}
	
	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) {
			selected[which] = true;
		} else {
			selected[which] = false;
		}
	}
	
	/**
	 * Runs for OK too, since OK calls dialog.cancel(). With A and C of A, B, C ticked, the text is
	 * "A, C, " trimmed to "A, C". With none ticked it is empty, and with all ticked it is
	 * defaultText. setItems must supply a non-null listener, as it is called here directly.
	 */
	public void onCancel(DialogInterface dialog) {
		// refresh text on spinner
		StringBuffer spinnerBuffer = new StringBuffer();
		boolean someUnselected = false;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i] == true) {
				spinnerBuffer.append(items.get(i));
				spinnerBuffer.append(", ");
			} else {
				someUnselected = true;
			}
		}
		String spinnerText;
		if (someUnselected) {
			spinnerText = spinnerBuffer.toString();
			if (spinnerText.length() > 2)
				spinnerText = spinnerText.substring(0, spinnerText.length()-2);
		} else {
			spinnerText = defaultText;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.getContext(),
				android.R.layout.simple_spinner_item,
				new String[] {spinnerText});
		this.setAdapter(adapter);
		listener.onSelectionChanged(selected);
	}
	
	@Override
	public boolean performClick() {
		// The dialog starts from the current ticks. Returning true reports the click as handled
		// without opening the Spinner's own popup.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(
				items.toArray(new CharSequence[items.size()]), selected, this);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}
	
	/**
	 * Every item starts ticked, so allText is shown until the first untick.
	 */
	public void setItems(List<String> items, String allText, SelectionListener listener) {
		this.items = items;
		this.defaultText = allText;
		this.listener = listener;
		selected = new boolean[items.size()];
		Arrays.fill(selected, true);
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				new String[] {allText}));
	}

	/**
	 * Returns the live array, so changes made by the caller alter the next dialog's ticks.
	 */
	public boolean[] getSelected() {
		return selected;
	}
}
