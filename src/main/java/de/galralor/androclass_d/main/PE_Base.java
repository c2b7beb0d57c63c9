/*
 * Edits a single pupil record: name fields, address and contact data, birth date, gender, hand,
 * size, colours, photo, class membership, and three collapsible drug sections whose values are
 * stored as separate Contact rows. onCreate builds the widgets and text watchers, loads the pupil
 * list of the current class for paging, and then calls FillInfos. FillInfos copies a Transaction2,
 * or a snapshot kept across a configuration change, into the views and finally clears dataChanged.
 * Watchers and actions set dataChanged, and onFinishing writes the views back through saveTask, so
 * paging to another pupil by swipe or Ctrl+arrow saves pending edits before the next record is
 * loaded. Gallery, camera and crop work happens in other activities; their results are routed by
 * the insertRequest code, which is kept in the saved instance state.
 */
package de.galralor.androclass_d.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.base.PasswordLockActivity;
import de.galralor.androclass.view.InputField;
import de.galralor.androclass_d.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.AttachmentPage;
import unnamed.Cell;
import unnamed.CellFactory;
import unnamed.CheckableItem;
import unnamed.ColorUtils;
import unnamed.ContactDialogs;
import unnamed.Contact;
import unnamed.CacheUtil;
import unnamed.DateSetHandler;
import unnamed.DateUtils2;
import unnamed.DbRecordLoader;
import unnamed.ImagePicker;
import unnamed.ImageUtils;
import unnamed.ItemFilterDialog;
import unnamed.LicenseConstants;
import unnamed.LicenseConstants;
import unnamed.PdfDetailExporter;
import unnamed.PreferenceSettings;
import unnamed.PupilClassTable;
import unnamed.Registry;
import unnamed.RetainedState;
import unnamed.ResourceKeys;
import unnamed.RowIdHolder;
import unnamed.SimplePage;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;
import unnamed.Transaction2;
import unnamed.UiUtils;

/**
 * Implements View.OnTouchListener so that every view registered with setOnTouchListener(this)
 * passes its touches to gestureDetector. Taps therefore reach those views only through
 * performTapClick, and horizontal drags page between pupils.
 */
public class PE_Base extends DialogActivity implements View.OnTouchListener {
	/**
	 * Read once per class load and placed before the pupil's short name to form the PDF file name
	 * in exportPdf.
	 */
	private static final String exportPrefix = ResourceKeys.getString(2);
	
    /**
     * Receives every touch event from onTouch. Its GestureHandler turns taps into clicks on the
     * last touched view and turns horizontal scrolls into pupil paging.
     */
    protected GestureDetector gestureDetector;	
	
    // Keys for the saved instance state
	private final String insertRequestStateKey = "ins_cra";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState, so that
	 * a pending image request code and image Uri survive recreation of the activity.
	 */
	private final String imageUriKey = "ins_siu";
	
	// birthday
	public static int birthYear = -1;
	
	/**
	 * Passed in pairs to LicenseConstants.checkGate in FillInfos. The second check runs only when
	 * the first call returns true. The fields are static, so every instance shares one set of
	 * values.
	 */
	public static int gateThird = 14;
	public static int gateSecond = 3;	
	public static int gateFirst = 70;
	private InputField pupilName;
	private InputField pupilSurname;
	/**
	 * Labels of the hand spinner. The selected position is stored unchanged as the pupil's flags
	 * value, which FillInfos accepts only in the range 0 to 2.
	 */
	private String[] hands;
	private ImageView photo;
	private View photoDelButton;
	private View photoFromAlbuButton;
	private View photoFromCamButton;
	private View rotPhotoRightButton;
	private View rotPhotoLeftButton;
	private View rotPhotoCropButton;
	/**
	 * Only written to and read from the instance state bundle in this class.
	 */
	private Uri imageUri;
	private Animation animeRight;
	private Animation animeLeft;
	private Animation slide_in_right;
	private Animation slide_out_left;
	private Animation slide_in_left;
	private InputField pupilAddress;
	private InputField pupilNote;
	private InputField pupilEMail;
	private TextView classNamesView;
	private Spinner gender;
	private Spinner pupilClassSpinner;
	private Spinner hand;
	private TextView birthDate;
	private InputField pupilSize;
	/**
	 * Id of the class whose pupils are paged through. It is taken from the saved state and
	 * otherwise from the "class" extra; -1 means that neither supplied one.
	 */
	private RowIdHolder groupIdVal = new RowIdHolder();
	/**
	 * Id of the class chosen in pupilClassSpinner. It is -1 when the placeholder entry is
	 * selected, and it is persisted through the pupil's timestamp field.
	 */
	private RowIdHolder rowidVal = new RowIdHolder();
	private TextView phone;
	private InputField comment;
	private TextView photoPathView;
	private TextView backColorView;
	private TextView textColorView;
	private InputField pupilWeight;
	private InputField pupilAge;
	private Animation slide_out_right;
	private AttachmentPage attachmentPage;
	private View contextMenuView;
	/**
	 * Pupils of the current class in the sorted order from DbRecordLoader. posInList indexes into
	 * this list, and swipes move through it in that order.
	 */
	private List<Transaction2> pupils;
	/**
	 * Each array holds one field per drug section, index 0 to 2. fillDrug and readContact map
	 * every array to a fixed Contact property, so those two methods must stay in step.
	 */
	private InputField[] drug = new InputField[3];
	private InputField[] dose = new InputField[3];
	private InputField[] unit = new InputField[3];
	private InputField[] route = new InputField[3];
	private InputField[] freq = new InputField[3];
	private InputField[] remark = new InputField[3];
	private InputField[] amount = new InputField[3];
	private InputField[] comm = new InputField[3];
	private InputField[] dat = new InputField[3];
	private InputField[] untill = new InputField[3];
	private InputField[] doc = new InputField[3];
	/**
	 * Contacts currently loaded for the three drug sections. saveContact replaces each entry with
	 * the edited contact it saves.
	 */
	private Contact[] drugContacts = new Contact[3];
	private Transaction2 pupil = null;
	/**
	 * Path of the photo currently shown. An empty string means no photo, and the rotate, crop and
	 * delete actions check for that.
	 */
	private String nowphoto = "";
	private String oldphoto = "";
	/**
	 * True only while onRetainNonConfigurationInstance runs saveTask. It tells saveTask to skip
	 * writing the drug contacts to the database.
	 */
	private boolean retainingState = false;
	/**
	 * View that received the most recent touch. performTapClick clicks it, and onScroll disables
	 * it briefly when it is an InputField.
	 */
	private View last = null;
	/**
	 * Set when a swipe starts a page change and cleared when the slide-in animation begins. While
	 * it is set, the photo buttons and the long tap do nothing.
	 */
	private boolean animating = false;
	/**
	 * Holds the checked and default state of every class for this pupil. FillInfos replaces it
	 * with a fresh or retained instance, and the class dialog edits it.
	 */
	private ItemFilterDialog groupPrototypes = new ItemFilterDialog();
	/**
	 * Backing list of pupilClassSpinner. refreshClassList refills this same list in place and then
	 * notifies the spinner's adapter.
	 */
	private List<String> groupsView = null;
	View birthDateClear = null;
	/**
	 * Pair of views that switch between the main and the secondary layout. switchView and
	 * showMainView toggle lvm/lvv together with lvm1/lvv1.
	 */
	private View lvm = null;
	private View lvv = null;
	private View lvm1 = null;
	private View lvv1 = null;
	private LicenseConstants licenseInfo = null;

	@Override
	protected void onCreate(Bundle inst) {
		super.onCreate(inst);
		layoutId = R.layout.pupil_details;
		setContentView(R.layout.pupil_details1);
		int count;
		setTitleResource(R.string.pupil_title);
		
		// bg
        secondaryView = findViewById(R.id.peb);
        // The background takes part in gesture detection, so swipes anywhere on it can page
        // between pupils.
        secondaryView.setOnTouchListener(this);
        lvm = findViewById(R.id.lvm);
        lvv = findViewById(R.id.lvv);
        lvm1 = findViewById(R.id.lvm1);
        lvv1 = findViewById(R.id.lvv1);
        // lvm and lvv exist only in some layouts. Their clicks switch to the secondary view or
        // back to the main view.
        if(lvm != null && lvv != null) {
        lvm.setOnClickListener(new View.OnClickListener() {
           @Override
		public void onClick(View v) {
        	   switchView();
           }
        });
        lvv.setOnClickListener(new View.OnClickListener() {
            @Override
		public void onClick(View v) {
         	   showMainView();
            }
         });	
        }		
        
		// The bounce animations play when no further pupil exists in the swipe direction. For the
		// next pupil, slide_out_left and slide_in_right play in sequence; for the previous pupil,
		// slide_out_right and slide_in_left do. setFillAfter keeps the outgoing view in its end
		// position until the incoming animation starts.
		animeRight = AnimationUtils.loadAnimation(this, R.anim.bounce_right_tiny);
		animeRight.setFillAfter(false);
		animeLeft = AnimationUtils.loadAnimation(this, R.anim.bounce_left_tiny);
		animeLeft.setFillAfter(false);
		slide_in_right = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slide_out_left = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		slide_out_left.setFillAfter(true);
		slide_in_left = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slide_out_right = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slide_out_right.setFillAfter(true);
		hands = getResources().getStringArray(R.array.hands);
		classNamesView = (TextView) findViewById(R.id.pb_birth);
        // The class id comes from the saved state when there is one. Otherwise it starts at -1 so
        // that the "class" extra is consulted next.
        if (!(inst == null)) {
        	groupIdVal.setRowId( inst.getLong( "class" ));
        } else {
        	groupIdVal.setRowId(-1);
        }
        
        if ((groupIdVal.getRowId() == -1) && extras.containsKey("class")) {
        	groupIdVal.setRowId(extras != null ? extras.getLong("class") : -1);
        } 
        
        String savedName;
        if (!(inst == null)) {
        	savedName = inst.getString("name");
        } else {
        	savedName = "";
        }

        // the name from the extras is read but not used
        if ((savedName == null || savedName.equals("") && extras.containsKey("name")) && extras != null) {
        	extras.getString("name");
        } 
        
        // Loads the class's pupils and looks up itemId in the list. If itemId is not found,
        // posInList keeps its initial 0 and pupil stays null, so FillInfos then reads the record
        // from the database.
        pupils = DbRecordLoader.listTasksSorted(helper, Long.valueOf(groupIdVal.getRowId()), null, false, false);
        for (Transaction2 pupil : pupils) {
        	if (pupil.getId() == itemId) {
        		count = pupils.indexOf(pupil);
        		posInList = count;
        		this.pupil = pupil;
        		break;
        	}
        }
        
        // Counts an edit only while allowBackPress is false. The setText calls made while fields
        // are filled therefore do not mark the record changed, and an existing record is also
        // added to Registry's pending ids.
        TextWatcher tw = new TextWatcher() {
           @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
           	if(!allowBackPress) {
                if (itemId != -1) {
                	Registry.addPendingId(Long.valueOf (itemId));
                }
           		dataChanged = true;
           	}
        	}
           @Override
		public void afterTextChanged(Editable s) {}
           @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           }
        };  
        
        TextWatcher tw1 = new TextWatcher() {
            @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            	if(!allowBackPress) {
                 if (itemId != -1) {
                 	Registry.addPendingId(Long.valueOf (itemId));
                 }
            		dataChanged = true;
            	}
         	}
            @Override
		public void afterTextChanged(Editable s) {}
            @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
         };         
                
        // Unlike tw and tw1, this watcher only sets dataChanged and registers no pending id. It is
        // attached to classNamesView and photoPathView.
        TextWatcher tw2 = new TextWatcher() {
           @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
         	   if(!allowBackPress) {
         		   dataChanged = true;
         	   }
        	}
           @Override
		public void afterTextChanged(Editable s) {}
           @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           }
        }; 
        
        pupilName = UiUtils.createInputField(this, tw, R.id.txt_pupil_surname, R.id.etlbl_pupil_name);
        pupilSurname = UiUtils.createInputField(this, tw, R.id.txt_pupil_name, R.id.etlbl_pupil_surname);
        pupilWeight = UiUtils.createInputField(this, tw1, R.id.txt_pupil_weight, R.id.etlbl_pupil_weight);
        // Empty in this class. A subclass override receives tw so it can attach it to fields of
        // its own.
        attachTextWatcher(tw);   
        comment = UiUtils.createInputField(this, tw1, R.id.txt_pupil_comment, R.id.etlbl_pupil_comment);
        gender = UiUtils.createSpinner(null, R.id.sp_pupil_gender, R.id.splbl_pupil_gender, this, this.getResources().getStringArray(R.array.genders));

        // The tag of birthDate holds the Date being shown. saveTask stores that tag as the pupil's
        // date, and the click handlers below read and change it.
        birthDate = UiUtils.createTextView(this, tw, R.id.tb_pb_birth, R.id.tblbl_pupil_birth);
        
        // date view 
        birthDateClear = (View) findViewById(R.id.rl);
        // Run by DateSetHandler after a date is picked. It copies the picked year into the static
        // birthYear, so the remembered year carries over to the next pupil opened in the same
        // process.
        Runnable yearSetter = new Runnable() {
            @Override
			public void run() {
            	birthYear = DateUtils2.getYear((Date) birthDate.getTag());   		
        	}        	   
        };         
        DateSetHandler birthDateHandler = new DateSetHandler(birthDate, yearSetter, 0, birthDateClear);
        birthDate.setOnClickListener(new View.OnClickListener() {
     	   @Override
		public void onClick(View v)
     	       {
     		   	   // The far-future date is what this screen shows for "no birth date". When that
     		   	   // date is shown and a year has been remembered, the tag is moved to the same
     		   	   // day in birthYear before the picker opens, so the picker starts in that year.
     		   	   if(DateUtils2.isFarFuture((Date) birthDate.getTag()) && (birthYear != -1)) {
     		   	       if (birthDate.getTag() == null) {
                        birthDate.setTag(new Date());
                       }
     		   		   birthDate.setTag(DateUtils2.withYear((Date) birthDate.getTag(), birthYear));
     		   	   }
     	   UiUtils.showDatePickerDialog(PE_Base.this, birthDateHandler, v, birthDate);
     	      
     	   }
        });
        
        // date dialog
       	birthDateClear = (View) findViewById(R.id.rl);
       	// Clearing needs a confirmation. It then shows the far-future date, which is the same
       	// value FillInfos shows for a new pupil.
       	birthDateClear.setOnTouchListener(this);
        birthDateClear.setOnClickListener(new View.OnClickListener() {
    	   @Override
		public void onClick(View v)
    	       {
                DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
             	   @Override
				public void onClick(DialogInterface dialog, int data) {
             		   Date date = DateUtils2.getFarFuture();
                       DateUtils2.showDate (date, birthDate, birthDateClear);
             		   }
                };       	   	
 
                UiUtils.showConfirmDialog (PE_Base.this, R.string.warning, R.string.warning_delete_date, -1, dcl);
    	   }
        });	       
          
        // Filled by refreshClassList. Position 0 of the spinner is always the placeholder entry
        // inserted there.
        groupsView = new ArrayList<>();
        classNamesView = UiUtils.createTextView(this, tw2, 2131559209, 2131559208);
        pupilClassSpinner = UiUtils.createSpinnerWithListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected (AdapterView<?> parent, View view, int pos, long id) {
            	if(!allowBackPress) {
            		dataChanged = true;
            	}	
	        	
            	// Spinner positions are shifted by the placeholder. For example, position 1 maps
            	// to getCheckedIdAt(0), the first checked class, and position 0 maps to -1.
            	if(pos != 0) {
            		rowidVal.setRowId(groupPrototypes.getCheckedIdAt(pos-1));
                } else {
                 	rowidVal.setRowId(-1);                  	
                }
             
             }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        }, R.id.sp_cl, R.id.splbl_pupil_cl, this, groupsView, null, null);
        
        // note
        pupilNote = UiUtils.createInputField(this, tw, 2131559212, -1);
        
        pupilAddress = UiUtils.createInputField(this, tw1, R.id.txt_pupil_address, R.id.etlbl_pupil_address);
        pupilAge = UiUtils.createInputField(this, tw1, R.id.txt_pupil_age, R.id.etlbl_pupil_age);
        
        pupilEMail = UiUtils.createInputField(this, tw1, R.id.txt_pupil_email, R.id.etlbl_pupil_email);
        
        phone = UiUtils.createInputField(this, tw1, R.id.txt_pupil_phone, R.id.etlbl_pupil_phone);
        
        pupilSize = UiUtils.createInputField(this, tw1, R.id.txt_pupil_size, R.id.etlbl_pupil_size);

        // Image path
        photoPathView = UiUtils.createInputField(this, tw2, R.id.txt_pupil_image, R.id.etlbl_pupil_image);      	

        backColorView = UiUtils.createTextView(this, tw1, R.id.tb_pb_bco, R.id.tblbl_pupil_bco);
        textColorView = UiUtils.createTextView(this, tw1, R.id.tb_pupil_tco, R.id.tblbl_pupil_tco);
        hand = UiUtils.createSpinner(null, R.id.sp_pupil_hand, R.id.splbl_pupil_hand, this, hands);

        
        // Image stuff
        photo = (ImageView) findViewById(R.id.ImageView01);
        // The photo takes part in gesture detection. A long tap opens the gallery, but only while
        // no page animation is running.
        photo.setOnTouchListener(this);
        photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
			public boolean onLongClick(View v) {
                if(animating)
                     return true;      if(!allowBackPress) {
                     	dataChanged = true;
                     }

                if (itemId != -1) {
                	Registry.addPendingId(Long.valueOf (itemId));
                }
             	StorageUtil.appendToLogFile ("AR: Choose Image via long tap on image", "/image.log");
             	pickImageFromGallery();
                return true;
            }
        });        
        photoDelButton = (View) findViewById(R.id.bt_addPhoto_delete);
        photoDelButton.setOnTouchListener(this);
        photoDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	if(animating) return;
                final DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                   @Override
				public void onClick(DialogInterface dialog, int which) {
                      if (itemId != -1) {
                      	Registry.addPendingId(Long.valueOf (itemId));
                      }
               		  dataChanged = true;
                      clearImage();
                   }
                };
                // The confirmation appears only when a photo is set. With no photo the delete tap
                // does nothing.
                if((nowphoto != null)  && (nowphoto.length() > 0)) {
                UiUtils.showConfirmDialog(PE_Base.this, 
           	    		   2131166746,
    					       R.string.pupl_no_pic,
    					       -1,
    					       cl);
                }
            }         
            
        });
    	photoFromCamButton = (View) findViewById(R.id.bt_addPhoto_Camera);
    	photoFromCamButton.setOnTouchListener(this);
    	photoFromCamButton.setOnClickListener(new View.OnClickListener() {
              @Override
			public void onClick(View v) {
            	  if(animating) return;
                  if (itemId != -1) {
                  	Registry.addPendingId(Long.valueOf (itemId));
                  }            	  
              	  StorageUtil.appendToLogFile ("AR: Shoot Image via camera button", "/image.log");
             	  captureImageFromCamera();
              }
        });
    	
        photoFromAlbuButton = (View) findViewById(R.id.bt_addPhoto_Open);
        photoFromAlbuButton.setOnTouchListener(this);
        photoFromAlbuButton.setOnClickListener(new View.OnClickListener() {
               @Override
			public void onClick(View v) {
            	   if(animating) return;
                    if (itemId != -1) {
                    	Registry.addPendingId(Long.valueOf (itemId));
                    }            	   
                   dataChanged = true;
               	   StorageUtil.appendToLogFile ("AR: Choose Image via gallery button", "/image.log");
                   pickImageFromGallery();
               }
            });
        
        rotPhotoRightButton = (View) findViewById(R.id.bt_addPhoto_Rot_Right);
        rotPhotoRightButton.setOnTouchListener(this);
        rotPhotoRightButton.setOnClickListener(new View.OnClickListener() {
               @Override
			public void onClick(View v) {
        		   // Rotation needs an existing photo path. Each rotate button turns the image
        		   // file and reloads the preview through rotateImage.
        		   if(animating || (nowphoto == null)  || (nowphoto.length() < 1)) {
        			   return;
        		   }
                    if (itemId != -1) {
                    	Registry.addPendingId(Long.valueOf (itemId));
                    } 
                    rotateImage(90);
               }
            });
        
        rotPhotoLeftButton = (View) findViewById(R.id.bt_addPhoto_Rot_Left);
        rotPhotoLeftButton.setOnTouchListener(this);
        rotPhotoLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	 if(animating || (nowphoto == null)  || (nowphoto.length() < 1)) {
            		 return;
            	 }
                 if (itemId != -1) {
                	   Registry.addPendingId(Long.valueOf (itemId));
                 } 
                rotateImage(270);                
            }
        });
        
        rotPhotoCropButton = (View) findViewById(R.id.bt_addPhoto_Crop);
        rotPhotoCropButton.setOnTouchListener(this);
        rotPhotoCropButton.setOnClickListener(new View.OnClickListener() {
               @Override
			public void onClick(View v) {
            	   if(animating || (nowphoto == null)  || (nowphoto.length() < 1)) {
            		   return;
            	   }
                    if (itemId != -1) {
                    	Registry.addPendingId(Long.valueOf (itemId));
                    }
                    // Code 35 makes onActivityResult treat the next result as a crop and makes
                    // onFinishing skip saving until that result arrives.
                    insertRequest = 35;
                    ImageUtils.cropImage(PE_Base.this, nowphoto);
               }
            });
        // end image
        
        ((ViewGroup) findViewById(R.id.pebl)).setOnTouchListener(this);
        
        // Must exist before the first touch reaches onTouch. Every view registered above calls
        // into it.
        gestureDetector = new GestureDetector(this, new GestureHandler());
      
        // setupHelpBubble creates attachmentPage, which FillInfos uses right away through setIds,
        // so this call has to come before FillInfos.
        setupHelpBubble(inflateSectionGroups(tw1));
        FillInfos ();
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
       
        // onCreate ends with clearAllowBackDelayed(500). allowBackPress is what keeps the watchers
        // from counting the setText calls as edits.
        clearAllowBackDelayed(500);
	}
	
    /**
     * Empty in this class. onCreate calls it with tw after the first name fields are created.
     */
    protected void attachTextWatcher(TextWatcher tw) {
	}

	/**
	 * Called by FillInfos with the loaded pupil after the base fields are filled. It is empty in
	 * this class.
	 */
	protected void populateTask(Transaction2 tsk) {	
    }
	
	/**
	 * Called at the end of saveTask, after all base fields are copied into tsk. It is empty in
	 * this class.
	 */
	protected void saveFromTask(Transaction2 tsk) {			
	}

	/**
	 * Builds the AttachmentPage inside BaseView and extrach with a single SimplePage that wraps
	 * the inflated drug sections. onPanelsReady is called only after the panel has been added.
	 */
	private void setupHelpBubble(ViewGroup bg) {
        attachmentPage = new AttachmentPage (this, (ViewGroup) findViewById(R.id.BaseView), (ViewGroup) findViewById(R.id.extrach), prefs, helper,
        0,
        0L, itemId);

        attachmentPage.addPanel(getText(R.string.pupl_details).toString(), 2130837640, new SimplePage(attachmentPage, this, helper, this, bg), false, false, false);
        attachmentPage.setIgnoreSelection(true);
        attachmentPage.onPanelsReady();
	}
	
	/**
	 * Inflates the three drug sections and creates all eleven input fields of each one. The
	 * returned group becomes the content of the attachment panel.
	 */
	private ViewGroup inflateSectionGroups (TextWatcher tw2) {
		ViewGroup bg = (ViewGroup)UiUtils.inflateLayout(this, R.layout.pupil_edit_cont);
        
        // setup sections
        View dv[] = new View[3];
        int d = 0;
        dv[d++] = bg.findViewById(R.id.drg1g);
        dv[d++] = bg.findViewById(R.id.drg2g);
        dv[d++] = bg.findViewById(R.id.drg3g);
        
        // A tap on a section header toggles the view that follows the header in its parent. It
        // swaps the cv_row and ex_row markers and commits the new state to the preferences under
        // "sbdcv" plus the header's child index plus one, storing 1 for shown and 0 for hidden.
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	ViewGroup vg = (ViewGroup) v.getParent();
            	int i = vg.indexOfChild(v);
            	
            	View vn = vg.getChildAt(i+1);
            	SharedPreferences.Editor editor = PasswordLockActivity.prefs.edit();
            	
            	if(vn.getVisibility() == View.GONE) {
            	    vn.setVisibility(View.VISIBLE);
            	    v.findViewById(R.id.cv_row).setVisibility(View.VISIBLE);
            	    v.findViewById(R.id.ex_row).setVisibility(View.GONE); 
                    editor.putLong("sbdcv" + (i + 1), 1);
            	    editor.commit();
            	} else {
            	    vn.setVisibility(View.GONE);
            	    v.findViewById(R.id.cv_row).setVisibility(View.GONE);
            	    v.findViewById(R.id.ex_row).setVisibility(View.VISIBLE);            	
                    editor.putLong("sbdcv" + (i + 1), 0);
            	    editor.commit();
            	} 
            	
            }
        };

        View cg[] = new View[3];
        View dg[] = new View[3];
        for(d=0; d <= 2; d++) {
        	dg[d] =  dv[d].findViewById(R.id.drgl);
        	cg[d] =  dv[d].findViewById(R.id.dr_title1);
        	CharSequence s = getText(R.string.drug)  + " " + (d + 1);
        	TextView tv = (TextView) cg[d].findViewById(R.id.dr_title);
        	tv.setText(s.toString());
        	cg[d].setOnClickListener(oc);
        	cg[d].setOnTouchListener(this);
            // The initial visibility of each section is read from "sbdcv1" to "sbdcv3". A missing
            // key reads as 0, so sections start hidden until they are opened once.
            if(prefs.getLong("sbdcv" + (d + 1),0) == 1) {
        	    dg[d].setVisibility(View.VISIBLE);
            } else {
        	    dg[d].setVisibility(View.GONE);              	
            }        	

            // Each field is looked up inside its own section view dv[d]. This lets the same layout
            // ids resolve to three separate fields.
            drug[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugName, R.id.drugNamelb, dv[d]);
            dose[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugDose, R.id.drugDoselb, dv[d]);
            unit[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugUnit, R.id.drugUnitlb, dv[d]);	
            route[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drgRouteName, R.id.drgRouteNamelb, dv[d]);
            freq[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugFreqName, R.id.drugFreqNamelb, dv[d]);
            dat[d]  = UiUtils.createInputFieldIn(this, tw2, R.id.drgDate, R.id.drgDatelb, dv[d]);
            untill[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drgUntill, R.id.drgUntilllb, dv[d]);
            remark[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugRem, R.id.drugRemlb, dv[d]);
            amount[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugAmount, R.id.drugAmountlb, dv[d]);
            comm[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugComment, R.id.drugCommentlb, dv[d]);
            doc[d] = UiUtils.createInputFieldIn(this, tw2, R.id.drugDocLbl, R.id.drugDocNamelb, dv[d]);            
        } 
		return bg;
	}

	
	public void showSelectClassDialog(View view) {	
        DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
            @Override
			public void onClick (DialogInterface dialog, int id) {
                // save selection
                saveClassSelections();
            }
        };        
        // The dialog edits the checked state in groupPrototypes. Only a confirming click writes
        // the changes through saveClassSelections.
        groupPrototypes.showChoiceDialog(this, R.string.class_name, dcl);			
	}

	/**
	 * Compares groupPrototypes with its defaults and writes the difference to the pupil-class
	 * table. Every item from getCheckedNotDefault loses its link, every item from
	 * getUncheckedDefault gains one, and each touched class has its cache entries reloaded. For an
	 * unsaved pupil (id -1) nothing is written, and onFinishing later links the checked classes to
	 * the new row. Returns whether any link changed.
	 */
	private boolean onClickSaveClassSelections (long id) {
        // unassign classes from pupils
        boolean changes = false;
        if (id != -1) {                
            for (CheckableItem item : groupPrototypes.getCheckedNotDefault()) {
        		dataChanged = true;
                PupilClassTable.deletePupilClass (helper.database, id, item.getId());
                CacheUtil.reloadEntries(helper, Long.valueOf(item.getId()));
                changes = true;
            }

            // assign new list of classes to pupil
            for (CheckableItem item : groupPrototypes.getUncheckedDefault()) {
        		dataChanged = true;
                PupilClassTable.savePupilClass (helper.database, -1, Long.valueOf(id), Long.valueOf(item.getId()));
                CacheUtil.reloadEntries(helper, Long.valueOf(item.getId()));
                changes = true;
            }
        }
        // Runs for both saved and unsaved pupils, after any writes.
        groupPrototypes.resetToDefaults();           
        return changes;
    }

    private void saveClassSelections() {
        onClickSaveClassSelections(itemId);
        refreshClassList();
    }

    /**
     * Shows the checked class names joined in classNamesView and rebuilds the spinner list with
     * the placeholder at position 0. The adapter is told about the change because the list is
     * modified in place.
     */
    private void refreshClassList() {
        classNamesView.setText(groupPrototypes.getCheckedNamesJoined());
        groupPrototypes.fillCheckedNames(groupsView);
        groupsView.add(0,this.getText(R.string.nclasses).toString());
        ArrayAdapter<?> adapter = (ArrayAdapter<?>)pupilClassSpinner.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the record for itemId into every view. Snapshot values from a configuration change
     * override the database values where present. It also runs after each page change, with
     * dataChanged cleared at the end so that the record just loaded does not count as edited.
     */
    private void FillInfos(){
        attachmentPage.setIds(0, itemId);
       	if(itemId != -1) {
       		// pupil is already set when onCreate found it in the list or when paging picked it
       		// from the list. Otherwise it is read from the database and the cursor is closed.
       		if(pupil == null) {
    			Cursor c = helper.queryPupilById(itemId);
                pupil = DbRecordLoader.readTask(c);
                c.close();
       		}
        	
            if(LicenseConstants.checkGate(gateFirst, gateSecond, helper.countAllEntries(), 42, this))
                LicenseConstants.checkGate(gateSecond, gateThird, 0, 42, this);       		
        	
    		oldphoto = "";
	    	String name1 = ContactDialogs.formatFullName(pupil);
    		
    		getActionBar().setTitle(name1);
    		pupilName.setText(pupil.getPayee());
    		pupilSurname.setText(pupil.getMemo());
    		pupilAddress.setText(pupil.getReference());
    		pupilEMail.setText(pupil.getCurrency());
    		populateTask(pupil);
    		// Stored status values -1, 0 and 1 map to gender spinner positions 0, 1 and 2.
    		// saveTask subtracts 1 again, so position 2 saves as status 1.
    		if((pupil.getStatus() >= -1) && (pupil.getStatus() < 2)) {
    			gender.setSelection(pupil.getStatus() + 1);
    		}
    		int fl = pupil.getFlagsValue(); 
    		if((fl >= 0) && (fl <= 2)) {
    			hand.setSelection(pupil.getFlagsValue());
    		} 
    		
            DateUtils2.showDateWithFormat (pupil.getDate(), birthDate, birthDateClear, 0, false);
    		pupilSize.setText(""+pupil.getRetries());
    		phone.setText(pupil.getBankCode());
    		
    	    nowphoto = pupil.getCheckNumber();
    	    comment.setText(pupil.getTag());  	    

    	    // colors
            pupil.setHighlight (ColorUtils.applyColorPair(this, backColorView, textColorView, pupil.getRowIndex(), pupil.getHighlight()));
    	    
    		pupilWeight.setText(pupil.getDescription());
            pupilAge.setText(pupil.getExtra());
            // The chosen class id is kept in the pupil's timestamp field. saveTask writes rowidVal
            // back into the same field.
            rowidVal.setRowId(pupil.getTimestamp());
    		
    		pupilNote.setText(pupil.getSuffix());
    		
    		// loadDrugFromDb leaves a slot unchanged when its code is not positive. The slots are
    		// cleared first so that a contact from the previously shown pupil does not remain
    		// after paging.
    		drugContacts[0] = null;
    		drugContacts[1] = null;
    		drugContacts[2] = null;
		    // The amount, balance and fee fields hold the ids of the three drug contacts. saveTask
		    // stores saveContact's results in them.
		    loadDrugFromDb(pupil.getAmountCents(), 0);
		    loadDrugFromDb(pupil.getBalanceCents(), 1);
		    loadDrugFromDb(pupil.getFeeCents(), 2);  
    	} else {
    		
    		DateUtils2.showDate(DateUtils2.getFarFuture(), birthDate, birthDateClear);    		
    	}
    	
    	// Non-null only after a configuration change, when it holds the snapshot from
    	// onRetainNonConfigurationInstance. The snapshot's values and class selection replace the
    	// ones just loaded.
    	final RetainedState re = (RetainedState) getLastNonConfigurationInstance();
        if (re != null && re.pupil != null && re.slot0 != null) {
        	Transaction2 ppl = (Transaction2)re.pupil;
    	    pupilName.setText(ppl.getPayee());
    	    pupilSurname.setText(ppl.getMemo());
    	    pupilAddress.setText(ppl.getReference());
    	    pupilEMail.setText(ppl.getCurrency());
    	    rowidVal.setRowId(ppl.getTimestamp());
    	    pupilNote.setText(ppl.getSuffix());
    		if(ppl.getStatus() < 2) {
    			gender.setSelection(ppl.getStatus() + 1);
    		}
    		if((ppl.getFlagsValue() != -1) && (ppl.getFlagsValue() <= 2)) {
    			hand.setSelection(ppl.getFlagsValue());
    		}    		
            DateUtils2.showDate(ppl.getDate(), birthDate, birthDateClear);
    		pupilSize.setText(""+ppl.getRetries());
    		phone.setText(ppl.getBankCode());
    	    nowphoto = ppl.getCheckNumber();

    	    comment.setText(ppl.getTag());
    	    
    		fillDrug(0, (Contact) re.slot0);
    		fillDrug(1, (Contact) re.slot1);
    		fillDrug(2, (Contact) re.slot2);
    		// Reusing the retained filter keeps class selections that were changed but not yet
    		// saved. Without a snapshot, the selections are rebuilt from the database for itemId
    		// and the paged class.
    		groupPrototypes = (ItemFilterDialog)re.filter;
    	} else {
    		groupPrototypes = DbRecordLoader.buildNameGroups(helper, getResources(), itemId, groupIdVal.getRowId());
    	}   	
    	
        refreshClassList();
        
        // The +1 skips the placeholder at position 0. For example, a class at index 2 among the
        // checked ids is shown at spinner position 3.
        if (rowidVal != null && rowidVal.getRowId() != -1) {
        	pupilClassSpinner.setSelection(groupPrototypes.indexOfCheckedId(rowidVal.getRowId()) + 1);
        } else {
        	pupilClassSpinner.setSelection(0);
        }    	
        
        // When loadImageInto reports failure, the placeholder drawable is shown instead.
        if (!ImageUtils.loadImageInto (nowphoto, photo, 400, false)) {
            photo.setImageBitmap(null);
            photo.setImageResource(R.drawable.icon_image_placeholder);
        }
        photoDelButton.setVisibility(View.VISIBLE);
        photoPathView.setText(nowphoto);
		Main.reloadRequired = false;
        Main.entriesKept = false;        

        // The setText calls above have fired the watchers. Clearing dataChanged here keeps
        // onFinishing from saving an unedited record.
        dataChanged = false;       
    }   
    
    /**
     * Shows the secondary layout. lvm and lvv are checked for null because they exist only in some
     * layouts.
     */
    private void switchView() {
      if(lvm != null) lvm.setVisibility(View.GONE);
      if(lvv != null) lvv.setVisibility(View.VISIBLE);
  	  lvm1.setVisibility(View.GONE);
      lvv1.setVisibility(View.VISIBLE);
    }
    
    private void showMainView() {
      lvm.setVisibility(View.VISIBLE);
      lvv.setVisibility(View.GONE);
  	  lvm1.setVisibility(View.VISIBLE);
      lvv1.setVisibility(View.GONE);
    }
    
    /**
     * A code above 0 loads that contact into slot i. Otherwise the slot's fields are emptied and
     * drugContacts[i] is left as it was, which is null when called from FillInfos.
     */
    private void loadDrugFromDb(long code, int i) {
    	Cursor c;
    	if(code > 0) {
    		c = helper.queryPersonById(code);
    		drugContacts[i] = DbRecordLoader.readContact(c);
        	fillDrug(i, drugContacts[i]);
    		c.close();
    	} else {
    		drug[i].setText("");
    		dose[i].setText("");
    		unit[i].setText("");
        	route[i].setText("");
        	freq[i].setText("");
        	dat[i].setText("");
        	untill[i].setText("");
    		remark[i].setText("");
    		amount[i].setText("");
        	comm[i].setText("");
        	doc[i].setText("");
    	}    	
    }

    /**
     * Each field maps to a fixed Contact property, and the amount is shown from getState as text.
     * readContact uses the reverse mapping, so the two must change together.
     */
    private void fillDrug(int i, Contact dr) {
		drug[i].setText(dr.getCompany());
		dose[i].setText(dr.getName());
		unit[i].setText(dr.getEmail());
    	route[i].setText(dr.getPhone());
    	freq[i].setText(dr.getAddress());
    	dat[i].setText(dr.getJobTitle());
    	untill[i].setText(dr.getNickname());
		remark[i].setText(dr.getCity());    		
		amount[i].setText(""+dr.getState());
    	comm[i].setText(dr.getCountry());   
    	doc[i].setText(dr.getWebsite());
    }
 	
    /**
     * The picker stores its choice in the view's tag. saveTask reads backColorView's tag and
     * textColorView's tag from there.
     */
    public void chooseBackColor (View v) {
        ColorUtils.showColorPicker(this, helper, backColorView);        
    }
 
    public void chooseTextColor (View v) {
        ColorUtils.showColorPicker(this, helper, textColorView);        
    }
        
    // image
    private ImagePicker imagePicker = null;
    /**
     * The picker is created lazily and reused. Code 33 routes the result in onActivityResult and
     * holds back the save in onFinishing while the gallery is open.
     */
    private void pickImageFromGallery() {
    	if(imagePicker == null) { 
    		imagePicker = new ImagePicker();
    	}
        insertRequest = 33;
        imagePicker.choosePhoto(this, PreferenceSettings.AllowOfflineEdit);
        dataChanged = true;
    }
    
    /**
     * Code 34 routes the camera result to the same branch as a gallery pick.
     */
    private void captureImageFromCamera() {
    	if(imagePicker == null) { 
    		imagePicker = new ImagePicker();
    	} 
    	insertRequest = 34;
    	imagePicker.takePhoto (this, PreferenceSettings.AllowOfflineEdit, true, -1);
        dataChanged = true;
    }
    
    /**
     * Keeps the previous path in oldphoto and drops its cached bitmap. It then shows the
     * placeholder and hides the delete button, because nothing is left to delete.
     */
    private void clearImage() {
       if (nowphoto != null && nowphoto != null && nowphoto.length() > 0) {
     	  oldphoto = nowphoto;
        }
        nowphoto = "";
        photoPathView.setText(nowphoto);
        Main.getSharedInstance().removeBitmap(oldphoto);
        photo.setImageBitmap(null);
        photo.setImageResource(R.drawable.icon_image_placeholder);
        photoDelButton.setVisibility(View.GONE);
        dataChanged = true;    
    };
    
    /**
     * ImageUtils.rotateImage returns the path to use from then on. The cached bitmap for that path
     * is dropped so the reload shows the rotated file rather than the cached copy.
     */
    private void rotateImage(int degree) {
    	 if (nowphoto != null && nowphoto.length() > 0) {
       	  nowphoto = ImageUtils.rotateImage(degree, nowphoto);
         photoPathView.setText(nowphoto);
      	}
    	 Main.getSharedInstance().removeBitmap(nowphoto);
    	 ImageUtils.loadIntoView(nowphoto, photo, 100);
       dataChanged = true; 	
    };
    
    @Override
	public boolean onCreateOptionsMenu (Menu menu)
    {
        // Item ids 4 to 12 are the case labels in onMenuItemSelected.
        super.onCreateOptionsMenu (menu);
        // Select photo
        
        menu.add(Menu.NONE, 6, Menu.NONE, R.string.pupl_sel_pic).setIcon(android.R.drawable.ic_menu_gallery);       
        menu.add(Menu.NONE, 5, Menu.NONE, R.string.pupl_pic).setIcon(android.R.drawable.ic_menu_camera);       
        menu.add(Menu.NONE, 7, Menu.NONE, R.string.pupl_rot_16);
        menu.add(Menu.NONE, 8, Menu.NONE, R.string.pupl_rot_ccw);  

        // delete photo
        menu.add (Menu.NONE, 4, Menu.NONE, R.string.pupl_del_pic);    

        // Swapping needs a stored pupil, so the option is offered only when itemId is set.
        if(itemId != -1) {
        	menu.add (Menu.NONE, 10, Menu.NONE, R.string.pupl_switch_ppl);
        }
        menu.add (Menu.NONE, 9, Menu.NONE, R.string.pupl_export_pdf);
        menu.add (Menu.NONE, 12, Menu.NONE, R.string.share);        
        menu.add (Menu.NONE, 11, Menu.NONE, R.string.standard_colors);
        return true;
    }	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// When access is not allowed, the item is passed to the base class and none of the actions
		// below run.
		if(!isAccessAllowed()) {
		    return super.onMenuItemSelected (featureId, item);		 
		}
		
		
		switch (item.getItemId()) {
            case 6:
                // Registers the pupil as pending and marks the record changed before the external
                // activity starts, so its result is saved later.
                if (itemId != -1) {
                	Registry.addPendingId(Long.valueOf (itemId));
                }
                dataChanged = true;
         	   	StorageUtil.appendToLogFile ("AR: Choose Image via menu", "/image.log");
                pickImageFromGallery();
				return true;  
            case 5:
                if (itemId != -1) {
                	Registry.addPendingId(Long.valueOf (itemId));
                }
                dataChanged = true;
         	   	StorageUtil.appendToLogFile ("AR: Shoot Image via menu", "/image.log");
                captureImageFromCamera();
				return true;
			case 4:
                if (itemId != -1) {
                	Registry.addPendingId(Long.valueOf (itemId));
                } 
                dataChanged = true;     
                clearImage();
			    return true;
 		    case 10:    
		    	if(itemId != -1) {
		    		ContactDialogs.showSwapDialog(this, helper, itemId);	
		    	}	
				return true;
 		    case 11:    
		    	confirmColorSave();	
				return true;
			case 8:
                if (itemId != -1) {
               	     Registry.addPendingId(Long.valueOf (itemId));
                } 
                dataChanged = true;
                rotateImage(90);
			    return true;			
			case 7:
                if (itemId != -1) {
               	     Registry.addPendingId(Long.valueOf (itemId));
                } 
                dataChanged = true;    			
				rotateImage(270);
				return true;
			case 12:
				confirmShareRecord();				
				return true;
			case 9:
				confirmExportPdf();	
				return true;				
			}
		
		return super.onMenuItemSelected (featureId, item);
	}  
	
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
    	// The view is kept because onContextItemSelected receives only the item. The view's Cell
    	// tag decides whether the active panel's icon builds the menu.
    	contextMenuView = v;
    	Cell c = (Cell)v.getTag();
    	if((c != null) && (c.getIndex() == 14)){
    	    attachmentPage.getActivePanel().getIcon().buildContextMenu(menu, v, menuInfo);
     	}
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	// Only cells with index 14 go to the active attachment panel. Every other item is handled
    	// by the base class.
    	Cell c = (Cell)contextMenuView.getTag();
    	if((c != null) && (c.getIndex() == 14)){
    		return attachmentPage.getActivePanel().getIcon().onMenuItemSelected(item, contextMenuView);
     	} else  {
    		return super.onContextItemSelected(item);
    	}
	}
	
	@Override
	protected void onActivityResult(int req, int resultCode, Intent data) {
		super.onActivityResult(req, resultCode, data);
		
		// results that belong to the attachment panel are handled there
		if (attachmentPage.getActivePanel().getIcon().onActivityResult(req, resultCode, data)) {
			return;
		}
			
		// Results are routed by the insertRequest field, not by the request code. That is why
		// insertRequest is saved and restored with the instance state, so a result arriving after
		// recreation is still recognised.
		switch (insertRequest) {
		   case 34:
		    case 33:
		        StorageUtil.appendToLogFile ("AR: Image taken/selected", "/image.log");
		    	if (resultCode == RESULT_OK) {
		    		String res;
                    // The picker stores the picked or captured image and returns its path. An
                    // empty or null path makes showImageThumbnail show the placeholder again.
                    nowphoto = imagePicker.saveImage(this, null, null, data); 	
                	res = nowphoto;
                	photoPathView.setText(nowphoto);
		            StorageUtil.appendToLogFile ("AR: Save image scaled ", "/image.log");
		    		showImageThumbnail (res, (res != null) && (res.length() > 0));
         		    dataChanged = true;
		            insertRequest = -1;
		    	}else{ 
		    		insertRequest = -1;
		    	}
		    	break;
		   case 35:	   
			   StorageUtil.appendToLogFile ("AR: Crop finished ", "/image.log");
			   if((resultCode == RESULT_OK)) {
				   if(data != null) { 
					   StorageUtil.appendToLogFile ("AR: Crop result=ok, data exists ", "/image.log");
					   Bundle extras = data.getExtras();
					   if(extras == null) {
						   UiUtils.showInfoDialog (PE_Base.this, R.string.error, R.string.imag_reload_failed, null);
						   break;
					   } else {
		 			      // The cropped bitmap comes back in the "data" extra and overwrites the
		 			      // file at nowphoto. The cached bitmap for that path is dropped so the
		 			      // new crop is shown.
		 			      Bitmap bmp = (Bitmap) extras.getParcelable("data");
		    			  photoPathView.setText(nowphoto);
		    			  boolean hasBitmap = false;
		    			  if(insertRequest == 35) {
		    				  StorageUtil.appendToLogFile ("AR: Save croped image ", "/image.log");
		    				  hasBitmap = ImageUtils.saveBitmap(bmp, nowphoto);
			    			  StorageUtil.appendToLogFile ("AR: Success = " + hasBitmap, "/image.log");		    				  
		    			  }
		    			  Main.getSharedInstance().removeBitmap(nowphoto);			    			  
		    			  showImageThumbnail(nowphoto, hasBitmap);
		    			  StorageUtil.appendToLogFile ("AR: Image field filled ", "/image.log");
		    			  dataChanged = true;	
		    			  // Runs only after a successful crop with result data.
		    			  StorageUtil.clearWorkDirs();		    	
					   }
				   } 
			   }
			   // Reset on every crop outcome, so onFinishing can save again.
			   insertRequest = -1;
			   break;
		   default:
		    insertRequest = -1;
		}
	}
	
	/**
	 * When hasBitmap is true the image at res is shown with the delete button. When it is false
	 * the photo state is cleared completely, including nowphoto, so that saveTask stores no path.
	 */
	private void showImageThumbnail (String res, boolean hasBitmap) {
        if (hasBitmap) {
           ImageUtils.loadIntoView(res, photo, 120);
           photoDelButton.setVisibility(View.VISIBLE);
 	    } else {
 		   nowphoto = "";
	       photo.setImageBitmap(null);
		   photo.setImageResource(R.drawable.icon_image_placeholder);
	       photoDelButton.setVisibility(View.GONE);
		   photoPathView.setText("");
 	    }
    }
		    
    private void confirmExportPdf() {
        
        // When the preference is on, export runs only after the user confirms the warning dialog.
        // Otherwise it starts at once.
        if (PreferenceSettings.ShowExportSecurityAdvice) {
            DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int id) {
                    exportPdf();
                }
            };
            UiUtils.showOptionDialog (this, 2131166314, R.string.title_export_warning, R.string.cmd_export, cl);
        } else {
            exportPdf();
        }
        
    }

    private void confirmShareRecord() {
        if (PreferenceSettings.ShowExportSecurityAdvice) {
            DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int id) {
                    shareRecord();
                }
            };
            UiUtils.showOptionDialog (this, 2131166314, R.string.title_export_warning, R.string.cmd_export, cl);
        } else {
        	shareRecord();
        }
        
    }    
    
    /**
     * After confirmation, the current background and text colours are written to every row of the
     * pupils table in one transaction. A failed statement is logged and the transaction is still
     * committed. Caches are then rebuilt and Main.reloadRequired is set.
     */
    private void confirmColorSave() {
        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	helper.beginTransactionSql();
            	try {
            	    helper.execSql("update pupils set p_bco=" + (Integer) backColorView.getTag());
            	    helper.execSql("update pupils set p_tco=" + (Integer) textColorView.getTag());
            	} catch(SQLException e) {
            		StorageUtil.logException("PEC", e);
            	}
            	helper.commitTransactionSql();
                CacheUtil.initCaches(PE_Base.this, helper);
                Main.reloadRequired = true;                       
            }
        };
        UiUtils.showConfirmDialog (PE_Base.this, R.string.standard_colors, R.string.standard_colors_expl, -1, cl);
    } 
    
    private void exportPdf() {
		// Resets cell sizes before the export. A toast tells the user the export has started, and
		// the success dialog is posted as a runnable for when it finishes.
		CellFactory.resizeToDefault(this);
		Toast.makeText(this, R.string.pupl_pdf_notice, Toast.LENGTH_LONG).show();
		Runnable infoDialogCmd = new Runnable() {
			@Override
			public void run() {
				UiUtils.showMessageDialog(PE_Base.this, R.string.pupl_pdf_ok_msgtitle, R.string.pupl_pdf_ok_msg, PasswordLockActivity.extraText, null);
			}
		};    
    	
    	 // The two arrays are paired by position. ImageView01 is limited to 70 and ImageView1 to
    	 // 600.
    	 int imageViews[] = { R.id.ImageView01, R.id.ImageView1};
    	 int maxHeights[] = { 70, 600 };        
        
      	CellFactory.exportPdfDelayed(this, 
		        StorageUtil2.getPreferredDir(prefs),
		        exportPrefix + ContactDialogs.formatShortName(saveTask(pupil)), 
		        getResources().getText (R.string.tab_drug).toString(), 
                true,  
		        -1,
		        1,
		        imageViews, 
		        maxHeights,
		        null,
		        true, 
		        infoDialogCmd,
		        CellFactory.PORTRAIT, PreferenceSettings.PdfQuality, PreferenceSettings.PdfSpare, false );    	
    }

    /**
     * Saves the contact of drug section i and returns its id, which saveTask stores in the pupil.
     * A contact linked to more than one pupil has its id set to -1 first, so the save is not made
     * against the shared id.
     */
    private long saveContact(int i) {
   	    Contact c = drugContacts[i] = readContact(i, drugContacts[i]);
   	    long contactId = c.getId();
   	    if(contactId != -1) {
   		long linkCount = helper.countPupilsLinkedTo(contactId);
   		if(linkCount > 1) {
   			c.setId(-1);
   		}
   	    } 
   	    return  DbRecordLoader.saveContact(helper, c); // save contact
    }

    /**
     * Builds the record from the current screen values and passes it to PdfDetailExporter. The
     * success dialog is shown right after exportPdf returns.
     */
    private void shareRecord() {
       	Transaction2 rec = saveTask(pupil);
    	PdfDetailExporter exporter = new PdfDetailExporter(this, StorageUtil2.exportCharset, helper);
    	exporter.exportPdf(rec, prefs);
    	UiUtils.showMessageDialog(this, R.string.pupl_pdf_ok_msgtitle, R.string.pupl_pdf_ok_msg, PasswordLockActivity.extraText, null);
   }
    
    /**
     * Creates a Contact when dr is null. It overwrites every mapped property with the current
     * field text, so the result reflects the screen and not the stored contact.
     */
    private Contact readContact(int n, Contact dr){
    	if(dr == null) {
    		dr = new Contact();
    	}
    	dr.setCompany(drug[n].getText().toString());
    	dr.setName(dose[n].getText().toString());
    	dr.setEmail(unit[n].getText().toString());
    	dr.setPhone(route[n].getText().toString());
    	dr.setAddress(freq[n].getText().toString());
    	dr.setJobTitle(dat[n].getText().toString());
    	dr.setNickname(untill[n].getText().toString());
    	dr.setCity(remark[n].getText().toString());
    	dr.setState(amount[n].getText().toString());
    	dr.setCountry(comm[n].getText().toString());  
    	dr.setWebsite(doc[n].getText().toString());
    	return dr;
    }
        
    /**
     * Copies the screen values into tsk, creating a new Transaction2 when tsk is null. The three
     * drug slots are written to the database at this point through saveContact, so calling this
     * also stores contacts, even when the pupil itself is not saved; only the rotation snapshot
     * skips them.
     */
    private Transaction2 saveTask(Transaction2 tsk){
    	int backColor;
    	if(tsk == null) {
    		tsk = new Transaction2();
    	}
    		    		
    	tsk.setPayee(pupilName.getText().toString());
    	tsk.setMemo(pupilSurname.getText().toString());
    	tsk.setReference(pupilAddress.getText().toString());
    	tsk.setCurrency(pupilEMail.getText().toString());
    	tsk.setTimestamp(rowidVal.getRowId());
        tsk.setSuffix(pupilNote.getText().toString());
    
    	// The rotation snapshot skips these writes. Contacts are stored only by real saves and
    	// exports.
    	if (!retainingState) {
    		tsk.setAmountCents(saveContact(0));
    		tsk.setBalanceCents(saveContact(1));
    		tsk.setFeeCents(saveContact(2));
    	}

    	// Pupil fields
    	tsk.setStatus(gender.getSelectedItemPosition() - 1);
    	tsk.setDate((Date)birthDate.getTag());
    	tsk.setBankCode(phone.getText().toString());
        tsk.setRetries(UiUtils.parseIntValue(pupilSize));
        String shown = photoPathView.getText().toString();
        // When the path field and nowphoto differ only in letter case, nowphoto's spelling is
        // kept. Otherwise the text in the path field is saved.
        tsk.setCheckNumber((nowphoto.equalsIgnoreCase(shown)) ? nowphoto : shown);
        tsk.setTag(comment.getText().toString());
        tsk.setFlagsValue(hand.getSelectedItemPosition());
        // A missing tag and the value -2 both store -1 as the background colour.
        int backColorTag = (backColorView.getTag() != null) ? (Integer) backColorView.getTag() : -1;
        if(!(backColorTag == -2)) {
        	backColor = backColorTag;
        } else {
        	backColor = -1;
        }
        // A missing tag or the value -2 both fall back to Color.BLACK for the text colour.
        int textColorTag = (textColorView.getTag() != null) ? (Integer) textColorView.getTag() : Color.BLACK; 
    	int textColor =textColorTag;
        if(textColorTag == -2) {
        	textColor = Color.BLACK;
        }
    	tsk.setRowIndex(backColor);
    	tsk.setHighlight(textColor);
        
    	tsk.setDescription(pupilWeight.getText().toString());
    	tsk.setExtra(pupilAge.getText().toString());
    	saveFromTask(tsk);
    	return tsk;
    }
    
	@Override
	public void onAttachedToWindow() {
		// Gives the photo the focus when the window attaches, so no text field takes it first.
		photo.requestFocus(); 
	}
	
    /**
     * Snapshot taken on a configuration change and read back in FillInfos. saveTask(null) builds a
     * fresh object; the drug contacts are kept in the state and are not stored while it is taken.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	RetainedState state = new RetainedState();
    	// The flag must be cleared right after this call. Otherwise later saves in onFinishing
    	// would also skip storing the drug contacts.
    	retainingState = true;
    	state.pupil = saveTask(null);
    	retainingState = false;
    	// The drug sections are read separately into the snapshot. FillInfos passes them to
    	// fillDrug after recreation.
    	state.slot0 = readContact(0, null);
    	state.slot1 = readContact(1, null);
    	state.slot2 = readContact(2, null);
    	state.filter = this.groupPrototypes;
        return state;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		
		// Besides the panel state, the bundle holds the pending image request code, the image Uri,
		// the paged class id and the picker's state.
		attachmentPage.saveState(outState);
		outState.putInt(insertRequestStateKey, insertRequest);
		if(imageUri != null) {
		    outState.putString(imageUriKey, imageUri.toString());
        }
		outState.putLong("class", groupIdVal.getRowId());		
        // On layouts where R.bool.tab is false, the bundle records whether the secondary view was
        // showing so the restore can switch back to it.
        if(!getResources().getBoolean(R.bool.tab)) {
           	outState.putBoolean("LVM_IS_LVV", lvv1.getVisibility() == View.VISIBLE ? true : false);
        }       
		
        if (imagePicker != null) { 
           imagePicker.saveState(outState);
        }        
    }
	
    @Override
    protected void onRestoreInstanceState(Bundle state) {
		// The drug fields are read before the framework restores view state and written back
		// afterwards. The three sections use the same field ids, and restored state is keyed by
		// view id, so it cannot tell the sections apart.
		RetainedState ri = new RetainedState();
		ri.slot0 = readContact(0, null);
		ri.slot1 = readContact(1, null);
		ri.slot2 = readContact(2, null);
        super.onRestoreInstanceState(state);
        if(!getResources().getBoolean(R.bool.tab)) {
        	boolean lvv = state.getBoolean("LVM_IS_LVV");
        	if(lvv) {
           	    switchView();
        	}
         }
		attachmentPage.restoreState(state);
        
        // Restores the image request code, so a camera, gallery or crop result that arrives after
        // recreation is routed as before.
        insertRequest = (state != null) ? state.getInt(insertRequestStateKey) : -1;
		String uristr = (state != null) ? state.getString(imageUriKey) : "";
		if (uristr != null) {
		   imageUri = Uri.parse(uristr);
		}
		
		groupIdVal.setRowId( (state != null) ? state.getLong("class") : -1 );		
		
        fillDrug(0, (Contact) ri.slot0);
        fillDrug(1, (Contact) ri.slot1);
        fillDrug(2, (Contact) ri.slot2);
        
        // The picker is rebuilt only when its state was saved.
        if (ImagePicker.hasSavedState (state)) {
            imagePicker = new ImagePicker();
            imagePicker.restoreState(state);
        }
    }

    @Override
    protected void onPause() {
        	super.onPause();
    }
    
    @Override
	protected void onBeforeBack () {
    	// finish must come before overridePendingTransition so the exit animation applies to this
    	// activity closing.
    	finish();
        overridePendingTransition(R.anim.anim_out_up, R.anim.slide_out_right);
    }
    
    private int posInList = 0;
    
    @Override
	protected void onResume() {
        super.onResume();        
        View[] blocks = new View[] { titleBar, secondaryView };
        ArrayList<View> fixedWhileActivated = new ArrayList<View>(Arrays.asList(blocks));
        // The title bar and the background stay as they are while the password prompt is shown.
        showPasswordPrompt(returnedFromActivity, fixedWhileActivated);
    }
    
    
    @Override
	public void onFinishing () {
        // Saves the shown record when it has changed and itemId is not -999. While a gallery pick
        // (33) or a crop (35) is pending, it returns before saving.
        super.onFinishing();
    	//Save pupil data
		if(insertRequest == 33) {
        	return;
        }
		if(insertRequest == 35) {
        	return;
        }  
		if (dataChanged && itemId != -999) {

    		pupil = saveTask(pupil);
  			long rowId = DbRecordLoader.saveTask (helper, pupil);
  			// A new record gets its class links and cache entries here. itemId and the pupil id
  			// are then set to the new row, so a later call in the same session takes the update
  			// branches instead.
  			if(pupil.getId() == -1) {
  			    for (CheckableItem item : groupPrototypes.getCheckedItems()) {
                    PupilClassTable.savePupilClass (helper.database, -1, Long.valueOf(rowId), Long.valueOf(item.getId()));                  	
                }  
  			    CacheUtil.refreshEntries(helper, Long.valueOf(rowId), Boolean.valueOf(false));
                itemId = rowId; 
                pupil.setId(rowId);                
  			} else if (Main.entriesKept) {    				
                CacheUtil.refreshEntries(helper, Long.valueOf(itemId), Boolean.valueOf(false));
  			} else {
  				CacheUtil.refreshEntries(helper, Long.valueOf(itemId), Boolean.valueOf(true));
  			}
  			// When the attachment page is collapsed, the active panel's icon also gets its
  			// onPause.
  			if(attachmentPage.getCollapsed()) {
   			    attachmentPage.getActivePanel().getIcon().onPause();  		
  			}
        }
    }

    private void animateNextPupil() {
        // A new listener is set on each call. The next pupil is loaded in onAnimationEnd, after
        // the old page has slid out and while the new one slides in.
        slide_out_left.setAnimationListener(new Animation.AnimationListener() {
            @Override
			public void onAnimationEnd(Animation animation) {
                secondaryView.startAnimation(slide_in_right);
                moveToNextPupil();
        		animating = false;
            }
            @Override
			public void onAnimationRepeat(Animation animation) {
            }
            @Override
			public void onAnimationStart(Animation animation) {
            }
        });
        secondaryView.startAnimation(slide_out_left);
    }
    
    private void animatePrevPupil() {
        slide_out_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
			public void onAnimationEnd(Animation animation) {
                secondaryView.startAnimation(slide_in_left);
                moveToPrevPupil();
        		animating = false;
            }
            @Override
			public void onAnimationRepeat(Animation animation) {
            }
            @Override
			public void onAnimationStart(Animation animation) {
            }
        });
        secondaryView.startAnimation(slide_out_right);
    }    
    
    /**
     * Saves the current record first. At the end of the list, the same pupil is reloaded instead
     * of moving. FillInfos then shows the result and resets dataChanged.
     */
    private void moveToNextPupil() {
        onFinishing();
        if (posInList < pupils.size() - 1) {
            posInList++;
        	pupil = pupils.get(posInList);
        }
        itemId = pupil.getId();        
    	FillInfos();
    }
    
    private void moveToPrevPupil() {
        onFinishing();
        if (posInList > 0) {
            posInList--;
        	pupil = pupils.get(posInList);
        }
        itemId = pupil.getId();        
       	FillInfos();
    }
    
    /**
     * Swipes inside the attachment container page its panels with showNext and showPrevious
     * instead of changing the pupil.
     */
    public void confirmSave() {
        attachmentPage.showNext();
    }
    
    public void resetClosingGuard() {
    	attachmentPage.showPrevious();
    }
    
    // lets swipes through again after a short pause
    private void releaseSwipeLock() {
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
                @Override
				public void run() {
                	active = false;
                }
            }, 300);
    }
    
    /**
     * Re-enables the field one second after a swipe disabled it.
     */
    private void reenable(final InputField i) {
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
                @Override
				public void run() {
                	i.setEnabled(true);
                }
            }, 1000);
    }   
    
    /**
     * Remembers the touched view for performTapClick and onScroll. The detector's answer decides
     * whether the touch is consumed.
     */
    @Override
	public boolean onTouch(View v, MotionEvent event) {
            
            last = v;
            return gestureDetector.onTouchEvent(event);
        }
    
    public void performTapClick() {
        last.performClick();
    }
    
    public void onLongTapAction() {
    }
    
    /**
     * Runs on the touches passed on by onTouch. Taps become clicks on the last view, and a
     * horizontal scroll triggers at most one page change per 300 ms lock.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
    	public boolean onDown(MotionEvent e) {
    		return true;
    	}
    	
        @Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
        	performTapClick();
        	return true;
        }
        @Override
    	public void onLongPress(MotionEvent e) {
        	onLongTapAction();
        }
        @Override
    	public boolean onDoubleTap(MotionEvent e) {
        	onLongTapAction();
        	return true;
        }

        
        @Override
		public boolean onScroll(MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
        	if(distanceX > 15 && Math.abs(distanceX) > Math.abs(distanceY)) { 
                // active stays true until releaseSwipeLock clears it 300 ms later. The many scroll
                // events of one drag therefore trigger only one page change.
                if(active) {
                	return false;
                }
                
                // Disables the touched field for one second so it does not react during the page
                // change.
                if(last instanceof InputField) {
                	((InputField) last).setEnabled(false);
                	reenable((InputField) last);
                }	
                active = true;
                animating = true;
        		
        		releaseSwipeLock();
    
    			// Searches upward from the touched view for the given container id. When found,
    			// the swipe pages the attachment panels instead.
    			if(UiUtils.findParentWithId(last, 2131559292, 4) != null) {
    				confirmSave();
    			} else {
	                if (posInList < pupils.size() - 1) {
	        			animateNextPupil();
	                } else {
	        			// At the last pupil, only the bounce animation plays.
	        			secondaryView.startAnimation(animeRight);
	                }
    			}
    			return true;
        	} else if(distanceX < -15 && Math.abs(distanceX) > Math.abs(distanceY)) {
                if(active) {
                	return false;
                }
                
                if(last instanceof InputField) {
                 	((InputField) last).setEnabled(false);
                    reenable((InputField) last);
                }	
                active = true;
                animating = true;
        		
        		releaseSwipeLock();
        		
    			if(UiUtils.findParentWithId(last, 2131559292, 4) != null) {
    				resetClosingGuard();
    			} else {
                   if (posInList > 0) {
             	      animatePrevPupil(); 
	               } else {
	        			secondaryView.startAnimation(animeLeft);
	               }
    			}
    		
    			return true;	
        	} else {
        		return false;
        	}	
        }
    };   
    
    /**
     * Ctrl+arrow version of paging. At either end of the list, the bounce animation plays instead.
     */
    private void moveNext() {
        if (posInList < pupils.size() -1) {
 			animateNextPupil();
        } else {
			secondaryView.startAnimation(animeRight);                 
        }        	
    }
    
    private void movePrev() {
        if (posInList > 0) {
        	animatePrevPupil();
        } else {
             secondaryView.startAnimation(animeLeft);
        }
    }    
    
    /**
     * KeyEvent.isCtrlPressed needs API level 11, so older platforms get the default handling. Every
     * other Ctrl key-down is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if(!isAccessAllowed() || Build.VERSION.SDK_INT <= 10) { 
    		return super.dispatchKeyEvent(event);
    	}
    	
       // Only key-down events with Ctrl held are handled here. Ctrl+Left pages back, Ctrl+Right
       // pages forward and Ctrl+P starts the PDF export.
       if(event.getAction()==KeyEvent.ACTION_DOWN) {
    	   if(event.isCtrlPressed()) {
    		 switch (event.getKeyCode()) {
    		    case KeyEvent.KEYCODE_DPAD_LEFT :
    		    	movePrev();
    		        break;
    		    case KeyEvent.KEYCODE_DPAD_RIGHT :
   		    	    moveNext();
    		        break;    		        
    	         case KeyEvent.KEYCODE_P :
    		    	confirmExportPdf(); 
					return true;
                } 
    		 return true;
    	   } else {
    		 return super.dispatchKeyEvent(event);
    	   } 	 
       } else {
           return super.dispatchKeyEvent(event);
       }       	
    }
}
