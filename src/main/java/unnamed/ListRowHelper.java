/*
 * Static helpers that fill a session list row, open a session's detail screen, and delete a
 * session after the user confirms. bindRow copies a Session's dates, token, query and path into
 * the row's views and colours the time pill by when the session ended. onItemClick resolves a
 * tapped row's Cell tag to its Session and passes it to openDetail, which marks the start offset
 * as pending in Registry and starts RE for a result. confirmDelete asks for confirmation and plays
 * a slide-out animation. Only when that animation ends does it delete the record, take the row out
 * of whichever containers were given, notify the activity and ask what to do with linked entries.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass_d.main.RE;

import java.util.Date;
import java.util.List;

/**
 * Utility class to help display a row in the list, including its
 * opening and deleting.
 * An object of this class is not needed, use the static methods instead.
 */

public class ListRowHelper {

	/**
	 * The pill colour depends on the end date. A session that ended today gets green with black
	 * text, and one that ended the day before gets blue with white text. Any other case, including
	 * no end date, falls through to the retry count.
	 */
	public static void bindRow(String rowTag, ViewGroup row,
			Session session, Activity context) {
		TextView sessionText = (TextView) row.findViewById(R.id.sessionText);
		sessionText.setText(DateUtils2.formatPreferredDateShort(session.getStartedAt()));

		TextView timeText = (TextView) row.findViewById(R.id.timeText);
		
		// Ended today?
		if (session.getEndedAt() != null && DateUtils2.isSameDay(session.getEndedAt(), new Date())) {
			timeText.setBackgroundResource(R.drawable.pill_green);
			timeText.setTextColor(Color.BLACK);
		} else if (session.getEndedAt() != null && DateUtils2.isDayBefore(session.getEndedAt(), new Date())) { // Ended yesterday
			timeText.setBackgroundResource(R.drawable.pill_blue);
			timeText.setTextColor(Color.WHITE);
		} else {
			// Only a retry count of exactly 2 gives yellow. For example, 1 or 3 retries with no
			// end date give red.
			if (session.getRetryCount() == 2) {
				timeText.setBackgroundResource(R.drawable.pill_yellow);
				timeText.setTextColor(Color.BLACK);
			} else {
				timeText.setBackgroundResource(R.drawable.pill_red);
				timeText.setTextColor(Color.WHITE);
			}
		}

		TextView endedDate = (TextView) row.findViewById(R.id.endedAtText);
		// A missing end date shows a dash placeholder, so null is never formatted.
		if (session.getEndedAt() != null) 
			endedDate.setText(DateUtils2.formatDefault(session.getEndedAt()));
		else
			endedDate.setText("----");

		TextView tokenText = (TextView) row.findViewById(R.id.nameText);
		tokenText.setText(session.getToken());

		TextView queryText = (TextView) row.findViewById(R.id.searchText);
		// A user id of -1 hides the query line. GONE also removes the space the line would take.
		if (session.getUserId() != -1L) {
			queryText.setText(session.getQuery());
			queryText.setVisibility(View.VISIBLE);
		} else {
			queryText.setVisibility(View.GONE);
		}

		View line = row.findViewById(R.id.line2);
		TextView nameText = (TextView) row.findViewById(R.id.headlineText);
		// Some row layouts have no divider, hence the null checks on line. The headline is
		// collapsed when the path is null or empty.
		if (session.getPath() != null
				&& session.getPath().length() > 0) {
			if (line != null)
				line.setBackgroundColor(context.getResources().getColor(R.color.background_turq));

			nameText.setText(ContactDialogs.formatNameParts(
					session.getPath(),
					session.getHost(), null));
			nameText.setVisibility(View.VISIBLE);
		} else {
			if (line != null)
				line.setBackgroundColor(context.getResources().getColor(R.color.base_grey));

			nameText.setText("");
			nameText.setVisibility(View.GONE);
		}
	}

	public static void onItemClick(Database service, PasswordLockActivity activity, 
			View view, String key, long classId) {
		
		// The row's tag must be a Cell with index 14 that holds a Session; any other tap is
		// ignored.
		Cell cell = (Cell) view.getTag();;
		if (cell != null && cell.getIndex() == 14) {
			Session session = (Session) cell.getValue();
			if (session != null) {
				openDetail(service, activity, session, key, classId);
			}
		}
	}

	public static void openDetail(Database service, PasswordLockActivity activity, 
			Session session, String key, long classId) {

		// Register the pupil id as pending.
		if (session.getStartOffset() != -1L) {
			Registry.addPendingId(session.getStartOffset());
		}

		Intent iv = new Intent(activity, RE.class);

		iv.putExtra("CF", "RO");
		iv.putExtra("_id", session.getId());
		iv.putExtra("pupil_id", session.getStartOffset());
		iv.putExtra(Database.pupilNameAlias, key);
		// The path and host are joined with a comma into a single extra.
		iv.putExtra(Database.classNameAlias, session.getPath() + "," + session.getHost());
		iv.putExtra("class", classId);

		// Request code 23 lets the calling activity recognise this result in onActivityResult.
		activity.startActivityForResult(iv, 23);
	}

	/**
	 * Delete an item after asking for the user's confirmation.
	 * @param service database access
	 * @param activity activity context (used for string resources)
	 * @param cell Item's cell holding its value
	 * @param v Item's row view
	 * @param listLayout ViewGroup holding all items (or <code>null</code>)
	 * @param qsLayout Quick search ViewGroup (or <code>null</code>)
	 * @param contacts List of items (or <code>null</code>)
	 * @param list ListView of items, used when <code>contacts</code>
	 * is non-<code>null</code>
	 */
	public static void confirmDelete(final Database service, final Activity activity, final Cell cell, 
			final View v, final ViewGroup listLayout, final ViewGroup qsLayout, 
			final List<Session> contacts, final ListView list) {
		// Without a cell holding a value, no dialog is shown and nothing is deleted.
		if (cell != null && cell.getValue() != null) {
			UiUtils.showConfirmDialog(activity, R.string.confirm2_title, R.string.confirm2_message, R.drawable.ic_action_discard_interactive, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Animate the removal of that view
					Animation animation = AnimationUtils.loadAnimation(activity,
							R.anim.slide_out_row_animation);
					// Fill-after keeps the row at its slid-out state until it is hidden below, so
					// it does not jump back into view first.
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Every deletion step sits in onAnimationEnd, so the record is removed
							// only after the slide-out finishes.
							final Session session = (Session) cell.getValue();
							
							if (session.getStartOffset() != -1L) {
								Registry.addPendingId(session.getStartOffset());
							}
							service.deleteReminder(session.getId());
							
							// The row is hidden and made unclickable at once, because its removal
							// from the layouts below is posted and runs later.
							v.setVisibility(View.GONE);
							v.setClickable(false);
							if (listLayout != null) {
								// Posting defers removeView until after this animation callback
								// returns. runOnUiThread, when already on the UI thread, runs its
								// task straight away.
								listLayout.post(new Runnable() {
									@Override
									public void run() {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												listLayout.removeView(v);
											}
										});
									}
								});
							}
							if (contacts != null) {
								// When contacts is given, list must also be given and use an
								// ArrayAdapter, so that refreshing it after the removal works.
								contacts.remove((Session) cell.getValue());
								((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
							}
							if (qsLayout != null) {
								qsLayout.post(new Runnable() {
									@Override
									public void run() {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												qsLayout.removeView(v);
											}
										});
									}
								});
							}
							// An activity that implements ValueCallback gets two events: first 5
							// with -1, then 4 with the session's start offset.
							if (activity instanceof ValueCallback) {
								ValueCallback vc = (ValueCallback) activity;
								if (vc != null) {
									vc.onEvent(5, -1L);
									vc.onEvent(4, session.getStartOffset());
								}
							}
							// Ask what to do with related records, if there are any
							Cursor cursor = service.queryEntriesForReminder(session.getId());
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									UiUtils.showDialogWithButtons(activity, R.string.confirm_remove_overlay_title, 
											R.string.confirm_remove_overlay_message, null, null, -1, 
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													service.excuseReminder(session.getId());
												}
											}, new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													service.unlinkReminder(session.getId());
												}
											});
								}
								// The cursor is closed in both cases. The dialog handlers use only
								// the session id, so they do not need it.
								cursor.close();
							}
						}
					});
					// Starting the animation sets off the whole deletion chain through
					// onAnimationEnd.
					v.startAnimation(animation);
				}
			});
		}
	}
}
