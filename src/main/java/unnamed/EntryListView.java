/*
 * Lists the Booking entries of the selected class, limited to the selected term and subject, in a
 * ListView. The load method builds the Schedule filter, reads entries through DbRecordLoader and
 * either binds a new EntryAdapter or calls loadPreferences. When the class changes, it also
 * scrolls to the first entry that fails the date check. Each row view carries a Row tag with index
 * 14 and its Booking. The context menu, click handling, planner and calendar buttons all read the
 * entry back from that tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EntryListView extends ListPanel3
{	private int rowLayout;
	/**
	 * The same list object is shared with EntryAdapter, so removing an entry here also removes it
	 * from the adapter's data.
	 */
	private List<Booking> entries=null;
	/**
	 * Starts at -1, so the first load always counts as a class change.
	 */
	private long lastLoadedId=-1;
	private long listId;
	/**
	 * Row last acted on by details, notes, planner or click.
	 */
	private Row selected;

	public EntryListView(BaseTabPage parent, Activity activity, Database source, View.OnTouchListener listener, int category, int rowLayout, long listId) 
    {	super(activity, source);
    	this.listView=new ListView(activity);
		this.rowLayout=rowLayout;
		this.listId=listId;
		this.headerRes=R.string.ui_cycles;
		this.messageRes=R.string.msg_no_cycles;
		this.controller=parent;
    }			
	
	/**
	 * Reloads the current class with atTop true, which rebinds a fresh adapter.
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
	{	if (this.filter==null)
		{	this.filter=new Schedule();
		}
		
    	this.classId=classId;

    	// Set to -2 when no subject is selected.
    	long subjectId=-2L;
    	if (Main.selectedSubject!=null)
    		subjectId=Main.selectedSubject.getId();
    	
    	if (Main.selectedTerm!=null)
		{	Date a=Main.selectedTerm.getStartDate();
			Date b=Main.selectedTerm.getEndDate();
			this.filter.setStart(a);
			this.filter.setEnd(b);
		}
		else 
			this.filter=new Schedule();

    	// Called after the term branch, so the subject id also reaches a filter that was just
    	// replaced.
    	filter.setDuration(subjectId);
    	this.entries=DbRecordLoader.listAssessmentsFiltered(getQuery(),classId, this.maxItems, this.filter, this.entries, false);
    	
    	if (atTop)
		{	EntryAdapter adapter=new EntryAdapter(activity, 0, this.entries, this);
			this.listView.setAdapter(adapter);
		}
		else
			loadPreferences();
    	
    	// Reloading the same class leaves the scroll position alone.
    	if (lastLoadedId!=classId)
    	{	lastLoadedId=classId;
    		
	    	// scroll to the first entry for which the date check fails
	    	Date date=new Date();
	    	// For example, if the first two entries pass the date check and the third fails, loc
	    	// ends at 2 and the list scrolls to row 2. If no entry fails, loc ends at the last
	    	// index.
	    	int loc=-1;
	    	for (Iterator<Booking> it=entries.iterator();it.hasNext();)
	    	{	Booking e=it.next();
	    		loc++;
	    	
	    		if (!DateUtils2.isDayBefore(date, e.getStart()))
	    			break;
	    	}
	    	// loc 0 means the first entry already fails the check, so the list stays at the top.
	    	if (loc>0)
	    		listView.setSelection(loc);
    	}
			
	}

	@Override
	public void buildContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{	if (controller.animating==false)
		{	final int POS_DETAILS=207;
			final int POS_DELETE=208;
			final int POS_PLANNER=210;
			final int POS_ANALYSIS=212;
			
			Row tag=(Row)view.getTag();
			Booking entry=(Booking)tag.getValue();
			
			// The menu label depends on the linked plan: Edit if it exists with a creation time
			// other than -1, otherwise Create.
			Reminder3 plan=DbRecordLoader.findEntry(getQuery(),entry.getId());
			menu.add(0, POS_DETAILS, 0, R.string.ui_cycle_details);
			menu.add(0, POS_DELETE, 0,R.string.ui_cycle_delete);
			if (plan!=null && plan.getCreatedAt()!=-1)
				menu.add(0, POS_PLANNER, 0, R.string.ui_cycle_planner_edit);
			else
				menu.add(0, POS_PLANNER, 0, R.string.ui_cycle_planner_create);
			// The report item appears only when the report add-on is detected.
			if (AddonDetector.hasReportAddon)
				menu.add(0, POS_ANALYSIS, 0,R.string.ui_cycle_report);
			super.buildContextMenu(menu, view, menuInfo);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item, View view)
	{	final int POS_DETAILS=207;
		final int POS_DELETE=208;
		final int POS_PLANNER=210;
		final int POS_ANALYSIS=212;
		
		Row tag=(Row)view.getTag();
		boolean ret=false;
		
		// The local selected is the Booking, and this.selected keeps its Row. Details opens the
		// editor through editEntry with a true flag.
		switch (item.getItemId())
		{   case POS_DETAILS:
				if (tag!=null && tag.getIndex()==14)
				{	Booking selected=(Booking)tag.getValue();

					this.selected=tag;						
					if (item!=null)
						editEntry(selected);
				}
				ret=true;
				break;
				
			case POS_DELETE:
				// Deletion goes through onItemAction, which asks for confirmation first.
				onItemAction(activity, tag, view);
				ret=true;
				break;
				
			case POS_PLANNER:
				if (item!=null)
					openPlanner(tag);
				ret=true;
				break;

			case POS_ANALYSIS:
				// Opens the calendar for this entry, the same as the row's next button.
				openLinked((Cell)tag);
				ret=true;
				break;

			default:
				ret=super.onMenuItemSelected(item, view);
				break;					
		}			
		return ret;
	}

	/**
	 * Opens the same editor as select, with a false flag, but does not set pendingAction.
	 */
	private void openNotes(Row row)
	{	if (row!=null && row.getIndex()==14)
		{	Booking selected=(Booking)row.getValue();
			LessonUtils.openAssessmentEditor(activity, selected, classId, controller.getTitle(), "CEL", 101, false);
			this.selected=row;
		}
	}
	

	private void openPlanner(Row row)
	{	if (row!=null && row.getIndex()==14)
		{	Booking selected=(Booking)row.getValue();
			Reminder3 plan=DbRecordLoader.findEntry(getQuery(),selected.getId());
			this.selected=row;
				
			// pendingAction becomes 18 only when a plan exists and the editor reports that it
			// opened.
			if (plan!=null && LessonUtils.openLessonEditor(activity, plan, 102, getQuery(), "LV"))
				controller.pendingAction=18;
		}		
	}
	
	/**
	 * Acts only on Booking values. The database delete waits for the user's confirmation and for
	 * the end of the drop animation.
	 */
	@Override
	public void onItemAction(final Activity activity, final Cell data, final View anchor)
	{	if (data!=null && data.getValue()!=null && data.getValue() instanceof Booking)
		{	UiUtils.showConfirmDialog(activity, R.string.msg_cycle_delete, R.string.msg_cycle_delete_info, R.drawable.alert, new DialogInterface.OnClickListener()
			{   	@Override
				public void onClick(DialogInterface dialog, int which)
				{	Animation anim=AnimationUtils.loadAnimation(activity, R.anim.delete_drop);
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener()
					{	@Override
						public void onAnimationEnd(Animation animation)
						{	Booking item=(Booking)data.getValue();
							// A row whose entry has gone is left as it is.
							if (item!=null)
							{	getQuery().deleteEntry(item.getId());
								anchor.setVisibility(View.GONE);
								anchor.setClickable(false);
								entries.remove(item);				
								loadPreferences();
							}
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
		
	/**
	 * Opens the editor with a false last flag, while editEntry passes true.
	 */
	@Override
	public void select(Identified item)
	{	if (item instanceof Booking)
		{	Booking entry=(Booking)item;
			if (entry!=null)
			{	controller.pendingAction=101;	
				LessonUtils.openAssessmentEditor(activity, entry, classId, controller.getTitle(),"CEL",101, false);
			}
		}
	}

	
	public void editEntry(Identified item)
	{	if (item instanceof Booking)
		{	Booking entry=(Booking)item;
			if (entry!=null)
			{	controller.pendingAction=101;
				LessonUtils.openAssessmentEditor(activity, entry, classId, controller.getTitle(),"CEL", 101, true);
			}
		}	
	}
	
	/**
	 * Starts the event editor for the class with -1 and empty strings.
	 */
	@Override
	public void onOpen()
	{	ActivityLauncher.startEventEditor(activity, "CEL",classId,controller.getTitle(), -1,"","","");
	}

	
	@Override
	public void showEditDialog()
	{	if (this.filter==null)
		{	this.filter=new Schedule();
			// Each option returned for 3L becomes a filter label with its id, and two notes are
			// added after the labels.
			List<AxisConfig> choices=DbRecordLoader.listOptionsByLeft(getQuery(), 3L);
			
			if (choices.size()>0)
		    {	for (int i=0;i<choices.size();i++)
		        {	AxisConfig option=choices.get(i);
		            this.filter.addLabel(option.getText(), Long.valueOf(option.getId()));
		        }	       
		    }
	    	this.filter.addNote(activity.getText(R.string.ui_new_events).toString());        	
        	this.filter.addNote(activity.getText(R.string.ui_outstanding).toString());        	
		}	       	
    	super.showEditDialog();            	
	}

	@Override
	public void onItemClick()
	{	if (touchedView!=null && touchedView.getTag()!=null && ((Cell)touchedView.getTag()).getValue() instanceof Booking)
		{	Row tag=(Row)touchedView.getTag();
			if (tag!=null && tag.getIndex()==14)
			{	Booking selected=(Booking)tag.getValue();

				this.selected=tag;						
				if (selected!=null)
					select(selected);
			}
		}
	}
	
	@Override
	public void release()
	{	super.release();
  	
		// After release no load or menu call can be served.
		activity=null;	
		selected=null;
		setQuery((Database)null);
	}

	private void openLinked(final Cell data)
	{	if (data!=null && data.getIndex()==14)
		{	Booking entry=(Booking)data.getValue();
			ActivityLauncher.startCalendar(activity, classId, -1, entry.getCreatedAt(), entry.getStart());
		}
	}

    
    /////////////////////////////////////////////////////////////////////////////////////////////
    public class EntryAdapter extends ArrayAdapter 
    {		List<Booking> items=null;
    		Context context=null;    		
    		View.OnTouchListener touchListener=null;
    		
    		public EntryAdapter(Context ctx, int id, List<Booking> items, View.OnTouchListener listener)
        	{	super(ctx, id, items);
        		this.items=items;
        		this.context=ctx;        		
        		this.touchListener=listener;        		
        	}
        
            @Override
			public View getView(int position, final View v, ViewGroup parent) 
            {		Booking p=items.get(position);
            		
                    View view;
            		
            		// A recycled view is reused as it is, and the touch listener is attached only
            		// when a row is first inflated.
            		if (v==null)
            		{	view=UiUtils.inflateRow(activity, rowLayout);   
            			view.setOnTouchListener(touchListener);
            		}
            		else
            			view=v;
            		
                    activity.registerForContextMenu(view);
                    
                    Row row=new Row();
                    row.setIndex(14);
                    row.setValue(p);
                    
                    view.setTag(row);

                    // Undoes the hidden, unclickable, animated state that onItemAction leaves on a
                    // deleted row before its view is recycled.
                    view.setVisibility(View.VISIBLE);
    				view.clearAnimation();
                    view.setClickable(true);
                    
                    TextView badge=(TextView)view.findViewById(2131558697);
                    // A non-zero getNights value is used as the badge color with white text; zero
                    // gives a white badge with dark gray text.
                    if (p.getNights()!=0)
                    {	badge.setBackgroundColor(p.getNights());
                    	badge.setTextColor(Color.WHITE);
                    }
                    else
                    {	badge.setBackgroundColor(Color.WHITE);
        				badge.setTextColor(Color.DKGRAY);
                    }

                    // Paid entries show a check mark, and unpaid ones clear any mark left from a
                    // recycled row.
                    if (p.isPaid())
                    	badge.setText("\u2714");
                    else
                    	badge.setText("");    				

            		LessonUtils.bindAssessmentView((ViewGroup)view,p);
            		
            		TextView notesNBtn=(TextView)view.findViewById(R.id.ImageButton01);
            		
            		// The notes button shows only when getCheckOut is not -1, and opens the
            		// planner for this row's tag.
            		if (p.getCheckOut()!=-1)
            		{	notesNBtn.setVisibility(View.VISIBLE);
            			notesNBtn.setOnClickListener(new View.OnClickListener()
            			{	@Override
            				public void onClick(View v)
            				{	openPlanner(row);
            				}		
            			});
            		}
            		else
            			notesNBtn.setVisibility(View.GONE);
            		
            		TextView nextBtn=(TextView)view.findViewById(R.id.Button01);
            		
            		// The next button shows only when getCreatedAt() is not -1.
            		if (p.getCreatedAt()!=-1)
            		{	nextBtn.setVisibility(View.VISIBLE);
            			nextBtn.setOnClickListener(new View.OnClickListener()
            			{	@Override
            				public void onClick(View v)
            				{	ActivityLauncher.startCalendar(activity, classId, -1, p.getCreatedAt(),p.getStart());
            				}		
            			});
            		}
            		else
            			nextBtn.setVisibility(View.GONE);
            		
            		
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
