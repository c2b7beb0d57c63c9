/*
 * Lists DatedNote records for a time range in a ListView, reading them through
 * DbRecordLoader.listNotes and deleting them through AttributeTable. Its controller is cast to
 * AttachmentPage for an edit form: select fills nameField, rateField and dateView from a note,
 * onPause saves the form back, and onOpen and onResume expand the form and hide its file view.
 * Each row carries a Row tag of type 14 so onItemClick can recognise note rows and select them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass_d.main.EE;

import java.util.Date;
import java.util.List;

public class ItemListPanel extends PeriodSelector {

	/**
	 * Loaded by DbRecordLoader.listNotes, which also receives the previous list; the adapter is
	 * built over it on the first load and the delete handler removes entries from it.
	 */
	private List<DatedNote> items = null;

	private String emptyText = "";
	private ViewGroup headerContainer = null;
	/**
	 * Passed through to listNotes and insertAttribute.
	 */
	private int sortMode;

	public int selectedPosition = -1;

	public ItemListPanel(BaseTabPage _ctrl, Activity _a, Database _h,
			View.OnTouchListener _t, long start, long end, int _sortMode) {

		super(_a, _h, start, end);
		container = new ListView(_a);
		sortMode = _sortMode;

		headerRes = R.string.attachments;
		messageRes = R.string.message_addFile;

		controller = _ctrl;
	}

	@Override
	public void refresh() {
		// Reloads the range already stored, so the list stays unchanged while endTime is -1.
		reloadList(startTime, endTime);
	}

	public void reloadList(long start, long end) {
		// An end of -1 means no range, and the list is left unchanged. onOpen treats endTime
		// -1 the same way.
		if (end != -1) {
			startTime = start;
			endTime = end;
			items = DbRecordLoader.listNotes(items, getQuery(), startTime,
					endTime, refreshDelay, null, null, sortMode);
			// The adapter is created once, with this panel as every row's touch listener; later
			// loads only notify it.
			if (((ListView) container).getAdapter() != null)
				((ArrayAdapter) ((ListView) container).getAdapter())
						.notifyDataSetChanged();
			else
				((ListView) container).setAdapter(new ItemAdapter(activity, 0,
						items, this));
		}
	}

	@Override
	public void onPause() {

		// Reads the form on the controller, which must be an AttachmentPage, and stores it as a
		// NOTE attribute under selectedKey for the current range; a form without a date tag gets
		// the current time.
		String title = ((AttachmentPage) controller).rateField.getText()
				.toString();
		String text = ((AttachmentPage) controller).nameField.getText()
				.toString();
		Date date = (Date) ((AttachmentPage) controller).dateView.getTag();
		if (date == null)
			date = new Date();

		AttributeTable.insertAttribute(query.database, selectedKey, -1, startTime,
				endTime, text, "", title, date, AttributeKinds.NOTE, sortMode);

		// Makes SpinnerPanel reload the active panel in the following updateButtonVisibility call.
		controller.needsReload = true;
		controller.updateButtonVisibility(false);

	}

	@Override
	public void buildContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// No context menu while the controller's animating flag is set.
		if (!controller.animating)
			super.buildContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item, View itemView) {

		Row row = (Row) itemView.getTag();

		return super.onMenuItemSelected(item, itemView);
	}

	/**
	 * Builds the note rows from the list it was given.
	 */
	public class ItemAdapter extends ArrayAdapter<DatedNote> {

		List<DatedNote> items = null;
		Context context = null;
		View.OnTouchListener touchListener = null;

		public ItemAdapter(Context _ctx, int textViewResourceId,
				List<DatedNote> objects, View.OnTouchListener _t) {
			super(_ctx, textViewResourceId, objects);

			items = objects;
			context = _ctx;
			touchListener = _t;

		}

		@Override
		public View getView(int pos, View reuseView, ViewGroup parent) {

			Row row = null;
			DatedNote item = items.get(pos);

			// Only newly inflated rows get the touch listener, a Row tag of type 14 and
			// context-menu registration; reused views keep theirs.
			if (reuseView == null) {
				reuseView = UiUtils.inflate(activity,
						R.layout.attachment_row);
				reuseView.setOnTouchListener(touchListener);
				row = new Row();
				reuseView.setTag(row);
				row.setType(14);

				activity.registerForContextMenu(reuseView);
			} else {
				row = (Row) reuseView.getTag();
			}

			// Restores a recycled view that the delete handler hid and made unclickable.
			reuseView.setVisibility(View.VISIBLE);
			reuseView.setClickable(true);

			row.setValue(item);

			// Removes a finished delete animation, which stays applied because of setFillAfter,
			// from a recycled view.
			reuseView.clearAnimation();

			((TextView) reuseView.findViewById(R.id.dateField)).setText(DateUtils2
					.formatDefaultFlagged(item.getDate(), true));

			((TextView) reuseView.findViewById(R.id.textField)).setText(item
					.getText());

			((TextView) reuseView.findViewById(R.id.ratingField)).setText(item
					.getTitle());

			((ImageView) reuseView.findViewById(R.id.attachmentImage))
					.setImageResource(R.drawable.ic_menu_paste_holo_light);

			return reuseView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are not passed on to ArrayAdapter.
			if (observer != null)
				super.unregisterDataSetObserver(observer);
		}

	}

	/**
	 * Only cells holding a DatedNote react. After confirmation the row plays R.anim.delete, held
	 * in its end state; when it ends, the record is deleted, the view hidden and made unclickable,
	 * and the note removed from items before the adapter is notified.
	 */
	@Override
	public void onItemAction(final Activity activity, final Cell cell,
			final View view) {

		if (cell != null && cell.getValue() != null
				&& cell.getValue() instanceof DatedNote) {
			UiUtils.showConfirmDialog(activity,
					R.string.delete_attachment_title,
					R.string.delete_attachment_text,
					2130837539,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Animation anim = AnimationUtils.loadAnimation(
									activity, R.anim.delete);
							anim.setFillAfter(true);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation _anim) {

								}

								@Override
								public void onAnimationRepeat(Animation _anim) {
								}

								@Override
								public void onAnimationEnd(Animation _anim) {

									DatedNote i = (DatedNote) cell.getValue();
									if (i != null) {
										AttributeTable.deleteAttribute(
												getQuery().database, i.getId());
										view.setVisibility(View.GONE);
										view.setClickable(false);
										items.remove(i);
										((ArrayAdapter) ((ListView) container)
												.getAdapter())
												.notifyDataSetChanged();
									}

								}
							});
							view.startAnimation(anim);
						}
					});

		}

	}

	/**
	 * For a DatedNote: records action code 101, expands the controller's form, hides its file view
	 * and fills text, title and date from the note.
	 */
	@Override
	public void select(Identified item) {
		super.select(item);

		if (item instanceof DatedNote) {
			DatedNote eitem = (DatedNote) item;
			if (eitem != null) {
				controller.pendingAction = 101;

				((AttachmentPage) controller).expand();
				onResume();

				((AttachmentPage) controller).nameField.setText(eitem.getText());
				((AttachmentPage) controller).rateField.setText(eitem
						.getTitle());

				DateUtils2.showDate(eitem.getDate(),
						((AttachmentPage) controller).dateView,
						((AttachmentPage) controller).dateClearButton);

			}
		}
	}

	@Override
	public void onOpen() {

		// endTime -1 means no class is chosen. Opening stops with an alert, except in
		// the entry editor (EE), where onFinishing is called and opening continues.
		if (endTime == -1) {
			if (!(activity instanceof EE)) {
				UiUtils.showAlert(activity, R.string.alert_no_class,
						R.string.alert_no_class_text, null);
				return;
			} else
				((EE) activity).onFinishing();

		}

		// Past the range check: opens through the superclass, calls the controller's
		// onDeleteClicked, expands the form and hides the file view.
		super.onOpen();
		((AttachmentPage) controller).onDeleteClicked();
		((AttachmentPage) controller).expand();
		onResume();
	}


	/**
	 * Hides the AttachmentPage file view; select and onOpen call it as well.
	 */
	@Override
	public void onResume() {
		((AttachmentPage) controller).fileView.setVisibility(View.GONE);
	}

	@Override
	public void showEditDialog() {

	}

	@Override
	public void onItemClick() {

		// Only touches on rows tagged with a Cell holding a DatedNote and Row type 14, as getView
		// sets, select the note.
		if (touchedView != null && touchedView.getTag() != null
				&& ((Cell) touchedView.getTag()).getValue() instanceof DatedNote) {

			Row row = (Row) touchedView.getTag();

			if (row != null && row.getType() == 14) {
				select((DatedNote) row.getValue());
			}
		}
	}

	@Override
	public void release() {
		// Also drops selectedTag after the superclass release.
		super.release();
		selectedTag = null;

	}

}
