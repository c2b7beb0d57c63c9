package unnamed;

import java.util.Date;
import java.util.List;

import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The settings of the next dialog an edit screen shows (DialogActivity.onCreateDialog and
 * onPrepareDialog read them; the show methods fill them before showDialog).
 */
public class PickerSettings {

	/** While set, no dialog is built. Every show method clears it. */
	private boolean enabled = false;
	/** Title resource of the dialog (0: none). */
	private int month = 0;
	/** Maximum text length of a text dialog. */
	private int year = 0;
	/** Line count of a text dialog. */
	private int day = 1;
	/** Input type of the text field, -1 keeps the layout's. */
	private int selectedPosition = -1;
	/** Year, month and day the date picker is built with. */
	private int selection = 0;
	private int offset = 0;
	private int flags = 0;
	/** Title resource of the empty-list alert. */
	private int minValue = 0;
	/** Message resource of the info dialog. */
	private int maxValue = 0;
	private String title = "";
	private String label = "";
	private Date date;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	/** The view whose text the dialog edits or fills. */
	private TextView textView;
	private EditText editText;
	private List<? extends NamedItem> items;
	private String[] options;
	/** Takes the id of the picked item. */
	private RowIdHolder rowRef;

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public int getDay() { return day; }
	public void setDay(int day) { this.day = day; }
	public int getSelectedPosition() { return selectedPosition; }
	public void setSelectedPosition(int selectedPosition) { this.selectedPosition = selectedPosition; }
	public int getSelection() { return selection; }
	public void setSelection(int selection) { this.selection = selection; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	public int getMinValue() { return minValue; }
	public void setMinValue(int minValue) { this.minValue = minValue; }
	public int getMaxValue() { return maxValue; }
	public void setMaxValue(int maxValue) { this.maxValue = maxValue; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public DatePickerDialog.OnDateSetListener getDateSetListener() { return dateSetListener; }
	public void setDateSetListener(DatePickerDialog.OnDateSetListener listener) { this.dateSetListener = listener; }
	public TextView getTextView() { return textView; }
	public void setTextView(TextView textView) { this.textView = textView; }
	public EditText getEditText() { return editText; }
	public void setEditText(EditText editText) { this.editText = editText; }
	public List<? extends NamedItem> getItems() { return items; }
	public void setItems(List<? extends NamedItem> items) { this.items = items; }
	public String[] getOptions() { return options; }
	public void setOptions(String[] options) { this.options = options; }
	public RowIdHolder getRowRef() { return rowRef; }
	public void setRowRef(RowIdHolder rowRef) { this.rowRef = rowRef; }

	/** The texts of the list dialog: the items' texts, else the options. */
	public CharSequence[] getValues() {
		if (items != null && items.size() > 0) {
			CharSequence[] values = new CharSequence[items.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = items.get(i).getText();
			}
			return values;
		}
		return options;
	}
}
