/*
 * Wraps a checklist DateEntry for scripts, whose label holds the remark and whose date holds the
 * target date. Per-student links are read once by checklist id and cached. getStudents, isChecked
 * and getRemark(student) search that cache by matching a link's getEndMillis to a student id.
 */
package de.galralor.androclass.script;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.DateEntry;
import unnamed.Database;
import unnamed.ChecklistTable;
import unnamed.DbRecordLoader;
import unnamed.GroupCursorReader;
import unnamed.Reminder;
import unnamed.Transaction2;

public class Script_ChecklistData extends Script_NamedData {
	private DateEntry mChecklistData;
	/**
	 * Null until first needed; once loaded it is not refreshed, so later database changes are not
	 * seen by this object.
	 */
	private List<Reminder> mChklStudentDataList = null;
	
	public Script_ChecklistData(Database db, DateEntry checklistData, TAPUCATE tapucate) {
		super(checklistData, tapucate);
		mChecklistData = checklistData;
		mDb = db;
	}

	public String getRemark (){
		return mChecklistData.getLabel();
	}
	public void setRemark(String remark){
		mChecklistData.setLabel( remark);
	}
	public Date getTargetDate (){
		return mChecklistData.getDate();
	}
	public void setTargetDate(Date targetDate){
		mChecklistData.setDate( targetDate);
	}
	
	public List <Script_StudentData> getStudents(){
		setChklStudentDataList();

		List <Script_StudentData> studentDataList= new ArrayList <Script_StudentData> ();
		for (Reminder chklStudentData : mChklStudentDataList){
			// Only links at level 1 count as students, and ids that no longer resolve are skipped.
			if (chklStudentData.getLevel() == 1){
				Transaction2 studentData = DbRecordLoader.findTaskById(mDb, chklStudentData.getEndMillis());
				if (studentData != null){
					studentDataList.add(new Script_StudentData(mDb, studentData, mTapucate));
				}
			}
		}
		return studentDataList;
	}
		
	public boolean isChecked (Script_StudentData currentStudent){
		if (currentStudent == null) return false;
		setChklStudentDataList();
		for (Reminder chklStudentData : mChklStudentDataList){
			// A matching link at any other level returns false at once. A level-1 match returns
			// true only with priority 1; otherwise the search goes on.
			if (chklStudentData.getEndMillis() == currentStudent.getId()){
				if (chklStudentData.getLevel() != 1){
					return false;
				}
				else if (chklStudentData.getPriority() == 1){
					return true;
				}
			}
		}
		return false;
	}

	public String getRemark (Script_StudentData currentStudent){
		String result = "";
		setChklStudentDataList();
		for (Reminder chklStudentData : mChklStudentDataList){
			// Takes the name of the first link for this student, or returns "" if there is none.
			if (chklStudentData.getEndMillis() == currentStudent.getId()){
				result = chklStudentData.getName();
				break;
			}
		}
		return result;
	}
	
	
	private void setChklStudentDataList(){
		if (mChklStudentDataList == null){
			mChklStudentDataList = GroupCursorReader.queryLinks(mDb, mChecklistData.getId());	
		}
	}
	public void delete(){
		ChecklistTable.deleteChecklist(mDb.database, mChecklistData.getId());
	}
	public void save(){
		ChecklistTable.saveChecklistRecord(mDb, mChecklistData);
	}
}
