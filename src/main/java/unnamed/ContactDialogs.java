/*
 * Builds the contact and messaging dialogs and the name and row formatting used by list screens,
 * all as static helpers over a Database. The choosers load up to three contacts for one record
 * (slots 1 to 3 via DbRecordLoader.findContactForTask). They either act at once on the single
 * usable value or show a list dialog whose click handler dials, texts or calls sendLetter.
 * sendLetter fills placeholder tokens in a subject and body from the contact, the record, an
 * optional axis summary, an entry and a grade, then starts an email or SMS intent and, when sync
 * is enabled, logs what was sent. The formatting helpers read the shared
 * PreferenceSettings.ListOrder and Main.activeFilter, so their output changes with those globals.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ContactDialogs {

	/**
	 * Dials (mode 0) or opens an SMS draft (mode 1) for a record's contacts. A list dialog is
	 * shown when any field other than contact 1's address is set. Otherwise contact 1's address is
	 * used directly, or a mode-specific message appears when it is empty.
	 */
	public static void showContactChooser(final Context context, final Database db, final long id, final int mode, final String smsBody) {
		final Contact contact1 = DbRecordLoader.findContactForTask(db, id, 1);
		final Contact contact2 = DbRecordLoader.findContactForTask(db, id, 2);
		final Contact contact3 = DbRecordLoader.findContactForTask(db, id, 3);
				
		// Contact 1's address is not part of this test. If only contact 1 has an address, the else
		// branch acts on it without a dialog. Once any other slot or field is filled, every
		// non-empty field of all three contacts goes into the list.
		if (contact1 != null && !contact1.getJobTitle().equals("") || contact1 != null && !contact1.getNickname().equals("") || 
			contact2 != null && !contact2.getAddress().equals("") || contact2 != null && !contact2.getJobTitle().equals("") || contact2 != null && !contact2.getNickname().equals("") || 
			contact3 != null && !contact3.getAddress().equals("") || contact3 != null && !contact3.getJobTitle().equals("") || contact3 != null && !contact3.getNickname().equals("")) {
			final ArrayList<String> items = new ArrayList<String>();
			final ArrayList<Contact> entries = new ArrayList<Contact>();
			
			addContactEntries(contact1, items, entries);
			addContactEntries(contact2, items, entries);
			addContactEntries(contact3, items, entries);
						
			final String items2[] = new String[items.size()];
			for (int pos = 0; pos < items.size(); pos++) {
				items2[pos] = items.get(pos);
			}
	
			new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_contacts)
			.setItems(items2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {    
					final String selected = items2[which];
					// Each item starts with the chosen field followed by ", name, email", so the
					// text before the first comma is the value that gets dialled or texted.
					final String value = selected.substring(0, selected.indexOf(","));

					if (mode == 0) {
						dialNumber(context, value);
					}
					if (mode == 1) {
						sendSms(context, value, smsBody);
					}
					
					dialog.dismiss();				
				}
			}).create().show();		
		} else {
			// Reached when no field besides contact 1's address is set. Mode values other than 0
			// and 1 do nothing here.
			if (contact1 != null && !contact1.getAddress().equals("")) {
				if (mode == 0) {
					dialNumber(context, contact1.getAddress());
				}
				if (mode == 1) {
					sendSms(context, contact1.getAddress(), smsBody);
				}
			} else {
				if (mode == 0) {
					UiUtils.showMessage(context, R.string.dialog_no_phone_set, R.string.dialog_title_information, null);
				}
				if (mode == 1) {
					UiUtils.showMessage(context, R.string.dialog_no_phone_address_set, R.string.dialog_title_information, null);
				}
			}
		}
	}

	/**
	 * Adds one dialog row for each non-empty address, job title and nickname field of the contact,
	 * and adds the same contact to entries once per row, so items and entries stay index-aligned.
	 * For example, a contact with an address and a nickname adds two rows and two references to
	 * itself. A null contact adds nothing.
	 */
	private static void addContactEntries(final Contact contact, final ArrayList<String> items, final ArrayList<Contact> entries) {
		if (contact != null && !contact.getAddress().equals("")) {
			items.add(contact.getAddress() + ", " + contact.getName() + ", " + contact.getEmail());
			entries.add(contact);
		}
		if (contact != null && !contact.getJobTitle().equals("")) {
			items.add(contact.getJobTitle() + ", " + contact.getName() + ", " + contact.getEmail());
			entries.add(contact);
		}
		if (contact != null && !contact.getNickname().equals("")) {
			items.add(contact.getNickname() + ", " + contact.getName() + ", " + contact.getEmail());
			entries.add(contact);
		}
	}	
	
	/**
	 * Picks which contact a letter goes to, judged by each contact's phone field, and passes an
	 * empty copy target to sendLetter, so the result is an email. The dialog appears only when
	 * slot 2 or 3 has a phone value. With only slot 1 set it sends directly, and with none set a
	 * warning is shown.
	 */
	public static void showLetterSenderChooser(
			final Context context, 
			final Database db,
			final long contactId, 
			final AxisConfig axis, 
			final String subject, 
			final String message, 
			final long studentId,
			final File filename,
			final long gradeId) {

		final Contact contact = DbRecordLoader.findContactForTask(db, contactId, 1);
		final Contact contact2 = DbRecordLoader.findContactForTask(db, contactId, 2);
		final Contact contact3 = DbRecordLoader.findContactForTask(db, contactId, 3);
		
		if (contact2 != null && !contact2.getPhone().equals("") || contact3 != null && !contact3.getPhone().equals("")) {
			final ArrayList<String> items = new ArrayList<String>();
			
			if (contact != null && !contact.getPhone().equals("")) {
				// Rows carry their slot number as a "1: " style prefix, which the click handler
				// reads back instead of the row index, because skipped slots shift the indexes.
				items.add("1: " + contact.getName() + ","+ contact.getEmail());
			}
			if (contact2 != null && !contact2.getPhone().equals("")) {
				items.add("2: " + contact2.getName() + ","+ contact2.getEmail());
			}
			if (contact3 != null && !contact3.getPhone().equals("")) {
				items.add("3: " + contact3.getName() + ","+ contact3.getEmail());
			}
			
			final String items2[] = new String[items.size()];
			for (int pos = 0; pos < items.size(); pos++) {
				items2[pos] = items.get(pos);
			}
	
			new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_email_contacts)
			.setItems(items2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {    
					final String selected = items2[which];
					
					// Only slots 1 to 3 exist, so the first character identifies the slot
					// uniquely.
					if (selected.startsWith("1")) {
						sendLetter(context, db, subject, message, contact, axis, contactId, studentId, filename, gradeId, "");
					}
					if (selected.startsWith("2")) {
						sendLetter(context, db, subject, message, contact2, axis, contactId, studentId, filename, gradeId, "");
					}
					if (selected.startsWith("3")) {
						sendLetter(context, db, subject, message, contact3, axis, contactId, studentId, filename, gradeId, "");
					}
					dialog.dismiss();				
				}
			}).create().show();		
		} else {
			if (contact != null && !contact.getPhone().equals("")) {
				sendLetter(context, db, subject, message, contact, axis, contactId, studentId, filename, gradeId, "");
			} else {
				UiUtils.showMessage(context, R.string.dialog_no_address_set, R.string.dialog_title_warning, null);
			}
		}
	}	

	/**
	 * Works like showContactChooser, but the chosen field value is passed to sendLetter as the
	 * copy target. sendLetter then sends an SMS to that value instead of an email whenever it is
	 * non-empty.
	 */
	public static void showLetterRecipientChooser(
			final Context context, 
			final Database db,
			final long contactId, 
			final AxisConfig axis, 
			final String subject, 
			final String message, 
			final long studentId,
			final File filename,
			final long gradeId) {

		final Contact contact = DbRecordLoader.findContactForTask(db, contactId, 1);
		final Contact contact2 = DbRecordLoader.findContactForTask(db, contactId, 2);
		final Contact contact3 = DbRecordLoader.findContactForTask(db, contactId, 3);
		
		if (contact != null && !contact.getJobTitle().equals("") || contact != null && !contact.getNickname().equals("") || 
			contact2 != null && !contact2.getAddress().equals("") || contact2 != null && !contact2.getJobTitle().equals("") || contact2 != null && !contact2.getNickname().equals("") || 
			contact3 != null && !contact3.getAddress().equals("") || contact3 != null && !contact3.getJobTitle().equals("") || contact3 != null && !contact3.getNickname().equals("")) {
			final ArrayList<String> items = new ArrayList<String>();
			final ArrayList<Contact> entries = new ArrayList<Contact>();
			
			addContactEntries(contact, items, entries);
			addContactEntries(contact2, items, entries);
			addContactEntries(contact3, items, entries);
			
			final String items2[] = new String[items.size()];
			for (int pos = 0; pos < items.size(); pos++) {
				items2[pos] = items.get(pos);
			}
	
			new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_contacts)
			.setItems(items2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {    
					final String selected = items2[which];
					final String value = selected.substring(0, selected.indexOf(","));
					
					// entries was filled in step with items by addContactEntries, so the same
					// index yields the contact whose field produced the clicked row. For example,
					// clicking contact 2's nickname row yields contact 2.
					final Contact entry = entries.get(which);
					sendLetter(context, db, subject, message, entry, axis, contactId, studentId, filename, gradeId, value);
					dialog.dismiss();				
				}
			}).create().show();		
		} else {
			if (contact != null && !contact.getAddress().equals("")) {
				sendLetter(context, db, subject, message, contact, axis, contactId, studentId, filename, gradeId, contact.getAddress());
			} else {
				UiUtils.showMessage(context, R.string.dialog_no_phone_address_set, R.string.dialog_title_information, null);
			}
		}
	}	

	/**
	 * Expands placeholders in subject and message, then sends the result. contact must be
	 * non-null, and contactId must resolve to a record, because both are dereferenced without
	 * checks.
	 */
	private static void sendLetter(
			final Context context, 
			final Database db,
			final String subject, 
			final String message, 
			final Contact contact,
			final AxisConfig axis, 
			final long contactId, 
			final long studentId,
			final File filename,
			final long gradeId,
			final String copyEmail) {
		final String deviceToken;
		
		// Null and empty copyEmail both become "", so later branches only test the length.
		if (copyEmail != null && copyEmail.length() > 0) {
			deviceToken = copyEmail;
		} else {
			deviceToken = "";
		}
		
		// Token texts come from string resources. String.replace substitutes every literal
		// occurrence, so if one token's text contains another's, the order of the chained replace
		// calls below decides the result.
		final String placeHolder1 = UiUtils.loadText(context, R.string.placeholder_1).toString();
		final String placeHolder2 = UiUtils.loadText(context, R.string.placeholder_2).toString();
		final String placeHolder5 = UiUtils.loadText(context, R.string.placeholder_5).toString();
		
		final String placeHolderXy = UiUtils.loadText(context, R.string.placeholder_xy).toString();
		final String placeHolderXa = UiUtils.loadText(context, R.string.placeholder_xa).toString();
		final String placeHolderXb = UiUtils.loadText(context, R.string.placeholder_xb).toString();
		final String placeHolderXc = UiUtils.loadText(context, R.string.placeholder_xc).toString();

		final String placeHolderRx = UiUtils.loadText(context, R.string.placeholder_rx).toString();
		final String placeHolder9 = UiUtils.loadText(context, R.string.placeholder_9).toString();
		final String placeHolder8 = UiUtils.loadText(context, R.string.placeholder_8).toString();
		final String placeHolder7 = UiUtils.loadText(context, R.string.placeholder_7).toString();
		
		final String placeHolder3 = UiUtils.loadText(context, R.string.placeholder_3).toString();
		final String placeHolder4 = UiUtils.loadText(context, R.string.placeholder_4).toString();
		final String placeHolder10 = UiUtils.loadText(context, R.string.placeholder_10).toString();
		final String placeHolder6 = UiUtils.loadText(context, R.string.placeholder_6).toString();

		final String placeHolderTa = UiUtils.loadText(context, R.string.placeholder_ta).toString();
		final String placeHolderTb = UiUtils.loadText(context, R.string.placeholder_tb).toString();
		final String placeHolderTc = UiUtils.loadText(context, R.string.placeholder_tc).toString();
		final String placeHolderTd = UiUtils.loadText(context, R.string.placeholder_td).toString();
				

		String subjectText = "";
		if (subject != null) {
			// Contact tokens are filled first. A null subject or message becomes "", so the
			// chained replacements below never see null.
			subjectText = subject.replace(placeHolder1, contact.getSalutation()).replace(placeHolder2, contact.getName()).
					replace(placeHolder5, contact.getEmail());
		}

		String bodyText = "";
		if (message != null) {
			bodyText = message.replace(placeHolder1, contact.getSalutation()).replace(placeHolder2, contact.getName()).
					replace(placeHolder5, contact.getEmail());
		}
		
		final Transaction2 task = DbRecordLoader.findTaskById(db, contactId);
		
		// A status above zero selects the Tc and Td resource texts, and zero or below selects Ta
		// and Tb. These texts, not dates, are what replace the Xb and Xc tokens.
		String payTime = placeHolderTa;
		if (task.getStatus() > 0) {
			payTime = placeHolderTc;
		}
		String payDate = placeHolderTb;
		if (task.getStatus() > 0) {
			payDate = placeHolderTd;
		}
		
		subjectText = subjectText.replace(placeHolderXy, task.getPayee()).replace(placeHolderXa, task.getMemo()).
				replace(placeHolderXb, payTime).replace(placeHolderXc, payDate);
		bodyText = bodyText.replace(placeHolderXy, task.getPayee()).replace(placeHolderXa, task.getMemo()).
				replace(placeHolderXb, payTime).replace(placeHolderXc, payDate);
		
		// Axis-dependent tokens (placeholder 10, the four R tokens and the entry lists) are filled
		// only when an axis is given. Without one they stay in the text as written.
		if (axis != null) {
			subjectText = subjectText.replace(placeHolder10, axis.getText());
			bodyText = bodyText.replace(placeHolder10, axis.getText());

			final String placeHolderRa = UiUtils.loadText(context, R.string.placeholder_ra).toString();
			final String placeHolderRb = UiUtils.loadText(context, R.string.placeholder_rb).toString();
			final String placeHolderRc = UiUtils.loadText(context, R.string.placeholder_rc).toString();
			final String placeHolderRd = UiUtils.loadText(context, R.string.placeholder_rd).toString();
			
			final Cursor gradeCursor;
			// The summary query uses the active date filter's range when one is set, and an open
			// range (nulls) otherwise. The same pattern recurs in expandPlaceholderList and
			// showSwapDialog.
			if (Main.activeFilter != null) {
				gradeCursor = db.queryPupilSummary(task.getId(), axis.getId(), gradeId, Main.activeFilter.getFrom(), Main.activeFilter.getTo());
			} else {
				gradeCursor = db.queryPupilSummary(task.getId(), axis.getId(), gradeId, null, null);
			}
			// An empty summary leaves the R tokens untouched. The cursor is closed in both cases
			// right after.
			if (gradeCursor.getCount() > 0) {
				final double totalAmount = DbRecordLoader.getDoubleByName(gradeCursor, "totalAmount");
				final double excusedAmount = DbRecordLoader.getDoubleByName(gradeCursor, "excusedAmount");

				final long totalEntries = DbRecordLoader.getLongByName(gradeCursor, "totalEntries");
				final long excusedEntries = DbRecordLoader.getLongByName(gradeCursor, "excusedEntries");
	
				subjectText = subjectText.replace(placeHolderRa, totalEntries + "");
				bodyText = bodyText.replace(placeHolderRa, totalEntries + "");
	
				// For example, totalEntries 10 and excusedEntries 3 give "10" for Ra and "7" for
				// Rb.
				subjectText = subjectText.replace(placeHolderRb, (totalEntries - excusedEntries) + "");
				bodyText = bodyText.replace(placeHolderRb, (totalEntries - excusedEntries) + "");
	
				// Amounts are cast to long, which truncates toward zero. For example, totalAmount
				// 12.7 and excusedAmount 2.5 give "12" for Rc and "10" (from 10.2) for Rd.
				subjectText = subjectText.replace(placeHolderRc, (long) totalAmount + "");
				bodyText = bodyText.replace(placeHolderRc, (long) totalAmount + "");
	
				subjectText = subjectText.replace(placeHolderRd, (long) (totalAmount - excusedAmount) + "");
				bodyText = bodyText.replace(placeHolderRd, (long) (totalAmount - excusedAmount) + "");
			}				

			gradeCursor.close();

			// expanded twice so that both list placeholders get replaced when both are present
			bodyText = expandPlaceholderList(db, axis, gradeId, placeHolder8, placeHolder9,
					expandPlaceholderList(db, axis, gradeId, placeHolder8, placeHolder9, bodyText, task), task);	
		}
		
		// -1 means no entry. Otherwise entry tokens 3, 6, 4 and 7 are filled from the entry, with
		// its alarm formatted by DateUtils2.formatDate.
		if (studentId != -1) {
			final Reminder3 task2 = DbRecordLoader.findEntry(db, studentId);
			final Price grade = DbRecordLoader.findGradeById(db, task2.getSnoozeUntil());
			
			String gradeString = "";
			if ( grade != null ) {
				gradeString = grade.getText();
			}

			subjectText = subjectText.replace(placeHolder3, task2.getTitle()).replace(placeHolder6, task2.getTag()).
					replace(placeHolder4, DateUtils2.formatDate(task2.getAlarm())).replace(placeHolder7, task2.getPriority() + "");				
			bodyText = bodyText.replace(placeHolder3, task2.getTitle()).replace(placeHolder6, task2.getTag()).
					replace(placeHolder4, DateUtils2.formatDate(task2.getAlarm())).replace(placeHolder7, task2.getPriority() + "");				
		}

		// The Rx token is replaced only when gradeId is set and the grade exists; otherwise it is
		// left in place.
		if (gradeId != -1) {
			final Price grade = DbRecordLoader.findGradeById(db, gradeId);
			if (grade != null) {
				subjectText = subjectText.replace(placeHolderRx, grade.getText());
				bodyText = bodyText.replace(placeHolderRx, grade.getText());
			}
		}
				
		// A non-empty copy target takes priority and sends the body as an SMS. Otherwise a given
		// file is emailed as an attachment with empty text. Otherwise subject and body go out as a
		// plain email. Both email branches address contact.getPhone().
		if (filename != null && deviceToken.length() <= 0) {
			EmailIntents.sendEmailWithAttachment(context, contact.getPhone(), filename, "");
		} else {
			if (deviceToken.length() > 0) {
				sendSms(context, deviceToken, bodyText);
			} else {
				EmailIntents.sendEmail(context, contact.getPhone(), subjectText, bodyText);
			}
		}
		// When sync is on and a record id is known, one attribute row is stored per send,
		// mirroring the three send branches. It holds the file path for attachments, or the target
		// and body text for SMS and plain email, stamped with the current time.
		if (contactId != -1 && PreferenceSettings.EnableSync) {
			if (filename != null && deviceToken.length() <= 0) {
				final String details = context.getText(R.string.email_to).toString() + "  " + contact.getPhone();
				final String fileText = context.getText(R.string.attach_text).toString() + "  " + filename.getName();

				AttributeTable.insertAttribute(db.database, 
						-1, -1, 0,
						contactId,
						fileText,
						filename.getAbsolutePath(),
						details, 
						new Date(), CryptoUtil.currentKey, 1);	
			} else {
				if (deviceToken.length() > 0) {
					final String details = context.getText(R.string.text_to).toString() + "  " + deviceToken + " " + System.getProperty("line.separator") + bodyText;
					final String fileText = context.getText(R.string.dialog_no_phone_address_set).toString() + "  " + subjectText;
	
					AttributeTable.insertAttribute(db.database, 
							-1, -1, 0,
							contactId,
							fileText,
							"",
							details, 
							new Date(), CryptoUtil.currentKey, 1);	
				} else {
					final String details = context.getText(R.string.email_to).toString() + "  " + contact.getPhone() + " " + System.getProperty("line.separator") + bodyText;
					final String fileText = context.getText(R.string.attach_text).toString() + "  " + subjectText;
	
					AttributeTable.insertAttribute(db.database, 
							-1, -1, 0,
							contactId,
							fileText,
							"",
							details, 
							new Date(), CryptoUtil.currentKey, 1);	
				}
			}
		}
	}

	/**
	 * Replaces one list token with a listing of the record's entries for the axis and grade, one
	 * line per entry. Each line has the short alarm date, then " - " and the due date when it is
	 * set and not far-future, then "  (priority)  title". Text containing neither token is
	 * returned unchanged.
	 */
	private static String expandPlaceholderList(
			final Database db, 
			final AxisConfig axis,
			final long gradeId,
			final String placeHolder8, 
			final String placeHolder9,
			String msgContent,
			final Transaction2 task) {
		if (msgContent.contains(placeHolder8) || msgContent.contains(placeHolder9)) {
			// When both tokens are present, token 9 is handled first: done entries are skipped and
			// only token 9 is replaced, leaving token 8 for the next call. Token 8 on its own
			// lists every entry, done or not.
			final boolean hideDone = msgContent.contains(placeHolder9);
			final List<Reminder3> list;
			
			if (Main.activeFilter != null) {				
				list = DbRecordLoader.listEntriesFiltered(db, task.getId(), axis.getId(), gradeId, 
						true, Main.activeFilter.getFrom(), Main.activeFilter.getTo());
			} else {
				list = DbRecordLoader.listEntriesFiltered(db, task.getId(), axis.getId(), gradeId, 
						true, null, null);				
			}
			StringBuilder buffer = new StringBuilder();
			for (final Reminder3 task2: list) {
				
				if (hideDone) {
					if (task2.getDone()) {
						continue;
					}
				}
				
				// For example, an undone entry with no due date, priority 2 and title Quiz gives
				// "<short date>  (2)  Quiz" followed by the platform line separator.
				buffer.append(DateUtils2.formatPreferredDateShort(task2.getAlarm()));
				if (task2.getDueDate() != null && !DateUtils2.isFarFuture(task2.getDueDate())) {
					buffer.append(" - ");
					buffer.append(DateUtils2.formatPreferredDateShort(task2.getDueDate()));
				}
				buffer.append("  (");
				buffer.append(task2.getPriority());
				buffer.append(")  ");
				buffer.append(task2.getTitle());
				buffer.append(System.getProperty("line.separator"));
			}
			
			if (!hideDone) {
				msgContent = msgContent.replace(placeHolder8, buffer);
			} else {
				msgContent = msgContent.replace(placeHolder9, buffer);
			}
		}
		return msgContent;
	}
	
	/**
	 * Returns true when any of the three contact slots has a non-empty phone value. This is the
	 * same field the letter choosers test before sending email.
	 */
	public static boolean hasAnyAddressEntry(final Database db, final long id) {
		final Contact contact1 = DbRecordLoader.findContactForTask(db, id, 1);
		final Contact contact2 = DbRecordLoader.findContactForTask(db, id, 2);
		final Contact contact3 = DbRecordLoader.findContactForTask(db, id, 3);
		
		if (contact1 != null && !contact1.getPhone().equals("") || contact2 != null && !contact2.getPhone().equals("") || contact3 != null && !contact3.getPhone().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. An empty
	 * value shows the no-phone message instead.
	 */
	private static void dialNumber(final Context context, final String value) {
		if (!value.equals("")) {
			final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + value));
			context.startActivity(dialIntent);
		} else {
			UiUtils.showMessage(context, R.string.dialog_no_phone_set, R.string.dialog_title_information, null);
		}
	}
	
	/**
	 * Opens an SMS compose screen for the address through an sms: URI, with the text in the
	 * sms_body extra. An empty address shows the no-phone message.
	 */
	private static void sendSms(final Context context, final String address, final String smsBody) {
		if (!address.equals("")) {
			final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + address));
			sendIntent.putExtra("sms_body", smsBody); 
			context.startActivity(sendIntent);
		} else {
			UiUtils.showMessage(context, R.string.dialog_no_phone_set, R.string.dialog_title_information, null);
		}
	}

	/**
	 * Appends optional decorations to an already formatted name. When requested and the record's
	 * date is not far-future, it adds the age in years in parentheses, marked with * when day and
	 * month match today. It then adds the tag when shortVersion is true and the tag is non-empty.
	 * For example, "First" with age 12 on a matching day and tag "x" gives "First  (12*)  x".
	 */
	public static String decorateName(final Transaction2 task, String shortName, 
			final boolean addAgeDecoration, 
			final boolean shortVersion) {

		if (addAgeDecoration && !DateUtils2.isFarFuture(task.getDate())) {
			final long age = DateUtils2.getAgeYears(task.getDate());
			if (DateUtils2.isSameDayAndMonthAsToday(task.getDate())) {
				shortName += "  (" + age + "*)";
			} else {
				shortName += "  (" + age + ")";
			}
		}
		
		if (shortVersion && task.getTag().length() > 0) {
			shortName += "  " + task.getTag();
		}

		return shortName;
	}	

	/**
	 * Appends a bracketed label. When the record's timestamp equals classId or is -1, the label is
	 * the record's own suffix; otherwise it is the Registry source name for that timestamp. Either
	 * is added only when non-empty; otherwise label comes back unchanged.
	 */
	public static String appendClassTag(final Transaction2 task, String label, final long classId) {
		if (task.getTimestamp() == classId || task.getTimestamp() == -1) {
			if (task.getSuffix().length() > 0) {
				label += " [" + task.getSuffix() + "]";
			}
		} else {
			if (!Registry.getSourceName(task.getTimestamp()).equals("")) {
				label += " [" + Registry.getSourceName(task.getTimestamp()) + "]";
			}
		}
		
		return label;
	}
	
	public static String formatFullName(Transaction2 task) {
		return formatNameParts(task.getPayee(), task.getMemo(), task.getDescription());
	}
	
	public static String formatNameWithStyle(Transaction2 task, int style) {
		return formatNamePartsWithStyle(task.getPayee(), task.getMemo(), task.getDescription(), style);
	}

	public static String formatNameParts(String firstName, String lastName, String tag) {
		return formatNamePartsWithStyle(firstName, lastName, tag, -1);
	}
	
	/**
	 * Builds a display name from first name, last name and tag. style -1 defers to
	 * PreferenceSettings.ListOrder, and 0 to 5 force a layout. Any other value, or an out-of-range
	 * ListOrder, falls back to "first, last". A non-empty tag is appended after two spaces.
	 */
	public static String formatNamePartsWithStyle(String firstName, String lastName, String tag, int style) {
		String shortName = "";

		if (tag != null && tag.length() > 0) {
			shortName = "  " + tag;
		}
		
		// With first "First", last "Last" and no tag, style 0 gives "L.First", 1 gives "Last F.",
		// 2 gives "Last First", 3 gives "First, Last", 4 gives "First" and 5 gives "Last".
		if ((style == -1 && PreferenceSettings.ListOrder == 0) || style == 0) {
			shortName = firstLetter(lastName) + "." + firstName + shortName;
		} else if ((style == -1 && PreferenceSettings.ListOrder == 1) || style == 1) {
			shortName = lastName + " " + firstLetter(firstName) + "." + shortName;
		} else if ((style == -1 && PreferenceSettings.ListOrder == 2) || style == 2) {
			shortName = lastName + " " + firstName + shortName;
		} else if ((style == -1 && PreferenceSettings.ListOrder == 3) || style == 3) {
			shortName = firstName + ", " + lastName + shortName;
		} else if ((style == -1 && PreferenceSettings.ListOrder == 4) || style == 4) {
			shortName = firstName + shortName;
		} else if ((style == -1 && PreferenceSettings.ListOrder == 5) || style == 5) {
			shortName = lastName + shortName;
		} else {
			shortName = firstName + ", " + lastName + shortName;
		}
		
		return shortName;
	}

	/**
	 * Builds a short form without separators. With ListOrder 1 or 2 it is the memo plus the
	 * payee's first letter; otherwise it is the memo's first letter plus the payee. An empty memo
	 * returns the payee alone. For example, memo "Last", payee "First" and ListOrder 0 give
	 * "LFirst".
	 */
	public static String formatShortName(Transaction2 task) {
		if (task.getMemo().length() > 0) {
			if (PreferenceSettings.ListOrder == 1 || PreferenceSettings.ListOrder == 2) {
				return task.getMemo() + firstLetter(task.getPayee());
			} else {
				return firstLetter(task.getMemo()) + task.getPayee();
			}
		} else {
			return task.getPayee();
		}
	}

	/**
	 * Returns "" for an empty string; a null argument throws NullPointerException.
	 */
	private static String firstLetter(final String s) {
		if (s.length() > 0) {
			return s.substring(0, 1);
		} else {
			return "";
		}
	}

	/**
	 * This overload uses a minimum image size of 200, the split two-view layout, the placeholder
	 * image, and style -1 (ListOrder).
	 */
	public static void bindStudentView(Transaction2 task, RelativeLayout v) {
		bindStudentView(task, v, 200, false, true, -1);
	}

	public static void bindStudentView(
			final Transaction2 task, 
			final RelativeLayout v, 
			final int minSize, 
			final boolean everythingMandatory, 
			final boolean displayImage) {
		bindStudentView(task, v, minSize, everythingMandatory, displayImage, -1);
	}
	
	/**
	 * Fills a row layout for one record. The mandatory variant writes one decorated full name into
	 * student_full_name. The other variant splits payee and memo across membership_id and
	 * student_name according to the style. The image view is optional in the layout and is only
	 * touched when present.
	 */
	public static void bindStudentView(
			final Transaction2 task, 
			final RelativeLayout v, 
			final int minSize, 
			final boolean everythingMandatory, 
			final boolean displayImage,
			final int style) {

		TextView membershipId, name;
		if (everythingMandatory) {
			name = (TextView) v.findViewById(R.id.student_full_name);
			name.setText(decorateName(task, formatNameWithStyle(task, style), PreferenceSettings.ShowPupilAge, PreferenceSettings.CompactView));
		} else {
			String tagText = task.getDescription();
			if (tagText != null && tagText.length() > 0) {
				tagText = "  " + tagText;
			} else {
				tagText = "";
			}
			
			membershipId = (TextView) v.findViewById(R.id.membership_id);
			name = (TextView) v.findViewById(R.id.student_name);
			name.setText(task.getPayee());
			
			// -1 means no highlight, which leaves the views' current text colour.
			if (task.getHighlight() != -1) {
				membershipId.setTextColor(task.getHighlight());
				name.setTextColor(task.getHighlight());
			}
			
			// Style 1 or 2 puts the memo first. Styles 4 and 5 show only the payee or the memo in
			// the first view and clear the second. Any other value shows the payee and then the
			// decorated memo.
			int displayStyle = style;
			if (displayStyle == -1) {
				displayStyle = PreferenceSettings.ListOrder;
			}
			
			if (displayStyle == 1 ||displayStyle == 2) {
				membershipId.setText(task.getMemo());
				name.setText(decorateName(task, task.getPayee() + tagText, PreferenceSettings.ShowPupilAge, PreferenceSettings.CompactView));
			} else if (displayStyle == 4) {
				membershipId.setText(decorateName(task, task.getPayee() + tagText, PreferenceSettings.ShowPupilAge, PreferenceSettings.CompactView));
				name.setText("");
			} else if (displayStyle == 5) {
				membershipId.setText(decorateName(task, task.getMemo() + tagText, PreferenceSettings.ShowPupilAge, PreferenceSettings.CompactView));
				name.setText("");
			} else {
				membershipId.setText(task.getPayee());
				name.setText(decorateName(task, task.getMemo() + tagText, PreferenceSettings.ShowPupilAge, PreferenceSettings.CompactView));
			}
		}
		
		final ImageView image = (ImageView) v.findViewById(R.id.image);
		if (image != null) {
			// When no image loads, the view is cleared and then either shows the default person
			// drawable or is hidden. When loading succeeds, its visibility is left as it was.
			if (!ImageUtils.loadIntoView(task.getCheckNumber(), image, minSize)) {
				image.setImageBitmap(null);
				if (displayImage) {
					image.setImageResource(R.drawable.person);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Adds one inflated row for each record in taskList whose date matches the day window given by
	 * offset. Rows are sorted ascending, or with null dates last, and appended to tableRows while
	 * its existing children stay.
	 */
	public static void populateRowsForDate(
			final Activity context, 
			final Database db, 
			final LinearLayout tableRows, 
			final Date selDate, 
			final int offset, 
			final List<Transaction2> taskList,
			final boolean ascending) {
		final List<Transaction2> showList = new ArrayList<Transaction2>();
		final Calendar workdayCalendar = Calendar.getInstance();

		if (taskList != null) {
			for (final Transaction2 task : taskList) {				
				// One Calendar instance is reused for every date check.
				if (DateUtils2.isDayMatchWithin(task.getDate(), offset, workdayCalendar)) {
					showList.add(task);
				}
			}
		}
		
		if (ascending) {
			Collections.sort(showList, new DateAscComparator());
		} else {
			Collections.sort(showList, new DateNullLastComparator());			
		}

		for (final Transaction2 task: showList) {
			// Records with a null date are skipped even though the descending comparator keeps
			// them, so null dates never produce rows.
			if (task.getDate() != null) {
				final View rowView = UiUtils.inflate(context, R.layout.pupilchooser_row);

				final TextView nameRowLast = (TextView) rowView.findViewById(R.id.entry_last_name);
				final TextView nameRowFirst = (TextView) rowView.findViewById(R.id.entry_first_name);
				final TextView nameRowExtra = (TextView) rowView.findViewById(R.id.entry_extra);
				final TextView statusColumn = (TextView) rowView.findViewById(R.id.entry_status);
				final TextView timeColumn = (TextView) rowView.findViewById(R.id.entry_date_time);
				final TextView ageColumn = (TextView) rowView.findViewById(R.id.entry_age);
				final TextView dueRowTime = (TextView) rowView.findViewById(R.id.entry_due_time);
				final ImageView image = (ImageView) rowView.findViewById(R.id.image);

				nameRowLast.setText(joinSubjectNames(db, task));
				nameRowFirst.setText(task.getPayee());
				nameRowExtra.setText(task.getMemo());
				
				// Status 0 and 1 map to the wait and paid texts; any other status leaves the
				// column empty.
				if (task.getStatus() == 0) {
					statusColumn.setText(R.string.reminder_status_wait);
				} else if (task.getStatus() == 1) {
					statusColumn.setText(R.string.reminder_status_paid);
				} else {
					statusColumn.setText("");
				}

				if (task.getDate() != null && !DateUtils2.isFarFuture(task.getDate())) {
					dueRowTime.setText(DateUtils2.getDateFormat(0, false, false).format(task.getDate()));
					long age = DateUtils2.getAgeYears(task.getDate());
					// With a positive offset the shown age is one higher, so an age of 11 is
					// displayed as 12.
					if (offset > 0) {
						age ++;
					}
					ageColumn.setText("" + age);
				}
				
				ImageUtils.loadIntoView(task.getCheckNumber(), image, 100);
				tableRows.addView(rowView);
			}
		}
	}

	/**
	 * Joins the first column of every subject row for the record with ", ", giving for example
	 * "Math, Art". A null cursor gives "". The cursor is closed here.
	 */
	public static String joinSubjectNames(final Database db, final Transaction2 task) {
		final StringBuilder buffer = new StringBuilder();
		final Cursor cursor = PupilClassTable.getSubjectsOfPupil(db, task.getId());				
		if (cursor != null) {
			for (int pos = 0; pos < cursor.getCount(); pos++) {
				cursor.moveToPosition(pos);
				if (pos > 0) {
					buffer.append(", ");
				}
				buffer.append(cursor.getString(0));
			}
			cursor.close();
		}
		return buffer.toString();
	}
	
	/**
	 * Builds a filter of records for the given id, sorted by CodeNameComparator and labelled
	 * "source/record". A record whose source is not found in Registry is logged and left out, so
	 * item positions need not match the loaded list.
	 */
	public static ItemFilterDialog buildSubjectList(final Database db, final long classId) {
		final ItemFilterDialog catalog = new ItemFilterDialog();
		
		final List<Price> grades = DbRecordLoader.loadRecordsFor(db, classId);
		Collections.sort(grades, new CodeNameComparator());
		
		for (final Price grade: grades) {
			final Track subjectClass = Registry.findSource(grade.getTime());
			if (subjectClass != null) {
				catalog.addItem(subjectClass.getText() + "/" + grade.getText(), grade.getId(), false);
			} else {
				StorageUtil.logPlain("WARNING! Subject without class reference found:" + grade.getText() + "  Id: " + grade.getId());
			}
		}		
		return catalog;		
	}
	
	public static ItemFilterDialog buildClassList(
			final Activity context, 
			final Database db, 
			final boolean showNone, 
			final boolean showAll) {
		final ItemFilterDialog catalog = new ItemFilterDialog();
		
		final List<Price> grades = DbRecordLoader.loadAllRecords(db);
		Collections.sort(grades, new CodeNameComparator());		

		// Sentinel ids -9999 (none) and -9998 (all classes) are added before the real entries, so
		// when enabled they take the first positions.
		if (showNone) {
			catalog.addItem(context.getText(R.string.no_value).toString(), -9999, false);
		}
		if (showAll) {
			catalog.addItem(context.getText(R.string.dialog_all_classes).toString(), -9998, false);
		}
		
		for (final Price grade: grades) {
			final Track subjectClass = Registry.findSource(grade.getTime());
			if (subjectClass != null) {
				catalog.addItem(subjectClass.getText() + "/" + grade.getText(), grade.getId(), subjectClass.getId(), false);
			} else {
				StorageUtil.logPlain("WARNING! Subject without class reference found:" + grade.getText() + "  Id: " + grade.getId());
			}
		}		
		return catalog;		
	}
	
	/**
	 * Chains three dialogs: pick the source record, pick the target from the same list, then
	 * confirm. Only on confirm does it move the data through db.moveSubject, refresh statistics
	 * for both grades' sources, and reload their cached entries.
	 */
	public static void showSwapDialog(
			final Context context, 
			final Database db,
			final long studentId) {
		final ItemFilterDialog filter = buildSubjectList(db, studentId);
		
		filter.showSingleChoiceDialog(context, R.string.student_editor_subject_swap_from, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes into filter.getItems(), so the dialog must list items in the same order
				// as that list.
				final CheckableItem selSubject1 = (CheckableItem) filter.getItems().get(which);
				filter.showSingleChoiceDialog(context, R.string.student_editor_subject_swap_to, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final CheckableItem selSubject2 = (CheckableItem) filter.getItems().get(which);
						final DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final Price grade1 = DbRecordLoader.findGradeById(db, selSubject1.getId());
								final Price grade2 = DbRecordLoader.findGradeById(db, selSubject2.getId());
								db.moveSubject(studentId, grade1.getTime(), grade2.getTime(), selSubject1.getId(), selSubject2.getId());
								if (Main.activeFilter != null) {
									CacheUtil.refreshStatistics(db, -1, -1, grade1.getTime(), Main.activeFilter.getFrom(), Main.activeFilter.getTo());
									CacheUtil.refreshStatistics(db, -1, -1, grade2.getTime(), Main.activeFilter.getFrom(), Main.activeFilter.getTo());
								} else {
									CacheUtil.refreshStatistics(db, -1, -1, grade1.getTime(), null, null);
									CacheUtil.refreshStatistics(db, -1, -1, grade2.getTime(), null, null);
								}
								CacheUtil.loadEntries(db, grade1.getTime());
								CacheUtil.loadEntries(db, grade2.getTime());
							}
						};
						final String information = context.getText(R.string.student_editor_tasks_warning_swap).toString();
						UiUtils.showConfirmation(context, information, selSubject1.getText() + " -> " + selSubject2.getText(), -1, okAction);
					}
				});
			}
		});
	}

	/**
	 * Uses the cached entry count for gradeId rather than querying db. A count of zero or less
	 * shows a help message and returns false.
	 */
	public static boolean ensureHasEntries(Context context, Database db, long gradeId) {
		boolean canAdd = true;
		
		final long count = CacheUtil.countEntries(gradeId);
		if (count <= 0) {
			canAdd = false;
		}
		
		if (!canAdd) {
			UiUtils.showMessage(context, R.string.no_entries_yet, R.string.dialog_title_help, null);
		}

		return canAdd;
	}
	
}
