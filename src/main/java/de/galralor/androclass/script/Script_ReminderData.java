/*
 * Exposes a Session record to scripts as a reminder, with each accessor forwarding to one Session
 * field, for example title to token and target date to endedAt. getSubject resolves the stored
 * subject id to a Script_SubjectData. Unlike the other wrappers, save and delete call Database
 * methods directly.
 */
package de.galralor.androclass.script;

import java.util.Date;

import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.Price;
import unnamed.Session;

public class Script_ReminderData extends Script_NamedData {

    private Session mReminderData;

    public Script_ReminderData(Database pDb, Session pReminderData, TAPUCATE pTapucate) {

        super(pReminderData, pTapucate);
        mReminderData = pReminderData;
        this.mDb = pDb;
    }

    public String getTitle() {
        return mReminderData.getToken();
    }

    public void setTitle(String token) {
        mReminderData.setToken(token);
    }

    public Date getDate() {
        return mReminderData.getStartedAt();
    }

    public void setDate(Date startedAt) {
        mReminderData.setStartedAt(startedAt);
    }

    public Date getTargetDate() {
        return mReminderData.getEndedAt();
    }

    public void setTargetDate(Date endedAt) {
        mReminderData.setEndedAt(endedAt);
    }

    public float getValue() {
        return mReminderData.getLatency();
    }

    public void setValue(float latency) {
        mReminderData.setLatency(latency);
    }

    public int getType() {
        return mReminderData.getAttempts();
    }

    public void setType(int attempts) {
        mReminderData.setAttempts(attempts);
    }

    public String getNote() {
        return mReminderData.getUserAgent();
    }

    public void setNote(String userAgent) {
        mReminderData.setUserAgent(userAgent);
    }

    /**
     * The serial input id is held in the bytesSent field.
     */
    public long getSerialInputId() {
        return mReminderData.getBytesSent();
    }

    public void setSerialInputId(long bytesSent) {
        mReminderData.setBytesSent(bytesSent);
    }

    /**
     * The subject id is a boxed Long in userId and can be null; getSubject unboxes it and would
     * throw NullPointerException on null.
     */
    public Long getSubjectId() {
        return mReminderData.getUserId();
    }

    public void setSubjectId(Long userId) {
        mReminderData.setUserId(userId);
    }

    public String getDescription() {
        return mReminderData.getIp();
    }

    public void setDescription(String ip) {
        mReminderData.setIp(ip);
    }

    public int getStatus() {
        return mReminderData.getRetryCount();
    }

    public void setStatus(int retryCount) {
        mReminderData.setRetryCount(retryCount);
    }

    /**
     * Pupil and class ids are kept as boxed Longs in the start and end offsets.
     */
    public Long getPupilId() {
        return mReminderData.getStartOffset();
    }

    public void setPupilId(Long startOffset) {
        mReminderData.setStartOffset(startOffset);
    }

    public Long getClassId() {
        return mReminderData.getEndOffset();
    }

    public void setClassId(Long endOffset) {
        mReminderData.setEndOffset(endOffset);
    }

    public Script_SubjectData getSubject() {
        Price price = DbRecordLoader.findGradeById(mDb, getSubjectId().longValue());
        // Returns null when no Price matches the id; otherwise it returns a new wrapper on each
        // call.
        return price == null ? null : new Script_SubjectData(mDb, price, mTapucate);
    }

    @Override
    public void delete() {
        // Deletes by the Session's id; this wrapper still holds the Session object afterwards.
        mDb.deleteReminder(mReminderData.getId());
    }

    @Override
    public void save() {
        // Persists the current in-memory Session fields through the database.
        mDb.saveReminderData(mReminderData);
    }
}
