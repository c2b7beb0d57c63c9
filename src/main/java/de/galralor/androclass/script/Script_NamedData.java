/*
 * Base for the script wrappers. Name and id forward to a NamedItem's text and id. By default save
 * and delete only print a message through TAPUCATE, and subclasses that persist data override
 * them.
 */
package de.galralor.androclass.script;

import unnamed.Database;
import unnamed.NamedItem;

public class Script_NamedData {

	private NamedItem mNamedData;
	
	/**
	 * Not set here; each subclass constructor assigns it after calling super.
	 */
	protected Database mDb;
	
	protected TAPUCATE mTapucate;
	
	public Script_NamedData(NamedItem pNamedData, TAPUCATE pTapucate) {
	
		mNamedData = pNamedData;
		mTapucate = pTapucate;
	}
	
	public String getName() {
		return mNamedData.getText();
	}
	
	public void setName(String pText) {
		mNamedData.setText(pText);
	}
	
	public long getId() {
		return mNamedData.getId();
	}
	
	public void setId(long id) {
		mNamedData.setId(id);
	}
	
	public void save() {
		mTapucate.output("Save not supported on this Object!");
	}
	
	public void delete() {
		mTapucate.output("Delete not supported on this Object!");
	}
}
