package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import de.galralor.androclass_d.main.SI;

import java.util.Date;

/**
 * Helper for mark selection actions.
 */
public class MarkNavigator {

	/**
	 * Starts the SI activity for the given entry.
	 */
	public static void startSessionActivity( Activity activity, 
									  Database db, Task entry,  
									  String sessionFilter, boolean optionalsIncluded, boolean optionalsWholeGroupIncluded, 
									  int requestCode) {

		// Starts nothing when the entry's subject cannot be found, so no result arrives for
		// requestCode in that case.
		Intent intent = new Intent( activity, SI.class);
		// get the subject of the entry
		Track subject = DbRecordLoader.findItemById( activity, db, entry.getEstimate());
		if( subject != null) {
			// get the folder of the subject, -1 if there is none
			long schoolId = -1L;
			if( subject != null && subject.getFolder() != null) 
				schoolId = subject.getFolder().getId();
	    	intent.putExtra( "_id", entry.getId());
	    	intent.putExtra( "CF", sessionFilter);
			intent.putExtra( "stId", schoolId);
			intent.putExtra( "class", subject.getId());
			// The two include flags are added only when true, never as false.
			if( optionalsIncluded) 
				intent.putExtra( "icId", true);
			if( optionalsWholeGroupIncluded) 
				intent.putExtra( "icwgId", true);
			activity.startActivityForResult( intent, requestCode);
		}
	}

	/**
	 * Shows the copy marks dialog.
	 */
	public static void showCopyEntriesDialog( final Activity activity, final Database db, final Task entry){
		final ItemFilterDialog filter = DbRecordLoader.buildSelectableGroups( db, activity.getResources(), -1L);

		filter.showChoiceDialog( activity, R.string.add_to, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton) {
				filter.resetToDefaults();
				// copy the entry into each checked group
		        for( CheckableItem item: filter.getCheckedItems()) {

		        	// Category code and item id are re-read from the entry for every group, so a
		        	// reset made for one group does not carry into the next.
		        	int categoryCode = entry.getLevel();
		        	long itemId = entry.getSpent();

					long subjectId;

		        	// get the found category 
		        	Price grade = DbRecordLoader.findGradeByClass( db, item.getId(), entry.getParentId());
		        	// A category or item that does not belong to the found grade is dropped:
		        	// category to -1, item to 0. With no grade at all, subjectId becomes -1 and both are
		        	// cleared, the category to 0 rather than -1.
		        	if( grade != null) {
		        		subjectId = grade.getId();
		        		// does the category still match the selected group?
		        		if( !UiUtils.idsMatch( subjectId, CacheUtil.findCategoryByCode( categoryCode))) 
		        			categoryCode = -1;
		        		// does the item still match the selected group?
		        		if( !UiUtils.idsMatch( subjectId, CacheUtil.findItemById( itemId))) 
		        			itemId = 0L;			
		        	} else {
		        		subjectId = -1L;
		        		itemId = 0L;
		        		categoryCode = 0;
		        	}
					// create a duplicate entry
					db.saveSerialInput( -1L, entry.getText(), 
									 categoryCode, itemId, 
									 entry.getCost(), 
									 entry.getOwner(), entry.getTitle(), new Date(), entry.getReminder(), 
									 entry.getProgress(), subjectId, item.getId(), entry.getPriority(), 
									 0, entry.getStatus(), entry.isDone(), entry.getModifiedAt(), 
									 entry.getCreated(), -1L, 0, entry.getWeight(), entry.isArchived(), entry.getLabel());
								
		        }
        		}
        	});		
	}

	/**
	 * Opens the subject list for an entry.
	 * @param entry
	 */
	public static void  openEntryView( Activity activity, Database db,  final Task entry) {
		ActivityLauncher.startSubjectList( activity, entry.getEstimate(), -1L, entry.getId());
	}

}
