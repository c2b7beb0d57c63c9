package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import de.galralor.androclass_d.main.Main;

import java.util.List;

/**
 * Lets the user pick the term (time period) the screen shows, or no term (null). The views given
 * are dimmed while the choice is open; a pick sets Main.selectedTerm and tells the listener.
 */
public class ClassSelectPanel {

	private final Activity activity;
	private final SelectionListener listener;
	private final List<View> views;
	private AlertDialog dialog;

	public ClassSelectPanel(Activity activity, SelectionListener listener, List<View> views) {
		this.activity = activity;
		this.listener = listener;
		this.views = views;
	}

	public void show(Database db, long classId) {
		final List<Reminder2> terms = DbRecordLoader.listSubjectsWithDefaults(activity, null, db);
		// No term (null) first: every reader then shows the whole period.
		terms.add(0, null);
		choose(R.string.h6_select_term, R.string.h6_no_term, terms, Main.selectedTerm, true);
	}

	/**
	 * Lets the user pick one of the class's subjects or all subjects (null); a pick sets
	 * Main.selectedSubject and tells the listener.
	 */
	public void showSubjects(Database db, long classId) {
		List<NamedItem> subjects = DbRecordLoader.loadAllFor(db, classId);
		subjects.add(0, null);
		choose(R.string.h6_select_subject, R.string.h6_all_subjects, subjects, Main.selectedSubject, false);
	}

	private void choose(int titleId, int noneId, final List<? extends NamedItem> items, NamedItem selected, final boolean term) {
		String[] names = new String[items.size()];
		int checked = -1;
		for (int i = 0; i < items.size(); i++) {
			names[i] = items.get(i) != null ? items.get(i).getText() : activity.getString(noneId);
			if (selected == null ? items.get(i) == null : items.get(i) != null && selected.getId() == items.get(i).getId()) {
				checked = i;
			}
		}
		dialog = new AlertDialog.Builder(activity).setTitle(titleId)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (term) {
							Main.selectedTerm = (Reminder2) items.get(which);
						} else {
							Main.selectedSubject = items.get(which);
						}
						hide();
						listener.onSelectionChanged();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						hide();
					}
				}).create();
		for (View v : views) {
			v.setAlpha(0.3f);
		}
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		for (View v : views) {
			v.setAlpha(1f);
		}
	}
}
