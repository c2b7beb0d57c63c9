/*
 * Exposes a Transaction2 record to scripts as a student. Names, colours, note and custom id
 * forward to Transaction2 fields, and the status field encodes gender. getEntries loads this
 * student's Reminder3 records through DbRecordLoader, optionally filtered by subject and category,
 * and wraps them as Script_EntryData. newGrade fills a new Transaction and passes it, along with
 * many positional values, to Database.saveMark under this student's id.
 */
package de.galralor.androclass.script;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.Reminder3;
import unnamed.Transaction;
import unnamed.Transaction2;

public class Script_StudentData extends Script_NamedData {

    private Transaction2 mStudentData;

    public Script_StudentData(Database pDb, Transaction2 pStudentData, TAPUCATE pTapucate) {

        super(pStudentData, pTapucate);
        mStudentData = pStudentData;
        this.mDb = pDb;
    }

    public String getLastname() {
        return mStudentData.getPayee();
    }

    public void setLastname(String payee) {
        mStudentData.setPayee(payee);
    }

    public String getFirstname() {
        return mStudentData.getMemo();
    }

    public void setFirstname(String memo) {
        mStudentData.setMemo(memo);
    }

    public int getBackColor() {
        return mStudentData.getRowIndex();
    }

    public void setBackColor(int rowIndex) {
        mStudentData.setRowIndex(rowIndex);
    }

    public int getTextColor() {
        return mStudentData.getHighlight();
    }

    public void setTextColor(int highlight) {
        mStudentData.setHighlight(highlight);
    }

    public String getFlags() {
        return mStudentData.getDescription();
    }

    public void setFlags(String description) {
        mStudentData.setDescription(description);
    }

    public String getNote() {
        return mStudentData.getReference();
    }

    public void setNote(String reference) {
        mStudentData.setReference(reference);
    }

    public String getReminder() {
        return mStudentData.getCurrency();
    }

    public void setReminder(String currency) {
        mStudentData.setCurrency(currency);
    }

    public boolean isGenderMale() {
        // Status 0 means male, 1 female and -1 none; any other value makes all three checks false.
        return mStudentData.getStatus() == 0;
    }

    public boolean isGenderFemale() {
        return mStudentData.getStatus() == 1;
    }

    public boolean isGenderNone() {
        return mStudentData.getStatus() == -1;
    }

    public void setGenderMale() {
        mStudentData.setStatus(0);
    }

    public void setGenderFemale() {
        mStudentData.setStatus(1);
    }

    public void setGenderNone() {
        mStudentData.setStatus(-1);
    }

    public Date getBirthday() {
        return mStudentData.getDate();
    }

    public void setBirthday(Date date) {
        mStudentData.setDate(date);
    }

    public int getSortIndex() {
        return mStudentData.getRetries();
    }

    public void setSortIndex(int retries) {
        mStudentData.setRetries(retries);
    }

    public String getCustomId() {
        return mStudentData.getTag();
    }

    public void setCustomId(String tag) {
        mStudentData.setTag(tag);
    }

    /**
     * Each getEntries overload passes null for the filters it lacks to the two-argument form.
     */
    public List<Script_EntryData> getEntries() {
        return getEntries(null, null);
    }

    public List<Script_EntryData> getEntries(Script_SubjectData pSubjectData) {
        return getEntries(pSubjectData, null);
    }

    public List<Script_EntryData> getEntries(Script_SubjectData pSubjectData, Script_CategoryData pCategoryData) {
        // A missing category becomes -1 and a missing subject -2; listEntriesFiltered receives
        // these sentinel values in place of real ids.
        long categoryId = pCategoryData != null ? pCategoryData.getId() : -1;
        long subjectId = pSubjectData != null ? pSubjectData.getId() : -2;
        // Loads entries for this student's id; the remaining arguments are true and two nulls.
        List<Reminder3> entries = DbRecordLoader.listEntriesFiltered(mDb, mStudentData.getId(), categoryId, subjectId, true, null, null);
        List<Script_EntryData> resultList = new ArrayList<Script_EntryData>();
        for (Reminder3 r : entries) {
            // A second filter in memory keeps, when a subject is given, only entries whose
            // snoozeUntil equals its id; with subject id 7, entries holding 7 stay and entries
            // holding 3 are dropped.
            if (pSubjectData == null || pSubjectData.getId() == r.getSnoozeUntil()) {
                resultList.add(new Script_EntryData(mDb, r, mTapucate));
            }
        }
        return resultList;
    }

    public List<Script_EntryData> getEntries(Script_CategoryData pCategoryData) {
        return getEntries(null, pCategoryData);
    }

    public Script_MarkData newGrade(String name, double value, Script_CategoryData category, Script_CategoryData subCategory, Script_SubjectData pSubjectData) {
        Date now = new Date();
        // Defaults: empty marker, description and note, "S" as points input, and -1 for points,
        // point scale, serial input id, max points and weight. The date and the marker date both
        // use the same current time.
        return newGrade(name, value, category, subCategory, "", "", now, -1, pSubjectData, -1, "S", now, -1, -1, -1, "");
    }

    public Script_MarkData newGrade(String name, double value, Script_CategoryData category, Script_CategoryData subCategory, String marker, String description, Script_SubjectData pSubjectData) {
        Date now = new Date();
        // Same defaults as the shorter overload, but with the given marker and description.
        return newGrade(name, value, category, subCategory, marker, description, now, -1, pSubjectData, -1, "S", now, -1, -1, -1, "");
    }

    public Script_MarkData newGrade(String name, double value, Script_CategoryData category, Script_CategoryData subCategory, String marker,
                                    String description, Date date, float points, Script_SubjectData pSubjectData, long pointScale,
                                    String pointsInput, Date markerDate, long serialInputId, float maxPoints, float weight, String note) {
        Transaction transaction = new Transaction();
        transaction.setText(name);
        transaction.setAmount(value);
        // A null subCategory becomes -1, but category and pSubjectData are dereferenced, so they
        // must not be null.
        long subCategoryId = subCategory != null ? subCategory.getId() : -1;
        long subjectId = pSubjectData.getId();
        // saveMark takes positional arguments: the student's own id goes after the subject id and
        // two -1 slots, so the order must match its parameter list.
        mDb.saveMark(-1, transaction, category.getCategoryId(), subCategoryId, marker, description,
                date, points, subjectId, -1, -1, getId(), pointScale,
                pointsInput, markerDate, serialInputId, maxPoints, weight, note, -1);
        // the created grade is not returned
        return null;
    }

    @Override
    public void save() {
        // Writes the wrapped Transaction2 through DbRecordLoader.
        DbRecordLoader.saveTask(mDb, mStudentData);
    }
}
