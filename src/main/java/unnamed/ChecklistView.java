/*
 * Shows the checklist entries of the selected class in a ListView, one row per DateEntry. The load
 * method narrows the Schedule filter to the selected term, reads entries through GroupCursorReader
 * and sorts them by color. It then either binds a new ChecklistAdapter or calls loadPreferences.
 * The adapter tags each row view with a Row whose index is 14, and the menu, click and delete
 * handlers read the entry back from that tag. buildContextMenu and onMenuItemSelected must use the
 * same item ids. The SMS, MMS and mail items gather phone numbers from linked records through
 * collectNames.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.galralor.androclass_d.main.Main;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChecklistView extends ListPanel3
{	private int rowLayout;
	private View.OnTouchListener touchListener;
	/**
	 * The same list object is handed to ChecklistAdapter, so removing an entry here also removes
	 * it from the adapter's data.
	 */
	private List<DateEntry> items;
	/**
	 * Row last chosen through selectItem; cleared in release.
	 */
	private Row selected;
	/**
	 * showChecked and twoPane are set in load and read by the adapter for every row, so they must
	 * be set before the list draws.
	 */
	private boolean showChecked;
	private boolean twoPane;

	/**
	 * Sends a fixed test message with three recipient arrays through EmailIntents, then closes the
	 * dialog that invoked it.
	 */
	DialogInterface.OnClickListener testMailListener=new DialogInterface.OnClickListener()
	{	@Override
		public void onClick(DialogInterface dialog, int which)
		{	EmailIntents.sendEmailWithRecipients(activity, 2131165467, new String[]{"first@mail.example"}, new String[]{"second@mail.example"},
					new String[]{"team@mail.example"}, "Test eMail mit BCC", "Dies ist eine Test eMail mit BCC!");
			dialog.dismiss();
		}
	};

	/**
	 * Keeps the parent as controller because later actions read its animating flag and write its
	 * pendingAction.
	 */
	public ChecklistView(final BaseTabPage parent, Activity activity, Database source, View.OnTouchListener listener, int category, int rowLayout) 
    {			super(activity, source);
			this.listView = new ListView(activity);
			this.rowLayout=rowLayout;
			this.touchListener=listener;
			this.headerRes=R.string.ui_checklists;
			this.messageRes=R.string.msg_no_checklists;
			this.controller=parent;
    }			
	
	/**
	 * Reloads the current class with atTop true, which always binds a fresh adapter.
	 */
	@Override
	public void refresh()
	{	load(classId, true);		
	}
	
	@Override
	public void refresh(boolean direction)
	{	load(classId, direction);		
	}
	
	@Override
	public void load(long classId, boolean atTop)
	{	if (filter==null)
			filter=new Schedule();
		
		// classId is stored so that refresh can reload the same class later.
		this.classId=classId;
		
		// With class info, the filter's date range follows the class start and end. Without it,
		// the filter is replaced by a fresh Schedule, which drops any earlier settings.
		if (Main.selectedTerm!=null)
		{	Date a=Main.selectedTerm.getStartDate();
			Date b=Main.selectedTerm.getEndDate();
			filter.setStart(a);
			filter.setEnd(b);
		}
		else
			filter=new Schedule(); 
		
		// The current list is passed in and the result replaces it, so items always holds the
		// latest query result before sorting.
		items=GroupCursorReader.queryGroups(getQuery(),classId, maxItems, filter, items);
		showChecked=UiUtils.isShowChecked(activity);
		
		twoPane = activity.getResources().getBoolean(R.bool.layouting_two_panes);
		items=GroupCursorReader.sortGroupsByColor(activity, items);

		
   		// True binds a new adapter over the freshly loaded list. False leaves the adapter as it is
   		// and only calls loadPreferences.
   		if (atTop) 
		{	ChecklistAdapter adapter=new ChecklistAdapter(activity, 0, items, this);
			this.listView.setAdapter(adapter);
		}
		else
			loadPreferences();
	}	

	
	/**
	 * data must be a Row, because it is cast. The selection is recorded even when the entry is
	 * null, but the editor opens only for a non-null entry.
	 */
	private void selectItem(Cell data)
	{	DateEntry entry = (DateEntry)data.getValue();

		selected=(Row)data;
		if (entry != null)
			editItem(entry);		
	}

	
	/**
	 * The menu is built only while the controller is not animating. These ids must match the
	 * constants in onMenuItemSelected.
	 */
	@Override
	public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{	if (controller.animating==false)
		{	final int POS_SELECT=203;
			final int POS_COPY_SMS=204;
			final int POS_COPY_MMS=205;
			final int POS_COPY_MAIL=206;
			final int POS_DETAILS=207;
			final int POS_DELETE=208;
			final int POS_EXPORT=213;
			
			menu.add(0, POS_SELECT, 0, R.string.ui_cycle_select);
			menu.add(0, POS_COPY_SMS, 0, R.string.apps_sms);
			menu.add(0, POS_COPY_MMS, 0, R.string.apps_mms); 
			menu.add(0, POS_COPY_MAIL, 0, R.string.apps_email);
			menu.add(0, POS_DETAILS, 0, R.string.ui_cycle_details);
			menu.add(0, POS_EXPORT, 0, R.string.ui_checklist_export);
			menu.add(0, POS_DELETE, 0,R.string.ui_cycle_delete);
			super.buildContextMenu(menu, v, menuInfo);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item, View v)
	{	final int POS_SELECT=203;
		final int POS_COPY_SMS=204;
		final int POS_COPY_MMS=205;
		final int POS_COPY_MAIL=206;
		final int POS_DETAILS=207;
		final int POS_DELETE=208;
		final int POS_EXPORT=213;

		// The tag is the Row that getView attached, holding the DateEntry for this row.
		Cell row=(Cell)v.getTag();
		boolean ret=false;
		switch (item.getItemId())
		{   case POS_SELECT:
				selectItem(row);
				ret=true;
				break;
		    case POS_EXPORT:
		    	// Export and Details both go through openEditor and differ only in the doExport
		    	// flag. The index 14 check accepts only entry rows.
		    	if (row!=null && row.getIndex()==14)
		    	{	DateEntry day=(DateEntry)row.getValue();
		    		if (day!=null)
		    			openEditor(day, true);
		    	}
		    	ret=true;
		    	break;			
		   
			// The links are loaded once, when the item is picked. The chosen dialog index becomes
			// which in collectNames, and mode 2 takes every level-1 link. Nothing is sent if no
			// phone numbers are found; otherwise they go in the third recipient array, with the
			// entry text as subject and an empty body.
			case POS_COPY_SMS:
			{	final DateEntry entry=(DateEntry)row.getValue();      
				final List<Reminder> links=GroupCursorReader.queryLinks(getQuery(),entry.getId());
				String[] choices=new String[]{activity.getText(R.string.msg_sms_filter_tag1).toString(),activity.getText(R.string.msg_sms_filter_tag2).toString(), activity. getText(R.string.msg_sms_filter_tag3).toString()};

				EmailIntents.showChoiceDialog(activity, choices, new DialogInterface.OnClickListener() {
			    	@Override
					public void onClick(DialogInterface dialog, int which) 
	    			{	ArrayList<String> names=new ArrayList<String>();
	    				
	    				collectNames(links, which, names, 2);
	    				if (names.size()>0) 
	    				{	String[] recipients=names.toArray(new String[names.size()]);
	    					EmailIntents.sendEmailWithRecipients(activity, 2131165467, new String[]{""},new String[]{""},recipients, entry.getText(), "");
	    				}
	    				dialog.dismiss();		
	    			}
	       	});	    
				ret=true;
				break;
			}
			
			// Same flow as SMS, but mode 0 keeps only links of priority 0.
			case POS_COPY_MMS:
			{	final DateEntry entry=(DateEntry)row.getValue();      
				final List<Reminder> links=GroupCursorReader.queryLinks(getQuery(),entry.getId());
				String[] choices=new String[]{activity.getText(R.string.msg_sms_filter_tag1).toString(),activity.getText(R.string.msg_sms_filter_tag2).toString(), activity. getText(R.string.msg_sms_filter_tag3).toString()};

				EmailIntents.showChoiceDialog(activity, choices, new DialogInterface.OnClickListener() {
			    	@Override
					public void onClick(DialogInterface dialog, int which) 
	    			{	ArrayList<String> names=new ArrayList<String>();
	    				
	    				collectNames(links, which, names, 0);
	    				if (names.size()>0) 
	    				{	String[] recipients=names.toArray(new String[names.size()]);
	    					EmailIntents.sendEmailWithRecipients(activity, 2131165467, new String[]{""},new String[]{""},recipients, entry.getText(), "");
	    				}
	    				dialog.dismiss();		
	    			}
	       	});	    
				ret=true;
				break;
			}
			
			// Same flow as SMS, but mode 1 keeps only links of priority 1.
			case POS_COPY_MAIL:
			{	final DateEntry entry=(DateEntry)row.getValue();      
				final List<Reminder> links=GroupCursorReader.queryLinks(getQuery(),entry.getId());
				String[] choices=new String[]{activity.getText(R.string.msg_sms_filter_tag1).toString(),activity.getText(R.string.msg_sms_filter_tag2).toString(), activity. getText(R.string.msg_sms_filter_tag3).toString()};

				EmailIntents.showChoiceDialog(activity, choices, new DialogInterface.OnClickListener() {
			    	@Override
					public void onClick(DialogInterface dialog, int which) 
	    			{	ArrayList<String> names=new ArrayList<String>();
	    				
	    				collectNames(links, which, names, 1);
	    				if (names.size()>0) 
	    				{	String[] recipients=names.toArray(new String[names.size()]);
	    					EmailIntents.sendEmailWithRecipients(activity, 2131165467, new String[]{""},new String[]{""},recipients, entry.getText(), "");
	    				}
	    				dialog.dismiss();		
	    			}
	       	});	    
	       	
				ret=true;
				break;
			}
			
			case POS_DETAILS:
		    	if (row!=null && row.getIndex()==14)
		    	{	DateEntry day=(DateEntry)row.getValue();
		    		if (day!=null)
		    			openEditor(day, false);
		    	}
		    	ret=true;
		    	break;			
			
			// Deletion goes through onItemAction, which asks for confirmation first.
			case POS_DELETE:
		    	if (row!=null && row.getIndex()==14)
		    		onItemAction(activity, row, v);
		    	ret=true;
		    	break;			
			
		    default:
		    	// Ids not handled here fall through to the base panel.
		    	ret=super.onMenuItemSelected(item, v);
		    	break;
		}
		return ret;
	}
	
	private void collectNames(List<Reminder> links, int which, ArrayList<String> names, int mode)
	{	// mode 2 takes every link, modes 0 and 1 only links of that priority;
		// which selects the contact id of the record to read the phone number from
		for (Iterator<Reminder> it=links.iterator();it.hasNext();)
		{	Reminder link=it.next();
			
			// Links with any level other than 1 are skipped, whatever the mode. For example, with
			// mode 1 and two level-1 links of priority 0 and 1, only the priority-1 link is looked
			// up.
			if (link.getLevel()==1)
			{	if (mode==2 || (mode==1 && link.getPriority()==1) || (mode==0 && link.getPriority()==0))
				{	Transaction2 e=DbRecordLoader.findTaskById(getQuery(), link.getEndMillis());
					Cursor personCursor=null;
					
					// which 0 reads the person id from the amount field, 1 from the balance field,
					// and any other value from the fee field.
					if (which==0)
						personCursor=getQuery().queryPersonById(e.getAmountCents());
					else if (which==1)
						personCursor=getQuery().queryPersonById(e.getBalanceCents());
					else
						personCursor=getQuery().queryPersonById(e.getFeeCents());
					
					Contact contact=DbRecordLoader.readContact(personCursor);
					// The cursor is closed right after the contact is read from it.
					personCursor.close();
					
					// Contacts with an empty phone are skipped. Duplicate numbers are kept, so one
					// person linked twice appears twice.
					if (!contact.getPhone().equals(""))
						names.add(contact.getPhone());
				}
			}
		}
	}

    /**
     * Acts only on DateEntry values. Nothing is deleted until the user confirms and the drop
     * animation ends, so cancelling the dialog leaves both the row and the database untouched.
     */
    @Override
	public void onItemAction(final Activity activity, final Cell data, final View anchor)
	{	if (data!=null && data.getValue()!=null && data.getValue() instanceof DateEntry)
		{	UiUtils.showConfirmDialog(activity, R.string.msg_delete_checklist, R.string.msg_sure_delete_checklist, R.drawable.alert, new DialogInterface.OnClickListener()
			{   	@Override
				public void onClick(DialogInterface dialog, int which)
				{	Animation anim=AnimationUtils.loadAnimation(activity, R.anim.delete_drop);
					// Keeps the row at its final animation frame until it is hidden, so it does
					// not jump back before removal.
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener()
					{	@Override
						public void onAnimationEnd(Animation animation)
						{	DateEntry item=(DateEntry)data.getValue();
							// Deletes from the database first, then hides the row and drops the
							// entry from the shared list before loadPreferences runs.
							ChecklistTable.deleteChecklist(getQuery().database, item.getId());
							anchor.setVisibility(View.GONE);
							anchor.setClickable(false);
							items.remove(item);				
							loadPreferences();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationStart(Animation animation) {}						
					
					});
					anchor.startAnimation(anim); 
				}
			});		
		}					
	}
		
	@Override
	public void select(Identified item)
	{	controller.pendingAction=101;			
		ClassActions.copyLessonsToSelectedClasses(activity, query, (DateEntry)item);
	}

	public void editItem(Identified item)
	{	controller.pendingAction=101;	
		ActivityLauncher.startLessonEditor(activity, classId, ((DateEntry)item).getId(),"CHKL");
    }
		
	@Override
	public void onOpen()
	{	controller.pendingAction=103;	
		ActivityLauncher.startLessonPlanList(activity, "CHKL", classId);
	}

	/**
	 * touchedView is checked for a tag holding a DateEntry before the tag is cast to Row.
	 */
	@Override
	public void onItemClick()
	{	if (touchedView!=null && touchedView.getTag()!=null && ((Cell)touchedView.getTag()).getValue() instanceof DateEntry)
		{	Row tag=(Row)touchedView.getTag();
			if (tag!=null && tag.getIndex()==14)
			{	selectItem(tag);
			}
		}
	}
	
	@Override
	public void showEditDialog()
	{	if (filter==null)
		{	filter=new Schedule();
		}
		super.showEditDialog();	
	}
	
	
	@Override
	public void release()
	{	super.release();
	
		// After release the panel has no activity or query, so no load or menu call can be served.
		activity=null;	
		selected=null;
		setQuery((Database)null);
	}

	private void openDetails(final Cell data)
	{	if (data!=null && data.getIndex()==14)
		{	DateEntry entry=(DateEntry)data.getValue();
			if (entry!=null)
				ClassActions.openClassEditor(activity,query, entry, "CHKL", false, false, 101);
		}
	}

	
	public void openEditor(Identified item, boolean doExport)
	{	if (item instanceof DateEntry)
		{	DateEntry template=(DateEntry)item;			
			controller.pendingAction=101;
			ClassActions.duplicateClass(activity, query, template, "CHKL", true, doExport, 101);
		}			
	}

    
    /////////////////////////////////////////////////////////////////////////////////////////////
    public class ChecklistAdapter extends ArrayAdapter 
    {		List<DateEntry> items=null;
    		Context context=null;    		
    		View.OnTouchListener touchListener=null;
    		
    		/**
    		 * The adapter keeps its own reference to the list and listener. The panel passes
    		 * itself as the listener.
    		 */
    		public ChecklistAdapter(Context ctx, int id, List<DateEntry> items, View.OnTouchListener listener)
        	{	super(ctx, id, items);
        		this.items=items;
        		this.context=ctx;        		
        		this.touchListener=listener;        		
        	}
        
            @Override
			public View getView(int position, View v, ViewGroup parent) 
            {		final DateEntry p=items.get(position);
            		
                    View view;
            		
            		// A recycled view is reused as it is. The touch listener is attached only when
            		// a row is first inflated, so recycled rows keep theirs.
            		if (v==null)
            		{	view=UiUtils.inflateRow(activity, rowLayout);   
            			view.setOnTouchListener(touchListener);
            		}
            		else
            			view=v;
            		
                    activity.registerForContextMenu(view);
                    
                    // A new tag is built on every call, because a recycled view may hold an older
                    // entry.
                    Row row=new Row();
                    row.setIndex(14);
                    row.setValue(p);
                    
                    view.setTag(row);

                    // Needed because onItemAction leaves a deleted row hidden, unclickable and
                    // held by a fill-after animation; a recycled view would otherwise stay blank.
                    view.setVisibility(View.VISIBLE);
    				view.clearAnimation();
                    view.setClickable(true);
                    
                    final View badge=view.findViewById(R.id.badge); 
                    // The badge shows the entry's color.
                    badge.setBackgroundColor(p.getColor());

                    ClassActions.fillClassRow((RelativeLayout)view,p,showChecked, twoPane);
            		return view;				
            }
            
            /**
             * Null observers are ignored instead of being passed to the base class.
             */
            @Override
			public void unregisterDataSetObserver(DataSetObserver observer) 
            {	if (observer!=null)
                    super.unregisterDataSetObserver(observer);
            }
    };
}
