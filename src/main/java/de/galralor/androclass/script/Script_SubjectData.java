/*
 * Exposes a Price record to scripts as a subject, with value mapped to amount and class id to
 * time. getClassObject loads a Track by that class id. Category lookups read the ValuePair list
 * from DbRecordLoader.loadSubjectsInto, where each pair has a first item and an optional second.
 * save inserts or updates depending on the id.
 */
package de.galralor.androclass.script;

import java.util.ArrayList;
import java.util.List;

import unnamed.Database;
import unnamed.DbRecordLoader;
import unnamed.Price;
import unnamed.Track;
import unnamed.ValuePair;

public class Script_SubjectData extends Script_NamedData {

    private Price mSubjectData;

    public Script_SubjectData(Database pDb, Price pSubjectData, TAPUCATE pTapucate) {

        super(pSubjectData, pTapucate);
        mSubjectData = pSubjectData;
        this.mDb = pDb;
    }

    public double getValue() {
        return mSubjectData.getAmount();
    }

    public void setValue(double pAmount) {
        mSubjectData.setAmount(pAmount);
    }

    public long getClassId() {
        return mSubjectData.getTime();
    }
    public void setClassId(long pTime) {
        mSubjectData.setTime(pTime);
    }

    public Script_ClassData getClassObject() {
        Track track = DbRecordLoader.findItemById(mTapucate.getActivity(), mDb, getClassId());
        // No null check is made, so the wrapper holds whatever the lookup returned.
        return new Script_ClassData(mDb, track, mTapucate);
    }


    /**
     * Walks the pairs in order, testing the first item and then the second; the first exact,
     * case-sensitive name match wins, and the method returns null if none matches.
     */
    public Script_CategoryData getCategory(String pName) {
        List<ValuePair> categories = DbRecordLoader.loadSubjectsInto(mDb, getId(), null);
        for (ValuePair cat : categories) {
            if(cat.getFirst().getText().equals(pName)) {
                return new Script_CategoryData(mDb, cat.getFirst(), mTapucate);
            }
            // The second item may be null, but the first is dereferenced unchecked.
            if(cat.getSecond() != null && cat.getSecond().getText().equals(pName)) {
                return new Script_CategoryData(mDb, cat.getSecond(), mTapucate);
            }
        }
        return null;
    }

    public List<Script_CategoryData> getCategories() {
        List<Script_CategoryData> result = new ArrayList<Script_CategoryData>();
        List<String> addedNames = new ArrayList<String>();
        List<ValuePair> categories = DbRecordLoader.loadSubjectsInto(mDb, getId(), null);
        // Deduplicates by name, and a pair's second item is only considered when its first name
        // was already added. For pairs (A,B), (A,C), (D,E), the result is A, C, D.
        for (ValuePair cat : categories) {
            if(!addedNames.contains(cat.getFirst().getText())) {
                addedNames.add(cat.getFirst().getText());
                result.add(new Script_CategoryData(mDb, cat.getFirst(), mTapucate));
            } else {
                if(cat.getSecond() != null && !addedNames.contains(cat.getSecond().getText())) {
                    addedNames.add(cat.getSecond().getText());
                    result.add(new Script_CategoryData(mDb, cat.getSecond(), mTapucate));
                }
            }
        }
        return result;
    }

    @Override
    public void save() {
        // An id of -1 marks a subject not yet stored, so it is inserted; otherwise the existing
        // row is updated. The amount is narrowed to float, and 0 is passed for the two middle
        // values.
        if (mSubjectData.getId() == -1) {
            mDb.saveSubject(mSubjectData.getText(), (float) mSubjectData.getAmount(), 0, 0, mSubjectData.getTime());
        } else {
            mDb.updateSubject(mSubjectData.getId(), mSubjectData.getText(), (float) mSubjectData.getAmount(), 0, 0, mSubjectData.getTime());
        }
    }
}
