/*
 * Keeps the app's records in one SQLite file and builds every SQL statement it runs as a string.
 * The nested helper creates the full schema on a first open and, on a version change, runs each
 * upgrade step from the stored version up to the newest. A Database instance stores the context in
 * a static field, and open() fetches the shared helper's writable database into the database field
 * that every other instance method uses. Most save methods go through save(), where an id of -1
 * inserts and any other id updates. Queries build optional " AND ..." fragments with
 * buildDateRange and andEquals, and most return a cursor already moved to its first row. Deleting
 * a parent row removes its dependent rows through the triggers set up in createTriggers.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import de.galralor.androclass_d.main.Main;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The Database.
 */
public class Database {

	/**
	 * The database opener.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		// pseudo singleton pattern
		public static DatabaseHelper instance = null;
		public static DatabaseHelper spareInstance = null;

		/**
		 * Creates the helper once, bound to the application context rather than the caller's
		 * context, and returns that same object on every later call. Because the instance is
		 * cached, the file name and version passed here take effect only on the first call. Later
		 * changes to dataFileName do not reopen anything.
		 */
		public static DatabaseHelper getInstance(final Context context) {
			if (instance == null) {
				// Version 58 is the schema number SQLiteOpenHelper compares with the number stored
				// in the file. Raising it makes the next getWritableDatabase call run onUpgrade
				// with the stored number as oldVersion.
				instance = new DatabaseHelper(context.getApplicationContext(), dataFileName, 58);
			}
			return instance;
		}
		
		/**
		 * Passes a null cursor factory, so the platform's default cursors are used.
		 */
		DatabaseHelper(final Context context, final String name, final int version) {
			super(context, name, null, version);
		}

		/**
		 * onCreate and onUpgrade read the static Database.context, not the context given to
		 * getInstance. A Database must therefore have been constructed before the first open that
		 * creates or upgrades the file.
		 */
		@Override
		public void onCreate(final SQLiteDatabase _db) {
			final SQLiteDatabase db = _db;
			// The core tables are created first because the helper classes, triggers, indexes and
			// default rows below refer to them. Every CREATE here uses "if not exists", so running
			// this against a partly built file does not fail on tables that are already there.
			db.execSQL(createClassesSql);
			db.execSQL(createPupilsSql);
			db.execSQL(createSubjectsSql);
			db.execSQL(createMarksSql);
			db.execSQL(createMarksCopySql);
			db.execSQL(createMarkSchemasSql);
			db.execSQL(createReminderSql);
			db.execSQL(createPersonsSql);
			db.execSQL(createCategoriesSql);
			db.execSQL(createEntriesSql);
			db.execSQL(createFinalMarksSql);
			db.execSQL(createScalesSql);
			db.execSQL(createSerialInputsSql);
			db.execSQL(createMarkSchemeSql);
			db.execSQL(createPersonSettingsSql);
			db.execSQL(createPrefsSql);
			// Each helper class creates its own tables. These are the same calls the upgrade path
			// makes in cases 15, 16, 19, 24, 32 and 38, so a fresh file ends with the same tables
			// as an upgraded one.
			PupilClassTable.createTable(db);
			ChecklistTable.createTables(db);
			SeatingPlanTable.createTables(db);
			AttributeTable.createTable(db);
			TimePeriodTable.createTable(db);
			ScaleTable.createTable(db);
			db.execSQL(createForSql);
			CalendarTables.createTables(db);
			// Triggers and indexes come after all tables. A CREATE TRIGGER needs the table it is
			// declared ON, and an index needs its table.
			createTriggers(db);
			createIndexes(db);
			// Seeds the default categories last, after the categories table and its index exist.
			// It uses the static context for resources.
			DefaultCategories.insertDefaultCategories(context, db);
		}

		/**
		 * Every statement uses "IF NOT EXISTS", so a repeat run, or an index already created by an
		 * upgrade step, is skipped without error. Column order in a composite index matters. For
		 * example, marks_pupil (pupil_id, subject, mark_value) serves lookups that filter on
		 * pupil_id first and then on subject, but not on subject alone.
		 */
		private void createIndexes(final SQLiteDatabase db) {
			db.execSQL(createIndexPrefix + "pupils_name ON " + pupilsTable + "(class" + comma + "lastname" + comma + "firstname);");
			db.execSQL(createIndexPrefix + "marks_pupil ON " + marksTable + "(pupil_id" + comma + "subject" + comma + "mark_value);");
			db.execSQL(createIndexPrefix + "reminder_pupil ON " + reminderTable + "(pupil_id" + comma + "subject);");
			db.execSQL(createIndexPrefix + "category_type_sort ON " + categoriesTable + "(type" + comma + "cat_srt);");
			db.execSQL(createIndexPrefix + "entry_pupil_subject ON " + entriesTable + "(pupil_id" + comma + "subject_id);");
			// Leads with pupil_id, so the class-level queries that filter on pupil_id = -1 and
			// then on a date range, such as queryEntriesOrdered, can use it.
			db.execSQL(createIndexPrefix + "class_entries_date_type ON " + entriesTable + "(pupil_id" + comma + "date" + comma + "type" + comma + "subject_id);");
			db.execSQL(createIndexPrefix + "class_entries_type_subject_date_type ON " + entriesTable + "(type" + comma + "subject_id" + comma + "date);");
			db.execSQL(createIndexPrefix + "subject_name ON " + subjectsTable + "(subject);");
			db.execSQL(createIndexPrefix + "class_sortindex ON " + classesTable + "(class_six" + comma + "name);");

			// The helper classes add their own indexes here. These calls match the second step of
			// each helper's block in onUpgrade, which keeps fresh and upgraded files aligned.
			PupilClassTable.createIndex(db);
			ChecklistTable.createIndexes(db);
			SeatingPlanTable.upgradeTables(db);
			AttributeTable.createDateIndex(db);
			TimePeriodTable.addDateIndex(db);
			CalendarTables.createIndexes(db);
		}

		/**
		 * SQLite itself does not cascade deletes here. Each trigger acts as one: after a parent
		 * row is deleted, it deletes the rows of another table whose key column matches a column
		 * of the OLD row. Because the statements use IF NOT EXISTS, a trigger that already exists
		 * under the same name stays as it was, even if its text here changes.
		 */
		private void createTriggers(final SQLiteDatabase db) {
			// Built text: "CREATE TRIGGER IF NOT EXISTS  fkc_pupil_persons AFTER DELETE ON pupils
			// FOR EACH ROW BEGIN  DELETE from persons WHERE OLD.parent_id = persons._id OR
			// OLD.person_id = persons._id; END". Deleting a pupil therefore deletes the two person
			// rows that pupil points to.
			db.execSQL(triggerPrefix + " fkc_pupil_persons" + afterDeleteOn + pupilsTable + forEachRowBegin + deleteFrom + personsTable + whereOld + "parent_id" + equalsOp + personsTable + dot + "_id OR " + " OLD.person_id" + equalsOp + personsTable + dot + "_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_pupil_entries" + afterDeleteOn + pupilsTable + forEachRowBegin + deleteFrom + entriesTable + whereOld + "_id" + equalsOp + entriesTable + dot + "pupil_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_pupils_marks" + afterDeleteOn + pupilsTable + forEachRowBegin + deleteFrom + marksTable + whereOld + "_id" + equalsOp + marksTable + dot + "pupil_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_pupils_reminder" + afterDeleteOn + pupilsTable + forEachRowBegin + deleteFrom + reminderTable + whereOld + "_id" + equalsOp + reminderTable + dot + "pupil_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_pupil_finalmarks" + afterDeleteOn + pupilsTable + forEachRowBegin + deleteFrom + finalMarksTable + whereOld + "_id" + equalsOp + finalMarksTable + dot + "pupil_id" + endTrigger);
			// This one points the other way from the others: deleting a class deletes the person
			// row its classteacher_id refers to.
			db.execSQL(triggerPrefix + " fkc_class_classteacher" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + personsTable + whereOld + "classteacher_id" + equalsOp + personsTable + dot + "_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_class_reminder" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + reminderTable + whereOld + "_id" + equalsOp + reminderTable + dot + "class_id" + endTrigger);
			// Deleting a class deletes its subjects. Those deletes in turn fire the subject
			// triggers below, which clear each subject's marks, entries, final marks, serial
			// inputs and scale rows.
			db.execSQL(triggerPrefix + " fkc_class_subjects" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + subjectsTable + whereOld + "_id" + equalsOp + subjectsTable + dot + "class" + endTrigger);
			// Only class-level entries are removed: rows whose e_cid is the deleted class and
			// whose pupil_id is -1. Pupil entries that carry the same e_cid stay.
			db.execSQL(triggerPrefix + " fkc_class_entries" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + entriesTable + whereOld + "_id" + equalsOp + entriesTable + dot + "e_cid" + andOp + entriesTable + dot + "pupil_id" + equalsOp + "-1 " + endTrigger);
			db.execSQL(triggerPrefix + " fkc_subjects_marks" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + marksTable + whereOld + "_id" + equalsOp + marksTable + dot + "subject" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_subjects_entries" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + entriesTable + whereOld + "_id" + equalsOp + entriesTable + dot + "subject_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_subjects_finalmarks" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + finalMarksTable + whereOld + "_id" + equalsOp + finalMarksTable + dot + "subject_id" + endTrigger);
			db.execSQL(triggerPrefix + " fkc_subjects_serial_inputs" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + serialInputsTable + whereOld + "_id" + equalsOp + serialInputsTable + dot + "si_s" + endTrigger);
			// Scale rows store the subject id in option1, so deleting a subject removes its scale
			// rows.
			db.execSQL(triggerPrefix + " fkc_subject_subject_category" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + scalesTable + whereOld + "_id" + equalsOp + scalesTable + dot + "option1" + endTrigger);
			// Deleting an entry deletes the reminder whose _id the entry held in reminder_id.
			db.execSQL(triggerPrefix + " fkc_entry_reminder" + afterDeleteOn + entriesTable + forEachRowBegin + deleteFrom + reminderTable + whereOld + "reminder_id" + equalsOp + reminderTable + dot + "_id" + endTrigger);
			// Fires after any UPDATE that names the excused column. It deletes the reminder that
			// OLD.reminder_id pointed to, but only when NEW.excused is 1. Because it reads OLD, an
			// update that sets excused to 1 and reminder_id to -1 at once, as excuseReminder does,
			// still removes the old reminder.
			db.execSQL(triggerPrefix + " fkc_entry_delete_reminder " + afterUpdate + " OF excused ON " + entriesTable + forEachRowBegin + deleteFrom + reminderTable + whereNew + "excused" + equalsOp + "1" + andOp + oldPrefix + "reminder_id" + equalsOp + reminderTable + dot + "_id" + endTrigger);
			// These calls mirror the third step of each helper's block in onUpgrade, so both paths
			// end with the same helper triggers and indexes.
			PupilClassTable.createTriggers(db);
			ChecklistTable.createTriggers(db);
			SeatingPlanTable.addForeignKeys(db);
			AttributeTable.createIndexes(db);
			TimePeriodTable.upgradeTable(db);
			CalendarTables.createForeignKeys(db);
		}

		/**
		 * The switch has no break until case 57, so control enters at the stored version and runs
		 * every later case in order. For example, oldVersion 50 runs cases 50, 51, 52 and so on
		 * through 57. newVersion is not read. Most ALTER statements sit in their own try block: if
		 * a column already exists, SQLite throws an SQLException that is logged or ignored, and
		 * the upgrade goes on. A failing statement outside a try block ends the upgrade with an
		 * exception.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase _db, final int oldVersion, final int newVersion) {
			final SQLiteDatabase db = _db;
			ContentValues values;

			// Starts the upgrade backup before any schema change runs, using the default shared
			// preferences of the application context.
			AutoBackup.startUpgradeBackup(
					context, PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));

			switch (oldVersion) {
				case 7:
					// The oldest upgrade step. It creates the scales table, adds the class and
					// category columns, and then inserts four type-1 categories with categoryId 0
					// to 3, each with its own colour resource.
					db.execSQL(createScalesSql);
					db.execSQL(alterTable + classesTable + addColumn + "sorting integer default -1");
					db.execSQL(alterTable + classesTable + addColumn + "classtype integer default -1");
					db.execSQL(alterTable + categoriesTable + addColumn + "categoryValue real default 0");
					db.execSQL(alterTable + categoriesTable + addColumn + "categoryParent integer default -1");
					db.execSQL(alterTable + categoriesTable + addColumn + "categoryId integer default -1");
					db.execSQL(alterTable + categoriesTable + addColumn + "categoryColor integer default -1");
					db.execSQL(alterTable + categoriesTable + addColumn + "option3 integer default -1");

					values = new ContentValues();
					// Uses the first literal when Main.languageIndex equals Main.LANG_DEFAULT, and
					// the second otherwise. The same choice decides every seeded category name in
					// this method.
					values.put("name", (Main.languageIndex == Main.LANG_DEFAULT) ? "oral" : "m\u00fcndlich");
					values.put("type", 1L);
					values.put("categoryValue", 1);
					values.put("option1", 1);
					values.put("categoryId", 0);
					values.put("categoryColor", context.getResources().getColor(
														 R.color.general_lime));
					db.insert(categoriesTable, null, values);

					values = new ContentValues();
					values.put("name", (Main.languageIndex == Main.LANG_DEFAULT) ? "written" : "schriftlich");
					values.put("type", 1L);
					values.put("categoryValue", 1);
					values.put("option1", 1);
					values.put("categoryId", 1);
					values.put("categoryColor", context.getResources().getColor(
														 R.color.general_cyan));
					db.insert(categoriesTable, null, values);

					values = new ContentValues();
					values.put("name", (Main.languageIndex == Main.LANG_DEFAULT) ? "exams" : "praktisch");
					values.put("type", 1L);
					values.put("categoryValue", 1);
					values.put("option1", 0);
					values.put("categoryId", 2);
					values.put("categoryColor", context.getResources().getColor(
														 R.color.general_violet));
					db.insert(categoriesTable, null, values);

					values = new ContentValues();
					values.put("name", (Main.languageIndex == Main.LANG_DEFAULT) ? "participation" : "sozial");
					values.put("type", 1L);
					values.put("categoryValue", 1);
					values.put("option1", 0);
					values.put("categoryId", 3);
					values.put("categoryColor", context.getResources().getColor(
														 R.color.general_pink));
					db.insert(categoriesTable, null, values);

				case 8:
					// These ALTERs have no try block. A failure here, for example a column that
					// already exists, ends the upgrade.
					db.execSQL(alterTable + pupilsTable + addColumn + "training text");
					db.execSQL(alterTable + pupilsTable + addColumn + "image text");
					db.execSQL(alterTable + pupilsTable + addColumn + "sortindex integer default 0");

				case 9:
					// Adds placeholder categories 4 to 15 inclusive (12 rows). Their colour comes
					// from UiUtils.getCategoryColor by index.
					for (int catc = 4; catc <= 15; catc++) {
						// categoryParent -1 puts these rows among the main categories, because
						// getMainCategories selects rows with categoryParent <= 0 or NULL.
						// Together with case 7 this fills categoryId 0 to 15.
						values = new ContentValues();
						String catname = "- NOCH FREI -";
						if (Main.languageIndex == Main.LANG_DEFAULT) catname = "- NOT USED YET -";
						values.put("name", catname);
						values.put("type", 1L);
						values.put("option1", 0);
						values.put("option2", 0);
						values.put("categoryValue", 1);
						values.put("categoryParent", -1);
						values.put("categoryId", catc);
						values.put("categoryColor", UiUtils.getCategoryColor(context, 1, catc));
						db.insert(categoriesTable, null, values);
					}

					// A file that entered at case 7 got the scales table from createScalesSql,
					// which already declares sc_dg, sc_g and sc_msid. These ALTERs would then
					// fail, and the empty catch lets the upgrade continue.
					try {
						db.execSQL(alterTable + scalesTable + addColumn + "sc_dg boolean default false");
					}
					catch (SQLException sex) {	}
					try {
						db.execSQL(alterTable + scalesTable + addColumn + "sc_g boolean default true");
					}
					catch (SQLException sex) {	}
					try {
						db.execSQL(alterTable + scalesTable + addColumn + "sc_msid integer default -1");
					}
					catch (SQLException sex) {	}
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_c3_id integer default -1");
					}
					catch (SQLException sex) {	}
					// Recreates the subject-to-scale trigger. IF NOT EXISTS leaves an existing one
					// in place.
					db.execSQL(triggerPrefix + " fkc_subject_subject_category" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + scalesTable + whereOld + "_id" + equalsOp + scalesTable + dot + "option1" + endTrigger);

				case 10:
					// Changes the stored subkind -1 to 0 in every mark row. This statement has no
					// try block.
					db.execSQL(updatePrefix + marksTable + setClause + "subkind = 0" + whereClause + "subkind = -1;");

				case 11:
					// createSerialInputsSql declares the newest serial-input schema. After this
					// step, later ALTERs on the si table find their columns already there, so the
					// SQLException is caught and logged.
					db.execSQL(createSerialInputsSql);
					try {
						// m_si, e_si and r_si default to -1. Elsewhere, -1 in these columns means
						// the row is not tied to any serial input, which is why the
						// deleteXOfSerialInput methods skip -1.
						db.execSQL(alterTable + marksTable + addColumn + "m_si integer default -1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + entriesTable  + addColumn + "e_si integer default -1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + reminderTable + addColumn + "r_si integer default -1");
					}
					catch (SQLException sex) { }

				case 12:
					try {
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_weight real default 1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_cstmid integer");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_cstmn text");
					}
					catch (SQLException sex) {
						sex.getMessage();
					}
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_sht text");
					}
					catch (SQLException sex) {
						sex.getMessage();
					}
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_srt integer default 0");
					}
					catch (SQLException sex) { }
					try {
						// Sets cat_srt to 0 on every category row, including rows that existed
						// before the column was added.
						db.execSQL(updatePrefix + categoriesTable + setClause + "cat_srt = 0");
					}
					catch (SQLException sex) { }

				case 13:
					try {
						// case 14 has no label, so case 13 falls straight through into case 15.
						db.execSQL(alterTable + entriesTable + addColumn + "e_ed date");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + entriesTable + addColumn + "e_c text");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + entriesTable + addColumn + "e_cid  integer default -1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_on_fo  integer default -1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_on_fi  integer default -1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_in1  integer default -1");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_xt1  text");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_xt2  text");
					}
					catch (SQLException sex) { }
					// Adds two type-3 categories that both carry categoryId 0. Labels and short
					// names are German unless Main.languageIndex is English.
					try {
						// Both rows are inserted with categoryId 0 and categoryValue -1. One try
						// block covers both inserts, so if the first throws, the second is
						// skipped.
						values = new ContentValues();
						String ctname1 = "Hausaufgaben";
						String ctname_short1 = "HA";
						if (Main.languageIndex == Main.LANG_DEFAULT) { ctname1 = "Homework"; ctname_short1 = "HW"; }
						values.put("name", ctname1);
						values.put("type", 3L);
						values.put("option1", 0);
						values.put("option3", 0);
						values.put("categoryValue", -1);
						values.put("categoryId", 0);
						values.put("categoryColor", context.getResources().getColor(
											 R.color.entry_default_category));
						values.put("cat_sht", ctname_short1);
						values.put("cat_srt", 0);
						values.put("cat_on_fo", 0);
						values.put("cat_on_fi", 0);
						values.put("cat_in1", 0);
						values.put("cat_xt1", "");
						values.put("cat_xt2", "");
						db.insert(categoriesTable, null, values);

						values = new ContentValues();
						String ctname2 = "Unterrichtsinhalt";
						String ctname_short2 = "UI";
						if (Main.languageIndex == Main.LANG_DEFAULT) { ctname2 = "Lesson Content"; ctname_short2 = "LC";	}
						values.put("name", ctname2);
						values.put("type", 3L);
						values.put("option1", 0);
						values.put("option3", 0);
						values.put("categoryValue", -1);
						values.put("categoryId", 0);
						values.put("categoryColor", context.getResources().getColor(
											 R.color.entry_default_category));
						values.put("cat_sht", ctname_short2);
						values.put("cat_srt", 0);
						values.put("cat_on_fo", 0);
						values.put("cat_on_fi", 0);
						values.put("cat_in1", 0);
						values.put("cat_xt1", "");
						values.put("cat_xt2", "");
						db.insert(categoriesTable, null, values);
					}
					catch (SQLException sex) { }
					// These indexes match those in createIndexes, so an upgraded file gets the
					// same lookup paths as a new one.
					db.execSQL(createIndexPrefix + "category_type_sort ON " + categoriesTable + "(type" + comma + "cat_srt);");
					db.execSQL(createIndexPrefix + "entry_pupil_subject ON " + entriesTable + "(pupil_id" + comma + "subject_id);");

					try {
						db.execSQL(alterTable + personsTable + addColumn + "pn_px  text");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + personsTable + addColumn + "pn_ph2  text");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + personsTable + addColumn + "pn_ph3  text");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + personsTable + addColumn + "pn_lc  date");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_lc  date");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_vis  integer");
					}
					catch (SQLException sex) { }
					try {
						db.execSQL(alterTable + entriesTable + addColumn + "e_gdd  integer default -1");
					}
					catch (SQLException sex) { }

				// The braces give this case's local variables their own scope. Without them, the
				// names would stay declared in the rest of the switch.
				case 15: {
					Log.i("AC", "Updgrade from DB V15 to DB V16");

					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_it integer default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_lc date");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					// These short plain-log markers record how far the upgrade got. A failure
					// after a marker shows which step was the last one to finish.
					StorageUtil.logPlain("t s i  s");

					try {
						// Adds 48 placeholder rows, categoryId 16 to 63. With cases 7 (four rows)
						// and 9 (twelve rows), a fully upgraded file holds categoryId 0 to 63. All
						// 48 inserts share one try block.
						for (int catc = 16; catc <= 63; catc++) {
							values = new ContentValues();
							String catname = "- NOCH FREI -";
							if (Main.languageIndex == Main.LANG_DEFAULT) catname = "- NOT USED YET -";
							values.put("name", catname);
							values.put("type", 1L);
							values.put("option1", 0);
							values.put("option2", 0);
							values.put("categoryValue", 1);
							values.put("categoryParent", -1);
							values.put("categoryId", catc);
							values.put("categoryColor", UiUtils.getCategoryColor(context, 1, catc));
							values.put("option3", -1);
							values.put("cat_sht", " ");
							values.put("cat_srt", 0);
							values.put("cat_on_fo", -1);
							values.put("cat_on_fi", -1);
							values.put("cat_in1", -1);
							values.put("cat_xt1", " ");
							values.put("cat_xt2", " ");
							db.insert(categoriesTable, null, values);
						}
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					StorageUtil.logPlain("t m c  s");

					try {
						db.execSQL(createIndexPrefix + "class_entries_date_type ON " + entriesTable + "(pupil_id" + comma + "date" + comma + "type" + comma + "subject_id);");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					StorageUtil.logPlain("i  c e  s");

					try {
						db.execSQL(createIndexPrefix + "subject_name ON " + subjectsTable + "(subject);");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					// The pupil-class link table must exist before the loop below writes a link
					// for each pupil.
					PupilClassTable.createTable(db);
					StorageUtil.logPlain("t PUCL s");
					PupilClassTable.createIndex(db);
					StorageUtil.logPlain("i p c r  s");
					PupilClassTable.createTriggers(db);
					StorageUtil.logPlain("tr  p c  s");

					// link every existing pupil to its class
					final String[] oldPupilColumns = new String[] { "_id", "lastname", "firstname", "pupil_role", "note",
							"reminder", "value", "status", "class" };
					// oldPupilColumns names only columns present since early versions. Index 0 is
					// "_id" and index 8 is "class", which the loop below reads.
					// PupilClassTable.createTable above must run before insertPupilClass.
					final Cursor pupilCursor = db.query(pupilsTable, oldPupilColumns, null, null, null, null,
							"lastname" + comma + "firstname");
					pupilCursor.moveToFirst();
					final int count = pupilCursor.getCount();
					// The count guard covers an empty pupils table, where moveToFirst leaves the
					// cursor with no rows. Each pupil gets one new link (-1 inserts) from its _id
					// in column 0 to its class in column 8. For example, pupil 5 with class 2 gets
					// the link (5, 2).
					while (count > 0 && !pupilCursor.isAfterLast()) {
						PupilClassTable.savePupilClass(db, -1L, pupilCursor.getLong(0), pupilCursor.getLong(8));
						pupilCursor.moveToNext();
					}
					pupilCursor.close();

					ChecklistTable.createTables(db);
					StorageUtil.logPlain("t's cl, cl p  s");
					ChecklistTable.createIndexes(db);
					StorageUtil.logPlain("i's cl, cl p  s");
					ChecklistTable.createTriggers(db);
					StorageUtil.logPlain("tr's cl, cl p  s");
					// Removes the trigger of this name if the file has it, so deleting a class no
					// longer runs it. onCreate never creates a trigger with this name.
					db.execSQL("DROP TRIGGER IF EXISTS fkc_class_pupils");
				}

				case 16:
					StorageUtil.logPlain("Updgrade from DB V16 to DB V17");

					// Creates the seating-plan tables in three steps. The same steps appear in
					// onCreate and createIndexes/createTriggers.
					SeatingPlanTable.createTables(db);
					StorageUtil.logPlain("t's sp, sp st s");
					SeatingPlanTable.upgradeTables(db);
					StorageUtil.logPlain("i's sp, none");
					SeatingPlanTable.addForeignKeys(db);
					StorageUtil.logPlain("tr's sp, sp p sp st  s");

					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_lsp integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						// The default 9999 sorts classes without an explicit index after those
						// with a smaller class_six, because queryClasses orders by class_six and
						// then name.
						db.execSQL(alterTable + classesTable + addColumn + "class_six integer default 9999");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_tid integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_icf text");
					}
					catch (SQLException sex) {	StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_icr integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_fr real default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					// Each of these updates matches category rows by the name in the current
					// locale's resource string. A row saved under another language's name is not
					// matched and keeps the column defaults. The name is quoted directly into the
					// SQL text.
					try {
						values = new ContentValues();
						values.put("cat_icr", 3);
						values.put("cat_fr", 0);
						db.update(categoriesTable, values, "name" + equalsOp + "'" + context.getResources().getString(R.string.icon_2) + "'", null);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						values = new ContentValues();
						values.put("cat_icr", 13);
						values.put("cat_fr", 0);
						db.update(categoriesTable, values, "name" + equalsOp + "'" + context.getResources().getString(R.string.icon_2p) + "'", null);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						values = new ContentValues();
						values.put("cat_icr", 4);
						values.put("cat_fr", 0);
						db.update(categoriesTable, values, "name" + equalsOp + "'" + context.getResources().getString(R.string.icon_1) + "'", null);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						values = new ContentValues();
						values.put("cat_icr", 16);
						values.put("cat_fr", 0);
						db.update(categoriesTable, values, "name" + equalsOp + "'" + context.getResources().getString(R.string.icon_1p) + "'", null);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						values = new ContentValues();
						values.put("cat_icr", 19);
						values.put("cat_fr", 1);
						db.update(categoriesTable, values, "name" + equalsOp + "'" + context.getResources().getString(R.string.icon_lessons) + "'", null);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						values = new ContentValues();
						values.put("cat_icr", 23);
						values.put("cat_fr", 1);
						db.update(categoriesTable, values, "name" + equalsOp + "'" + context.getResources().getString(R.string.icon_participation) + "'", null);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					// Inserts one type-2 category whose name and short name come from resources.
					// It has categoryId 0 and categoryValue -1.
					try {
						values = new ContentValues();
						String ctname_gradesheet = context.getResources().getString(R.string.icon_gradesheet);
						String ctname_short_gradesheet = context.getResources().getString(R.string.icon_gradesheet_s);

						values.put("name", ctname_gradesheet);
						values.put("type", 2L);
						values.put("categoryValue", -1);
						values.put("categoryId", 0);
						values.put("categoryColor", context.getResources().getColor(
												R.color.entry_default_category));
						values.put("cat_sht", ctname_short_gradesheet);
						values.put("cat_srt", 0);
						values.put("cat_on_fo", 0);
						values.put("cat_on_fi", 0);
						values.put("cat_in1", 0);
						values.put("cat_xt1", "");
						values.put("cat_xt2", "");
						values.put("cat_icr", 21);
						values.put("cat_fr", 1);
						db.insert(categoriesTable, null, values);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(createIndexPrefix + "class_entries_type_subject_date_type ON " + entriesTable + "(type" + comma + "subject_id" + comma + "date);");

						String ctname_gradesheet_String = context.getResources().getString(R.string.icon_checklist);
						// cat_srt 999 puts this category after the others in every list ordered by
						// cat_srt.
						db.execSQL(updatePrefix + categoriesTable + setClause + "cat_srt = 999" + whereClause + "name = '" + ctname_gradesheet_String + "';");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 17:
					StorageUtil.logPlain("Updgrade from DB V17 to DB V18");

					try {
						// The seating-plan table "sps" comes from SeatingPlanTable in case 16.
						// Depending on its schema, these ALTERs may find the columns already there
						// and log the exception.
						db.execSQL(alterTable + "sps" + addColumn + "sps_xs integer default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + "sps" + addColumn + "sps_ys integer default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 18:
					StorageUtil.logPlain("Updgrade from DB V18 to DB V19");

					try {
						db.execSQL(alterTable + "sps" + addColumn + "sps_sla integer default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + "sps" + addColumn + "sps_bc integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_tco integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_bco integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_f text");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_d integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_l text");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_lci integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + personsTable + addColumn + "pn_ri integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_tid2 integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_syr integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_rsb integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_bc integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						// Overwrites class_six with 9999 on every class, so any sort index stored
						// before this step is lost. Any failure is ignored silently.
						db.execSQL(updatePrefix + classesTable + setClause + "class_six = 9999");
					}
					catch (SQLException sex) { }

					try {
						db.execSQL(createIndexPrefix + "class_sortindex ON " + classesTable + "(class_six" + comma + "name);");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_dt text");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 19:
					// AttributeTable's three steps, in the same order onCreate uses.
					AttributeTable.createTable(db);
					StorageUtil.logPlain("t's att");

					AttributeTable.createDateIndex(db);
					StorageUtil.logPlain("i's att");

					AttributeTable.createIndexes(db);
					StorageUtil.logPlain("tr's att");

				case 20:
					// Creates the msc table that insertMarkScheme writes to with an explicit _id.
					db.execSQL(createMarkSchemeSql);

				case 21:
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_bct text");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 22:
					try {
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_tco integer default -1");
					}
					catch (SQLException sex) {
						StorageUtil.logException("AC UG", sex);
					}

				case 23:
					try {
						// The default value for fm_bco is an integer constant used as stored.
						// Later saves write their own value through saveFinalMark.
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_bco integer default -7829368");
					}
					catch (SQLException sex) {
						StorageUtil.logException("AC UG", sex);
					}

				case 24:
					// TimePeriodTable's three steps, in the same order as onCreate.
					TimePeriodTable.createTable(db);
					StorageUtil.logPlain("t's tp");

					TimePeriodTable.addDateIndex(db);
					StorageUtil.logPlain("i's tp");

					TimePeriodTable.upgradeTable(db);
					StorageUtil.logPlain("tr's tp");

				case 25:
					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_tid3 integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_tp integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "class_s integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					// Adds the trigger that deletes a class's class-level entries when the class
					// is deleted.
					db.execSQL(triggerPrefix + " fkc_class_entries" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + entriesTable + whereOld + "_id" + equalsOp + entriesTable + dot + "e_cid" + andOp + entriesTable + dot + "pupil_id" + equalsOp + "-1 " + endTrigger);

				case 26:
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_e integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 26", sex); }
					try {
						db.execSQL(alterTable + personsTable + addColumn + "pn_e integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 26", sex); }
					try {
						// "uat" is a table created by a helper class. This adds a column to it.
						db.execSQL(alterTable + "uat" + addColumn + "uat_e integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 26", sex); }

				case 27:
					try {
						db.execSQL(alterTable + categoriesTable + addColumn + "cat_fla text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 27", sex); }

				case 28:
					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_unm boolean default false ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 28", sex); }
				case 29:
					try {
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_fid integer default -1 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 29", sex); }
					try {
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_m text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 29", sex); }
					try {
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_c text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 29", sex); }

				case 30:
					try {
						// dateType is " date ", so this adds a column declared as date.
						db.execSQL(alterTable + marksTable + addColumn + "m_mrd" + dateType);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 30", sex); }
					try {
						db.execSQL(alterTable + marksTable + addColumn + "m_mr text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 30", sex); }
					try {
						db.execSQL(alterTable + finalMarksTable + addColumn + "fm_md" + dateType);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 30", sex); }

				case 31:
					try {
						db.execSQL(alterTable + "chkl" + addColumn + "chkl_hchke" + integerType);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 31", sex); }


				case 32:
					// Creates the table from ScaleTable, then adds point and scale columns to
					// marks and serial inputs.
					ScaleTable.createTable(db);
					StorageUtil.logPlain("t's tp");

					try {
						db.execSQL(alterTable + marksTable + addColumn + "m_psc integer default -1 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 33", sex); }

					try {
						db.execSQL(alterTable + marksTable + addColumn + "m_pts real ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 33", sex); }

					try {
						// Sets cat_on_fi to 1 on every type-1 category. queryCategorySummary lists
						// only categories with cat_on_fi = 1, although it filters on type 2.
						db.execSQL(updatePrefix + categoriesTable + setClause + "cat_on_fi = 1" + whereClause + "type = 1;");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 34", sex); }

					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_psc integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 35", sex); }
					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_rdt date ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 35", sex); }

				case 33:
					// createForSql has no try block, but "if not exists" keeps it from failing
					// when the table is already there. Default rows from ScaleTable follow it.
					db.execSQL(createForSql);
					StorageUtil.logPlain("cr for");

					ScaleTable.insertDefaults(db);
					StorageUtil.logPlain("std po");

				case 34:
					// marks_copy is created with the full column list of createMarksCopySql, so
					// the later ALTERs on marks_copy usually find their columns present and log
					// the error.
					db.execSQL(createMarksCopySql);

				case 35:
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_w real default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 36", sex); }

					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_h real default 0");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 36", sex); }

				case 36:
					try {
						db.execSQL(alterTable + pupilsTable + addColumn + "p_ht text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 37", sex); }

				case 37:
					try {
						db.execSQL(alterTable + "uat" + addColumn + "uat_lt integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 38", sex); }

				case 38:
					// Creates the calendar tables, their indexes and their triggers. Two new
					// columns then tie serial inputs and entries to calendar entries, and default
					// calendars are inserted once all of this exists.
					CalendarTables.createTables(db);
					StorageUtil.logPlain("t's cldr");

					CalendarTables.createIndexes(db);
					StorageUtil.logPlain("i's cldr");

					CalendarTables.createForeignKeys(db);
					StorageUtil.logPlain("tr's cldr");

					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_ceid integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 39", sex); }

					try {
						db.execSQL(alterTable + entriesTable + addColumn + "e_ceid integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 39", sex); }

					CalendarTables.insertDefaultCalendars(context, db);

				case 39:
					try {
						db.execSQL(alterTable + classesTable + addColumn + "cl_tc integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 40:
					try {
						db.execSQL(alterTable + classesTable + addColumn + "cl_gn text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "cl_gp integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + classesTable + addColumn + "cl_gid integer default -1");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 41:
					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_s_e_t integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_v integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				case 42:
					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_mp integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_lov integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					// Inserts default time blocks after the calendar entry columns above are in
					// place.
					CalendarTables.insertDefaultTimeBlocks(context, db);
					StorageUtil.logPlain("t's cldr");

				// Stored versions 43 and 44 run the same steps. The upgrade path has no separate
				// step for 43.
				case 43:
				case 44:
					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_mxp real ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + marksTable + addColumn + "m_mpts real ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

					try {
						db.execSQL(alterTable + marksCopyTable + addColumn + "m_mpts real ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }

				// Stored versions 45 and 46 run the same steps.
				case 45:
				case 46:
					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_tco integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_ca integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
				case 47:
					try {
						db.execSQL(alterTable + "psc" + addColumn + "psc_ftt integer default 0 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(alterTable + marksTable + addColumn + "m_ptsi integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(alterTable + marksCopyTable + addColumn + "m_ptsi real ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
				case 48:
					try {
						db.execSQL(alterTable + "psc" + addColumn + "psc_bp integer default 1 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
				case 49:
					try {
						db.execSQL(alterTable + marksTable + addColumn + "m_pids integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
				case 50:
					try {
						db.execSQL(alterTable + marksCopyTable + addColumn + "m_pids integer ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
				case 51:
					// Adds the trigger that deletes a reminder when its entries are marked as
					// excused. IF NOT EXISTS skips it when the file already has it.
					db.execSQL(triggerPrefix + " fkc_entry_delete_reminder " + afterUpdate + " OF excused ON " + entriesTable + forEachRowBegin + deleteFrom + reminderTable + whereNew + "excused" + equalsOp + "1" + andOp + oldPrefix + "reminder_id" + equalsOp + reminderTable + dot + "_id" + endTrigger);
				case 52:
					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_hgs boolean default false ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 52", sex); }
				case 53:
					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_sti integer default 0 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 53", sex); }
				case 54:
					try {
						db.execSQL(alterTable + "psc" + addColumn + "psc_bpf real default -1 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
				case 55:
					// Deleting a class also deletes the rows in cldr_ent whose cldr_e_c holds that
					// class id.
					db.execSQL(triggerPrefix + " fkc_class_calendar_entry" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + "cldr_ent" + whereOld + "_id" + equalsOp + "cldr_ent" + dot + "cldr_e_c" + endTrigger);
				case 56:
					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_sti2 integer default 0 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 56", sex); }
					try {
						db.execSQL(alterTable + "cldr_ent" + addColumn + "cldr_e_sti3 integer default 0 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 56", sex); }

					// Creates the tables that savePreferenceSet, loadPreferenceSet and
					// deletePreferenceSet use.
					db.execSQL(createPersonSettingsSql);

					db.execSQL(createPrefsSql);

					try {
						// Deleting a class deletes the checklist rows in chkl whose chkl_cl holds
						// that class id.
						db.execSQL(triggerPrefix + " fkc_class_checklist" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + "chkl" + whereOld + "_id" + equalsOp + "chkl" + dot + "chkl_cl" + endTrigger);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					
					try {
						db.execSQL(alterTable + "psc" + addColumn + "psc_ppr integer default -1 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(alterTable + "psc" + addColumn + "psc_agn integer default 0 ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(alterTable + serialInputsTable + addColumn + "si_mxpi text ");
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG 52", sex); }
				case 57:
					try {
						// Recreates the subject triggers and adds one for seating plans. Each sits
						// in a try block, and IF NOT EXISTS keeps any existing trigger of the same
						// name.
						db.execSQL(triggerPrefix + " fkc_subjects_marks" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + marksTable + whereOld + "_id" + equalsOp + marksTable + dot + "subject" + endTrigger);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(triggerPrefix + " fkc_subjects_entries" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + entriesTable + whereOld + "_id" + equalsOp + entriesTable + dot + "subject_id" + endTrigger);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(triggerPrefix + " fkc_subjects_finalmarks" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + finalMarksTable + whereOld + "_id" + equalsOp + finalMarksTable + dot + "subject_id" + endTrigger);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(triggerPrefix + " fkc_subjects_serial_inputs" + afterDeleteOn + subjectsTable + forEachRowBegin + deleteFrom + serialInputsTable + whereOld + "_id" + equalsOp + serialInputsTable + dot + "si_s" + endTrigger);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					try {
						db.execSQL(triggerPrefix + " fkc_class_seating_plan" + afterDeleteOn + classesTable + forEachRowBegin + deleteFrom + "sps" + whereOld + "_id" + equalsOp + "sps" + dot + "sps_cl" + endTrigger);
					}
					catch (SQLException sex) { StorageUtil.logException("AC UG", sex); }
					// The only break. It ends the chain of fallthrough cases.
					break;
				// A stored version with no case label runs no upgrade step.
				default:
					break;
			}
		}
	}

	/**
	 * Shared by every Database instance. Each constructor call overwrites it. open() and the
	 * helper's onCreate and onUpgrade read it.
	 */
	public static Context context;
	/**
	 * Stays null until open() succeeds. Every query and save method dereferences it.
	 */
	public SQLiteDatabase database;
	/**
	 * Set by open() to the shared helper. getHelper returns it.
	 */
	private DatabaseHelper helper;

	/**
	 * Used as the file name only when getInstance creates the helper for the first time.
	 */
	public static String dataFileName = "data";
	public static String syncDataName = "synchdata";
	/**
	 * The name of the app variant. PasswordLockActivity hides the title bar for one variant; the
	 * empty default hides it for none.
	 */
	public static String variant = "";
	/**
	 * Set by DatabaseImportActivity when a restore (task kind 11) has finished.
	 */
	public static String pendingImport = null;

	/**
	 * SQL fragments joined with plus signs. Their leading and trailing spaces and dots are part of
	 * how they are used. For example, whereOld ends in "OLD." so a column name can follow
	 * directly, and equalsOp has spaces on both sides so numbers can be appended without extra
	 * spacing.
	 */
	private static String triggerPrefix = "CREATE TRIGGER IF NOT EXISTS ";
	private static String afterDeleteOn = " AFTER DELETE ON ";
	private static String afterUpdate = " AFTER UPDATE ";
	private static String forEachRowBegin = " FOR EACH ROW BEGIN ";
	private static String deleteFrom = " DELETE from ";
	private static String whereOld = " WHERE OLD.";
	private static String whereNew = " WHERE NEW.";
	private static String oldPrefix = " OLD.";
	private static String equalsOp = " = ";
	private static String notEqualsOp = " <> ";
	private static String endTrigger = "; END";
	private static String selectPrefix = "SELECT ";
	private static String selectDistinct = "SELECT DISTINCT ";
	private static String selectSubquery = " (select ";
	private static String whereClause = " WHERE ";
	private static String orOp = " OR ";
	private static String andOp = " AND ";
	private static String ascending = " ASC ";
	private static String descending = " DESC ";
	private static String asAlias = " AS ";
	private static String fromClause = " FROM ";
	private static String dot = ".";
	private static String comma = ",";
	private static String commaSpace = ", ";
	private static String limitClause = " LIMIT ";
	private static String allColumns = ".* ";
	private static String orderBy = " ORDER BY ";
	private static String integerComma = " integer,";
	private static String integerType = " integer";
	private static String integerCommaSpace = " integer, ";
	private static String integerNotNullComma = " integer not null,";
	private static String integerDefaultMinus1CommaSpace = " integer default -1, ";
	private static String integerDefault0 = " integer default 0 ";
	private static String integerDefaultMinus1Comma = " integer default -1,";
	private static String integerDefaultMinus1 = " integer default -1";
	private static String textNotNullComma = " text not null,";
	private static String textNotNull = " text not null ";
	private static String textNotNullCommaSpace = " text not null, ";
	private static String textComma = " text,";
	private static String textType = " text ";
	private static String booleanComma = " boolean,";
	private static String dateComma = " date,";
	private static String dateType = " date ";
	private static String realType = " real";
	private static String realComma = " real,";
	private static String realCommaSpace = " real, ";
	private static String realNotNullComma = " real not null,";
	private static String uniqueClause = " UNIQUE ";
	private static String updatePrefix = "UPDATE ";
	private static String setClause = " SET ";
	private static String existsSelect = " EXISTS(SELECT * FROM ";
	private static String notExistsSelect = " NOT EXISTS(SELECT * FROM ";
	private static String idAutoColumns = " (_id integer primary key autoincrement, ";
	private static String idColumns = " (_id integer primary key, ";
	private static String createIndexPrefix = "CREATE INDEX IF NOT EXISTS ";
	private static String checklistClassIndexSql = createIndexPrefix + " checklist_class_finished ON ";
	private static String checklistPupilIndexSql = createIndexPrefix + " checklist_pupil ON ";
	private static String leftOuterJoin = " LEFT OUTER JOIN ";
	private static String onClause = " ON ";
	private static String addColumn = " add column ";
	private static String alterTable = "alter table ";

	/**
	 * In queries that use this projection, the order of names is the order of cursor column
	 * indexes. Inserting a name in the middle shifts every later index that callers read by
	 * position.
	 */
	private static final String[] classColumns =
		new String[] { "_id", "sortfield", "name", "year", "room", "value", "status", 
				"classteacher_id", "markschema_id", "sorting", "classtype", "class_lsp", 
				"class_six", "class_tid", "class_tid2", "class_bc", "class_tid3", "class_tp", "class_s", "cl_tc", "cl_gn", "cl_gp", "cl_gid" };
	/**
	 * Projection for queryPupils. The column "class" holds the class id written by savePupil.
	 */
	private static final String[] pupilColumns =
		new String[] { "_id", "lastname", "firstname", "pupil_role", "note", 
				"reminder", "value", "status", "class", 
				"person_id", "parent_id", "gender", "birthday", "training", 
				"image", "sortindex", "p_c3_id", "p_cstmid", "p_cstmn", "p_lc", 
				"p_vis", "p_tco", "p_bco", "p_f", "p_d", "p_l", "p_lci", "p_syr", "p_rsb", "p_dt", "p_bct", "p_e", "p_w", "p_h", "p_ht" };
	/**
	 * Projection for all the single-table mark queries. Index 12 is pupil_id and index 13 is m_si.
	 */
	private static final String[] markColumns =
		new String[] { "_id", "name", "kind", "subkind", 
				"mark_value", "description", "note", "date", 
				"weight", "subject", "value", "status", 
				"pupil_id", "m_si", "m_mrd", "m_mr", "m_psc", "m_pts", "m_mpts", "m_ptsi", "m_pids" };
	private static final String[] reminderColumns =
		new String[] { "_id", "title", "type", 
				"reminder_value", "date", "targetdate", 
				"note", "priority", "subject", "description", 
				"value", "status", "pupil_id", "class_id", "r_si" };
	/**
	 * Projection for the category queries. categoryParent at index 6 separates main categories (<=
	 * 0 or NULL) from subcategories.
	 */
	private static final String[] categoryColumns =
		new String[] { "_id", "name", "type", 
				"option1", "option2", "categoryValue", 
				"categoryParent", "categoryId", "categoryColor", "option3", 
				"cat_sht", "cat_srt", "cat_on_fo", "cat_on_fi", "cat_in1", "cat_xt1", "cat_xt2", "cat_icf", "cat_icr", "cat_fr", "cat_fla" };
	private static final String[] entryColumns =
		new String[] { "_id", "title", "type", 
				"value", "date", "subject_id", 
				"reminder_id", "pupil_id", "excused", "e_si", "e_ed", "e_c", "e_cid", "e_gdd", "e_ceid" };
	private static final String[] finalMarkColumns =
		new String[] { "_id", "name", "type", 
				"mvalue", "cvalue", "sdate", 
				"edate", "subject_id", "pupil_id", "fm_weight", "fm_tco", "fm_bco", "fm_fid", "fm_m", "fm_c", "fm_md" };
	private static final String[] forColumns =
			new String[] { "_id", "for_name", "for_type", "for_for", "for_lc" };
	private static final String[] scaleColumns =
		new String[] { "_id", "name", "type", 
				"option1", "option2",  "categoryValue", "sc_dg", "sc_g", "sc_msid" };
	private static final String[] serialInputColumns =
		new String[] { "_id", "si_nm", "si_k", "si_sk", 
				"si_v", "si_dn", "si_nt", "si_d", "si_md", "si_w", "si_s", "si_c", "si_rd", "status", "si_it", "si_lc", 
				"si_unm", "si_psc", "si_rdt", "si_ceid", "si_mp", "si_mxp", "si_hgs", "si_mxpi"};
	private static final String[] markSchemeColumns =
		new String[] { "_id", "msc_n", "msc_t" };
	private static final String[] personSettingsColumns =
		new String[] { "_id", "prs_n", "prs_d" };
	private static final String[] prefsColumns =
		new String[] { "_id", "pr_sid", "pr_t", "pr_k", "pr_sv", "pr_iv", "pr_rv" };
	
		
	/**
	 * Table names used directly in SQL text. Some are short, such as "fm", "w", "si" and "msc",
	 * and appear that way in triggers and queries built elsewhere in this class.
	 */
	public static String classesTable = "classes";
	public static String pupilsTable = "pupils";
	private static String personsTable = "persons";
	public static String subjectsTable = "subjects";
	public static String marksTable = "marks";
	public static String marksCopyTable = "marks_copy";
	public static String markSchemasTable = "markschemas";
	private static String reminderTable = "reminder";
	protected static String categoriesTable = "categories";
	public static String entriesTable = "entries";
	private static String finalMarksTable = "fm";	
	public static String scalesTable = "w";
	public static String serialInputsTable = "si";
	public static String markSchemeTable = "msc";
	private static String forTable = "for";
	private static String personSettingsTable = "prs";
	private static String prefsTable = "pr";
	public static String pupilNameAlias = "pupil_name"; 
	public static String classNameAlias = "class_name"; 
	
	/***************************************************************************
	 *** TABLE CREATING **************************************************
	 *******************************************************************************/

	public final static String createClassesSql =
		"create table if not exists  classes (_id integer primary key autoincrement, sortfield"
					+ textNotNullComma + "name" + textNotNullComma + "year" + textNotNullComma + "room"
					+ textNotNullComma + "value real,status" + integerComma + "classteacher_id"
					+ integerCommaSpace + "markschema_id" + integerCommaSpace
					+ "sorting" + integerDefaultMinus1Comma + "classtype" + integerDefaultMinus1Comma
					+ "class_lsp" + integerDefaultMinus1Comma + "class_six integer default 9999,class_tid"
					+ integerDefaultMinus1Comma + "class_tid2"
					+ integerDefaultMinus1Comma + "class_bc"
					+ integerDefaultMinus1Comma + "class_tid3"
					+ integerDefaultMinus1Comma + "class_tp"
					+ integerDefaultMinus1Comma + "class_s"
					+ integerDefaultMinus1Comma + "cl_tc"
					+ integerDefaultMinus1Comma + "cl_gn"
					+ textNotNullComma + "cl_gp"
					+ integerCommaSpace + "cl_gid"
					+ integerDefaultMinus1 + ");";

	public final static String createPupilsSql = 
		"create table if not exists  pupils (_id integer primary key autoincrement, lastname" 
				+ textNotNullComma + "firstname" + textNotNullComma + "pupil_role" 
				+ integerComma + "note" + textNotNullComma + "reminder" + textNotNullComma 
				+ "value" + realComma + "status" + integerComma + "class integer," 
				+ "person_id" + integerComma + "parent_id" + integerComma + "gender" 
				+ integerComma + "birthday" + textComma + "training" + textComma 
				+ "image" + textComma + "sortindex" + integerComma + "p_c3_id" + integerComma 
				+ "p_cstmid" + integerComma + "p_cstmn" + textNotNullComma + "p_lc" + dateComma + "p_vis"
				+ integerComma + "p_tco" + integerComma + "p_bco" + integerComma + "p_f" + textComma
				+ "p_d" + integerComma + "p_l" + textComma + "p_lci" + integerComma + "p_syr" + integerComma
				+ "p_rsb" + integerComma + "p_dt" + textComma + "p_bct" + textComma
				+ "p_e" + integerComma + "p_w" + realComma + "p_h" + realComma + "p_ht" + textComma
				+ " foreign key (class) references classes (_id) on delete cascade);";

	/**
	 * Holds the contact rows that pupils refer to through person_id, parent_id and p_c3_id. Most
	 * text columns are "not null", so inserts need a value for each of them.
	 */
	private static final String createPersonsSql =
			"create table if not exists " + personsTable
					+ idAutoColumns + "lastname" + textNotNullComma
					+ "firstname" + textNotNullComma + "birthday" + dateComma
					+ "email" + textNotNullComma + "phone" + textNotNullComma
					+ "street" + textNotNullComma + "streetnumber" + textNotNullComma
					+ "state" + textNotNullComma + "zip" + textNotNullComma
					+ "city" + textNotNullComma + "country" + textNotNullComma
					+ "pn_px" + textNotNullComma + "pn_ph2" + textNotNullComma
					+ "pn_ph3" + textNotNullComma + "pn_lc" + dateComma
					+ "status" + integerComma + "pn_ri" + integerComma + "pn_e" + integerType+ ");";

	/**
	 * class holds the owning class's _id. querySubjects filters on it, and fkc_class_subjects
	 * deletes by it.
	 */
	private static final String createSubjectsSql =
			"create table if not exists " + subjectsTable
					+ idAutoColumns+ "subject" + textNotNullComma
					+ "value" + realComma + "subject_type" + integerComma
					+ "status" + integerComma
					+ "class integer, foreign key (class) references classes (_id) on delete cascade);";

	/**
	 * type separates the groups of categories: 1 for mark categories, 2 for the entry categories
	 * counted in summaries, and 3 for the text-entry kinds seeded in case 13. cat_srt drives
	 * display order.
	 */
	private static final String createCategoriesSql =
			"create table if not exists " + categoriesTable
					+ idAutoColumns + "name" + textNotNullComma
					+ "type" + integerCommaSpace  + "option1" + integerDefaultMinus1CommaSpace
					+ "option2" + integerDefaultMinus1CommaSpace + "categoryValue" + realCommaSpace 
					+ "categoryParent" + integerDefaultMinus1CommaSpace
					+ "categoryId" + integerCommaSpace + "categoryColor" + integerComma
					+ "option3" + integerDefaultMinus1CommaSpace + "cat_sht" + textNotNullComma
					+ "cat_srt integer default 0, cat_on_fo" + integerDefaultMinus1CommaSpace + "cat_on_fi" + integerDefaultMinus1CommaSpace 
					+ "cat_in1" + integerDefaultMinus1CommaSpace + "cat_xt1" + textNotNullCommaSpace
					+ "cat_xt2" + textNotNullComma  + "cat_icf" + textComma + "cat_icr" + integerCommaSpace
					+  "cat_fr" + realCommaSpace + "cat_fla" + textType + ");";

	/**
	 * status 1 excludes a mark from every mark query here, and status 2 excludes it when
	 * hideExcused is true. m_si ties a mark to a serial input, and -1 means none.
	 */
	private static final String createMarksSql =
			"create table if not exists " + marksTable
					+ idAutoColumns + "name" + textNotNullComma + "kind" + integerNotNullComma
					+ "subkind" + integerNotNullComma + "mark_value" + realNotNullComma + "description"
					+ textNotNullComma + "note" + textComma + "date" + dateComma + "weight" + realComma + "subject" + integerComma
					+ "value" + realComma + "status" + integerComma + "pupil_id"
					+ integerComma + "m_si" + integerComma + "m_mrd" + dateComma + "m_mr" + textComma + "m_psc" + integerDefaultMinus1CommaSpace
					+ "m_pts" + realComma + "m_mpts" + realComma + "m_ptsi" + textComma + "m_pids" + integerDefaultMinus1CommaSpace
					+ " foreign key (pupil_id) references "
					+ pupilsTable + " (_id) on delete cascade);";

	/**
	 * Same columns as marks, but _id is a plain primary key without autoincrement. This lets
	 * upsert copy a mark under the same _id it has in marks.
	 */
	private static final String createMarksCopySql =
			"create table if not exists " + marksCopyTable
					+ idColumns + "name" + textNotNullComma + "kind" + integerNotNullComma
					+ "subkind" + integerNotNullComma + "mark_value" + realNotNullComma + "description"
					+ textNotNullComma + "note" + textComma + "date" + dateComma + "weight" + realComma + "subject" + integerComma
					+ "value" + realComma + "status" + integerComma + "pupil_id"
					+ integerComma + "m_si" + integerComma + "m_mrd" + dateComma + "m_mr" + textComma + "m_psc" + integerDefaultMinus1CommaSpace
					+ "m_pts" + realComma + "m_mpts" + realComma + "m_ptsi" + textComma + "m_pids" + integerDefaultMinus1CommaSpace
					+ " foreign key (pupil_id) references "
					+ pupilsTable + " (_id) on delete cascade);";

	/**
	 * status 2 marks a reminder as finished. The open-reminder queries exclude it, and
	 * queryClassReminderCounts counts it as ARCHIVED.
	 */
	private static final String createReminderSql =
			"create table if not exists " + reminderTable
					+ idAutoColumns + "title" + textNotNullComma 
					+ "type" + integerNotNullComma + "reminder_value" + realNotNullComma
					+ "date" + dateComma + "targetdate targetdate,note" + textComma
					+ "priority" + integerComma + "subject" + integerComma
					+ "description" + textNotNullComma + "value" + realComma + "status" + integerComma
					+ "pupil_id" + integerComma + "class_id" + integerComma + "r_si integer);";

	/**
	 * Each row is one mark of a scheme. The markschema column holds the scheme id that
	 * queryMarksByScheme filters on.
	 */
	private static final String createMarkSchemasSql =
			"create table if not exists  markschemas (_id integer primary key autoincrement, markname" 
					+ textNotNullComma + "markvalue" + realNotNullComma + "markdescription" + textNotNullComma + "markschema"
					+ integerType + ");";

	/**
	 * _id has no autoincrement because insertMarkScheme supplies the id itself.
	 */
	private static final String createMarkSchemeSql =
			"create table if not exists  msc (_id integer primary key, msc_n" + textNotNullComma + "msc_t" + integerDefault0
					+ ");"; 
	
	/**
	 * pupil_id -1 marks a class-level entry, and e_cid then holds the class. type holds a
	 * categories _id, and the joined queries match it against categories._id.
	 */
	private static final String createEntriesSql =
			"create table if not exists " + entriesTable
					+ idAutoColumns + "title" + textNotNullComma
					+ "type" + integerNotNullComma + "value" + realNotNullComma + "date" + dateComma
					+ "subject_id" + integerComma + "reminder_id" + integerComma + "pupil_id" + integerComma
					+ "excused" + booleanComma + "e_si" + integerComma + "e_ed" + dateComma + "e_c" + textNotNullComma
					+ "e_cid" + integerComma + "e_gdd integer  default -1, e_ceid" + integerDefaultMinus1 + ");";

	/**
	 * sdate and edate bound the period that a final mark covers. deleteFinalMarksInRange tests
	 * both of them.
	 */
	private static final String createFinalMarksSql =
			"create table if not exists " + finalMarksTable
					+ idAutoColumns + "name" + textNotNullComma + "type" + integerNotNullComma
					+ "mvalue" + realNotNullComma + "cvalue" + realNotNullComma + "sdate" + dateComma
					+ "edate" + dateComma + "subject_id" + integerComma + "pupil_id" + integerComma 
					+ "fm_weight" + realComma + "fm_tco" + integerComma + "fm_bco" + integerComma + "fm_fid" + integerComma 
					+ "fm_m" + textComma + "fm_c" + textComma + "fm_md" + dateType + ");";
	
	/**
	 * Rows of the "for" table are written by saveFor, which stamps for_lc with the current time.
	 * queryForEntries orders by for_lc.
	 */
	private static final String createForSql =
			"create table if not exists " + forTable
					+ idAutoColumns + "for_name" + textNotNullComma
					+ "for_type" + integerNotNullComma + "for_for" + textComma + "for_lc" + dateType + ");";

	/**
	 * type defaults to -1. queryCategoryPairs treats a scale row with type -1 as not present.
	 * option1 holds a subject id and categoryValue a category _id.
	 */
	private static final String createScalesSql =
			"create table if not exists " + scalesTable
					+ idAutoColumns + "name" + textNotNullComma + "type real default -1,"
					+ "option1" + integerDefaultMinus1Comma + "option2" + integerDefaultMinus1Comma + "categoryValue"
					+ integerDefaultMinus1Comma + "sc_dg boolean default false," + "sc_g boolean default true," + "sc_msid integer default -1);";
	
	/**
	 * Declares the newest serial-input schema. si_s is the subject, si_c the class, si_md the date
	 * used by ordering and date ranges, and si_ceid the calendar entry (-1 for none).
	 */
	private static final String createSerialInputsSql =
			"create table if not exists " + serialInputsTable
				+ idAutoColumns + "si_nm" + textNotNullComma + "si_k" + integerNotNullComma + "si_sk"
				+ integerNotNullComma + "si_v" + realNotNullComma + "si_dn" + textNotNullComma + "si_nt"
				+ textNotNullComma + "si_d" + dateComma + "si_md" + dateComma + "si_w" + realComma + "si_s"
				+ integerComma + "si_c" + integerComma + "si_rd" + integerComma + "status" + integerComma + "si_it" + integerComma
				+ "si_lc" + dateComma + "si_unm boolean default false, si_psc" + integerDefaultMinus1CommaSpace + "si_rdt" + dateComma 
				+ "si_ceid" + integerDefaultMinus1CommaSpace
				+ "si_mp" + integerComma + "si_mxp" + realComma + "si_hgs boolean default false, si_mxpi" + textType + ");";

	/**
	 * One row per named preference set. prs_d holds the date passed to savePreferenceSet.
	 */
	private static final String createPersonSettingsSql =
			"create table if not exists " + personSettingsTable
				+ idAutoColumns + "prs_n" + textNotNullComma + "prs_d" + dateType + ");";

	/**
	 * One row per stored preference. pr_sid holds the set's _id. pr_t is the type code
	 * savePreferenceSet writes: 0 string, 1 boolean, 2 float, 3 int, 4 long. The value goes in
	 * pr_sv, pr_iv or pr_rv to match.
	 */
	private static final String createPrefsSql =
			"create table if not exists " + prefsTable
				+ idAutoColumns + "pr_sid" + integerDefaultMinus1CommaSpace + "pr_k" + textComma + "pr_t" 
				+ integerDefaultMinus1CommaSpace + "pr_sv" + textComma + "pr_iv" 
				+ integerDefaultMinus1CommaSpace + "pr_rv" + realType + ");";
			
	/**
	 * Constructor.
	 * @param context the context.
	 */
	public Database(final Context context) {
		// Only stores the context. No file is opened until open() is called.
		super();
		Database.context = context;
	}

	/**
	 * Saves the class_lsp value of a class.
	 * @param ret the id of the class, -1 to insert.
	 * @param lsp the value.
	 * @return the id.
	 */
	public long saveClassLsp(final long ret, final long lsp) {
		// Goes through save, so with an existing id only class_lsp changes and the other columns
		// keep their values.
		final ContentValues values = new ContentValues();
		values.put("class_lsp", lsp);
		return save(ret, values, classesTable);
	}

	/**
	 * Saves the class.
	 * @param ret the id of the class, -1 to insert.
	 * @param name the name.
	 * @param year the year.
	 * @param room the room.
	 * @param value any value.
	 * @param status the status
	 * @param classteacherId the class teacher id.
	 * @param markschemaId the mark scheme id.
	 * @param sorting the custom sorting indicator.
	 * @param classtype the custom class type.
	 * @param classTid the id of class teacher 1.
	 * @param classTid2 the id of class teacher 2.
	 * @param classSix the sort index.
	 * @return the id.
	 */
	public long saveClass(
			final long ret, final String name, final String year, final String room, final float value, final int status,
			                final long classteacherId, final long markschemaId, final long sorting, final long classtype, 
			                final long classTid2, final long classTid, final int classSix, final int clbco, final long classTid3,
			                final long classTp, final long classS, final int clTc, final String clGn, final long clGp, final long clGid) {
		// sortfield is derived from the name through DbRecordLoader.remapPrefix, not passed in.
		// The parameter order puts classTid2 before classTid. Each is stored under its own column
		// name, so passing them in the wrong order swaps the two stored teachers.
		final ContentValues values = new ContentValues();
		values.put("sortfield", DbRecordLoader.remapPrefix(name));
		values.put("name", name);
		values.put("year", year);
		values.put("room", room);
		values.put("value", value);
		values.put("status", status);
		values.put("classteacher_id", classteacherId);
		values.put("markschema_id", markschemaId);
		values.put("sorting", sorting);
		values.put("classtype", classtype);
		values.put("class_tid2", classTid2);
		values.put("class_tid", classTid);
		values.put("class_six", classSix);
		values.put("class_bc", clbco);
		values.put("class_tid3", classTid3);
		values.put("class_tp", classTp);
		values.put("class_s", classS);
		values.put("cl_tc", clTc);
		values.put("cl_gn", clGn);
		values.put("cl_gp", clGp);
		values.put("cl_gid", clGid);
		return save(ret, values, classesTable);
	}

	/**
	 * Saves a class as DbRecordLoader.saveItem passes it, in the columns DbRecordLoader.readItem
	 * reads back. class_tid2 and class_lsp are left as stored, and flags has no column.
	 * @param ret the id of the class, -1 to insert.
	 * @return the id.
	 */
	public long storeItem(
			final long ret, final String name, final String year, final String room, final float value, final int status,
			final int flags, final long classteacherId, final long markschemaId, final long sorting, final long classtype,
			final long classTid, final int classSix, final int clbco, final long classTid3, final long classTp,
			final long classS, final int clTc, final long clGp, final long clGid, final String clGn) {
		// Writes the same columns as saveClass except class_tid2. The parameter order differs:
		// clGn comes last.
		final ContentValues values = new ContentValues();
		values.put("sortfield", DbRecordLoader.remapPrefix(name));
		values.put("name", name);
		values.put("year", year);
		values.put("room", room);
		values.put("value", value);
		values.put("status", status);
		values.put("classteacher_id", classteacherId);
		values.put("markschema_id", markschemaId);
		values.put("sorting", sorting);
		values.put("classtype", classtype);
		values.put("class_tid", classTid);
		values.put("class_six", classSix);
		values.put("class_bc", clbco);
		values.put("class_tid3", classTid3);
		values.put("class_tp", classTp);
		values.put("class_s", classS);
		values.put("cl_tc", clTc);
		values.put("cl_gn", clGn);
		values.put("cl_gp", clGp);
		values.put("cl_gid", clGid);
		return save(ret, values, classesTable);
	}

	/**
	 * Moves the subject data of a pupil to another subject.
	 * @param pupilId the id of the pupil.
	 * @param classId the id of the original class
	 * @param toClassId the id of the new class.
	 * @param oldSubjectId the old id of the moved subject.
	 * @param newSubjectId the new id of the moved subject.
	 */
	public void moveSubject(final long pupilId, final long classId, final long toClassId, final long oldSubjectId, final long newSubjectId) {
		// Nothing runs unless all five ids differ from -1. Reminders are matched on pupil, class
		// and old subject, and also move to the new class. Entries and final marks are matched on
		// pupil and subject only. Marks also get m_si set to -1, which detaches them from the old
		// subject's serial input. Example: pupil 8 moving subject 3 to subject 11 rewrites each of
		// those rows from 3 to 11.
		if (pupilId != -1 && classId != -1 && toClassId != -1 && oldSubjectId != -1 && newSubjectId != -1) {
			String sql = updatePrefix + reminderTable + setClause + "subject" + equalsOp + newSubjectId 
					+ " , class_id" + equalsOp + toClassId + whereClause + "pupil_id" + equalsOp + pupilId
					+ andOp + "class_id" + equalsOp + classId + andOp + "subject" + equalsOp + oldSubjectId;
			database.execSQL(sql);			
			// entries of the pupil move to the new subject
			sql = updatePrefix + entriesTable + setClause + "subject_id" + equalsOp + newSubjectId 
					+ whereClause + "pupil_id" + equalsOp + pupilId + andOp + "subject_id" + equalsOp + oldSubjectId;
			database.execSQL(sql);
			sql = updatePrefix + marksTable + setClause + "subject" + equalsOp + newSubjectId 
					+ " , m_si = -1" + whereClause + "pupil_id" + equalsOp + pupilId + andOp + "subject" + equalsOp + oldSubjectId;
			database.execSQL(sql);			
			sql = updatePrefix + finalMarksTable + setClause + "subject_id" + equalsOp + newSubjectId 
					+ whereClause + "pupil_id" + equalsOp + pupilId + andOp + "subject_id" + equalsOp + oldSubjectId;
			database.execSQL(sql);			
		}
	}

	/**
	 * Selects all classes.
	 * @return a cursor with the classes.
	 */
	public Cursor queryClasses() {
		// Unlike queryClass, this cursor is not moved to its first row, so callers must position
		// it themselves.
		return database.query(
				classesTable,
				classColumns,
				null, null, null, null, "class_six, name");
	}

	/**
	 * Select single class by id.
	 * @param classId the id of the class.
	 * @return a cursor with the single class.
	 */
	public Cursor queryClass(final long classId) {
		// Returns an empty cursor, not null, when no class has that id. In that case moveToFirst
		// has no row to move to.
		Cursor retCursor = database.query(
				true, classesTable, classColumns, "_id=" + classId, null, null, null, null, null);
		if (retCursor != null) {
			retCursor.moveToFirst();
		}
		return retCursor;
	}

	/**
	 * Reads the class_lsp value of a class.
	 * @param classId the id of the class.
	 * @return the cursor with the value.
	 */
	public Cursor queryClassLsp(final long classId) {
		// Reads only class_lsp, already on the first row.
		Cursor retCursor = database.query(
				true, classesTable, new String[] { "class_lsp" }, "_id=" + classId, null, null, null, null, null);
		if (retCursor != null) {
			retCursor.moveToFirst();
		}
		return retCursor;
	}

	/**
	 * Saves the pupil.
	 * @param pupilId the id of the pupil, -1 to insert.
	 * @param lastname the last name of the pupil.
	 * @param firstname the first name of the pupil.
	 * @param classId the class id.
	 * @return the id.
	 */
	public long savePupil(
			final long pupilId, final String lastname, final String firstname, final int pupilRole, final String note,
							final String reminder, final float value, final int status, final Long classId, final Long personId,
							final Long parentId, final int gender, final String birthday, final String training, final String image,
							final int sortindex, final Long p_c3_id, final int p_cstmid, final String p_cstmn, final int p_vis,
							final int p_tco, final int p_bco, final String p_f, final long p_d, final String p_l, final long p_lci, final long p_syr,
 							final long p_rsb, final String p_dt, final String p_bct, final int pe, final float pw, final float ph, final String ph_t) {

		// p_lc is stamped with the current time on every save, whatever the caller passes.
		final String lastContact = DateUtils2.formatDateTime(new Date());
		final ContentValues values = new ContentValues();
		values.put("lastname", lastname);
		values.put("firstname", firstname);
		values.put("pupil_role", pupilRole);
		values.put("note", note);
		values.put("reminder", reminder);
		values.put("value", value);
		values.put("status", status);
		values.put("class", classId);
		values.put("person_id", personId);
		values.put("parent_id", parentId);
		values.put("gender", gender);
		values.put("birthday", birthday);
		values.put("training", training);
		values.put("image", image);
		values.put("sortindex", sortindex);
		values.put("p_c3_id", p_c3_id);
		values.put("p_cstmid", p_cstmid);
		values.put("p_cstmn", p_cstmn);
		values.put("p_lc", lastContact);
		values.put("p_vis", p_vis);
		values.put("p_tco", p_tco);
		values.put("p_bco", p_bco);
		values.put("p_f", p_f);
		values.put("p_d", p_d);
		values.put("p_l", p_l);
		values.put("p_lci", p_lci);
		values.put("p_syr", p_syr);
		values.put("p_rsb", p_rsb);
		values.put("p_dt", p_dt);
		values.put("p_bct", p_bct);
		values.put("p_e", pe);
		values.put("p_w", pw);
		values.put("p_h", ph);
		values.put("p_ht", ph_t);
		return save(pupilId, values, pupilsTable);
	}

	/**
	 * Delete pupil.
	 * @param pupilId the id of the pupil.
	 * @return true if a row was deleted.
	 */
	public boolean deletePupil(final long pupilId) {
		// Returns true when a row was removed. The pupil triggers then remove the pupil's person
		// rows, entries, marks, reminders and final marks.
		return database.delete(
				pupilsTable, "_id=" + pupilId, null) > 0;
	}

	/**
	 * Reads the first 17 pupils.
	 * @return a cursor with the pupils.
	 */
	public Cursor queryPupils() {
		// The limit is given as the string "17", so at most the first 17 pupils by last and first
		// name are returned.
		return database.query(
				pupilsTable,
				pupilColumns,
				null, null, null, null, "lastname" + comma + "firstname",
				"17");
	}

	/**
	 * Read all persons, sorted by name.
	 * @return a cursor with all persons.
	 */
	public Cursor queryPersons() {
		// A null projection returns every column of persons.
		return database.query(
				personsTable,
				null, null, null, null, null, "lastname" + comma + "firstname");
	}

	public Cursor queryMarkRounds() {
		// Lists each distinct non-empty mark-round label in order of its round date. Rows whose
		// m_mr is NULL are left out too, because NULL <> '' is not true.
		return rawQuery(selectDistinct + "m_mr" + fromClause + marksTable
				+ whereClause + "m_mr" + notEqualsOp + "''" + orderBy + "m_mrd");
	}

	/**
	 * Read all distinct colors.
	 * @return a cursor with all colors.
	 */
	public Cursor queryDistinctColors() {
		// Gathers every colour value stored in nine columns across six tables. UNION already
		// removes duplicates, and the outer SELECT DISTINCT orders the merged set by value. A NULL
		// colour appears as a single row.
		return rawQuery(selectDistinct + " color FROM (" + selectDistinct
				+ "categoryColor" + asAlias + " color " + fromClause
				+ categoriesTable + " UNION " + selectDistinct + "sps_bc"
				+ asAlias + " color " + fromClause + "sps UNION "
				+ selectDistinct + "p_bco" + asAlias + " color " + fromClause
				+ pupilsTable + " UNION " + selectDistinct + "p_tco" + asAlias
				+ " color " + fromClause + pupilsTable + " UNION "
				+ selectDistinct + "class_bc" + asAlias + " color " + fromClause
				+ classesTable + " UNION " + selectDistinct + "fm_bco" + asAlias
				+ " color " + fromClause + finalMarksTable + " UNION "
				+ selectDistinct + "fm_tco" + asAlias + " color " + fromClause
				+ finalMarksTable 
				+ " UNION " + selectDistinct + "cldr_e_co" + asAlias + " color " + fromClause
				+ "cldr_ent UNION " 
				+ selectDistinct + "cldr_e_tco" + asAlias + " color " + fromClause
				+ "cldr_ent"

				+ ") ORDER BY color");
	}

	/**
	 * Read the images of all pupils.
	 * @return a cursor with the images.
	 */
	public Cursor queryPupilImages() {
		// Returns each pupil's image reference and p_e value, unordered.
		final String[] columns = new String[] { "image", "p_e" };
		return database.query(
				pupilsTable,
				columns,
				null, null, null, null, null);
	}

	/**
	 * Select pupil by id.
	 * @param pupilId the id of the pupil.
	 * @return a cursor with all data.
	 */
	public Cursor queryPupilById(final long pupilId) {
		// Selects with "pupils.*" and the id concatenated into the text. rawQuery moves the cursor
		// to its first row.
		return rawQuery(
				selectPrefix + pupilsTable + allColumns + fromClause + pupilsTable
				+ whereClause	+ pupilsTable + dot+ "_id="+ pupilId);
	}

	/**
	 * Select exisiting subject by id.
	 * @param subjectId the id of the subject.
	 * @return a cursor with the subject.
	 */
	public Cursor querySubjectById(final long subjectId) {
		return rawQuery(
				selectPrefix + subjectsTable + allColumns + fromClause + subjectsTable
				+ whereClause	+ subjectsTable + dot+ "_id="+ subjectId);
	}

	/**
	 * Select exisiting subject by name.
	 * @param subjectName the name of the subject.
	 * @param classId the class id.
	 * @return a cursor with the subject.
	 */
	public Cursor querySubjectByNameAndClass(final String subjectName, final long classId) {
		// The subject name is bound as an argument, so quotes in the name do no harm. The class id
		// is concatenated into the text.
		final Cursor cursor = database.rawQuery(
				selectPrefix + subjectsTable + allColumns + fromClause + subjectsTable
				+ whereClause	+ subjectsTable + dot+ "subject=?" + andOp
				+ subjectsTable + dot + "class=" + classId, new String[] { String.valueOf(subjectName) });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Select subjects of a class with the same name as the given subject.
	 * @param classId the class id.
	 * @param subjectId the id of the subject.
	 * @return a cursor with the subjects.
	 */
	public Cursor querySubjectDuplicates(final long classId, final long subjectId) {
		// The self-join pairs each subject of the class with the subject subjectId when both have
		// the same name and different ids. The WHERE on sub2 turns the outer join into an inner
		// one. Example: subjects 7 and 9 both named "Math" in class 3; with subjectId 7 the result
		// is row 9.
		return rawQuery(selectPrefix + subjectsTable + allColumns + fromClause + subjectsTable
				+ leftOuterJoin + subjectsTable + asAlias + "sub2" + onClause + subjectsTable + dot + "_id<>sub2" + dot + "_id" 
				+ andOp + subjectsTable + dot + "subject" + equalsOp + "sub2" + dot + "subject" 
				+ andOp + subjectsTable + dot + "class" + equalsOp + classId
				+ whereClause + "sub2" + dot + "_id=" + subjectId);
	}

	/**
	 * Insert the subject in database.
	 * @param subjectName the name of the subject.
	 * @param subjectValue any value like the weight factor.
	 * @param classId the class id.
	 * @return the new id.
	 */
	public long saveSubject(
			final String subjectName, final float subjectValue, final int type, final int status, final Long classId) {
		final ContentValues values = new ContentValues();
		values.put("subject", subjectName);
		values.put("value", subjectValue);
		values.put("subject_type", type);
		values.put("status", status);
		values.put("class", classId);
		// Always inserts. SQLiteDatabase.insert returns the new row id, or -1 when the insert
		// fails.
		return database.insert(subjectsTable, null, values);
	}

	/**
	 * Update the subject.
	 * @param subjectId the id of the subject.
	 * @param subjectName the name of the subject.
	 * @param subjectValue any value like the weight factor.
	 * @param type the type
	 * @param status the status
	 * @param classId the class id.
	 * @return true if a row was updated.
	 */
	public boolean updateSubject(
			final long subjectId, final String subjectName, final float subjectValue, final int type, final int status, final Long classId) {
		final ContentValues values = new ContentValues();
		values.put("subject", subjectName);
		values.put("value", subjectValue);
		values.put("subject_type", type);
		values.put("status", status);
		values.put("class", classId);
		// Returns true when at least one row with that id was changed.
		return database.update(
				subjectsTable,
				values,
				"_id=" + subjectId,
				null) > 0;
	}

	/**
	 * Select subjects of class by id.
	 * @param classId the id of the class, -1 for all subjects.
	 * @return a cursor with the subjects of the class.
	 */
	public Cursor querySubjects(final long classId) {
		Cursor retVal;
		// A classId of -1 returns every subject of every class. In both cases the rows are ordered
		// by name and the cursor is on its first row.
		if (classId == -1) {
			retVal = database.query(
					subjectsTable,
					new String[] {"_id", "subject", "value", "subject_type", "status", "class"},
					null,
					null,
					null, null, "subject");
		} else {
			retVal = database.query(
					subjectsTable,
					new String[] {"_id", "subject", "value", "subject_type", "status", "class"},
					"class" + equalsOp + classId,
					null, null, null, "subject");
		}
		if (retVal != null) {
			retVal.moveToFirst();
		}
		return retVal;
	}

	/**
	 * Deletes subject.
	 * @param subjectId the id of the subject.
	 * @return true if a row was deleted.
	 */
	public boolean deleteSubject(final long subjectId) {
		// Returns true when a row was removed. The subject triggers then delete the subject's
		// marks, entries, final marks, serial inputs and scale rows.
		return database.delete(
				subjectsTable, "_id=" + subjectId, null) > 0;
	}

	/**
	 * Removes only the serial input row. Its marks, entries and reminders have their own delete
	 * methods below.
	 */
	public boolean deleteSerialInput(final long serialInputId) {
		return database.delete(
				serialInputsTable, "_id=" + serialInputId, null) > 0;
	}

	/**
	 * -1 is the value for "no serial input" in m_si. Without the guard, the call would delete
	 * every mark not tied to a serial input.
	 */
	public void deleteMarksOfSerialInput(final long serialInputId) {
		if (serialInputId != -1) {
			String sql = "DELETE FROM " + marksTable + whereClause + "m_si" + equalsOp + serialInputId;
			database.execSQL(sql);
		}
	}

	/**
	 * Deletes only pupil entries (pupil_id other than -1). Class-level entries of the same serial
	 * input stay, and clearEntriesSerialInput can then detach them.
	 */
	public void deleteEntriesOfSerialInput(final long serialInputId) {
		if (serialInputId != -1) {
			String sql = "DELETE FROM " + entriesTable + whereClause + "e_si" + equalsOp + serialInputId
					+ andOp + entriesTable + dot + "pupil_id <> -1 ";
			database.execSQL(sql);
		}
	}

	/**
	 * Sets e_si to -1 on every entry of that serial input, both pupil and class-level, without
	 * deleting any.
	 */
	public void clearEntriesSerialInput(final long serialInputId) {
		if (serialInputId != -1) {
			final ContentValues values = new ContentValues();
			values.put("e_si", -1);
			database.update(entriesTable, values, "e_si" + equalsOp + serialInputId, null);
		}
	}

	/**
	 * Same -1 guard as the marks version, for r_si.
	 */
	public void deleteRemindersOfSerial(final long serialInputId) {
		if (serialInputId != -1) {
			String sql = "DELETE FROM " + reminderTable + whereClause + "r_si" + equalsOp + serialInputId;
			database.execSQL(sql);
		}
	}
	
	/**
	 * Updates every pupil whose image equals old. The old value is bound as an argument.
	 */
	public void replaceImage(final String old, final String _new) {
		final ContentValues values = new ContentValues();
		values.put("image", _new);
		database.update(pupilsTable, values, "image = ?", new String[] { String.valueOf(old) });
	}
	
	/**
	 * Runs the given statement as is, on the same connection as everything else here.
	 */
	public void execSql(final String sql) {
		database.execSQL(sql);
	}

	/**
	 * Deletes the subject with its entries, reminders, marks and serial inputs.
	 * @param subjectId the id of the subject.
	 */
	public void deleteSubjectData(long subjectId) {
		// Child rows are deleted first. Reminders and serial inputs have no delete path started by
		// a subject trigger, so they are removed here by hand. The final delete of the subject
		// still fires the subject triggers, which then find no marks, entries or serial inputs
		// left.
		database.delete(entriesTable, "subject_id" + equalsOp + subjectId, null);
		database.delete(reminderTable, "subject" + equalsOp + subjectId, null);
		database.delete(marksTable, "subject" + equalsOp + subjectId, null);
		database.delete(serialInputsTable, "si_s" + equalsOp + subjectId, null);
		database.delete(subjectsTable, "_id=" + subjectId, null);
	}

	/**
	 * Passes each Session value to saveReminder in the same order. An id of -1 from getId inserts
	 * a new reminder.
	 */
	public long saveReminderData(Session data) {
		return saveReminder(data.getId(), data.getTitle(), data.getType(), data.getReminderValue(), data.getDate(), data.getTargetDate(),	
				data.getNote(), data.getPriority(), data.getSubjectId(), data.getDescription(), data.getValue(), data.getStatus(), 
				data.getPupilId(), data.getClassId(), data.getSerialId());
	}
	
	/**
	 * Saves the reminder.
	 * @param retVal the id of the reminder, -1 to insert.
	 * @param reminderTitle the title of reminder
	 * @param reminderText the reminder description
	 * @param reminderNote the note
	 * @param classId the class id.
	 * @return the id.
	 */
	public long saveReminder(
			final long retVal, final String reminderTitle, final int type, final float reminderValue, final Date date, 
			final Date targetDate, final String reminderNote, final float priority, final Long subjectId, 
			final String reminderText, final float value, final int status, final Long pupilId, final Long classId, 
			final long reminderSerialInputId) {
		final ContentValues values = new ContentValues();
		// Dates go through DateUtils2.formatDateTime, the same format buildDateRange compares
		// against.
		final String dtString = DateUtils2.formatDateTime(date);
		final String tdtString = DateUtils2.formatDateTime(targetDate);
		values.put("title", reminderTitle);
		values.put("type", type);
		values.put("reminder_value", reminderValue);
		values.put("date", dtString);
		values.put("targetdate", tdtString);
		values.put("note", reminderNote);
		values.put("priority", priority);
		values.put("subject", subjectId);
		values.put("description", reminderText);
		values.put("value", value);
		values.put("status", status);
		values.put("pupil_id", pupilId);
		values.put("class_id", classId);
		values.put("r_si", reminderSerialInputId);

		return save(retVal, values, reminderTable);
	}

	/**
	 * Sets the reminder status to finished (status = 2).
	 * @param retVal the id of the reminder.
	 * @return true if a row was updated.
	 */
	public boolean setReminderDone(long retVal) {
		// status 2 is the value the open-reminder queries exclude and the count queries report as
		// ARCHIVED.
		final ContentValues values = new ContentValues();
		values.put("status", 2);
		return database.update(reminderTable, 
				values, "_id=" + retVal, null) > 0;
	}
	
	/*
	 * MarkScheme Data *****************************************************
	 */

	/**
	 * Saves the marks of a mark scheme and the scheme itself.
	 * @param toSaveList the List of marks.
	 * @param markSchemeValueName the name of the scheme.
	 * @param msc_id the id of the scheme.
	 */
	public void saveMarkScheme(List<Transaction> toSaveList, String markSchemeValueName, long msc_id) {
		// Each Transaction becomes one markschemas row: getText as markname, getAmount as
		// markvalue, getLabel as markdescription, and getTimestamp as the scheme id in markschema.
		// After all marks, one msc row with the explicit id msc_id and type 0 is added.
		for (Transaction currentEntry : toSaveList) {
			final ContentValues values = new ContentValues();
			values.put("markname", currentEntry.getText());
			values.put("markvalue", currentEntry.getAmount());
			values.put("markdescription", currentEntry.getLabel());
			values.put("markschema", currentEntry.getTimestamp());
			database.insert(markSchemasTable, null, values);
		}
		insertMarkScheme(markSchemeValueName, msc_id, 0);
	}

	/**
	 * Inserts with an explicit _id. If a row with that id already exists, SQLiteDatabase.insert
	 * returns -1, which this method does not return.
	 */
	public void insertMarkScheme(final String name, final long _id, final int type) {
			final ContentValues values = new ContentValues();
			values.put("_id", _id);
			values.put("msc_n", name);
			values.put("msc_t", type);
			database.insert(markSchemeTable, null, values);
	}
	
	/**
	 * Runs inside one transaction. A row whose timestamp is -1 is skipped and counts as success,
	 * because of the short-circuit. Any other row is updated by its id and moved to markschemeId.
	 * If any update changes no row, retVal becomes false, the transaction is not marked
	 * successful, and endTransaction rolls back every update in the loop.
	 */
	public boolean updateMarkSchemeMarks(long markschemeId, List<Transaction> toSaveList, String markSchemeValueName, int type) {
		database.beginTransaction();
		boolean retVal = true;
		ContentValues values = null;
		for (Transaction currentEntry : toSaveList) {
			values = new ContentValues();
			values.put("markname", currentEntry.getText());
			values.put("markvalue", currentEntry.getAmount());
			values.put("markdescription", currentEntry.getLabel());
			values.put("markschema", markschemeId);
			retVal = (currentEntry.getTimestamp() == -1 || database.update(
					markSchemasTable,
					values,
					"_id=" + currentEntry.getId(),
					null) > 0) && retVal;
		}
		if (retVal) {
			database.setTransactionSuccessful();
		}
		database.endTransaction();
		return retVal;
	}

	/**
	 * Renames the scheme and sets its type. Returns true when the row exists.
	 */
	public boolean updateMarkScheme(final long markschemeId, String newMarkSchemeValueName, int type) {
		final ContentValues values = new ContentValues();
		values.put("msc_n", newMarkSchemeValueName);
		values.put("msc_t", type);
		return database.update(
				markSchemeTable,
				values,
				"_id=" + markschemeId,
				null) > 0;
	}
	
	
	/**
	 * Saves the default marks of a mark scheme.
	 * @param g_id the id of the mark scheme.
	 * @param markSchemeValueName the name of the scheme.
	 */
	private void saveDefaultMarkScheme(long g_id, String markSchemeValueName) {
		// Builds the default marks for the id through MarkSchemes, then stores them and the scheme
		// row with saveMarkScheme.
		List<Transaction> markList = MarkSchemes.buildDefaultMarks(g_id);
		saveMarkScheme(markList, markSchemeValueName, g_id);
	}
	
	/*
	 * Class Data *****************************************************
	 */

	/**
	 * Deletes the class.
	 * @param classId the id of the class.
	 * @return true if a row was deleted.
	 */
	public boolean deleteClass(final long classId) {
		// The class triggers then delete the class teacher's person row, the class reminders, the
		// class-level entries and the subjects. Through the subject triggers they also delete the
		// marks and entries of those subjects.
		return database.delete(
				classesTable, "_id=" + classId, null) > 0;
	}

	/**
	 * Deletes the mark.
	 * @param markId the id of the mark.
	 * @return true if a row was deleted.
	 */
	public boolean deleteMark(final long markId) {
		// Deletes only from marks. The marks_copy row that saveMark wrote under the same _id is
		// not touched.
		return database.delete(
				marksTable, "_id=" + markId, null) > 0;
	}

	/*
	 * Reminder Data *****************************************************
	 */

	/**
	 * Deletes the reminder.
	 * @param reminderId the id of the reminder.
	 * @return true if a row was deleted.
	 */
	public boolean deleteReminder(final long reminderId) {
		// Entries that pointed at this reminder keep their reminder_id.
		return database.delete(
				reminderTable, "_id=" + reminderId, null) > 0;
	}

	/*
	 * Entry Data *****************************************************
	 */

	/**
	 * Deletes the entry.
	 * @param entryId the _id of the entry.
	 * @return true if a row was deleted.
	 */
	public boolean deleteEntry(final long entryId) {
		return database.delete(
				entriesTable, "_id=" + entryId, null) > 0;
	}

	/**
	 * Deletes pupil and class-level entries of that category alike, and each deleted entry's
	 * trigger removes its linked reminder.
	 */
	public void deleteEntriesOfType(final long typeId) {
		String sql = "DELETE FROM " + entriesTable + whereClause + "type" + equalsOp + typeId;
		database.execSQL(sql);
	}

	/*
	 * FinalMark Data *****************************************************
	 */

	/**
	 * Deletes the final mark.
	 * @param ret the id of row in database.
	 * @return true if a row was deleted.
	 */
	public boolean deleteFinalMark(final long ret) {
		// Deletes one final mark by _id.
		return database.delete(
				finalMarksTable, "_id=" + ret, null) > 0;
	}


	/**
	 * The range covers the bounds from DateUtils2.startOfDayOrNow and endOfDayOrNow for the given
	 * date, both inclusive, against sdate. The mark name is bound as an argument, and the subject
	 * id is concatenated.
	 */
	public void deleteFinalMarks(final long subject_id, String mark_name, Date date) {
		final String where = buildDateRange("sdate", DateUtils2.startOfDayOrNow(date), DateUtils2.endOfDayOrNow(date), true);
		database.execSQL(deleteFrom + finalMarksTable + whereClause + "subject_id" + equalsOp + subject_id + andOp + "name" + equalsOp + "?" + where, new String[]{mark_name});
	}

	/*
	 * Query single element (using pk)
	 */

	/**
	 * Selects a mark.
	 * @param markId the _id of the mark.
	 * @return a cursor to the data.
	 */
	public Cursor queryMarkById(final long markId) {
		// A DISTINCT query by _id, on the first row. The cursor is empty when no mark has the id.
		final Cursor cursor;
		cursor = database.query(
				true,
				marksTable,
				markColumns,
				"_id=" + markId,
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Selects a reminder.
	 * @param reminderId the _id of the reminder.
	 * @return the cursor
	 */
	public Cursor queryReminder(final long reminderId) {
		// Goes through queryReminders, so the cursor comes back on its first row.
		return queryReminders("_id=" + reminderId);
	}

	/**
	 * Selects an entry table row.
	 * @param entryId the _id of the entry.
	 * @return the cursor
	 */
	public Cursor queryEntryById(final long entryId) {
		return queryEntries("_id=" + entryId);
	}

	/**
	 * Selects a serial input.
	 * @param SerialInputId the _id of the serialinput.
	 * @return the cursor
	 */
	public Cursor querySerialInputById(final long SerialInputId) {
		// -1 as the limit means no LIMIT clause.
		return querySerialInputsWhere("_id=" + SerialInputId, -1);
	}

	/**
	 * Without a Schedule the filter is just the class. When ignoreFromCalendar is true, serial
	 * inputs tied to a calendar entry are dropped, because only si_ceid = -1 is kept. The
	 * Schedule's getDuration value is used as the subject id, and -2 means all subjects.
	 */
	public Cursor querySerialInputsForClass(final long classId, final int MAX_RES, final Schedule fs, final boolean ignoreFromCalendar) {
		String dateRange, subjectString, noFromCalender;
		dateRange = "";
		subjectString = "";

		// Without a Schedule, no date or subject filter applies.
		if (fs != null) {
			dateRange = buildDateRange(serialInputsTable
					+ dot + "si_md", fs.getStart(), fs.getEnd(), true);
			subjectString = andEquals(serialInputsTable, "si_s", fs.getDuration());
		}

		noFromCalender = andOp + serialInputsTable + dot + "si_ceid" + equalsOp + "-1";
		// Example: classId 4, no Schedule, ignoreFromCalendar true gives "si_c=4 AND si.si_ceid =
		// -1".
		final String whereClause = "si_c=" + classId + dateRange + (!ignoreFromCalendar ? "" : noFromCalender) + subjectString;
		return querySerialInputsWhere(whereClause, MAX_RES);
	}

	/**
	 * Lists the serial inputs tied to one calendar entry, newest first.
	 */
	public Cursor querySerialInputsByCalendarEntry(final long calendarEntryId, final int limit) {
		return querySerialInputsWhere("si_ceid=" + calendarEntryId, limit);
	}


	/**
	 * first is false because the date range opens the WHERE text. Calendar-linked rows are always
	 * excluded, and at most 1000 rows are returned.
	 */
	public Cursor querySerialInputsBySubject(final long subjectId, Date startDate, Date endDate) {
		String dateRange = "";

		dateRange = buildDateRange(serialInputsTable + dot + "si_md", startDate, endDate, false);
		final String subjectString = andEquals(serialInputsTable, "si_s", subjectId);
		final String noFromCalender = andOp + serialInputsTable + dot + "si_ceid" + equalsOp + "-1";
		final String whereClause = dateRange + noFromCalender + subjectString;
		return querySerialInputsWhere(whereClause, 1000);
	}

	/**
	 * All serial inputs of one subject, with no limit.
	 */
	public Cursor querySerialInputsOfSubject(final long subjectId) {
		return querySerialInputsWhere("si_s=" + subjectId, -1);
	}

	/**
	 * A limit of zero or less passes a null LIMIT. Rows are ordered by si_md with the newest
	 * first, then by name.
	 */
	private Cursor querySerialInputsWhere(final String where, final int MAX_RES) {

		String sb = null;
		if (MAX_RES > 0) {
			sb = ""+MAX_RES;
		}
		final Cursor cursor = database.query(
				true,
				serialInputsTable,
				serialInputColumns,
				where,
				null, null, null, "si_md" + descending + commaSpace + "si_nm", sb);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * read the entries of a reminder.
	 * @param reminderId the _id of the reminder.
	 * @return the cursor.
	 */
	public Cursor queryEntriesForReminder(final long reminderId) {
		return queryEntries("reminder_id=" + reminderId);
	}
	
	/**
	 * Sets all entries of reminder to excused.
	 * @param reminderId the _id of the reminder.
	 * @return true on success.
	 */
	public boolean excuseReminder(final long reminderId) {
		// Sets excused and clears reminder_id in one update. The trigger fkc_entry_delete_reminder
		// reads OLD.reminder_id, so it still deletes the reminder. Returns true when at least one
		// entry pointed to it.
		final ContentValues values = new ContentValues();
		values.put("excused", true);
		values.put("reminder_id", -1);
		return database.update(
				entriesTable, values, "reminder_id=" + reminderId,
				null) > 0;
	}

	/**
	 * excused is not part of this update, so the excuse trigger does not fire and the reminder row
	 * itself stays.
	 */
	public boolean unlinkReminder(final long reminderId) {
		final ContentValues values = new ContentValues();
		values.put("reminder_id", -1);
		return database.update(
				entriesTable, values, "reminder_id=" + reminderId,
				null) > 0;
	}

	/**
	 * Selects a final mark.
	 * @param ret the _id.
	 * @return a cursor.
	 */
	public Cursor queryFinalMarkById(final long ret) {
		// Goes through queryFinalMarks, on the first row.
		return queryFinalMarks("_id=" + ret);
	}

	/**
	 * Selects a for table row.
	 * @param ret the _id.
	 * @return a cursor.
	 */
	public Cursor queryForById(final long ret) {
		// Goes through queryForEntries, on the first row.
		return queryForEntries("_id=" + ret);
	}

	/*
	 * Query multi element (using boolean or temporary values like 'myChoice')
	 */

	/**
	 * Queries the entries of a pupil with their category names.
	 * @param entryId the pupil id.
	 * @param type the category, -1 for all.
	 * @param subjectId the subject, null or -2 for all.
	 * @return the cursor.
	 */
	public Cursor queryEntriesWithCategories(final long entryId, final long type,
			final Long subjectId, final boolean noReminderValue, Date startDate, Date endDate) {
		// entryId is compared with pupil_id. The comma join keeps only entries whose type matches
		// a categories _id, so entries with an unknown category are left out. Results are grouped
		// by subject and then by date: ascending when noReminderValue is true, descending
		// otherwise.
		String dateRange = buildDateRange("date", startDate, endDate, true);
	
		String subjectString = "";

		// A null subjectId or -2 adds no subject filter.
		if (subjectId != null && subjectId!= -2) {
			subjectString = andOp + entriesTable + dot + "subject_id" + equalsOp + subjectId + " ";
		}
		String idString = "";

		if (type != -1) {
			idString = andOp + entriesTable + dot + "type" + equalsOp + type + " ";
		}
		String orderByString = " ASC";
		if (!noReminderValue) {
			orderByString = " DESC";
		}
		// Example: pupil 12, type -1, subject 5, no dates gives "... WHERE entries.pupil_id = 12
		// AND categories._id = entries.type AND entries.subject_id = 5  ORDER BY subject_id, date
		// ASC".
		return rawQuery(selectPrefix + entriesTable + allColumns + comma
				+ categoriesTable + "." + "name"
				+ fromClause + entriesTable + commaSpace + categoriesTable + " "
				+ whereClause + entriesTable + "." + "pupil_id"
				+ equalsOp + entryId + andOp
				+ categoriesTable + dot
				+ "_id" + equalsOp + entriesTable + dot
				+ "type" + idString + subjectString + dateRange
				+ orderBy + "subject_id" + commaSpace
				+ "date" + orderByString);
	}

	/**
	 * Queries the distinct dates of pupil entries of a class.
	 * @param ret the class id.
	 * @param tolist the selected categories.
	 * @return the cursor.
	 */
	public Cursor queryEntriesByGroups(final long ret, final CheckableItemList tolist) {
		// Builds an OR list of the checked category ids. For example, items 3 and 5 checked gives
		// " AND (entries.type = 3 OR entries.type = 5) ". When no item is checked, the buffer is
		// cleared and every category counts.
		final StringBuffer typeIds = new StringBuffer("");
		if (tolist != null && tolist.getItems().size() > 0) {
			typeIds.append(" AND (");
			boolean firstOne = true;
			for (final CheckableItem2 tO : tolist.getItems()) {
				final long id = tO.getId();
				if (tolist.isCheckedById(id)) {
					if (!firstOne) {
						typeIds.append(" OR ");
					} else {
						firstOne = false;
					}
					typeIds.append(entriesTable + dot
							+ "type" + equalsOp + id);
				}
			}
			if (firstOne) {
				typeIds.setLength(0);
			} else {
				typeIds.append(") ");
			}
		}

		// Returns the distinct dates of pupil entries (pupil_id other than -1) whose e_cid is the
		// class, in ascending order. The categories join drops entries of unknown categories.
		return rawQuery("SELECT DISTINCT " + entriesTable + dot + "date " + fromClause + entriesTable + commaSpace
				+ categoriesTable + " " + whereClause + entriesTable + dot
				+ "pupil_id <> -1" + andOp + entriesTable + dot + "e_cid" 
				+ equalsOp + ret + typeIds + andOp + categoriesTable + dot + "_id" + equalsOp + entriesTable
				+ dot + "type" + orderBy + "date ASC");
	}

	/**
	 * Queries the class entries of a class.
	 * @param ret the class id.
	 * @param limit the number of results, -1 for all.
	 * @return the cursor.
	 */
	public Cursor queryEntriesByCalendarEntry(final long ret, final int limit, Date startDate, Date endDate) {
		// Passes ret as the class id to queryEntriesOrdered, which matches it against e_cid, in
		// ascending order.
		return queryEntriesOrdered(ret, limit, " ASC", startDate, endDate);
	}

	/**
	 * Class-level entries (pupil_id -1) of class ret joined to their category name. date() in the
	 * ORDER BY reduces the stored value to its date part, so entries of the same day are then
	 * ordered by type, subject and title. ascDesc applies to the date and the title. A limit of
	 * zero or less adds no LIMIT.
	 */
	public Cursor queryEntriesOrdered(final long ret, final int limit, String ascDesc, Date startDate, Date endDate) {
		String dateRange = "";

		dateRange = buildDateRange(entriesTable + dot + "date", startDate, endDate, true);

		String query = selectPrefix + entriesTable + allColumns + comma
				+ categoriesTable + "." + "name"
				+ fromClause
				+ entriesTable + commaSpace + categoriesTable + " "
				+ whereClause + entriesTable + "."
				+ "pupil_id" + " = -1 " + andOp + entriesTable + dot
				+ "e_cid" + equalsOp + ret + andOp
				+ categoriesTable + dot + "_id" + equalsOp + entriesTable + dot + "type"
				+ dateRange
				+ orderBy + "date(" + "date" + ")" + ascDesc + commaSpace
				+ "type" + commaSpace
				+ "subject_id" + commaSpace
				+ "title" + ascDesc;
		if (limit > 0) {
			query += limitClause + limit;
		}
		return rawQuery(query);
	}

	/**
	 * Queries the class entries of a subject.
	 * @param ret the subject id.
	 * @return the cursor.
	 */
	public Cursor queryEntriesBySubject(final long ret, Date startDate, Date endDate) {
		// The left joins keep entries whose category or subject row is missing, with NULL names.
		// Only class-level entries not tied to a calendar entry are returned, newest day first.
		final String dateRange = buildDateRange(entriesTable + dot + "date", startDate, endDate, true);
		final String noFromCalender = andOp + entriesTable + dot + "e_ceid" + equalsOp + "-1";
		return rawQuery(
				selectPrefix
				+ categoryJoinColumns()
				+ fromClause
				+ entriesTable + leftOuterJoin
				+ categoriesTable + onClause
				+ categoriesTable + dot+ "_id" + equalsOp + entriesTable + dot
				+ "type" + leftOuterJoin
				+ subjectsTable + onClause
				+ subjectsTable + dot + "_id"
				+ equalsOp + entriesTable + dot
				+ "subject_id" + whereClause
				+ entriesTable + "."
				+ "pupil_id" + " = -1 " + andOp
				+ entriesTable + dot
				+ "subject_id" + equalsOp + ret
				+ dateRange
				+ noFromCalender
				+ orderBy + "date(" + "date" + ")" + descending);
	}

	/**
	 * Queries the class entries of a class using a filter.
	 * @param ret the class id.
	 * @param limit the number of results, -1 for all.
	 * @return the cursor.
	 */
	public Cursor queryEntriesFiltered(final long ret, final int limit, final Schedule fSpec, final boolean ignoreFromCalendar) {
		// The default ordering is by day, category, subject and title, in the Schedule's suffix
		// direction. Priority 1 sorts by category first and priority 2 by subject first, with
		// getRank 1 meaning ascending. getDuration is the subject filter, and -2 means all
		// subjects.
		String dateRange, subjectString, typeString;
		dateRange = "";
		subjectString = "";
		typeString = "";

		String orderString = orderBy + "date(" + "date" + ")"
				+ (fSpec != null ? fSpec.getOrderSuffix() : "") + commaSpace
				+ entriesTable + dot + "type" + commaSpace
				+ "subject_id" + commaSpace
				+ "title" + (fSpec != null ? fSpec.getOrderSuffix() : "");
		if (fSpec != null) {
			dateRange = buildDateRange(entriesTable
					+ dot + "date", fSpec.getStart(),
					fSpec.getEnd(), true);
			subjectString = andEquals(entriesTable, "subject_id"
					,fSpec.getDuration());
			final String orderSuff = (fSpec.getRank() == 1) ? ascending : descending;

			if (fSpec.getPriority() == 1) {	// category priority
				orderString = orderBy + entriesTable + dot + "type" + orderSuff + commaSpace
						+ entriesTable + dot + "date" + commaSpace
						+ "subject_id";
			}
			if (fSpec.getPriority() == 2) {  // subject priority
				orderString = orderBy + "subject_id" + orderSuff + commaSpace
						+ entriesTable + dot + "type" + commaSpace
						+ "date" ;
			}
			// getOrder is used as an index into getSortedIds to pick one category. It must
			// therefore be -1 or a valid position in that list.
			if (fSpec.getOrder() != -1 && fSpec.getSortedIds() != null && fSpec.getSortedIds().size() > 0) {
				typeString = andOp + entriesTable + dot + "type" + equalsOp + String.valueOf(fSpec.getSortedIds().get(fSpec.getOrder()));
			}
		}

		// When ignoreFromCalendar is true, calendar-linked entries are dropped. When it is false,
		// no filter is added.
		String noFromCalender = andOp + entriesTable + dot + "e_ceid" + equalsOp + "-1";
		noFromCalender = !ignoreFromCalendar ? "" : noFromCalender;
		
		String query = selectPrefix + categoryJoinColumns()
				+ fromClause
				+ entriesTable + leftOuterJoin
				+ categoriesTable + onClause
				+ categoriesTable + dot+ "_id" + equalsOp + entriesTable + dot + "type"
				+ leftOuterJoin + subjectsTable + onClause
				+ subjectsTable + dot + "_id" + equalsOp + entriesTable + dot + "subject_id"
				+ whereClause + entriesTable + "." + "pupil_id" + " = -1 " + andOp + entriesTable + dot
				+ "e_cid" + equalsOp + ret
				+ subjectString
				+ dateRange + noFromCalender + typeString
				+ orderString;
		if (limit > 0) {
			query += limitClause + limit;
		}
		return rawQuery(query);
	}

	/**
	 * Queries the class entries of a calendar entry.
	 * @param ret the calendar entry id.
	 * @param limit the number of results, -1 for all.
	 * @return the cursor.
	 */
	public Cursor queryEntriesOfCalendarEntry(final long ret, final int limit) {
		// The class-level entries of one calendar entry, newest day first.
		String orderString = orderBy + "date(" + "date" + ")"
				+ descending + commaSpace
				+ entriesTable + dot + "type" + commaSpace
				+ "subject_id" + commaSpace
				+ "title" ;
		
		String query = selectPrefix + categoryJoinColumns() + fromClause
				+ entriesTable + leftOuterJoin
				+ categoriesTable + onClause
				+ categoriesTable + dot+ "_id" + equalsOp + entriesTable + dot + "type"
				+ leftOuterJoin + subjectsTable + onClause
				+ subjectsTable + dot + "_id" + equalsOp + entriesTable + dot + "subject_id"
				+ whereClause + entriesTable + "." + "pupil_id" + " = -1 " + andOp + entriesTable + dot
				+ "e_ceid" + equalsOp + ret
				+ orderString;
		if (limit > 0) {
			query += limitClause + limit;
		}
		return rawQuery(query);
	}
	
	/**
	 * Queries a single class entry.
	 * @param entryId the entryId.
	 * @return the cursor.
	 */
	public Cursor queryUnassignedEntry(final long entryId) {
		// A single class-level entry by id, with the same joined columns as the other class-entry
		// queries. The ORDER BY does not matter for one row.
		String orderString = orderBy + "date(" + "date" + ")" 
				+ commaSpace + entriesTable + dot + "type" + commaSpace
				+ "subject_id" + commaSpace
				+ "title" ;
		
		String query = selectPrefix + categoryJoinColumns() + fromClause
				+ entriesTable + leftOuterJoin
				+ categoriesTable + onClause
				+ categoriesTable + dot+ "_id" + equalsOp + entriesTable + dot + "type"
				+ leftOuterJoin + subjectsTable + onClause
				+ subjectsTable + dot + "_id" + equalsOp + entriesTable + dot + "subject_id"
				+ whereClause + entriesTable + "." + "pupil_id" + " = -1 " + andOp + entriesTable + dot
				+ "_id" + equalsOp + entryId + orderString;
		return rawQuery(query);
	}
	
	/**
	 * The column list shared by the joined class-entry queries. It needs categories and subjects
	 * in the FROM clause. Its positions are fixed: 0 _id, 3 date, 7 type, 8 category name, 9
	 * colour, 10 subject name, 11 attachmentsCount from a correlated subquery per entry, and 14
	 * e_ceid.
	 */
	protected String categoryJoinColumns() {
		return entriesTable + dot	+ "_id" + comma
				+ entriesTable + dot + "title" + comma
				+ entriesTable + dot + "value" + comma
				+ entriesTable + dot + "date" + comma
				+ entriesTable + dot + "e_c" + comma
				+ entriesTable + dot + "excused" + comma
				+ entriesTable + dot + "e_gdd" + comma 
				+ entriesTable + dot + "type" + comma 
				+ categoriesTable + dot
				+ "name" + comma 
				+ categoriesTable + dot
				+ "categoryColor" + comma 
				+ subjectsTable + dot
				+ "subject" + comma + " (" + AttributeTable.buildCountQuery(entriesTable + dot + "_id") + ") AS attachmentsCount " + comma
				+ entriesTable + dot + "e_si" + comma
				+ entriesTable + dot + "e_ed" + comma 
				+ entriesTable + dot + "e_ceid";
	}

	/**
	 * Sets the date of all entries of a calendar entry.
	 * @param date the new date.
	 * @param eceid the calendar entry id.
	 */
	public void updateEntriesDate(final Date date, final long eceid) {
		// Moves every entry of a calendar entry to the new date. The formatted date is quoted into
		// the SQL text.
		final String dtString = DateUtils2.formatDateTime(date);
		String sql = updatePrefix + entriesTable
				+ setClause + "date" + equalsOp + "'" + dtString + "'" + whereClause
				+ entriesTable + dot + "e_ceid" + equalsOp + eceid;
		database.execSQL(sql);
	}

	/**
	 * Same as updateEntriesDate, for the si_md date of serial inputs tied to the calendar entry.
	 */
	public void updateSerialDate(final Date date, final long eceid) {
		final String dtString = DateUtils2.formatDateTime(date);
		String sql = updatePrefix + serialInputsTable
				+ setClause + "si_md" + equalsOp + "'" + dtString + "'" + whereClause
				+ serialInputsTable + dot + "si_ceid" + equalsOp + eceid;
		database.execSQL(sql);
	}
	
	/**
	 * One row per category with four correlated subqueries over this pupil's entries:
	 * total(value), the total of excused entries, the entry count and the excused count. In
	 * SQLite, total() returns 0.0 when no row matches, not NULL. subjectId -2 means all subjects.
	 */
	public Cursor queryPupilSummary(final long pupilId, final long categoryId, final long subjectId,
			final Date startDate, final Date endDate) {
		final String dateRange = buildDateRange(
				entriesTable + dot + "date", startDate, endDate, true);
		// Inside each subquery, categories refers to the outer category row. A category that is
		// not type 2 therefore gets zeros, even when it is chosen through categoryId.
		final String typeFromCategories = " " + categoriesTable + dot + "type" + equalsOp + "2 ";
		final String subjectString = andEquals(entriesTable, "subject_id", subjectId);	// "" if all subjects, else subjectId 
		final String pupilEntriesWhere = fromClause + entriesTable
				+ whereClause + entriesTable + dot + "pupil_id" + equalsOp + pupilId + andOp;
		String query = selectDistinct + categoriesTable + allColumns + comma 
				+ " (SELECT total(value) " + pupilEntriesWhere
				+ typeFromCategories + andOp + categoriesTable + dot + "_id" + equalsOp + entriesTable + dot
				+ "type" 
				+ dateRange + subjectString + ") AS totalAmount , "
				+ " (SELECT total(value) " + pupilEntriesWhere
				+ typeFromCategories + andOp + categoriesTable + dot + "_id" + equalsOp + entriesTable + dot + "type"  
				+ andOp + entriesTable + dot + "excused" + " = 1" +dateRange + subjectString + ") AS excusedAmount, "  // 1 is value of true
				+ " (SELECT count(*) " + pupilEntriesWhere
				+ typeFromCategories + andOp + categoriesTable + dot + "_id" + equalsOp + entriesTable + dot
				+ "type"
				+ dateRange + subjectString + ") AS totalEntries , "
				+ " (SELECT count(*) " + pupilEntriesWhere
				+ typeFromCategories + andOp + categoriesTable + dot + "_id" + equalsOp + entriesTable + dot + "type"  
				+ andOp + entriesTable + dot + "excused" + " = 1" + dateRange + subjectString + ") AS excusedEntries "  // 1 is value of true
				+ fromClause + categoriesTable;
		// With a categoryId, only that category row is returned. Otherwise every type-2 category
		// is returned, ordered by cat_srt.
		if (categoryId != -1) {
			query += whereClause + categoriesTable + dot + "_id" + equalsOp + categoryId;
		}
		else { // only show filterable cats
			query += whereClause + typeFromCategories;
		}
		query += orderBy + "cat_srt";
		return rawQuery(query);
	}
	
	/**
	 * -2 means "no filter" and returns "". Any other value, -1 included, gives a condition.
	 * Example: andEquals("entries", "subject_id", 5) returns " AND entries.subject_id = 5 ".
	 */
	private static String andEquals(final String table, final String k, final long v) {
		return v == -2 ? "" : andOp + table + dot + k + equalsOp + v + " ";
	}

	/**
	 * Excuses the open entries of a pupil and deletes their reminders.
	 * @param pupilId the pupil id.
	 * @param categoryId the category id.
	 * @param subjectId the subject id.
	 */
	public void excuseEntries(final long pupilId, final long categoryId, final long subjectId,
			final Date startDate, final Date endDate) {
		// The reminders are deleted first, found through a subquery over the entries that are
		// still unexcused and not graded (e_gdd other than 1). Run after the update, that subquery
		// would match nothing. The update also fires the excuse trigger for each row, which
		// targets the same reminders.
		final String dateRange = buildDateRange(entriesTable + dot + "date",
							startDate, endDate, true);
		String query = deleteFrom + reminderTable + whereClause + reminderTable + dot
							+ "_id" + " IN (" + selectPrefix + "reminder_id" + fromClause
							+ entriesTable + whereClause + entriesTable + dot
							+ "pupil_id" + equalsOp + pupilId + andOp + entriesTable + dot
							+ "subject_id" + equalsOp + subjectId + andOp + entriesTable + dot
							+ "type" + equalsOp + categoryId + andOp + entriesTable + dot
							+ "excused" + " = 0" + andOp + entriesTable + dot
							+ "e_gdd" + " <> 1" + dateRange + ")";
		database.execSQL(query);
		query = updatePrefix + entriesTable
				+ setClause + "excused" + " = 1 " + whereClause
				+ entriesTable + dot + "pupil_id" + equalsOp + pupilId + andOp + entriesTable + dot
				+ "subject_id" + equalsOp + subjectId + andOp + entriesTable + dot
				+ "type" + equalsOp + categoryId + andOp + entriesTable + dot
				+ "excused" + " = 0" + andOp + entriesTable + dot
				+ "e_gdd" + " <> 1" + dateRange;
		database.execSQL(query);
	}

	/**
	 * Marks the open entries of a pupil as graded.
	 * @param pupilId the pupil id.
	 * @param categoryId the category id.
	 * @param subjectId the subject id.
	 */
	public void markEntriesGradeDone(final long pupilId, final long categoryId, final long subjectId,
			final Date startDate, final Date endDate) {
		final String dateRange = buildDateRange(entriesTable + dot + "date",
							startDate, endDate, true);
		// Marks the same selection of entries as excuseEntries with e_gdd = 1. This takes them out
		// of excuseEntries and queryEntryValues from then on.
		String query = updatePrefix + entriesTable
				+ setClause + "e_gdd" + " = 1 " + whereClause
				+ entriesTable + dot + "pupil_id" + equalsOp + pupilId + andOp + entriesTable + dot
				+ "subject_id" + equalsOp + subjectId + andOp + entriesTable + dot
				+ "type" + equalsOp + categoryId + andOp + entriesTable + dot
				+ "excused" + " = 0" + andOp + entriesTable + dot
				+ "e_gdd" + " <> 1" + dateRange;
		database.execSQL(query);
	}

	/**
	 * The date and value of a pupil's unexcused, not yet graded entries of one subject and
	 * category, oldest first. These are the entries markEntriesGradeDone would mark.
	 */
	public Cursor queryEntryValues(final long pupilId, final long subjectId, final long categoryId,
			final Date startDate, final Date endDate) {
		final String dateRange = buildDateRange(entriesTable + dot + "date", startDate, endDate, true);
		return rawQuery(selectPrefix
				+ entriesTable + dot + "date , "
				+ entriesTable + dot + "value"
				+ fromClause
				+ entriesTable
				+ whereClause + entriesTable + dot
				+ "pupil_id" + equalsOp + pupilId + andOp + entriesTable + dot
				+ "subject_id" + equalsOp + subjectId + andOp + entriesTable + dot
				+ "type" + equalsOp + categoryId + andOp + entriesTable + dot
				+ "excused" + " = 0" + andOp + entriesTable + dot
				+ "e_gdd" + " <> 1" + dateRange
				+ orderBy + "date");
	}

	/**
	 * Queries the entry counts and value sums per filterable category of a pupil.
	 * @param pupilId the pupil id.
	 * @param categoryIdFilter the subject id.
	 * @return the cursor.
	 */
	public Cursor queryCategorySummary(final long pupilId, final Date startDate,
									final Date endDate, final long categoryIdFilter) {

		// One row per type-2 category with cat_on_fi = 1, ordered by cat_srt. Each row carries the
		// pupil id and categoryIdFilter as literal columns, plus four correlated subqueries.
		// categoryIdFilter is compared with entries.subject_id. The two sum() columns are NULL
		// when no entry matches, unlike total().
		final String dateRange = buildDateRange(entriesTable + dot + "date", startDate, endDate, true);
		andEquals(entriesTable, "subject_id", categoryIdFilter);
		return rawQuery(selectPrefix
				+ categoriesTable + dot + "_id" + asAlias + "CATEGORYID, "
				+ categoriesTable + dot + "name" + commaSpace
				+ categoriesTable + dot + "cat_sht" + commaSpace
				+ categoriesTable + dot + "categoryColor" + commaSpace
				+ categoriesTable + dot + "cat_in1" + commaSpace
				+ categoriesTable + dot + "option2" + commaSpace				
				+ pupilId + commaSpace + categoryIdFilter + commaSpace + categoriesTable + dot
				+ "_id" + commaSpace 
				+ " (" + selectPrefix + "count(*) "
				+ fromClause + entriesTable
				+ whereClause + entriesTable + dot
				+ "pupil_id" + equalsOp + pupilId + andOp + categoriesTable + dot
				+ "type" + equalsOp + "2" + andOp + categoriesTable + dot
				+ "_id" + equalsOp + entriesTable + dot
				+ "type" + andOp + entriesTable + dot
				+ "e_gdd" + " = 0" + andOp + entriesTable + dot
				+ "excused" + " = 0" + andOp + categoryIdFilter + equalsOp + entriesTable + dot + "subject_id" + andOp + entriesTable + dot
				+ "excused" + " = 0 " + dateRange + ") AS unexcusedEntries " + commaSpace
				+ " (" + selectPrefix + "count(*) "
				+ fromClause + entriesTable
				+ whereClause + entriesTable + dot
				+ "pupil_id" + equalsOp + pupilId + andOp + categoriesTable + dot
				+ "type" + equalsOp + "2" + andOp
				+ categoryIdFilter + equalsOp + entriesTable + dot + "subject_id" + andOp
				+ categoriesTable + dot + "_id" + equalsOp + entriesTable + dot
				+ "type"  + dateRange + ") AS totalEntries " + commaSpace
				+ " (" + selectPrefix + "sum(" + "value" + ") "
				+ fromClause + entriesTable
				+ whereClause + entriesTable + dot
				+ "pupil_id" + equalsOp + pupilId + andOp + categoriesTable + dot
				+ "type" + equalsOp + "2" + andOp + categoriesTable + dot
				+ "_id" + equalsOp + entriesTable + dot
				+ "type" + andOp + entriesTable + dot
				+ "e_gdd" + " = 0" + andOp + entriesTable + dot
				+ "excused" + " = 0" 
			 	+ andOp + categoryIdFilter + equalsOp + entriesTable + dot
				+ "subject_id" + andOp + entriesTable + dot
				+ "excused" + " = 0 " + dateRange + ") AS unexcusedValueSum " + commaSpace
				+ " (" + selectPrefix + "sum(" + "value" + ") "
				+ fromClause + entriesTable
				+ whereClause + entriesTable + dot
				+ "pupil_id" + equalsOp + pupilId + andOp + categoriesTable + dot
				+ "type" + equalsOp + "2" + andOp
				+ categoryIdFilter + equalsOp + entriesTable + dot
				+ "subject_id" + andOp + categoriesTable + dot
				+ "_id" + equalsOp + entriesTable + dot
				+ "type" + dateRange + ") AS totalValueSum "
				+ fromClause + categoriesTable
				+ whereClause + categoriesTable + dot
				+ "type" + equalsOp + "2" + andOp + categoriesTable + dot
				+ "cat_on_fi" + " = 1 "
				+ orderBy + "cat_srt");
	}


	/**
	 * A DISTINCT query by _id, on the first row.
	 */
	public Cursor queryCategoryById(long id) {
		final Cursor cursor;
		cursor = database.query(
				true,
				categoriesTable,
				categoryColumns,
				"_id=" + id,
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Remove category by id.
	 * @param id the id of the category in the table.
	 * @return true if a row got deleted successfully..
	 */

	public boolean deleteCategory(long id) {
		// Entries of this category are not deleted here. deleteEntriesOfType does that separately.
		return database.delete(categoriesTable, "_id=" + id, null) > 0;
	}

	/**
	 * Queries the open reminders of a pupil.
	 * @param pupilId the pupil id.
	 * @param startDate the start date.
	 * @param endDate the end date.
	 * @return the cursor.
	 */
	public Cursor queryPupilReminders(
			final long pupilId, Date startDate, Date endDate) {
		// The open reminders of one pupil, filtered on targetdate and newest first. The left joins
		// add the class name as gen_clsn and the subject name as subjectname, which are NULL when
		// the class or subject row is missing.
		String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		return rawQuery(selectPrefix + reminderTable + dot + "*  , " 
				+ classesTable + dot + "name" + asAlias + "gen_clsn , " 
				+ subjectsTable + dot + "subject" + asAlias + "subjectname"
				+ fromClause + reminderTable + leftOuterJoin
				+ classesTable + onClause + reminderTable + dot + "class_id"
				+ equalsOp + classesTable + dot + "_id" + leftOuterJoin
				+ subjectsTable + onClause + reminderTable + dot + "subject"
				+ equalsOp + subjectsTable + dot + "_id" + whereClause
				+ reminderTable + dot + "pupil_id" + equalsOp + pupilId + andOp 
				+ reminderTable + dot + "status <> 2" + dateRange
				+ orderBy + "targetdate DESC ");
	}

	/**
	 * Queries the reminders of a subject.
	 * @param ret the subject id.
	 * @param startDate the start date.
	 * @param endDate the end date.
	 * @return the cursor.
	 */
	public Cursor queryReminderBySubject(final long ret, Date startDate, Date endDate) {
		// Includes finished reminders (status 2) as well. The date range starts with AND, so it
		// follows the subject condition directly.
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		return queryReminders("subject=" + ret + dateRange);
	}
	
	/**
	 * Queries the open class reminders.
	 * @param classId the classid.
	 * @param startDate the start date.
	 * @param endDate the end date.
	 * @param subjectId the id of the subject.
	 * @return the cursor.
	 */
	public Cursor queryClassReminders(final long classId, final Date startDate, final Date endDate,
			final long subjectId) {
		// Class-level reminders (pupil_id -1) of the class that are not finished.
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		String subjectString = andEquals(reminderTable, "subject", subjectId);	// "" if all subjects, else subjectId 
		return queryReminders(
				"class_id=" + classId + andOp + "pupil_id= -1 "
				+ andOp + "status<>2" + subjectString + dateRange);  //2 is finished/older reminder
	}


	/**
	 * Queries the open pupil reminders of a class.
	 * @param classId the id of the class.
	 * @param startDate the start date.
	 * @param endDate the end date.
	 * @param subjectId the id of the subject.
	 * @return the cursor.
	 */
	public Cursor queryPupilReminderList(
			final long classId, final Date startDate, final Date endDate, final long subjectId) {
		// A pupil reminder belongs to the class when its class_id is the class, or when class_id
		// is -1 and the pupil is linked to the class in pucl. Example: a reminder with class_id -1
		// for pupil 6 is listed for class 2 when pucl has the row (class 2, pupil 6).
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		String subjectString = andEquals(reminderTable, "subject", subjectId);	// "" if all subjects, else subjectId 

		return rawQuery(selectPrefix + reminderTable + dot + "*  , firstname , lastname , p_e , "
				+ subjectsTable + dot + "subject" + asAlias 
				+ "subjectname"
				+ fromClause + reminderTable + leftOuterJoin
				+ pupilsTable + onClause + reminderTable + dot + "pupil_id"
				+ equalsOp + pupilsTable + dot + "_id" + leftOuterJoin
				+ subjectsTable + onClause + reminderTable + dot + "subject"
				+ equalsOp + subjectsTable + dot + "_id" + whereClause 
				+ "(" + reminderTable + dot + "class_id" + equalsOp + classId + orOp + "("
				+ reminderTable + dot + "class_id" + equalsOp + "-1" + andOp
				+ existsSelect + "pucl" + whereClause + "pucl"
				+ dot + "pu_cl_c" + equalsOp + classId + andOp + "pucl"
				+ dot + "pu_cl_p" + equalsOp + reminderTable + dot + "pupil_id" + ")))"
				+ andOp + reminderTable + dot + "pupil_id <> -1"
				+ andOp + reminderTable + dot + "status <> 2"
				+ dateRange + subjectString
				+ orderBy + "targetdate");
	}

	/**
	 * Inner shim for querying of reminders.
	 * @param parms parameters for the where clause.
	 * @return the cursor.
	 */

	private Cursor queryReminders(String parms) {
		// A DISTINCT query on reminders with the given WHERE text, ordered by target date and
		// placed on the first row.
		Cursor cursor;
		cursor = database.query(
				true, reminderTable, reminderColumns, parms,
				null, null, null, "targetdate",
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Inner shim for querying of entries.
	 * @param parms parameters for the where clause.
	 * @return the cursor.
	 */

	private Cursor queryEntries(String parms) {
		// The same pattern for entries, ordered by date.
		Cursor cursor;
		cursor = database.query(
				true, entriesTable, entryColumns, parms,
				null, null, null, "date",
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Inner shim for querying of final marks.
	 * @param parms parameters for the where clause.
	 * @return the cursor.
	 */

	private Cursor queryFinalMarks(String parms) {
		// The same pattern for final marks, ordered by end date.
		Cursor cursor;
		cursor = database.query(
				true, finalMarksTable, finalMarkColumns, parms,
				null, null, null, "edate",
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Inner shim for querying of the for table.
	 * @param parms parameters for the where clause.
	 * @return the cursor.
	 */

	private Cursor queryForEntries(String parms) {
		// The same pattern for the "for" table, ordered by for_lc.
		Cursor cursor;
		cursor = database.query(
				true, forTable, forColumns, parms,
				null, null, null, "for_lc",
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/********************************************************************************************
	 * Sub-List handling For example all marks of a subject type.
	 ********************************************************************************************/

	/**
	 * Select all marks for a subject.
	 * @param pupilId the pupil to display only this pupil's marks, -1 for all.
	 * @param subjectId the id of the subject.
	 * @return the cursor with the marks.
	 */
	public Cursor queryEntriesByType(
			final long pupilId, final long subjectId,
			final boolean hideExcused, final Date startDate, final Date endDate) {
		// Returns marks, not entries: it calls queryMarksByKind with kind -1, meaning all kinds.
		return queryMarksByKind(pupilId, subjectId, -1, hideExcused, startDate, endDate);
	}
	
	/**
	 * Select all marks for a subject and a specific kind of mark.
	 * @param pupilId the pupil to display only this pupil's marks, -1 for all.
	 * @param subjectId the id of the subject.
	 * @param kindOfMark the kind, -1 for all.
	 * @param hideExcused if true, marks with status 2 are left out.
	 * @param startDate the start of the selection of marks.
	 * @param endDate the end of the selection.
	 * @return the cursor with the marks.
	 */
	public Cursor queryMarksByKind(
			final long pupilId, final long subjectId, final long kindOfMark,
			final boolean hideExcused, final Date startDate, final Date endDate) {
		// Marks with status 1 are always excluded. status 2 is excluded only when hideExcused is
		// true. Example: pupil 3, subject 7, kind -1, no dates, hideExcused false gives
		// "pupil_id=3 AND subject=7 AND status <> 1 ". Results are ordered by kind, subkind, date
		// and _id.
		String markKind = "";
		String pupilClause = "";
		if (kindOfMark != -1) {
			markKind = "kind=" + kindOfMark + andOp;
		}
		if (pupilId != -1) {
			pupilClause = "pupil_id=" + pupilId + andOp;
		}
		final String dateRange = buildDateRange("date", startDate, endDate, true);
		final String statusDeleted = andOp + "status <> 1 ";
		final String removeExcused = andOp + "status <> 2 ";
		final Cursor cursor = database.query(
				true,
				marksTable,
				markColumns,
				pupilClause + markKind	+ "subject=" + subjectId + dateRange + statusDeleted + ((hideExcused) ? removeExcused : ""),
				null, null, null, "kind" + comma + "subkind" + comma + "date" + comma + "_id", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Select the not deleted marks of a serial input.
	 * @param serialId the serial input id.
	 * @return the cursor with the marks.
	 */
	public Cursor queryMarksBySerial(final long serialId) {
		// The marks of one serial input, leaving out status 1, in the same order as
		// queryMarksByKind.
		String serialClause = "m_si=" + serialId + andOp;
		final String statusDeleted = " status <> 1 ";
		final Cursor cursor = database.query(
				true,
				marksTable,
				markColumns,
				serialClause + statusDeleted,
				null, null, null, "kind" + comma + "subkind" + comma + "date" + comma + "_id", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Every entry of a subject, pupil and class-level alike, ordered by date.
	 */
	public Cursor queryEntriesOfSubject(long subjectId) {
		return queryEntries("subject_id=" + subjectId);
	}
	
	/**
	 * Every entry of a serial input, ordered by date.
	 */
	public Cursor queryEntriesBySerial(long serialId) {
		return queryEntries("e_si="	+ serialId);
	}
	
	/**
	 * No ORDER BY, so the rows come in whatever order SQLite returns them.
	 */
	public Cursor queryReminderBySerial(final long serialInputSI) {
		final Cursor cursor = database.query(
				true, reminderTable, reminderColumns, "r_si=" + serialInputSI,
				null, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/********************************************************************************************
	 * GENERATION QUERIES
	 ********************************************************************************************/

	/**
	 * Select the marks of a class.
	 * @param pupilId the class id.
	 * @param subjectId the id of the subject, -1 for all.
	 * @param kindOfMark the kind, -1 for all.
	 * @param startDate the start of the selection of marks.
	 * @param endDate the end of the selection.
	 * @return the cursor with the marks.
	 */
	public Cursor queryMarksList(
			final long pupilId, final long subjectId, final long kindOfMark, final boolean hideExcused,
			final Date startDate, final Date endDate) {
		// pupilId is the class id. buildMarksQuery uses it against pucl.pu_cl_c.
		String query;
		query = buildMarksQuery(pupilId, subjectId, kindOfMark, hideExcused, startDate, endDate);
		return rawQuery(query);
	}
	
	/**
	 * Joins marks to subjects and, twice, to pucl. The pucl copy limits the mark's pupil to the
	 * requested class. PUCL2 requires the mark's subject to belong to some class the pupil is
	 * linked to. DISTINCT removes the duplicates these joins create. subjectId -1 and kind -1 drop
	 * those filters.
	 */
	private String buildMarksQuery(final long pupilId, final long subjectId, final long kindOfMark, final boolean hideExcused, 
			                       final Date startDate, final Date endDate) {
		String query;
		final String dateRange = buildDateRange("date", startDate, endDate, true);	
		String typeString = "";
		if (kindOfMark != -1) {
			typeString = "kind=" + kindOfMark + andOp;
		}
		String subjectCString = "";
		if (subjectId != -1) {
			subjectCString = marksTable + dot + "subject=" + subjectId + andOp;
		}
		
		final String statusDeleted = andOp + marksTable + dot + "status <> 1 ";
		final String removeExcused = andOp + marksTable + dot + "status <> 2 ";
			
		query = selectDistinct + marksTable + allColumns + fromClause	+ marksTable + commaSpace
				+ subjectsTable + commaSpace + "pucl" + commaSpace + "pucl as PUCL2 " + whereClause
				+ typeString + subjectCString + marksTable + dot + "subject=" + subjectsTable
				+ dot + "_id" + andOp + "pucl" + dot + "pu_cl_c"
				+ equalsOp + pupilId + andOp + subjectsTable + dot
				+ "class" + equalsOp + " PUCL2" + dot + "pu_cl_c" + andOp + marksTable + dot
				+ "pupil_id" + equalsOp + "pucl" + dot + "pu_cl_p"	+ andOp + marksTable + dot
				+ "pupil_id" + equalsOp + " PUCL2" + dot + "pu_cl_p" + dateRange
				+ statusDeleted + ((hideExcused) ? removeExcused : "")
				+ orderBy + "pupil_id" + comma + "subject" + comma + "kind" + comma + "subkind;";
		return query;
	}
		
	/**
	 * Builds the query for the marks of a class in a subject.
	 * @param pupilId			the class id
	 * @param subjectId			the id of the subject
	 * @param kindOfMark		the kind, -1 for all
	 * @param hideExcused		if true, marks with status 2 are left out
	 * @param pscId				the serial input id, -1 for all
	 * @param startDate			the earliest date to display
	 * @param endDate			the last date to display
	 * @return 					the SQL string
	 */
	public static String buildMarkSql(final long pupilId, final long subjectId, final long kindOfMark, 
			final boolean hideExcused, final long pscId, final Date startDate, final Date endDate) {
		// Returns SQL text, not a cursor. Marks of the pupils linked to class pupilId in one
		// subject, newest first. pscId -1 drops the serial-input filter, and status 1 is always
		// excluded.
		final String serialString = (pscId == -1) ? "" : andOp + "m_si" + equalsOp + pscId;
		final String dateRange = buildDateRange("date", startDate, endDate, true);
		String typeString = "";
		if (kindOfMark != -1) {
			typeString = "kind=" + kindOfMark + andOp;
		}
		
		final String statusDeleted = andOp + marksTable + dot + "status <> 1 ";
		final String removeExcused = andOp + marksTable + dot + "status <> 2 ";
		return selectDistinct + marksTable + allColumns + fromClause
				+ marksTable + commaSpace + "pucl" + whereClause + typeString
				+ marksTable + dot + "subject=" + subjectId + andOp + "pucl" + dot
				+ "pu_cl_c" + equalsOp + pupilId + andOp + marksTable + dot
				+ "pupil_id" + equalsOp + "pucl" + dot + "pu_cl_p"
				+ dateRange
				+ serialString
				+ statusDeleted + (hideExcused ? removeExcused : "")
				+ orderBy + "date DESC ;";
	}

	/**
	 * entryCat is compared with e_si, and -1 drops that filter. The result carries the columns of
	 * both entries and categories. Names present in both tables, such as _id and type, therefore
	 * appear twice, and callers must tell them apart by position.
	 */
	public static String buildEntrySql(final long pupilId, final long subjectId, final long entryCat, final Date startDate, final Date endDate) {
		final String serialString = (entryCat == -1) ? "" : andOp + "e_si" + equalsOp + entryCat;
		final String dateRange = buildDateRange(entriesTable + dot + "date", startDate, endDate, true);
		
		return selectDistinct + entriesTable + allColumns + commaSpace + categoriesTable + allColumns + fromClause
				+ entriesTable + commaSpace + categoriesTable + commaSpace + "pucl" + whereClause
				+ entriesTable + dot + "subject_id=" + subjectId + andOp
				+ entriesTable + dot + "type=" + categoriesTable + dot + "_id" + andOp
				+ "pucl" + dot + "pu_cl_c" + equalsOp + pupilId + andOp + entriesTable + dot
				+ "pupil_id" + equalsOp + "pucl" + dot + "pu_cl_p"
				+ dateRange
				+ serialString
				+ orderBy + "date DESC ;";
	}
	
	/**
	 * Only entries whose category has cat_fr = 1. first is false because the AND is written just
	 * before the date range.
	 */
	public static String buildCategoryEntrySql(final long classId, final long subjectId, final long pupilId, final Date startDate, final Date endDate) {
		final String dateRange = buildDateRange(entriesTable + dot + "date", startDate, endDate, false);
		
		return selectDistinct + entriesTable + allColumns + commaSpace + categoriesTable + allColumns + fromClause
				+ entriesTable + commaSpace + categoriesTable + commaSpace + "pucl" + whereClause
				+ categoriesTable + dot + "cat_fr= " + 1 + andOp
				+ entriesTable + dot + "pupil_id=" + pupilId + andOp	
				+ entriesTable + dot + "subject_id=" + subjectId + andOp
				+ entriesTable + dot + "type=" + categoriesTable + dot + "_id" + andOp		
				+ "pucl" + dot + "pu_cl_c" + equalsOp + classId + andOp + entriesTable + dot
				+ "pupil_id" + equalsOp + "pucl" + dot + "pu_cl_p"
				+ andOp + dateRange
				+ orderBy + "date DESC ;";
	}
	
	/**
	 * Example: hideExcused true gives the WHERE text " status <> 1  AND status <> 2 ". Marks of
	 * every pupil are ordered by pupil, subject, kind and subkind.
	 */
	public Cursor queryAllMarks(final boolean hideExcused) {
		final String statusDeleted = " status <> 1 " + andOp ;
		final String removeExcused = statusDeleted + "status <> 2 ";
		final Cursor cursor = database.query(
				true,
				marksTable,
				markColumns,
				(hideExcused) ? removeExcused : " status <> 1 ",
				null, null, null, "pupil_id" + comma + "subject" + comma + "kind" + comma + "subkind", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Select all final marks for a subject and a pupil.
	 * @param entryId the id of the pupil.
	 * @param categoryId the id of the subject.
	 * @return the cursor with the final marks.
	 */
	public Cursor queryFinalMarksForPupil(final long entryId, final long categoryId, int pe) {
		// categoryId is compared with subject_id. Rows come in end-date order.
		final String parms = "pupil_id=" + entryId + andOp + "subject_id="	+ categoryId;
		final Cursor cursor;
		cursor = database.query(
				true,
				finalMarksTable,
				finalMarkColumns,
				parms,
				null, null, null, "edate", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Select all final marks of a subject, ordered by end date.
	 * @param subjectId the id of the subject.
	 * @return the cursor, on its first row.
	 */
	public Cursor queryFormulasFor(final long subjectId) {
		// The subject id is bound as an argument.
		final Cursor cursor = database.query(
				true, finalMarksTable, finalMarkColumns, "subject_id=?",
				new String[] { String.valueOf(subjectId) }, null, null, "edate", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * The mark name is bound as an argument, and the subject id is concatenated.
	 */
	public Cursor queryFinalMarksByName(final String markName, final long categoryId, int pe) {
		final String parms = "name=?" + andOp + "subject_id=" + categoryId;
		final Cursor cursor;
		cursor = database.query(
				true,
				finalMarksTable,
				finalMarkColumns,
				parms,
				new String[] {markName}, null, null, "edate", null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Deletes the pupil entries of a subject in a date range.
	 * @param startDate the start date.
	 * @param endDate the end date (excluded).
	 * @param classId the subject to delete entries for.
	 */
	public void deleteEntriesInRange(
			final Date startDate, final Date endDate, final long classId) {
		// Unlike buildDateRange, this range is half-open: date >= start and date < end. classId is
		// compared with subject_id. Only pupil entries are deleted.
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);
		
		String sql = "DELETE FROM " + entriesTable + whereClause
				+ "date >= '" + dtString + "' AND date < '" + tdtString + "' AND subject_id"
				+ equalsOp + classId + andOp + "pupil_id" + notEqualsOp + "-1";
		
		database.execSQL(sql);
	}
	/**
	 * The class-level counterpart of deleteEntriesInRange, with the same half-open range and
	 * subject match.
	 */
	public void deleteUnassignedEntriesInRange(
			final Date startDate, final Date endDate, final long classId) {
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);
		
		String sql = "DELETE FROM " + entriesTable + whereClause
				+ "date >= '" + dtString + "' AND date < '" + tdtString + "' AND pupil_id = -1"
				+ andOp + "subject_id" + equalsOp + classId;
		
		database.execSQL(sql);
	}
	/**
	 * Deletes reminders of the subject, both pupil and class-level, with targetdate in [start,
	 * end).
	 */
	public void deleteRemindersInRange(
			final Date startDate, final Date endDate, final long classId) {
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);

		String sql = "DELETE FROM " + reminderTable + whereClause
				+ "targetdate >= '" + dtString + "' AND targetdate < '" + tdtString + "' AND subject"
				+ equalsOp + classId;

		database.execSQL(sql);
	}
	/**
	 * Deletes only class-level reminders (pupil_id -1) whose class_id is the class and whose
	 * targetdate falls in the range.
	 */
	public void deleteClassRemindersInRange(
			final Date startDate, final Date endDate, final long classId) {
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);

		String sql = "DELETE FROM " + reminderTable + whereClause
				+ "targetdate >= '" + dtString + "' AND targetdate < '" + tdtString + "'"
				+ " AND pupil_id =  -1" + andOp + "class_id" + equalsOp + classId;

		database.execSQL(sql);
	}
	/**
	 * Deletes marks of any status whose date falls in the range. marks_copy is not touched.
	 */
	public void deleteMarksInRange(
			final Date startDate, final Date endDate, final long classId) {
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);
		
		String sql = "DELETE FROM " + marksTable + whereClause
				+ "date >= '" + dtString + "' AND date < '" + tdtString + "' AND subject"
				+ equalsOp + classId;
		database.execSQL(sql);
	}
	/**
	 * Deletes a final mark only when both its sdate and its edate fall inside the range.
	 */
	public void deleteFinalMarksInRange(
			final Date startDate, final Date endDate, final long classId) {
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);
		
		String sql = "DELETE FROM " + finalMarksTable + whereClause
				+ "sdate >= '" + dtString + "' AND edate < '" + tdtString + "' AND subject_id"
				+ equalsOp + classId;
		database.execSQL(sql);
	}
	/**
	 * Deletes serial inputs of the subject by their si_md date. Their marks and entries are not
	 * touched here.
	 */
	public void deleteSerialInputsInRange(
			final Date startDate, final Date endDate, final long classId) {
		String dtString = DateUtils2.formatDateTime(startDate);
		String tdtString = DateUtils2.formatDateTime(endDate);
		
		String sql = "DELETE FROM " + serialInputsTable + whereClause
				+ "si_md >= '" + dtString + "' AND si_md < '" + tdtString + "' AND si_s"
				+ equalsOp + classId;
		database.execSQL(sql);
	}
	
	/**
	 * For every mark whose subkind equals kind, sets kind to the categoryId of the category row
	 * whose _id is markId. The second argument is thus a category row id. Example: setMarkKind(5,
	 * 12) gives each mark with subkind 5 the categoryId of category 12. Nothing runs unless kind >
	 * 0 and the id is not -1.
	 */
	public void setMarkKind(final long kind, final long markId) {
		if (kind > 0 && markId != -1) {
			String sql = updatePrefix + marksTable + setClause
					+ "kind" + equalsOp + selectSubquery + "categoryId"
					+ fromClause + categoriesTable + whereClause + "_id" + equalsOp + markId + ")"
					+ whereClause + "subkind" + equalsOp + kind + ";";
			database.execSQL(sql);
		}
	}

	/**
	 * The serial-input counterpart: si_k takes the categoryId of category catId for every row
	 * whose si_sk equals kind.
	 */
	public void setSerialInputKind(final long kind, final long catId) {
		if (kind > 0 && catId != -1) {
			String sql = updatePrefix + serialInputsTable + setClause
					+ "si_k" + equalsOp + selectSubquery + "categoryId"
					+ fromClause + categoriesTable + whereClause + "_id" + equalsOp + catId + ")"
					+ whereClause + "si_sk" + equalsOp + kind + ";";
			database.execSQL(sql);
		}
	}

	/**
	 * _mt_id is the category type. The cursor comes back on its first row.
	 */
	public Cursor queryMainCategories(final long _mt_id) {
		final Cursor cursor = getMainCategories(_mt_id);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor querySubCategories(final long _mt_id) {
		final Cursor cursor = getSubCategories(_mt_id);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor queryCategoryByParent(final long type, final long categoryParentId) {
		final Cursor cursor = getSubCategoryByParent(type, categoryParentId);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	/**
	 * Main categories have categoryParent <= 0 or NULL. They are ordered by cat_srt and then
	 * categoryId.
	 */
	private Cursor getMainCategories(final long type) {
		return database.query(
				true, categoriesTable, categoryColumns,
				"type=" + type + " AND (categoryParent <= 0 OR categoryParent ISNULL) ", null, null, null,
				"cat_srt" + comma + "categoryId",
				null);
	}
	
	/**
	 * Subcategories have categoryParent > 0. Ordering by parent first keeps each parent's children
	 * together.
	 */
	private Cursor getSubCategories(final long type) {
		return database.query(
				true, categoriesTable, categoryColumns,
				"type=" + type + andOp + "categoryParent > 0 ", null, null, null,
				"categoryParent" + comma + "cat_srt",
				null);
	}

	/**
	 * The children of one parent, with no ORDER BY.
	 */
	private Cursor getSubCategoryByParent(final long type, final long id) {
		return database.query(
				true, categoriesTable, categoryColumns,
				"type=" + type + andOp + "categoryParent" + equalsOp + id,
				null, null, null, null, null);
	}

	/**
	 * Lists type-1 main categories with option1 1 that have a scale row for subject id whose type
	 * is not -1. Each is paired with every child that meets the same conditions. A main category
	 * without such children appears once, with NULL in the cat2 columns. The columns are cat1._id,
	 * cat1.name, cat2._id, cat2.name and cat1.categoryId.
	 */
	public Cursor queryCategoryPairs(final long id) {		
		return rawQuery(selectPrefix
				+ "cat1" + dot + "_id" + commaSpace
				+ "cat1" + dot + "name" + commaSpace
				+ "cat2" + dot + "_id" + commaSpace
				+ "cat2" + dot + "name" + commaSpace
				+ "cat1" + dot + "categoryId"
				+ fromClause + categoriesTable + asAlias + "cat1"
				+ leftOuterJoin + categoriesTable + asAlias + "cat2"
				+ onClause
				+ "cat2" + dot + "categoryParent"
				+ equalsOp + "cat1" + dot + "_id" + andOp 
				+ "cat2" + dot + "option1" + equalsOp + "1" + andOp
				+ "cat2" + dot + "type" + equalsOp + "1" 
				+ andOp + existsSelect + scalesTable
				+ whereClause
				+ scalesTable + dot + "categoryValue"	+ equalsOp + "cat2" + dot + "_id" + andOp
				+ scalesTable + dot + "option1" + equalsOp + id + andOp + scalesTable + dot
				+ "type <> -1 )" + whereClause + "cat1" + dot + "option1" + equalsOp + "1" + andOp
				+ "cat1" + dot + "type" + equalsOp + "1" + andOp
				+ "(cat1" + dot + "categoryParent" + " <= 0 OR "
				+ "cat1" + dot + "categoryParent" + " ISNULL) " + andOp
				+ existsSelect + scalesTable + whereClause + scalesTable + dot + "categoryValue"
				+ equalsOp + "cat1" + dot + "_id"
				+ andOp + scalesTable + dot + "option1" + equalsOp + id + andOp + scalesTable
				+ dot + "type"
				+ "<> -1 )"
				+ orderBy + "cat1" + dot + "cat_srt" + commaSpace
				+ "cat1" + dot + "name" + commaSpace
				+ "cat2" + dot + "cat_srt" + commaSpace
				+ "cat2" + dot + "name");
	}
	
	/**
	 * The same pairing as queryCategoryPairs, without the scale conditions, so every type-1 main
	 * category with option1 1 is listed.
	 */
	public Cursor queryAllCategoryPairs() {
		return rawQuery(selectPrefix
				+ categoriesTable + dot + "_id" + commaSpace
				+ categoriesTable + dot + "name" + commaSpace
				+ "cat2" + dot + "_id" + commaSpace
				+ "cat2" + dot + "name" + commaSpace
				+ categoriesTable + dot + "categoryId"
				+ fromClause + categoriesTable
				+ leftOuterJoin + categoriesTable + asAlias + "cat2"
				+ onClause
				+ "cat2" + dot + "categoryParent"
				+ equalsOp + categoriesTable + dot + "_id" + andOp 
				+ "cat2" + dot + "option1" + equalsOp + "1" + andOp
				+ "cat2" + dot + "type" + equalsOp + "1" 
				+ whereClause 
				+ categoriesTable + dot + "option1" + equalsOp + "1" + andOp
				+ categoriesTable + dot + "type" + equalsOp + "1" + andOp
				+ "(" + categoriesTable + dot + "categoryParent" + " <= 0 OR "
				+ categoriesTable + dot + "categoryParent" + " ISNULL) "
				+ orderBy + categoriesTable + dot + "cat_srt" + commaSpace
				+ categoriesTable + dot + "name" + commaSpace
				+ "cat2" + dot + "cat_srt" + commaSpace
				+ "cat2" + dot + "name");
	}

	/**
	 * For each pair of option1 and categoryValue, keeps the row with the lowest _id. Example: rows
	 * 4 and 9 both have option1 7 and categoryValue 12, so row 9 is deleted. Rows with NULL in
	 * either column never compare equal, so they all stay.
	 */
	public void deleteDuplicateScales() {
		String sql = deleteFrom + scalesTable + whereClause + existsSelect + scalesTable + asAlias
					+ " w2 " + whereClause + "w2" + dot + "_id < "	+ scalesTable + dot + "_id"	+ andOp
					+ "w2" + dot + "option1" + equalsOp + scalesTable + dot + "option1" + andOp
					+ "w2" + dot + "categoryValue" + equalsOp +  scalesTable + dot + "categoryValue" + ")";
		database.execSQL(sql);
	}

	/**
	 * When the scheme has no marks yet, default marks and the scheme row are written first, and
	 * the query then runs again. The caller therefore always receives the stored marks.
	 */
	public Cursor queryMarkScheme(long msc_id, String markSchemeName) {
		Cursor retCursor = queryMarksByScheme(msc_id);
		if (retCursor.getCount() < 1) {
			retCursor.close();
			saveDefaultMarkScheme(msc_id, markSchemeName);
			retCursor = queryMarksByScheme(msc_id);
		}
		if (retCursor != null) {
			retCursor.moveToFirst(); 
		}
		return retCursor;
	}

	/**
	 * Reads one msc row by id, on the first row.
	 */
	public Cursor queryMarkSchemeById(final long msc_id) {
		final String where = "_id=" + msc_id;
		final Cursor retCursor = database.query(
				true, markSchemeTable, markSchemeColumns, where,
				null, null, null, null,
				null);
		if (retCursor != null) {
			retCursor.moveToFirst();
		}
		return retCursor;
	}

	/**
	 * Returns the marks of one scheme. The cursor is not moved to its first row.
	 */
	private Cursor queryMarksByScheme(
			final long markschemeid) {
		final String[] columns = new String[] { "_id", "markname", "markvalue", "markdescription",
				"markschema" };
		return database.query(
				true, markSchemasTable, columns,
				"markschema=" + markschemeid, null, null, null, null,
				null);
	}

	/**
	 * One row with four counts for the class. Among the unfinished reminders, a target date after
	 * today counts as INACTIVE, today as CURRENT, and before today as ACTIVE. Finished reminders
	 * count as ARCHIVED whatever their date. In SQLite, Date('now') is the UTC date, so near local
	 * midnight a reminder can fall on the neighbouring day.
	 */
	public Cursor queryClassReminderCounts(final long down, Date startDate, Date endDate, long subjectIdFilter) {
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		
		String subjectString = andEquals(reminderTable, "subject", subjectIdFilter);	// "" if all subjects, else subjectId 
		return rawQuery(selectPrefix + " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "class_id"
				+ equalsOp + down + " AND DATE(" + reminderTable + dot
				+ "targetdate) > Date('now') " + andOp + reminderTable + dot
				+ "status<>2" + dateRange + subjectString
				+ ") AS INACTIVE, "
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "class_id" + equalsOp + down
				+ " AND DATE(" + reminderTable + dot + "targetdate) = Date('now') " + andOp + reminderTable
				+ dot+ "status<>2" + dateRange + subjectString
				+ ") AS CURRENT, "
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "class_id" + equalsOp + down
				+ " AND DATE(" + reminderTable + dot + "targetdate) < Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString
				+ ") AS ACTIVE "
				+ ", "			// also query for archive count
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "class_id" + equalsOp + down + andOp
				+ reminderTable + dot + "status=2" + dateRange + subjectString
				+ ") AS ARCHIVED");
	}
	
	/**
	 * The pupil version of the counts, without the ARCHIVED column.
	 */
	public Cursor queryPupilReminderCounts(final long down, Date startDate, Date endDate, long subjectIdFilter) {
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		String subjectString = andEquals(reminderTable, "subject", subjectIdFilter);	// "" if all subjects, else subjectId 
		return rawQuery(
				selectPrefix + " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "pupil_id" + equalsOp + down
				+ " AND DATE(" + reminderTable + dot + "targetdate) > Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString + ") AS INACTIVE, "
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "pupil_id" + equalsOp + down
				+ " AND DATE(" + reminderTable + dot + "targetdate) = Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString + ") AS CURRENT, "
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "pupil_id" + equalsOp + down
				+ " AND DATE(" + reminderTable + dot + "targetdate) < Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString + ") AS ACTIVE");
	}

	/**
	 * Returns SQL text with one row per pupil linked to the class in pucl: the pupil id, the three
	 * reminder counts, and OPENCHKL. OPENCHKL counts the class's checklists where that pupil's row
	 * has chkl_pup_chks 0 and chkl_pup_as 1, filtered by chkl_td within the range.
	 */
	public static String buildPupilClassCountSql(final long classId, Date startDate, Date endDate, long subjectIdFilter) {
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		final String checklistDateRange = buildDateRange("chkl_td", startDate, endDate, true);
		final String subjectString = andEquals(reminderTable, "subject", subjectIdFilter);	// "" if all subjects, else subjectId 
		String otherQueries = "";

		otherQueries = selectPrefix + "pu_cl_p" + commaSpace
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "pupil_id" + equalsOp + "pu_cl_p"
				+ " AND DATE(" + reminderTable + dot + "targetdate) > Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString + ") AS INACTIVE, "
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "pupil_id" + equalsOp + "pu_cl_p"
				+ " AND DATE(" + reminderTable + dot + "targetdate) = Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString + ") AS CURRENT, "
				+ " ( " + selectPrefix + "count(*) "
				+ fromClause + reminderTable + " " + whereClause + reminderTable + dot
				+ "pupil_id" + equalsOp + "pu_cl_p"
				+ " AND DATE(" + reminderTable + dot + "targetdate) < Date('now') " + andOp + reminderTable
				+ dot + "status<>2" + dateRange + subjectString + ") AS ACTIVE";
		otherQueries += ", ( " + selectPrefix + "count(*) "
				+ fromClause + "chkl"
				+ leftOuterJoin + "chkl_pup" + onClause + "chkl_pup_chkl"
				+ equalsOp + "chkl" + dot + "_id" + whereClause + "chkl_pup_p"
				+ equalsOp + "pu_cl_p" + andOp + "chkl_pup_chks" + equalsOp
				+ "0" + andOp + "chkl_pup_as" + equalsOp + "1" + andOp
				+ "chkl_cl" + equalsOp + classId + checklistDateRange + ") AS OPENCHKL";
		// This FROM clause supplies pu_cl_p, which every correlated subquery above refers to.
		otherQueries += fromClause + "pucl" + whereClause + "pu_cl_c" + equalsOp + classId;
			
		return otherQueries;
	}
	
	// GradeData **************************************
	
	public Cursor countMarksBySubkind(long markSchemeValue) {
		// Returns a cursor on its first row, holding a single count.
		return rawQuery("SELECT count(*) " + fromClause + marksTable + whereClause
                + marksTable + dot + "subkind= " + markSchemeValue);
	}

	/**
	 * Counts every mark row, whatever its status.
	 */
	public int countAllMarks() {
		return DbRecordLoader.readFirstInt(rawQuery("SELECT count(*) " + fromClause + marksTable));
	}
	
	/**
	 * Returns a cursor on its first row, holding the count of entries of the category.
	 */
	public Cursor countEntriesByType(long type) {
		return rawQuery("SELECT count(*) " + fromClause + entriesTable + whereClause
                + entriesTable + dot + "type= " + type);
	}
	
	/**
	 * A null date is replaced by the current time and logged. A mark whose text is one of the six
	 * listed labels is stored with weight 0. After the save, the same values go to marks_copy
	 * under the id that save returned, which updates the copy row or inserts it.
	 */
	public long saveMark(
			final long retVal, final Transaction mark, final int kind, final long subkind, final String title, final String note, Date date,
			float weight, final Long subject, final float value, final int status, final Long pupilId, final long pscId, 
			final String markRound, final Date markRoundDate,
			final long markSchemeId, final float points, final float max_points, final String points_info, final int point_ids) {
		if (date == null) {
			date = new Date();
			StorageUtil.logPlain("WARNING: ME Saving without date!");
		}
		if ((mark.getText().equals("n.v.")
		 ||  mark.getText().equals("n/a")
		 ||  mark.getText().equals("a.p.")
		 ||  mark.getText().equals("n.e.") 
		 ||  mark.getText().equals("n.c.") 
		 ||  mark.getText().equals("n.o.")) 
			&& weight != 0) {
			StorageUtil.logPlain("N/A Grade with weight: " + weight + "  found!");
			weight = 0;
		}
		final ContentValues values = new ContentValues();
		String dtString = DateUtils2.formatDateTime(date);
		String mrString = DateUtils2.formatDateTime(markRoundDate);
		values.put("name", mark.getText());
		values.put("kind", kind);
		values.put("subkind", subkind);
		values.put("mark_value", mark.getAmount());
		values.put("description", title);
		values.put("note", note);
		values.put("date", dtString);
		values.put("weight", weight);
		values.put("subject", subject);
		values.put("value", value);
		values.put("status", status);
		values.put("pupil_id", pupilId);
		values.put("m_si", pscId);
		values.put("m_mr", markRound);
		values.put("m_mrd", mrString);
		values.put("m_psc", markSchemeId);
		values.put("m_pts", points);
		values.put("m_mpts", max_points);
		values.put("m_ptsi", points_info);
		values.put("m_pids", point_ids);

		long ret = save(retVal, values, marksTable);

		// Skips the copy when the insert into marks failed and returned -1.
		if (ret != -1) {
			upsert(ret, values, marksCopyTable);
		}
		
		return ret;
	}

	/**
	 * Counts every entry row, pupil and class-level.
	 */
	public int countAllEntries() {
		return DbRecordLoader.readFirstInt(rawQuery("SELECT count(*) " + fromClause + entriesTable));
	}
	/**
	 * Counts pupils that refer to the person in any of the three person columns. A pupil that
	 * refers to the same person in two of them counts once.
	 */
	public int countPupilsLinkedTo(final long ret) {
		return DbRecordLoader.readFirstInt(rawQuery("SELECT count(*) " + fromClause + pupilsTable
        + whereClause + "person_id" + equalsOp + ret
	    + orOp + "parent_id" + equalsOp + ret
	    + orOp + "p_c3_id" + equalsOp + ret ));
	}

	// sets the weight of not rated marks to 0
	public void resetZeroWeights() {
		// Sets weight 0 on every mark whose name is one of five listed labels, if its weight is
		// not already 0.
		String sql = updatePrefix + marksTable + setClause
				+ "weight = 0 " + whereClause + "(name = 'n.v.'"
				+ orOp + "name = 'n/a'" + orOp + "name = 'a.p.'"
				+ orOp + "name = 'n.e.'"
				+ orOp + "name = 'n.c.' )" + andOp + "weight<> 0";
		database.execSQL(sql);
	}
	
	/**
	 * si_lc is set to the current time on every save. The dates are formatted by
	 * DateUtils2.formatDateTime before storage.
	 */
	public long saveSerialInput(
			final long retVal, final String name, final int k, final long sk, final double v, final String dn,
			final String nt, Date date, Date modified, final float w, final long subject, final long classId,
			final int rd, final int status, final int itemtype, final boolean unm, final long psc, Date rdt,
			final long ceid, final int markposition, final double max_points, final boolean has_grades,
			final String max_points_info) {

		final ContentValues values = new ContentValues();
		final String dtString = DateUtils2.formatDateTime(date);
		final String mString = DateUtils2.formatDateTime(modified);
		final String lcString = DateUtils2.formatDateTime(new Date());
		final String rdtString = DateUtils2.formatDateTime(rdt);
		values.put("si_nm", name);
		values.put("si_k", k);
		values.put("si_sk", sk);
		values.put("si_v", v);
		values.put("si_dn", dn);
		values.put("si_nt", nt);
		values.put("si_d", dtString);
		values.put("si_md", mString);
		values.put("si_w", w);
		values.put("si_s", subject);
		values.put("si_c", classId);
		values.put("si_rd", rd);
		values.put("status", status);
		values.put("si_it", itemtype);
		values.put("si_lc", lcString);
		values.put("si_unm", unm);
		values.put("si_psc", psc);
		values.put("si_rdt", rdtString);
		values.put("si_ceid", ceid);
		values.put("si_mp", markposition);
		values.put("si_mxp", max_points);
		values.put("si_hgs", has_grades);
		values.put("si_mxpi", max_points_info);

		return save(retVal, values, serialInputsTable);
	}

	/**
	 * Column aliases come from the localized label texts. The export leaves out status 1 and joins
	 * class, pupil and subject by their ids. The checked classes add an OR list on subjects.class.
	 */
	public Cursor queryMarkExport(final Activity context, final Date startDate, final Date endDate, final ItemFilterDialog checkedClasses) {
		String statusDeleted = " " + marksTable + dot + "status <> 1 ";
		String dateRange = buildDateRange(marksTable + dot + "date", startDate, endDate, true);
		String classString = buildClassFilter(checkedClasses, subjectsTable + dot + "class = ");
		
		String query = selectPrefix
				+ classesTable + dot + "name"
				+ asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "lastname" + asAlias + UiUtils.getLabelText(context, R.string.last_name) + commaSpace 
				+ "firstname" + asAlias + UiUtils.getLabelText(context, R.string.first_name) + commaSpace
				+ "p_e" + commaSpace 
				+ subjectsTable + dot + "subject" + asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ marksTable + dot + "kind" + asAlias + UiUtils.getLabelText(context, R.string.kind) + commaSpace
				+ marksTable + dot + "subkind" + asAlias + UiUtils.getLabelText(context, R.string.scale) + commaSpace
				+ marksTable + dot + "name" + asAlias + UiUtils.getLabelText(context, R.string.mark) + commaSpace
				+ marksTable + dot + "mark_value" + asAlias + UiUtils.getLabelText(context, R.string.value) + commaSpace
				+ marksTable + dot + "weight" + asAlias + UiUtils.getLabelText(context, R.string.weight) + commaSpace
				+ marksTable + dot + "date" + asAlias + UiUtils.getLabelText(context, R.string.date) + commaSpace
				+ marksTable + dot + "description" + asAlias + UiUtils.getLabelText(context, R.string.title) + commaSpace
				+ marksTable + dot + "note" + asAlias + UiUtils.getLabelText(context, R.string.comment)
				+ " " + fromClause
				+ classesTable + commaSpace + pupilsTable	+ commaSpace
				+ subjectsTable + commaSpace
				+ marksTable + " "
				+ whereClause + statusDeleted + andOp
				+ subjectsTable + dot + "class" + equalsOp + classesTable + dot + "_id" + andOp
				+ marksTable + dot + "pupil_id" + equalsOp + pupilsTable + dot + "_id" + andOp
				+ marksTable + dot + "subject" + equalsOp + subjectsTable + dot + "_id "
				+ dateRange + classString
				+ orderBy + classesTable + dot + "name , lastname , firstname , date";
		return rawQuery(query);
	}
	
	/**
	 * addAnd is false because the class list is the first WHERE condition. A WHERE is written only
	 * when that list is not empty. A pupil linked to several classes appears once for each link.
	 */
	public Cursor queryPupilExport(final Activity context, final Date startDate, final Date endDate, final ItemFilterDialog checkedClasses) {
		String classString = buildClassFilter(checkedClasses, "pucl" + dot + "pu_cl_c = ", false);
		
		String tpname = UiUtils.getLabelText(context, R.string.tp).toString();
		
		// The class column is a blank literal. Three left joins to persons, through person_id,
		// parent_id and p_c3_id, fill the columns named tp1, tp2 and tp3, which are NULL when the
		// link is missing.
		String query = selectPrefix
				+ pupilsTable + dot + "_id" + asAlias + UiUtils.getLabelText(context, R.string._id) + commaSpace
				+ "' '" + asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ pupilsTable + dot + "lastname" + asAlias + UiUtils.getLabelText(context, R.string.last_name) + commaSpace
				+ pupilsTable + dot + "firstname" + asAlias + UiUtils.getLabelText(context, R.string.first_name) + commaSpace
				+ pupilsTable + dot + "note" + asAlias + UiUtils.getLabelText(context, R.string.note) + commaSpace
				+ pupilsTable + dot + "reminder" + asAlias + UiUtils.getLabelText(context, R.string.reminder) + commaSpace
				+ pupilsTable + dot + "gender" + asAlias + UiUtils.getLabelText(context, R.string.gender) + commaSpace
				+ pupilsTable + dot + "birthday" + asAlias + UiUtils.getLabelText(context, R.string.pdata) + commaSpace
				+ pupilsTable + dot + "training" + asAlias + UiUtils.getLabelText(context, R.string.date_of_exit) + commaSpace
				+ pupilsTable + dot + "sortindex" + asAlias + UiUtils.getLabelText(context, R.string.sortindex) + commaSpace
				+ pupilsTable + dot + "p_cstmn" + asAlias + UiUtils.getLabelText(context, R.string.pupil_cstmn) + commaSpace
				+ pupilsTable + dot + "image" + asAlias + UiUtils.getLabelText(context, R.string.age) + commaSpace
				+ pupilsTable + dot + "p_l" + asAlias + UiUtils.getLabelText(context, R.string.lang) + commaSpace
				+ pupilsTable + dot + "p_bco" + asAlias + UiUtils.getLabelText(context, R.string.bgcol) + commaSpace
				+ pupilsTable + dot + "p_f" + asAlias + UiUtils.getLabelText(context, R.string.pupil_f) + commaSpace
				+ pupilsTable + dot + "p_dt" + asAlias + UiUtils.getLabelText(context, R.string.pupil_dt) + commaSpace
				+ "p_e" + commaSpace
				+ "tp1" + dot + "lastname" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_lastname) + commaSpace
				+ "tp1" + dot + "firstname" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_firstname) + commaSpace
			 	+ "tp1" + dot + "email" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_e) + commaSpace
				+ "tp1" + dot + "phone" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_p) + commaSpace
			 	+ "tp1" + dot + "street" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.street) + commaSpace
				+ "tp1" + dot + "streetnumber" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.streetnumber) + commaSpace
				+ "tp1" + dot + "zip" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.zip) + commaSpace
				+ "tp1" + dot + "city" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.city) + commaSpace
				+ "tp1" + dot + "pn_px" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_x) + commaSpace
				+ "tp1" + dot + "pn_ph2" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_p2) + commaSpace
				+ "tp1" + dot + "pn_ph3" + asAlias + tpname + "1" + UiUtils.getLabelText(context, R.string.person_p3) + commaSpace
				+ "tp2" + dot + "lastname" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_lastname) + commaSpace
				+ "tp2" + dot + "firstname" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_firstname) + commaSpace
			 	+ "tp2" + dot + "email" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_e) + commaSpace
				+ "tp2" + dot + "phone" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_p) + commaSpace
			 	+ "tp2" + dot + "street" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.street) + commaSpace
				+ "tp2" + dot + "streetnumber" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.streetnumber) + commaSpace
				+ "tp2" + dot + "zip" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.zip) + commaSpace
				+ "tp2" + dot + "city" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.city) + commaSpace
				+ "tp2" + dot + "pn_px" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_x) + commaSpace
				+ "tp2" + dot + "pn_ph2" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_p2) + commaSpace
				+ "tp2" + dot + "pn_ph3" + asAlias + tpname + "2" + UiUtils.getLabelText(context, R.string.person_p3) + commaSpace
				+ "tp3" + dot + "lastname" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_lastname) + commaSpace
				+ "tp3" + dot + "firstname" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_firstname) + commaSpace
			 	+ "tp3" + dot + "email" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_e) + commaSpace
				+ "tp3" + dot + "phone" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_p) + commaSpace
			 	+ "tp3" + dot + "street" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.street) + commaSpace
				+ "tp3" + dot + "streetnumber" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.streetnumber) + commaSpace
				+ "tp3" + dot + "zip" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.zip) + commaSpace
				+ "tp3" + dot + "city" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.city) + commaSpace
				+ "tp3" + dot + "pn_px" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_x) + commaSpace
				+ "tp3" + dot + "pn_ph2" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_p2) + commaSpace
				+ "tp3" + dot + "pn_ph3" + asAlias + tpname + "3" + UiUtils.getLabelText(context, R.string.person_p3)
				+ " "
				+ fromClause + pupilsTable + leftOuterJoin	+ personsTable + asAlias + "tp1" + onClause
					+ pupilsTable + dot + "person_id" + equalsOp + "tp1" + dot + "_id" + leftOuterJoin
				+ personsTable + asAlias + "tp2" + onClause
					+ pupilsTable + dot + "parent_id" + equalsOp + "tp2" + dot + "_id" + leftOuterJoin
				+ personsTable + asAlias + "tp3" + onClause
					+ pupilsTable + dot + "p_c3_id" + equalsOp + "tp3" + dot + "_id" + leftOuterJoin 
				+ "pucl" + onClause
					+ pupilsTable + dot + "_id" + equalsOp + "pucl" + dot + "pu_cl_p"
				+ " "
				+ (classString.length() > 1 ? whereClause : "")
				+ classString
				+ ";";	
		return rawQuery(query);
		
	}
	
	/**
	 * Both bounds are inclusive and compared as text, so stored values must use the
	 * DateUtils2.formatDateTime format to order correctly. With start s, end e and first true,
	 * the result is " AND date >= 's'  AND date <= 'e'". With only an end and first false, it is "
	 * date <= 'e'". With both null, it is "".
	 */
	public static String buildDateRange(String fieldname
			,final Date startDate, final Date endDate, final boolean first) {

		String retString = "";
		if (startDate != null || endDate != null) {
			final String minString = DateUtils2.formatDateTime(startDate);
			final String maxString = DateUtils2.formatDateTime(endDate);
			if (startDate != null) {
				if (first) {
					retString += andOp;
				}
				retString += fieldname + " >= '" + minString + "'";
			}
			if (endDate != null) {
				retString += " ";
				// The second bound needs a leading AND either when a start bound came before it,
				// or when the caller wants the range appended after another condition.
				if (startDate != null
						|| first) {
					retString += andOp;
				}
				retString += fieldname + " <= '" + maxString + "'";
			}
		}
		
		return retString;
	}
	
	/**
	 * Adds a leading AND by default.
	 */
	public static String buildClassFilter(final ItemFilterDialog checkedClasses, String prefix) {
		return buildClassFilter(checkedClasses, prefix, true);
	}
	/**
	 * Example: checked ids 2 and 5 with the prefix "subjects.class = " give " AND  (subjects.class
	 * = 2 OR subjects.class = 5) ". With nothing checked the result is "". The prefix must end in
	 * the comparison operator.
	 */
	public static String buildClassFilter(final ItemFilterDialog checkedClasses, String prefix, boolean addAnd) {
		StringBuilder builder = new StringBuilder("");
		if (checkedClasses.getCheckedItems().size() > 0) {
			if (addAnd) {
				builder.append(andOp);
			}
			builder.append(" (");
			boolean isFirst = true;
			for (final CheckableItem fi : checkedClasses.getCheckedItems()) {
				if (!isFirst) {
					builder.append(" OR ");
				}
				else {
					isFirst = false;
				}
				builder.append(prefix + fi.getId());
			}
			builder.append(") ");
		}
		return builder.toString();
	}
	
	/**
	 * A UNION of pupil reminders (with pupil names and p_e) and class-level reminders (blank
	 * names, p_e -1). Both halves have nine columns in the same order and the same date and class
	 * filters. UNION also removes rows that are identical in every column.
	 */
	public Cursor queryReminderExport(final Activity context, final Date startDate, final Date endDate, final ItemFilterDialog checkedClasses) {
		final String dateRange = buildDateRange("targetdate", startDate, endDate, true);
		String classString = buildClassFilter(checkedClasses, reminderTable + dot + "class_id = ");
		
		String query = selectPrefix
				+ classesTable + dot + "name"
				+ asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "lastname" + asAlias + UiUtils.getLabelText(context, R.string.last_name) + commaSpace
				+ "firstname" + asAlias + UiUtils.getLabelText(context, R.string.first_name) + commaSpace
				+ "p_e" + commaSpace 
				+ "(SELECT subject" + fromClause + subjectsTable + whereClause
				+  subjectsTable + dot + "_id" + equalsOp + reminderTable +  dot
				+ "subject) " + asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ "title" + asAlias + UiUtils.getLabelText(context, R.string.head) + commaSpace
				+ "targetdate" + asAlias + UiUtils.getLabelText(context, R.string.reminder_date) + commaSpace
				+ "description" + asAlias + UiUtils.getLabelText(context, R.string.text)
				+ " " + fromClause
				+ pupilsTable + commaSpace + classesTable + commaSpace + reminderTable + " "
				+ whereClause + reminderTable + dot + "pupil_id" + equalsOp
				+ pupilsTable + dot + "_id" + andOp + reminderTable + dot + "class_id"
				+ equalsOp + classesTable + dot + "_id "
				+ " " 
				+ dateRange + classString
				+ " UNION "
				+ selectPrefix
				+ classesTable + dot + "name"
				+ asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "'' AS " + UiUtils.getLabelText(context, R.string.last_name) + commaSpace
				+ "'' AS " + UiUtils.getLabelText(context, R.string.first_name) + commaSpace
				+ "-1" + commaSpace 
				+ "(SELECT subject" + fromClause + subjectsTable + whereClause
				+  subjectsTable + dot + "_id" + equalsOp + reminderTable +  dot
				+ "subject) " + asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ "title" + asAlias + UiUtils.getLabelText(context, R.string.head) + commaSpace
				+ "targetdate" + asAlias + UiUtils.getLabelText(context, R.string.reminder_date) + commaSpace
				+ "description" + asAlias + UiUtils.getLabelText(context, R.string.text)
				+ " " + fromClause
				+ classesTable + commaSpace + reminderTable + " "
				+ whereClause + reminderTable + dot + "class_id" + equalsOp
				+ classesTable + dot + "_id" + andOp + reminderTable + dot + "pupil_id" + " = -1 "
				+ " "
				+ dateRange + classString;
		return rawQuery(query);
	}
	
	/**
	 * The first half lists pupil entries of classes through e_cid. The second half lists entries
	 * with e_cid -1, with '-' as the class name. Each half has the same date range and class
	 * filter added at its end.
	 */
	public Cursor queryEntryExport(final Activity context, final Date startDate, final Date endDate, final ItemFilterDialog checkedClasses) {
		final String dateRange = buildDateRange("date", startDate, endDate, true);
		String classString = buildClassFilter(checkedClasses, entriesTable + dot + "e_cid = ");
		
		String query = selectPrefix
				+ classesTable + dot + "name" 
				+ asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "lastname" + asAlias + UiUtils.getLabelText(context, R.string.last_name) + commaSpace 
				+ "firstname" + asAlias + UiUtils.getLabelText(context, R.string.first_name) + commaSpace
				+ "p_e" + commaSpace 				
				+ "(SELECT subject" + fromClause + subjectsTable + whereClause
				+  subjectsTable + dot + "_id" + equalsOp + entriesTable +  dot
				+ "subject_id) "	+ asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ "title" + asAlias + UiUtils.getLabelText(context, R.string.entry_title) + commaSpace
				+ "date" + asAlias + UiUtils.getLabelText(context, R.string.from) + commaSpace
				+ "excused" + asAlias + UiUtils.getLabelText(context, R.string.excuse) + commaSpace
				+ "e_c" + asAlias + UiUtils.getLabelText(context, R.string.entry_note) + commaSpace			
				+ categoriesTable + dot + "name" + asAlias + UiUtils.getLabelText(context, R.string.type) 
				+ " " + fromClause 
				+ classesTable + commaSpace + pupilsTable + commaSpace
				+ entriesTable + commaSpace + categoriesTable + " "
				+ whereClause + entriesTable + dot + "e_cid" + equalsOp + classesTable	+ dot + "_id" + andOp
				+ entriesTable + dot + "pupil_id" + equalsOp + pupilsTable + dot + "_id" + andOp
				+ entriesTable + dot + "type" + equalsOp + categoriesTable + dot + "_id"
				+ "  " 	
				+ dateRange + classString
				+ " UNION "
				+ selectPrefix				
				+ "'-'" + asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "lastname" + asAlias + UiUtils.getLabelText(context, R.string.last_name) + commaSpace 
				+ "firstname" + asAlias + UiUtils.getLabelText(context, R.string.first_name) + commaSpace
				+ "p_e" + commaSpace 
				+ "(SELECT subject" + fromClause + subjectsTable + whereClause
				+  subjectsTable + dot + "_id" + equalsOp + entriesTable +  dot
				+ "subject_id) "	+ asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ "title" + asAlias + UiUtils.getLabelText(context, R.string.entry_title) + commaSpace
				+ "date" + asAlias + UiUtils.getLabelText(context, R.string.from) + commaSpace
				+ "excused" + asAlias + UiUtils.getLabelText(context, R.string.excuse) + commaSpace
				+ "e_c" + asAlias + UiUtils.getLabelText(context, R.string.entry_note) + commaSpace			
				+ categoriesTable + dot + "name" + asAlias + UiUtils.getLabelText(context, R.string.type) 
				+ " " + fromClause
				+ classesTable + commaSpace + pupilsTable + commaSpace
				+ entriesTable + commaSpace + categoriesTable + " "
				+ whereClause + entriesTable + dot + "e_cid = -1"	+ andOp
				+ entriesTable + dot + "pupil_id" + equalsOp + pupilsTable + dot + "_id" + andOp
				+ entriesTable + dot + "type" + equalsOp + categoriesTable + dot + "_id"
				+ "  " 	
				+ dateRange + classString;
		return rawQuery(query);
		
	}
	
	/**
	 * The class-level counterpart of queryEntryExport: entries with pupil_id -1, first those tied
	 * to a class and then those with e_cid -1.
	 */
	public Cursor queryUnassignedEntryExport(final Activity context, final Date startDate, final Date endDate, final ItemFilterDialog checkedClasses) {
		final String dateRange = buildDateRange("date", startDate, endDate, true);
		String classString = buildClassFilter(checkedClasses, entriesTable + dot + "e_cid = ");
		
		String query = selectPrefix
				+ classesTable + dot + "name" 
				+ asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "(SELECT subject" + fromClause + subjectsTable + whereClause
				+  subjectsTable + dot + "_id" + equalsOp + entriesTable +  dot
				+ "subject_id) "	+ asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ "title" + asAlias + UiUtils.getLabelText(context, R.string.entry_title) + commaSpace
				+ "date" + asAlias + UiUtils.getLabelText(context, R.string.from) + commaSpace
				+ "e_c" + asAlias + UiUtils.getLabelText(context, R.string.entry_note) + commaSpace
				+ categoriesTable + dot + "name" + asAlias + UiUtils.getLabelText(context, R.string.type) 
				+ " " + fromClause 
				+ classesTable + commaSpace  + entriesTable + commaSpace
				+ categoriesTable + " "
				+ whereClause + entriesTable + dot + "e_cid" + equalsOp + classesTable	+ dot + "_id" + andOp
			 	+ entriesTable + dot + "pupil_id" + " = -1 " + andOp	 
				+ entriesTable + dot + "type" + equalsOp + categoriesTable + dot + "_id"
				+ "  " 	
				+ dateRange + classString
				+ " UNION  SELECT '-'" + asAlias + UiUtils.getLabelText(context, R.string.class_) + commaSpace
				+ "(SELECT subject" + fromClause + subjectsTable + whereClause
				+  subjectsTable + dot + "_id" + equalsOp + entriesTable +  dot
				+ "subject_id) "	+ asAlias + UiUtils.getLabelText(context, R.string.subject) + commaSpace
				+ "title" + asAlias + UiUtils.getLabelText(context, R.string.entry_title) + commaSpace
				+ "date" + asAlias + UiUtils.getLabelText(context, R.string.from) + commaSpace 
				+ "e_c" + asAlias + UiUtils.getLabelText(context, R.string.entry_note) + commaSpace			
				+ categoriesTable + dot + "name" + asAlias + UiUtils.getLabelText(context, R.string.type) 
				+ " " + fromClause
				+ classesTable + commaSpace + entriesTable + commaSpace
				+ categoriesTable + " "
				+ whereClause + entriesTable + dot + "e_cid = -1"	+ andOp
				+ entriesTable + dot + "pupil_id" + " = -1 " + andOp
				+ entriesTable + dot + "type" + equalsOp + categoriesTable + dot + "_id"
				+ "  " 	
				+ dateRange + classString;
		return rawQuery(query);
	}
	
	/**
	 * pn_lc is stamped with the current time on every save. The birthday goes through
	 * DateUtils2.formatDateTime.
	 */
	public long savePerson(
			final long retVal, final String lastname, final String firstname, Date birthday, final String email,
			final String phone, final String street, final String streetnumber, final String state, final String zip,
			final String city, final String country, final int status, final String pn_px, final String pn_ph2, 
			final String pn_ph3, final int ri, final int pe) {
		final String bdString = DateUtils2.formatDateTime(birthday);
		final String lcString = DateUtils2.formatDateTime(new Date());
		final ContentValues values = new ContentValues();
		values.put("lastname", lastname);
		values.put("firstname", firstname);
		values.put("birthday", bdString);
		values.put("email", email);
		values.put("phone", phone);
		values.put("street", street);
		values.put("streetnumber", streetnumber);
		values.put("state", state);
		values.put("zip", zip);
		values.put("city", city);
		values.put("country", country);
		values.put("status", status);
		values.put("pn_lc", lcString);
		values.put("pn_px", pn_px);
		values.put("pn_ph2", pn_ph2);
		values.put("pn_ph3", pn_ph3);
		values.put("pn_ri", ri);
		values.put("pn_e", pe);

		return save(retVal, values, personsTable);
	}
	
	/**
	 * Every person column, by id, on the first row.
	 */
	public Cursor queryPersonById(final long personId) {
		return rawQuery(
				selectPrefix + personsTable + allColumns + fromClause
				+ personsTable + " " + whereClause
				+ personsTable + dot+ "_id="+ personId);
	}

  /**
   * Writes every category column through save, so -1 inserts and any other id overwrites all
   * fields.
   */
  public long saveCategory(
			final long ret, final String name, final long type, final int option1, final int option2, final int option3, 
			final double value, final long categoryParent, final int categoryId, final int categoryColor, final String cat_sht, 
			final int cat_srt, final int cat_on_fo, final int cat_on_fi, final int cat_in1, final String cat_xt1, final String cat_xt2,
			final String cat_icf, final int icon_resource, final int cat_fr, final String cat_fla) {
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("option1", option1);
		values.put("option2", option2);
		values.put("option3", option3);
		values.put("categoryValue", value);
		values.put("categoryParent", categoryParent);
		values.put("categoryId", categoryId);
		values.put("categoryColor", categoryColor);
		values.put("cat_sht", cat_sht);
		values.put("cat_srt", cat_srt);
		values.put("cat_on_fo", cat_on_fo);
		values.put("cat_on_fi", cat_on_fi);
		values.put("cat_in1", cat_in1);
		values.put("cat_xt1", cat_xt1);
		values.put("cat_xt2", cat_xt2);
		values.put("cat_icf", cat_icf);
		values.put("cat_icr", icon_resource);
		values.put("cat_fr", cat_fr);
		values.put("cat_fla", cat_fla);
		return save(ret, values, categoriesTable);
	}
  
	/**
	 * Only inserts are logged. The booleans excused and gdd are stored as 1 and 0, which the
	 * queries compare with "excused = 1" and "e_gdd <> 1".
	 */
	public long saveEntry(final long ret, final String type, final long entryType,
			final double value, Date date, final long subjectId, 
			final long reminderId, final long pupilId, final boolean excused, 
			final long e_si, Date ed, final String comment, final long _cid, final boolean gdd, final long ceid) {
		if (ret==-1) {
			StorageUtil.logTimestamped("DB id:" + ret + " T:" + entryType + " P:-1 SI:" + e_si);
		}
		final String dtString = DateUtils2.formatDateTime(date);
		final String edString = DateUtils2.formatDateTime(ed);
		final ContentValues values = new ContentValues();
		values.put("title", type);
		values.put("type", entryType);
		values.put("value", value);
		values.put("date", dtString);
		values.put("subject_id", subjectId);
		values.put("reminder_id", reminderId);
		values.put("pupil_id", pupilId);
		values.put("excused", excused);
		values.put("e_si", e_si);
		values.put("e_ed", edString);
		values.put("e_c", comment);
		values.put("e_cid", _cid);
		values.put("e_gdd", gdd);
		values.put("e_ceid", ceid);
		return save(ret, values, entriesTable);
	}

	/**
	 * With an existing id, only e_ceid changes.
	 */
	public long saveEntryCalendarEntryId(final long ret, final long _cid) {
		if (ret==-1) {
			StorageUtil.logTimestamped("saveEntryCalendarEntryId  DB id:" + ret + " CID:" + _cid);
		}
		ContentValues values = new ContentValues();
		values.put("e_ceid", _cid);
		return save(ret, values, entriesTable);
	}

	/**
	 * With an existing id, only si_ceid changes.
	 */
	public long saveSerialInputCalendarEntryId(final long ret, final long _cid) {
		if (ret==-1) {
			StorageUtil.logTimestamped("saveSerialInputCalendarEntryId  DB id:" + ret + " CID:" + _cid);
		}
		ContentValues values = new ContentValues();
		values.put("si_ceid", _cid);
		return save(ret, values, serialInputsTable);
	}

	/**
	 * All three dates go through DateUtils2.formatDateTime. examId is stored as subject_id.
	 */
	public long saveFinalMark(
			final long ret, final String name, final long type, final double value, final double averageCached,
			final Date startDate, final Date endDate, final long examId, final long pupilId, final float st_weight,
			final int tco, final int bco, final long fid, final String fm, final String fc, final Date modified) {
		final String sdString = DateUtils2.formatDateTime(startDate);
		final String edString = DateUtils2.formatDateTime(endDate);
		final String mString = DateUtils2.formatDateTime(modified);
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("mvalue", value);
		values.put("cvalue", averageCached);
		values.put("sdate", sdString);
		values.put("edate", edString);
		values.put("subject_id", examId);
		values.put("pupil_id", pupilId);
		values.put("fm_weight", st_weight);
		values.put("fm_tco", tco);
		values.put("fm_bco", bco);
		values.put("fm_fid", fid);
		values.put("fm_m", fm);
		values.put("fm_c", fc);
		values.put("fm_md", mString);

		return save(ret, values, finalMarksTable);
	}

	/**
	 * for_lc is stamped with the current time on every save.
	 */
	public long saveFor(final long ret, final String name, final long type, final String _for) {
		final String lcString = DateUtils2.formatDateTime(new Date());
		final ContentValues values = new ContentValues();
		values.put("for_name", name);
		values.put("for_type", type);
		values.put("for_for", _for);
		values.put("for_lc", lcString);

		return save(ret, values, forTable);
	}
	
	/**
	 * Every scale row, unordered. The cursor is not moved to its first row.
	 */
	public Cursor queryScales() {
		return database.query(
				scalesTable, scaleColumns, null,
				null, null, null, null);
	}
	
	public long saveScale(
			final long ret, final String name, final double type, final long option1, final long option2, final long cDefault,
			final boolean dg, final boolean g, final long msid) {
		// sc_dg stores the value returned by DefaultCategories.passThrough, not the raw argument.
		final boolean dg2 = DefaultCategories.passThrough(dg);
		final ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("option1", option1);
		values.put("option2", option2);
		values.put("categoryValue", cDefault);
		values.put("sc_dg", dg2);
		values.put("sc_g", g);
		values.put("sc_msid", msid);
		return save(ret, values, scalesTable);
	}

	
	/**
	 * First finds the settings row by name, or creates it, and stamps its date. Then each
	 * SharedPreferences entry except the four listed keys is written as a pr row keyed by pr_k and
	 * the set's id, reusing an existing row when one matches. Any exception, or a null cursor,
	 * returns false, and rows already written stay.
	 */
	public boolean savePreferenceSet(String prefs_n, Date d, SharedPreferences prefs) {
		String ds, whereClause;
		Long ret = (long)-1;
		try {
			ds = DateUtils2.formatDateTime(d);
			// An empty name is replaced by a fixed default name.
			if (prefs_n.length() == 0) {
				prefs_n = "TAPUCATE";
			}
			ret = (long)-1;
			// queryPreferenceSet leaves the cursor on its first row, so column 0 is the set's _id
			// when the count is above zero.
			Cursor cursor = queryPreferenceSet(prefs_n);
			if (cursor != null	) {
				if (cursor.getCount()>0) {
					ret = cursor.getLong(0);
					ContentValues values = new ContentValues();
					values.put("prs_d", ds);
					save(ret, values, personSettingsTable);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("prs_d", ds);
					values.put("prs_n", prefs_n);
					ret = (long)-1;
					ret = save(ret, values, personSettingsTable);
				}
			}
			else {
				return false;
			}
			cursor.close();
			Map<String,?> customPrefsMap = prefs.getAll();
			ContentValues values;
			Cursor theCursor;
			for(Map.Entry<String,?> entry : customPrefsMap.entrySet()){
				// secrets are not stored in a preference set
				if (!entry.getKey().equals("PASSWORD")
						&& !entry.getKey().equals("AUTOBACKUPPASSWORD")
						&& !entry.getKey().equals("a.a.b")
						&& !entry.getKey().equals("BACKUPEMAIL")) {
					// The key is bound as an argument, and the set id is concatenated.
					whereClause = "pr_k" + equalsOp + "?"
							+ andOp + "pr_sid" + equalsOp + ret;
					theCursor = database.query(true,
							prefsTable, prefsColumns,
							whereClause, new String[] { entry.getKey() }, null, null, null, null);
					if (theCursor != null) {
						theCursor.moveToFirst();
						Long vret = (long)-1;
						if (theCursor.getCount()>0) {
							vret = theCursor.getLong(0);
						}
						theCursor.close();
						values = new ContentValues();
						values.put("pr_sid", ret);
						values.put("pr_k", entry.getKey());
						// Type codes written to pr_t: String 0, Integer 3, Long 4, Float 2,
						// Boolean 1 (stored as 1 or 0 in pr_iv). Any other value type gets no
						// pr_t, so a new row keeps the column default -1, and loadPreferenceSet
						// skips it.
						if (entry.getValue().getClass().equals(String.class)) {
							values.put("pr_t", 0);
							values.put("pr_sv", (String)entry.getValue());
						}
						else if (entry.getValue().getClass().equals(Integer.class)) {
							values.put("pr_t", 3);
							values.put("pr_iv", (Integer)entry.getValue());
							values.put("pr_sv", " ");
						}
						else if (entry.getValue().getClass().equals(Long.class)) {
							values.put("pr_t", 4);
							values.put("pr_iv", (Long)entry.getValue());
							values.put("pr_sv", " ");
						}
						else if (entry.getValue().getClass().equals(Float.class)) {
							values.put("pr_t", 2);
							values.put("pr_rv", (Float)entry.getValue());
							values.put("pr_sv", " ");
						}
						else if (entry.getValue().getClass().equals(Boolean.class)) {
							values.put("pr_t", 1);
							values.put("pr_iv", (Boolean)entry.getValue() ? 1 : 0);
							values.put("pr_sv", " ");
						}
						// vret is -1 when no row existed, so save inserts. Otherwise it updates
						// the row found above.
						vret = save(vret, values, prefsTable);
					}
					else {
						StorageUtil.logPlain("DB SAP P Cursor null");
						return false;
					}
				}
			}
		}
		catch (Exception ex) {
			StorageUtil.logException("SPR", ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when no set has that name. Each row is written back through PreferenceSettings
	 * according to its pr_t code, and a code outside 0 to 4 is skipped.
	 */
	public boolean loadPreferenceSet(String prefs_n, SharedPreferences prefs) {
		Long ret = (long)-1;
		boolean result = true;
		Cursor cursor = queryPreferenceSet(prefs_n);
		if (cursor != null	) {
			if (cursor.getCount()>0) {
				ret = cursor.getLong(0);
				cursor.close();
				String whereClause = "pr_sid" + equalsOp + ret;
				Cursor thecursor = database.query(
						true, prefsTable, prefsColumns, whereClause,
						null, null, null, null, null);
				if (thecursor != null) {
					thecursor.moveToFirst();
					String pr_k, pr_sv;
					int pr_it, pr_b;
					long pr_il;
					float pr_rv;
					Float f;
					int len = thecursor.getCount();
					for (int i = 0; i < len; i++) {
						thecursor.moveToPosition(i);
						pr_k = thecursor.getString(thecursor.getColumnIndex("pr_k"));
						// The USEPASSWORD key is skipped on restore.
						if (!pr_k.equals("USEPASSWORD")) {	// the password switch is not restored
							pr_it = thecursor.getInt(thecursor.getColumnIndex("pr_t"));
							if (pr_it == 0) {
								pr_sv = thecursor.getString(thecursor.getColumnIndex("pr_sv"));
								PreferenceSettings.putStringPref(pr_k, pr_sv, prefs);
							}
							if (pr_it == 1) {
								pr_b = thecursor.getInt(thecursor.getColumnIndex("pr_iv"));
								PreferenceSettings.putBooleanPref(pr_k, (pr_b != 0), prefs);
							}
							if (pr_it == 2) {
								pr_rv = thecursor.getFloat(thecursor.getColumnIndex("pr_rv"));
								f = pr_rv;
								PreferenceSettings.putFloatPref(pr_k, f, prefs);
							}
							if (pr_it == 3) {
								pr_b = thecursor.getInt(thecursor.getColumnIndex("pr_iv"));
								PreferenceSettings.putIntPref(pr_k, pr_b, prefs);
							}
							if (pr_it == 4) {
								pr_il = thecursor.getLong(thecursor.getColumnIndex("pr_iv"));
								PreferenceSettings.putLongPref(pr_k, pr_il, prefs);
							}
						}
					}
					thecursor.close();
				} else {
					StorageUtil.logPlain("DB SAP P Cursor null");
					result = false;
				}
			}
			else {
				cursor.close();
				result = false;
			}
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * The pr rows are deleted by pr_sid here because no trigger links them to the settings row.
	 */
	public boolean deletePreferenceSet(String prefs_n) {
		Long ret = (long)-1;
		boolean result = true;
		Cursor cursor = queryPreferenceSet(prefs_n);
		if (cursor != null	) {
			if (cursor.getCount()>0) {
				ret = cursor.getLong(0);
				cursor.close();
				database.delete(personSettingsTable, "_id=" + ret, null);
				database.delete(prefsTable, "pr_sid=" + ret, null);
			}
			else {
				cursor.close();
				result = false;
			}
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * The name is bound as an argument. The cursor is on its first row, and callers read _id from
	 * column 0.
	 */
	protected Cursor queryPreferenceSet(final String prefs_n) {
		Cursor thecursor;
		final String whereClause = "prs_n" + equalsOp + "?";
		thecursor = database.query(true,
				personSettingsTable, personSettingsColumns, whereClause,
				new String[] { String.valueOf(prefs_n) }, null, null, null, null);
		if (thecursor != null) {
			thecursor.moveToFirst();
		} else {
			StorageUtil.logPlain("DB SAP Cursor null");
			thecursor = null;
		}
		return thecursor;
	}

	/**
	 * Every preference set, unordered, on the first row.
	 */
	public Cursor queryAllPreferenceSets() {
		Cursor thecursor;
		String whereClause = null;
		thecursor = database.query(true,
				personSettingsTable, personSettingsColumns, whereClause,
				null, null, null, null, null);
		if (thecursor != null) {
			thecursor.moveToFirst();
		} else {
			StorageUtil.logPlain("DB SAP Cursor null");
			thecursor = null;
		}
		return thecursor;
	}
	
	/**
	 * Marks whose subkind equals A's end tick and whose kind is the categoryId of category A's
	 * start tick get B's end tick as subkind and B's categoryId as kind. Only this one direction
	 * is rewritten. Marks that already carry B's values are not moved to A.
	 */
	public void swapMarkCategories(final ValuePair crA, final ValuePair crB) {
		
		String sql = updatePrefix + marksTable + setClause
				+ "subkind = " + crB.getEndTick() + comma
				+ "kind" + equalsOp
				+ selectSubquery + "categoryId"
					+ fromClause + categoriesTable + whereClause + "_id" + equalsOp + crB.getStartTick() + ")"
				+ whereClause + "subkind = " + crA.getEndTick() + andOp
				+ "kind" + equalsOp
				+ selectSubquery + "categoryId"
					+ fromClause + categoriesTable + whereClause + "_id" + equalsOp + crA.getStartTick() + ")";
		database.execSQL(sql);
	}
	
	/**
	 * -1 inserts and returns the new id, or -1 when the insert fails. Any other id updates by _id
	 * and returns that same id, even when no row had it.
	 */
	private long save(long ret, ContentValues values, String tableName) {
		if (ret == -1) {
			ret = database.insert(tableName, null, values);
		} else {
			database.update(tableName, values, "_id=" + ret, null);
		}
		return ret;
	}

	/**
	 * Updates the row with that _id, or inserts it with the id taken from the marks row when the
	 * update changed nothing. The caller's ContentValues gains the _id key.
	 */
	private void upsert(final long _id, final ContentValues values, final String table) {
		if (database.update(table, values, "_id=" + _id, null) == 0) {
			values.put("_id", _id);
			database.insert(table, null, values);
		}
	}

	/**
	 * This is a shortcut for the other queries.
	 * @param query plain sql query text.
	 * @return the cursor.
	 */
	public Cursor rawQuery(final String query) {
		// Passes an empty argument array, so the query text must not contain "?" placeholders. The
		// cursor comes back on its first row.
		Cursor cursor;
		cursor = database.rawQuery(query, new String[] {});
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Opens the database.
	 * @return this instance.
	 */
	public Database open() {
		// The first open may run onCreate or onUpgrade. A failure is logged and starts an
		// emergency backup, and this instance is returned anyway, with database still holding its
		// earlier value.
		try {
			helper = DatabaseHelper.getInstance(context);
			database = helper.getWritableDatabase();
		}
		catch (Exception ex) {
			StorageUtil.logException("AC DB op", ex);
			AutoBackup.startEmergencyBackup(context);
		}
		return this;
	}
	
	/**
	 * Reads the field set by open().
	 */
	public boolean isOpen() {
		return database.isOpen();
	}

	/**
	 * Leaves both the database field and the shared helper untouched, so this instance can still
	 * be used after close().
	 */
	public void close() {
		// the database stays open
	}
	
	/**
	 * Must be paired with commitTransactionSql on the same connection. These run plain BEGIN and
	 * COMMIT statements, separate from the beginTransaction and endTransaction calls used in
	 * updateMarkSchemeMarks.
	 */
	public void beginTransactionSql() {
		database.execSQL("BEGIN;");
	}
	
	public void commitTransactionSql() {
		database.execSQL("COMMIT;");
	}
	
	/**
	 * Returns a value from min inclusive to max exclusive. max must be greater than min, because
	 * Random.nextInt needs a positive bound. Example: min 3, max 7 calls nextInt(4), which gives 0
	 * to 3, and adding 3 gives 3 to 6.
	 */
	public static int randomInRange(int min, int max, Random rnd) {
		int i = rnd.nextInt(max - min) + min;
		return i;
	}
	
	/**
	 * Licence gate of the profile button: answers true only for an activated licence. No licence
	 * is known to the app, so it answers "not activated" and loads nothing.
	 */
	public boolean checkActivation(final String profileName, final SharedPreferences prefs) {
		return false;
	}

	/**
	 * Licence gate of the activation button: answers true only when the licence check passes. No
	 * licence is known to the app, so it answers "not activated" and stores nothing.
	 */
	public boolean activateWithDate(final String profileName, final Date date, final SharedPreferences prefs) {
		return false;
	}

	/**
	 * Null until open() has run.
	 */
	public DatabaseHelper getHelper() {
		return helper;
	}

	/**
	 * Sets the subject reference to -1 on marks, entries, final marks and serial inputs whose
	 * subject row no longer exists. Rows that already hold -1 match as well and are written as -1
	 * again. Reminders are not changed here.
	 */
	public void clearOrphanedSubjects() {
		String sql = updatePrefix + marksTable + setClause
				+ "subject = -1 " + whereClause + notExistsSelect + subjectsTable + whereClause + "_id" + equalsOp + marksTable + dot + "subject)";
		database.execSQL(sql);
		
		sql = updatePrefix + entriesTable + setClause
				+ "subject_id = -1 " + whereClause +  notExistsSelect + subjectsTable + whereClause + "_id" + equalsOp + entriesTable + dot + "subject_id)";
		database.execSQL(sql);
		
		sql = updatePrefix + finalMarksTable + setClause
				+ "subject_id = -1 " + whereClause +  notExistsSelect + subjectsTable + whereClause + "_id" + equalsOp + finalMarksTable + dot + "subject_id)";
		database.execSQL(sql);
		
		sql = updatePrefix + serialInputsTable + setClause
				+ "si_s = -1 " + whereClause +  notExistsSelect + subjectsTable + whereClause + "_id" + equalsOp + serialInputsTable + dot + "si_s)";
		database.execSQL(sql);
	}

}
