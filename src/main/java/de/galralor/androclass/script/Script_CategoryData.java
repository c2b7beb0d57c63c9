/*
 * Exposes an AxisConfig to scripts, storing the category id in its mode and the weight in its
 * scale. The database goes into the inherited mDb field.
 */
package de.galralor.androclass.script;

import unnamed.AxisConfig;
import unnamed.Database;

public class Script_CategoryData extends Script_NamedData {
	private AxisConfig mCategoryData;
	
	public Script_CategoryData(Database db, AxisConfig categoryData, TAPUCATE tapucate) {
		super(categoryData, tapucate);
		mCategoryData = categoryData;
		mDb = db;
	}
	public int getCategoryId(){
		return mCategoryData.getMode();
	}
	
	public void setCategoryId(int categoryId){
		mCategoryData.setMode(categoryId);
	}
	
	public double getWeight(){
		return mCategoryData.getScale();
	}
	
	public void setWeight(double weight){
		mCategoryData.setScale( weight);
	}

}
