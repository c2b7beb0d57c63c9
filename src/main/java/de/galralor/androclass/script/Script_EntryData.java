/*
 * Exposes a Reminder3 record to scripts as an entry. Each accessor forwards to one Reminder3
 * field: title, value, date, subject, excused, graded, end date and comment map to title,
 * priority, alarm, snoozeUntil, done, archived, due date and tag. Changes stay on the in-memory
 * record until save writes it through DbRecordLoader.
 */
package de.galralor.androclass.script;

import java.util.Date;

import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.Reminder3;

public class Script_EntryData extends Script_NamedData {

    private Reminder3 mEntryData;

    public Script_EntryData(Database pDb, Reminder3 pEntryData, TAPUCATE pTapucate) {

        super(pEntryData, pTapucate);
        mEntryData = pEntryData;
        // Set after super because the base constructor takes no database; save depends on it.
        this.mDb = pDb;
    }

    public String getTitle() {
        return mEntryData.getTitle();
    }

    public void setTitle(String pTitle) {
        mEntryData.setTitle(pTitle);
    }

    public float getValue() {
        return mEntryData.getPriority();
    }

    public void setValue(float pValue) {
        mEntryData.setPriority(pValue);
    }

    public Date getDate() {
        return mEntryData.getAlarm();
    }

    public void setDate(Date pAlarm) {
        mEntryData.setAlarm(pAlarm);
    }

    public boolean hasSubject() {
        // A snoozeUntil of -1 means no subject is linked, and getSubjectId then returns -1.
        return mEntryData.getSnoozeUntil() != -1;
    }

    public long getSubjectId() {
        return mEntryData.getSnoozeUntil();
    }

    public void setSubject(Script_SubjectData pSubjectData) {
        // Only the subject's id is stored, so pSubjectData must not be null.
        mEntryData.setSnoozeUntil(pSubjectData.getId());
    }

    public boolean isExcused() {
        return mEntryData.getDone();
    }

    public void setExcused(boolean pDone) {
        mEntryData.setDone(pDone);
    }

    public boolean isGraded() {
        return mEntryData.getArchived();
    }

    public void setGraded(boolean pArchived) {
        mEntryData.setArchived(pArchived);
    }

    public Date getEndDate() {
        return mEntryData.getDueDate();
    }

    public void setEndDate(Date pEndTime) {
        mEntryData.setDueDate(pEndTime);
    }

    public String getComment() {
        return mEntryData.getTag();
    }

    public void setComment(String pComment) {
        mEntryData.setTag(pComment);
    }

    @Override
    public void save() {
        // Writes the wrapped record with the database handed to the constructor.
        DbRecordLoader.saveEntry(mDb, mEntryData);
    }
}
