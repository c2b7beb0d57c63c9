/*
 * Basic list panel: it creates a divider-less ListView that fills its parent and keeps the
 * activity and database. It reads the page size from default shared preferences and builds a count
 * label from it. release clears the activity, list and database.
 */
package unnamed;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListPanel2  
{	protected int pageSize=15;
	protected Database source=null;
	protected Activity activity;	
	protected ListView list;
	private TextView countLabel;
	
	public ListPanel2(Activity activity, Database source)
    {	this.activity=activity;
        this.list=new ListView(activity);
        this.list.setDividerHeight(0);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        this.list.setLayoutParams(params);
        
        this.source=source;            	
       
       // Must run before the label is built, because the label text uses pageSize.
       this.loadPageSize();
       
       this.countLabel=new TextView(this.activity);
       this.countLabel.setText(this.activity.getText(R.string.ui_only)+ " "+this.pageSize+" "+this.activity.getText(R.string.ui_items));
    }	

    private void loadPageSize()
    {	this.pageSize=PreferenceSettings.getIntPref("a.a", "50",PreferenceManager.getDefaultSharedPreferences(this.activity));
    }
  
    public ViewGroup getRoot()
    {	return this.list;
    }
    
	public void release()
	{	this.activity=null;
		this.list=null;
		this.source=null;
	}
}
