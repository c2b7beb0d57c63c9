package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import de.galralor.androclass_d.main.Main;

import java.util.List;

/**
 * Lets the user pick the term (time period) the screen shows. The views given are dimmed while
 * the choice is open; a pick sets Main.selectedTerm and tells the listener.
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
		String[] names = new String[terms.size()];
		int checked = -1;
		for (int i = 0; i < terms.size(); i++) {
			names[i] = terms.get(i).getText();
			if (Main.selectedTerm != null && Main.selectedTerm.getId() == terms.get(i).getId()) {
				checked = i;
			}
		}
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.h6_select_term)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Main.selectedTerm = terms.get(which);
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
