/*
 * Gives scripts a view of one class, held in a Track, and of the data linked to it: students,
 * entries, subjects, reminders and checklists. Each is returned in its Script_ wrapper with the
 * same database and TAPUCATE. The accessors map script names onto Track fields: year to title,
 * room to artist, back color to order, student count to kind and sort index to weight. save()
 * writes the Track through DbRecordLoader, and add() links a student to this class.
 */
package de.galralor.androclass.script;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.DateEntry;
import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.GroupCursorReader;
import unnamed.PupilClassTable;
import unnamed.Price;
import unnamed.Reminder3;
import unnamed.Session;
import unnamed.Track;
import unnamed.Transaction2;

public class Script_ClassData extends Script_NamedData {
	private Track mClassData;
	
	public Script_ClassData(Database db, Track classData, TAPUCATE tapucate) {
		super(classData, tapucate);
		mClassData = classData;
		mDb = db;
	}
	public List <Script_StudentData> getStudents(){
		List<Transaction2> studentDataList = DbRecordLoader.listTasks(mDb, mClassData.getId(), mClassData ,true);
		List <Script_StudentData>studentList = new ArrayList <Script_StudentData> ();
		for (Transaction2 studentData : studentDataList){
			studentList.add(new Script_StudentData(mDb, studentData, mTapucate));
		}
		return studentList;
	}
	
	public List <Script_EntryData> getEntries(){
		return getEntries(null);
	}
	public List <Script_EntryData> getEntries(Script_SubjectData subjectData){
		// Entries are fetched for the class with no date bounds. If a subject is given, only those
		// whose getSnoozeUntil() equals its id are kept; a null subject keeps all.
		List<Reminder3> entryDataList = DbRecordLoader.listEntriesByType(mDb, mClassData.getId(), 1000, (Date) null, (Date) null);
		List <Script_EntryData> entryList = new ArrayList <Script_EntryData> ();
		for (Reminder3 entryData : entryDataList){
			if (subjectData == null || subjectData.getId() == entryData.getSnoozeUntil()){
				entryList.add(new Script_EntryData(mDb, entryData, mTapucate));
			}
		}
		return entryList;
	}

	
	public Script_SubjectData getSubject(String subjectName){
		Price subjectData = DbRecordLoader.findGradeByName(mDb, subjectName, mClassData.getId());
		// A missing subject is reported to both the log and the output, and the script gets null.
		if (subjectData == null){
			mTapucate.log("######### Subject " + subjectName+ " not found!");
			mTapucate.output("######### Subject " + subjectName+ " not found!");
			return null;
		}
		return new Script_SubjectData(mDb, subjectData, mTapucate);
	}
	public List <Script_SubjectData> getSubjects(){
		List<Price> subjectDataList = DbRecordLoader.loadAllFor(mDb, mClassData.getId());
		List <Script_SubjectData> subjectList = new ArrayList <Script_SubjectData> ();
		for (Price subjectData : subjectDataList){
			subjectList.add(new Script_SubjectData(mDb, subjectData, mTapucate));
		}
		return subjectList;
	}
	
	public String getYear(){
		return mClassData.getTitle();
	}
	
	public void setYear(String year){
		mClassData.setTitle(year);
	}
	
	public String getRoom(){
		return mClassData.getArtist();
	}
	
	public void setRoom(String room){
		mClassData.setArtist(room);
	}
	
	public int getBackColor(){
		return mClassData.getOrder();
	}
	
	public void setBackColor(int backColor) {
		mClassData.setOrder(backColor);
	}
	
	/**
	 * Read-only, since this class offers no setter for kind.
	 */
	public int getStudentCount(){
		return mClassData.getKind();
	}

	public int getSortindex(){
		return mClassData.getWeight();
	}
	
	public void setSortindex(int sortIndex){
		mClassData.setWeight(sortIndex);
	}
	
	public List <Script_ReminderData> getClassReminders(Script_SubjectData subjectData){
		// Without a subject, -1L goes to the query and the id filter below is skipped. With one,
		// results are kept only where getUserId() matches its id.
		List <Session> reminderDataList = DbRecordLoader.listRemindersInto(mDb, mClassData.getId(), null, null, (subjectData != null) ? subjectData.getId() : -1L, null);
		List <Script_ReminderData> reminderList = new ArrayList <Script_ReminderData> ();
		for (Session reminderData : reminderDataList){
			if (subjectData == null || subjectData.getId() == reminderData.getUserId().longValue()){
				reminderList.add(new Script_ReminderData(mDb, reminderData, mTapucate));
			}
		}
		return reminderList;
	}
	
	public List <Script_ReminderData> getStudentReminders(Script_SubjectData subjectData){
		// Follows the same subject rule as getClassReminders, but queries through
		// listRemindersFor.
		List <Session> reminderDataList = DbRecordLoader.listRemindersFor(mDb, mClassData.getId(), null, null, (subjectData != null) ? subjectData.getId() : -1L);
		List <Script_ReminderData> reminderList = new ArrayList <Script_ReminderData> ();
		for (Session reminderData : reminderDataList){
			if (subjectData == null || subjectData.getId() == reminderData.getUserId().longValue()){
				reminderList.add(new Script_ReminderData(mDb, reminderData, mTapucate));
			}
		}
		return reminderList;
	}

	public Script_ChecklistData getChecklist(String checklistName){
		// A null name returns null without a query. Otherwise the first checklist whose text
		// equals the name wins, so duplicate names give the earliest in query order.
		if (checklistName != null){
			List <DateEntry> checkList = GroupCursorReader.queryGroups(mDb, mClassData.getId(), -1, null, null);
			for (DateEntry chklistData: checkList){
				if (chklistData.getText().equals(checklistName)){
					return  new Script_ChecklistData(mDb, chklistData, mTapucate);
				}
			}
		}
		return null;	
	}
	
	
	
	public List <Script_ChecklistData> getChecklists(){
		List <DateEntry> checkList = GroupCursorReader.queryGroups(mDb, mClassData.getId(), -1, null, null);
		List <Script_ChecklistData> checklists = new ArrayList <Script_ChecklistData> ();
		
		for (DateEntry checklistData: checkList){
				checklists.add(new Script_ChecklistData(mDb, checklistData, mTapucate));
		}
		return checklists;
	}
	
	
	public void save(){
		DbRecordLoader.saveItem(mDb, mClassData);
	}
	
	public void add(Script_StudentData studentData){
		// Stores the link with -1L as the first id, followed by the student's id and this class's
		// id.
		PupilClassTable.savePupilClass(mDb.database, -1L, studentData.getId(), mClassData.getId());
	}

}
