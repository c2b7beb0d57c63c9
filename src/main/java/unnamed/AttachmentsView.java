/*
 * Lists the file attachments (stored as dated notes) for one time period in a ListView and lets
 * the user open, delete, edit and add them. loadAttachments fetches the notes through
 * DbRecordLoader and binds an AttachmentAdapter, whose rows are tagged so onItemClick can open the
 * file with a chooser. A confirmed item action slides the row out and deletes its record. New
 * files arrive through onActivityResult, either from the file chooser started in onOpen or from
 * the camera started in onStart, and are inserted for the current period before the controller is
 * flagged to reload. select copies a note into the controller's AttachmentPage form, and onPause
 * writes that form back.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass_d.main.EE;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

import java.io.File;
import java.util.Date;
import java.util.List;

public class AttachmentsView extends PeriodSelector 
{
	/**
	 * The list handed to the adapter on first load; onItemAction removes deleted notes from it
	 * directly before notifying the adapter.
	 */
	private List<DatedNote> attachments = null;
	/**
	 * Null until onStart creates it or restoreState rebuilds it; the request-40 branch of
	 * onActivityResult needs it set.
	 */
	private ImagePicker imagePicker = null;
	/**
	 * Absolute path of the last file returned by the chooser for request 38 or 39.
	 */
	private String pickedPath = "";
	
 	public AttachmentsView(BaseTabPage controller, Activity hostActivity, Database qry, View.OnTouchListener clickHandler, long minTime, long maxTime)
	{	super(hostActivity, qry, minTime, maxTime);
		// The list view that loadAttachments fills; controller is later cast to AttachmentPage to
		// reach the edit form.
		this.container = new ListView(hostActivity);
		this.headerRes = R.string.s_501;
		this.messageRes = R.string.s_500; 
		this.controller = controller;
	}
	@Override
	public void refresh()
	{	loadAttachments(startTime, endTime);
	}
	/**
	 * An endTime of -1 means no period: nothing is loaded and the stored period stays unchanged.
	 */
	public void loadAttachments(long minTime, long maxTime)
	{	if ( maxTime != -1 )
		{	startTime = minTime;
			endTime = maxTime;
			attachments = DbRecordLoader.listNotes(attachments, getQuery(), startTime, endTime, refreshDelay, null, null, 0);
			// The adapter is created once, with this view as its touch listener; later loads only
			// notify it of the changed list.
			if ( ((ListView)container).getAdapter() != null )
				 ((ArrayAdapter<?>)((ListView)container).getAdapter()).notifyDataSetChanged();
			else ((ListView)container).setAdapter(new AttachmentAdapter(activity, 0, attachments, this));
		}
	}
	@Override
	public void buildContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{	if ( !controller.animating ) 
			super.buildContextMenu(menu, view, menuInfo);
	}
	@Override
	public boolean onMenuItemSelected(MenuItem item, final View view)
	{	
		Row currentItem = (Row)view.getTag();
		return super.onMenuItemSelected(item, view);
	}
	@Override
	public void onItemAction(final Activity activity, final Cell cell, final View view)
	{	if ( cell == null || cell.getItem() == null ) return;
		if ( !(cell.getItem() instanceof DatedNote) ) return;
		
		// On confirmation the row slides out, and the record is deleted only when the animation
		// ends.
		UiUtils.showConfirmDialog(activity, R.string.s_505, R.string.s_504, 2130837539, 
		new DialogInterface.OnClickListener()
		{ @Override public void onClick(DialogInterface dialog, int button) 
		  {	Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_right_dismiss);
            // Fill-after keeps the row in its slid-out position until it is hidden below.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() 
            { 
            	@Override public void onAnimationStart(Animation animation) {;} 
            	@Override public void onAnimationRepeat(Animation animation) {;} 
            	@Override public void onAnimationEnd(Animation animation) 
            	{	final DatedNote attachment = (DatedNote) cell.getItem();
                  	if ( attachment != null )
                  	{	AttributeTable.deleteAttribute(getQuery().database, attachment.getId());
                		// getView makes recycled rows visible and clickable again, so hiding the
                		// row here does not carry over to other notes.
                		view.setVisibility(View.GONE);
                  		view.setClickable(false);
                  		attachments.remove(attachment);
              			((ArrayAdapter<?>)((ListView)container).getAdapter()).notifyDataSetChanged();
                  	}
            	}
            });
            view.startAnimation(anim);
           }
        });
	}
	
	@Override
	public void select(Identified selectedItem)
	{	super.select(selectedItem);
		
		if ( selectedItem instanceof DatedNote )
		{	DatedNote attachment = (DatedNote)selectedItem;
			if ( attachment != null )
			{	controller.pendingAction = 101;
				((AttachmentPage)controller).expand();
				((AttachmentPage)controller).rateField.setText(attachment.getTitle());
	    		((AttachmentPage)controller).nameField.setText(attachment.getDescription());
	    		((AttachmentPage)controller).fileView.setText(attachment.getText());
	    		DateUtils2.showDate(attachment.getDate(), ((AttachmentPage)controller).dateView, ((AttachmentPage)controller).dateClearButton);
			}		
    	}
	}
    /**
     * Rows are inflated once and tagged with a Row of type 14, which onItemClick requires, and
     * registered for the host's context menu; recycled rows only get their item and texts
     * replaced.
     */
    public class AttachmentAdapter extends ArrayAdapter <DatedNote>
    {	   
         List <DatedNote> items = null;
         Context context = null;
         View.OnTouchListener touchListener = null;

         public AttachmentAdapter (Context context, int listItemViewResId, List <DatedNote> items, View.OnTouchListener clickHandler) 
         {
              super(context, listItemViewResId, items);
              this.items = items;
              this.context = context;
              this.touchListener = clickHandler;
         }
         @Override
         public View getView(int position, View view, ViewGroup parent)
         {	 
              Row rowTag = null;
              DatedNote item = items.get(position);
              if (view == null) 
              {	  view = UiUtils.inflate(AttachmentsView.this.activity, R.layout.attachment_item);
            	  view.setOnTouchListener(touchListener);
            	  rowTag = new Row();
				  view.setTag(rowTag);
				  rowTag.setType(14);
				  AttachmentsView.this.activity.registerForContextMenu(view);
              } else 
            	  rowTag = (Row) view.getTag();  
              // Resets the hidden, unclickable state left by onItemAction on a deleted row.
              view.setVisibility(View.VISIBLE);
              view.setClickable(true);
              rowTag.setItem(item);          
            
              // Drops the fill-after slide-out state that a recycled view may still hold.
              view.clearAnimation();
               
              // Takes the last four characters of the path: "/sdcard/a.pdf" gives ".pdf", and a
              // path of four characters or fewer gives "".
              String fileType = (item.getDescription().length() > 4) ? 
            		            item.getDescription().substring(item.getDescription().length() - 4) : "";
              TextView textView = (TextView)view.findViewById(R.id.attachment_date);
              textView.setText(DateUtils2.formatDefaultFlagged(item.getDate(), true)); 
              
              textView = (TextView)view.findViewById(R.id.attachment_desc);
              textView.setText(item.getText()); 
              
              textView = (TextView)view.findViewById(R.id.attachment_file);
              // Shows the part after the last slash; with no slash, lastIndexOf gives -1 and the
              // whole string is shown.
              textView.setText(item.getDescription().substring(item.getDescription().lastIndexOf("/") + 1)); 
             
              if ( fileType.equalsIgnoreCase(".dat") ) ((ImageView)view.findViewById(R.id.attachment_icon)).setImageResource(R.drawable.computer);
              if ( fileType.equalsIgnoreCase(".pdf") ) ((ImageView)view.findViewById(R.id.attachment_icon)).setImageResource(R.drawable.pdf);
              if ( fileType.equalsIgnoreCase(".csv") ) ((ImageView)view.findViewById(R.id.attachment_icon)).setImageResource(R.drawable.evaluation);
              if ( fileType.equalsIgnoreCase(".png") || fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase("jpeg")
            	|| fileType.equalsIgnoreCase(".bmp") || fileType.equalsIgnoreCase(".gif") ) 
                  ((ImageView)view.findViewById(R.id.attachment_icon)).setImageResource(R.drawable.ic_image);
         
              return view;
         }
	     /**
	      * Null observers are ignored instead of being passed to the superclass.
	      */
	     @Override
	     public void unregisterDataSetObserver (DataSetObserver observer)
	     { 	if ( observer != null) super.unregisterDataSetObserver(observer); }      
    }
	@Override
	public void showEditDialog()
	{
	}
	@Override
	public void onItemClick()
	{ 	if ( touchedView == null ) return;
		if ( touchedView.getTag() == null ) return;
		if ( !(((Cell)touchedView.getTag()).getItem() instanceof DatedNote) ) return;
		
   	 	Row tag = (Row)touchedView.getTag();
		if ( tag == null || tag.getType() != 14 ) return;
		DatedNote doc = (DatedNote)tag.getItem();
		selectedTag = tag;
		if ( doc != null )
		{	String path = doc.getDescription();
			File file = new File(path);
			path = (doc.getDescription().replaceAll(" ", "%20"));
			if ( !file.exists() )
			{	StorageUtil.logPlain(path+"  NOT FOUND!");
				// fall back to the same file below the current storage folder
				String sPrefix = StorageUtil.getFolderName();
 		    	String result = path;
 		    	// The rebased path keeps what follows the last occurrence of the folder name: with
 		    	// name "docs", "/old/docs/sub/a.pdf" becomes getFolderPath() + "/sub/a.pdf".
 		    	// Without it, only the file name is kept.
 		    	if ( result.contains(sPrefix) )
 		    	{  	int index = result.lastIndexOf(sPrefix);
 		    		result = result.substring(index + sPrefix.length());
	 		    	result = StorageUtil.getFolderPath() + result;
 		    	} else 
 		    		result = StorageUtil.getFolderPath() + "/" + file.getName();
 				file = new File(result);
 				StorageUtil.logPlain("USING "+result+"  INSTEAD!");
 				path = result;
 			}
 	    	Intent myIntent = new Intent(Intent.ACTION_VIEW);
 	    	// The MIME type comes from the path, and NO_HISTORY keeps the viewer off the back
 	    	// stack. If no app can handle the chooser, the exception is only logged.
 	    	myIntent.setDataAndType(Uri.parse("file://"+path), StorageUtil.getMimeType(path));
 	    	myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
 	    	Intent ie = Intent.createChooser(myIntent, "Open File");
     		try 
     		{ activity.startActivity(ie); 
     		} catch (ActivityNotFoundException e) 
     		{ StorageUtil.logException("oLEST", e);
     		}
 	 	} 
	}
	@Override
	public void release()
	{	super.release();	
		// Clears the row remembered by onItemClick.
		selectedTag = null;
	}
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{	boolean result = false;
		// 38: file picked to be attached directly
		if ( requestCode == 38 && intent != null )
	    {  	@SuppressWarnings("unchecked")
			List<LocalFile> files = (List<LocalFile>) intent.getSerializableExtra(FileChooserActivity._Results);
			// Only the first chosen file is used.
			pickedPath = files.get(0).getAbsolutePath();
			 // Inserts the new record for the current period with empty texts and the current
			 // date; the two -1 arguments stand for no key.
			 AttributeTable.insertAttribute(query.database, -1, -1, startTime, endTime, "", pickedPath, "", new Date(), CryptoUtil.DEFAULT_MODE, 0);		 
			 // Makes the controller reload so the new attachment appears.
			 controller.needsReload = true;
			 controller.updateButtonVisibility(false);
			 result = true;
        // 39: file picked for the edit form
        } else if ( requestCode == 39 && intent != null )
	    {  	@SuppressWarnings("unchecked")
			List<LocalFile> files = (List<LocalFile>) intent.getSerializableExtra(FileChooserActivity._Results);
			pickedPath = files.get(0).getAbsolutePath();
	    	((AttachmentPage)controller).nameField.setText(pickedPath);
	    	result = true; 
	    // 40: photo taken
	    } else if ( requestCode == 40 ) 
	    {	if ( resultCode == Activity.RESULT_OK )
		    {	String fileName = imagePicker.saveImage(activity, null, StorageUtil.getFolderPath(), intent);
		    	if ( fileName != null )
		    		AttributeTable.insertAttribute(query.database, -1, -1, startTime, endTime, "", StorageUtil.getFolderPath()+"/"+fileName, "", new Date(), CryptoUtil.DEFAULT_MODE, 0);
		    	controller.needsReload = true;
		    	controller.updateButtonVisibility(false);
		    } 
		    result = true;
		} 
		return result;
	}
	/**
	 * A period is required first. Inside the entry editor (EE) onFinishing is called and the
	 * chooser still opens; anywhere else a message is shown and nothing opens.
	 */
	@Override
	public void onOpen()
	{	if ( endTime == -1 )
		{	if ( activity instanceof EE )
                ((EE) activity).onFinishing();
			else 
			{	UiUtils.showMessage(activity, R.string.s_603, R.string.s_602, null);
				return;
			}
		}     
		// Reached only with a period set or inside EE.
		super.onOpen();
		Intent intent = new Intent(activity, FileChooserActivity.class);
	    intent.putExtra(FileChooserActivity._Rootpath, (Parcelable)(new LocalFile(StorageUtil.getFolderPath())));
        // The pattern matches any file name.
        intent.putExtra(FileChooserActivity._RegexFilenameFilter, ".*\\.*$");
		intent.putExtra("useLastUsedFolder", true);
		// The chosen file comes back in onActivityResult as request 38.
		activity.startActivityForResult(intent, 38);
	}
    @Override
	public void onStart()
	{  if ( endTime  == -1 )
       { if ( activity instanceof EE )
              ((EE) activity).onFinishing();
         else 
         {	UiUtils.showMessage(activity, R.string.s_603, R.string.s_602, null);
         	return;
         }
       }     
       super.onStart();
       StorageUtil.appendToLogFile("ATT: Add Image ", "/image.log");
       if ( imagePicker == null ) imagePicker = new ImagePicker();        
       // The photo comes back in onActivityResult as request 40.
       imagePicker.takePhoto(activity, PreferenceSettings.AllowOfflineEdit, false, 40);
    }
	@Override
	public void onPause() 
	{	SQLiteDatabase handle = query.database; 
		String rate = ((AttachmentPage)controller).rateField.getText().toString();
		String desc = ((AttachmentPage)controller).fileView.getText().toString();
		String path = ((AttachmentPage)controller).nameField.getText().toString();
		// The chosen date is kept as the date view's tag; without one, the current time is stored.
		Date noteDate = (Date)((AttachmentPage)controller).dateView.getTag();
		if ( noteDate == null )
			 noteDate = new Date();
	    AttributeTable.insertAttribute(handle, selectedKey, -1, 
	    		                       startTime, endTime, desc, path, rate, noteDate, CryptoUtil.DEFAULT_MODE, 0);
	    controller.needsReload = true;
	    controller.updateButtonVisibility(false);
	}

	/**
	 * Only an existing picker has state to keep.
	 */
	public void saveState(Bundle outState)
	{	if ( imagePicker != null )
		{	imagePicker.saveState(outState);
		}
	}

	public void restoreState(Bundle savedInstanceState)
	{	if ( ImagePicker.hasSavedState(savedInstanceState) )
		{ 	imagePicker = new ImagePicker(); 
			imagePicker.restoreState(savedInstanceState);
		}
	}
}
