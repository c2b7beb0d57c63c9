/*
 * Exposes a Reading record to scripts as a mark. Each getter or setter forwards to one Reading
 * field under a script-facing name, for example points to gain and weight to precision. getSubject
 * and getStudent turn the stored ids into new wrappers that share this wrapper's database and
 * TAPUCATE. save writes the Reading through DbRecordLoader.saveEvent.
 */
package de.galralor.androclass.script;

import java.util.Date;

import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.Price;
import unnamed.Reading;
import unnamed.Transaction2;

public class Script_MarkData extends Script_NamedData {
	
	private Reading mMarkData;
	
	public Script_MarkData(Database pDb, Reading pMarkData, TAPUCATE pTapucate) {
		
		super(pMarkData, pTapucate);
		mMarkData = pMarkData;
		mDb = pDb;
	}
	
	/**
	 * The point scale is kept as a long in the Reading's timestamp field.
	 */
	public long getPointScale() {
		return mMarkData.getTimestamp();
	}
	
	public void setPointScale(long pTimestamp) {
		mMarkData.setTimestamp(pTimestamp);
	}
	
	public float getMaxPoints() {
		return mMarkData.getMaxPoints();
	}
	
	public void setMaxPoints(float pMaxPoints) {
		mMarkData.setMaxPoints(pMaxPoints);
	}
	
	public float getPoints() {
		return mMarkData.getGain();
	}
	
	public void setPoints(float pGain) {
		mMarkData.setGain(pGain);
	}
	
	public String getMarker() {
		return mMarkData.getUnit();
	}
	
	public void setMarker(String pUnit) {
		mMarkData.setUnit(pUnit);
	}
	
	public Date getMarkerDate() {
		return mMarkData.getRecordedAt();
	}
	
	public void setMarkerDate(Date pRecordedAt) {
		mMarkData.setRecordedAt(pRecordedAt);
	}
	
	public String getDescription() {
		return mMarkData.getSource();
	}
	
	public void setDescription(String pSource) {
		mMarkData.setSource(pSource);
	}
	
	public int getCategoryId() {
		return mMarkData.getLevel();
	}
	
	public void setCategoryId(int pLevel) {
		mMarkData.setLevel(pLevel);
	}
	
	public long getSubCategoryId() {
		return mMarkData.getElapsed();
	}
	
	public void setSubCategoryId(long pElapsed) {
		mMarkData.setElapsed(pElapsed);
	}
	
	public double getValue() {
		return mMarkData.getValue();
	}
	
	public void setValue(double pValue) {
		mMarkData.setValue(pValue);
	}
	
	public String getNote() {
		return mMarkData.getLabel();
	}
	
	public void setNote(String pLabel) {
		mMarkData.setLabel(pLabel);
	}
	
	public Date getDate() {
		return mMarkData.getUpdatedAt();
	}
	
	public void setDate(Date pUpdatedAt) {
		mMarkData.setUpdatedAt(pUpdatedAt);
	}
	
	public float getWeight() {
		return mMarkData.getPrecision();
	}
	
	public void setWeight(float pPrecision) {
		mMarkData.setPrecision(pPrecision);
	}
	
	/**
	 * The subject id is a boxed Long held in minValue and can be null; getSubject unboxes it, so a
	 * null id there throws NullPointerException.
	 */
	public Long getSubjectId() {
		return mMarkData.getMinValue();
	}
	
	public void setSubjectId(Long pMinValue) {
		mMarkData.setMinValue(pMinValue);
	}
	
	/**
	 * The pupil id is held in maxValue as a boxed Long, and getStudent unboxes it in the same way.
	 */
	public Long getPupilId() {
		return mMarkData.getMaxValue();
	}
	
	public void setPupilId(Long pMaxValue) {
		mMarkData.setMaxValue(pMaxValue);
	}
	
	public long getSerialInputId() {
		return mMarkData.getSequence();
	}
	
	public void setSerialInputId(long pSequence) {
		mMarkData.setSequence(pSequence);
	}
	
	public int getStatus() {
		return mMarkData.getFlags();
	}
	
	public void setStatus(int pFlags) {
		mMarkData.setFlags(pFlags);
	}
	
	public String getPointsInput() {
		return mMarkData.getNote();
	}
	
	public void setPointsInput(String pNote) {
		mMarkData.setNote(pNote);
	}
	
	/**
	 * Read-only; there is no matching setter, and the text comes from the Reading's display value.
	 */
	public String getPointsInputString() {
		return mMarkData.getDisplayValue();
	}
	
	public String getPointsInfoString() {
		return mMarkData.describe();
	}
	
	public Script_SubjectData getSubject() {
		// Looks up the Price by the stored subject id. The method returns null when the lookup
		// gives null; otherwise each call builds a fresh Script_SubjectData.
		Price price = DbRecordLoader.findGradeById(mDb, getSubjectId().longValue());
		return price == null? null: new Script_SubjectData(mDb, price, mTapucate);
	}
	
	public Script_StudentData getStudent() {
		// The student is loaded as a Transaction2 by the pupil id and wrapped as
		// Script_StudentData.
		Transaction2 transaction = DbRecordLoader.findTaskById(mDb, getPupilId().longValue());
		return transaction == null? null: new Script_StudentData(mDb, transaction, mTapucate);
	}
	
	@Override
	public void save() {
		DbRecordLoader.saveEvent(mDb, mMarkData);
	}
}
