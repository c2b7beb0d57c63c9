/*
 * Shows a dialog assembled from launch extras or saved state: optional name and SI labels, a note,
 * a picture, up to two text fields, a checkbox, a message, a caption and a grid of tappable tiles.
 * A click on any tile or on the fixed cancel, ok or back button copies the clicked Cell's id and
 * text, plus the field contents, into the launching intent, sets RESULT_OK and finishes. In
 * number-pad mode the keypad tiles edit the second field in place, and only the other buttons
 * close the dialog. onPause and onResume store and compare an exit time in the default shared
 * preferences so a password lock can be forced after a timeout, and a non-empty pendingFormula
 * skips that check once.
 */
package de.galralor.androclass_d.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.base.PasswordLockActivity;

import unnamed.Cell;
import unnamed.ImageUtils;
import unnamed.LicenseConstants;
import unnamed.PreferenceSettings;
import unnamed.UiUtils;

public class InputDialogActivity extends Activity implements View.OnClickListener  {

	
	
	private TextView messageView;
	private EditText inputField1;
	private EditText inputField2;
	
	
	private TextView secondaryText;
	
	
	/**
	 * Replaced by srtbutton when UseBigMarkFields is set, and later by a "tileLayoutId" value from
	 * saved state or the extras.
	 */
	private int tileLayoutId = R.layout.button;
	

	private LinearLayout buttonContainer;

	private TextView captionView;
	private String caption;
	

	
	private ViewGroup checkBoxRow;
	private CheckBox checkBox;
	private TextView checkBoxLabel;
	
	
	/**
	 * Filled from the "CF" extra and cleared on every pause, so only the first resume after
	 * creation or restore skips the password check.
	 */
	protected String pendingFormula = "";
	private boolean useInputField = true;
	private boolean useNumberPad = false;

	
	

	@Override()
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input);
		
		UiUtils.prepareActivity(this);
		

		// parameters of the key under which the dialog message is passed
		LicenseConstants.codeFeatureE = 144;
		LicenseConstants.codeFeatureF = 78;
		LicenseConstants.codeFeatureG = 11232;
			
		LinearLayout rootView = (LinearLayout)findViewById(R.id.RootLayout_);
		
		buttonContainer = (LinearLayout)findViewById(R.id.LinearLayout0);
		
		captionView = (TextView)findViewById(R.id.dialog_caption);
		
		
		checkBoxRow = (ViewGroup)findViewById(R.id.checkbox_row);
		checkBox = (CheckBox)findViewById(R.id.dialog_checkbox);
		checkBoxLabel = (TextView)findViewById(R.id.dialog_checkbox_label);
		
		View backButton = findViewById(R.id.button1_);
		Cell cell = new Cell();
		cell.setText("cancel");
		// The fixed buttons use negative ids (-998 cancel, -997 ok, -996 back, -999 for the X
		// tile). List tiles carry their index in paraArray, which is 0 or more, so "resultIndex"
		// tells the two kinds apart.
		cell.setId(-998);
		backButton.setTag(cell);
		backButton.setOnClickListener(this);
		// Gives cancel the initial focus. A visible first input field takes focus later in
		// onCreate.
		backButton.setFocusableInTouchMode(true);
		backButton.requestFocus();
		
		View nextButton = findViewById(R.id.button2_);
		cell = new Cell();
		cell.setText("ok");
		cell.setId(-997);
		nextButton.setTag(cell);
		nextButton.setOnClickListener(this);
		

		
		// Horizontal padding for the dialog width: 50 for a landscape tablet, 80 for a landscape
		// phone, 70 for a portrait tablet and 90 for a portrait phone.
		int padding = (UiUtils.isLandscape(this))?(getResources().getBoolean(R.bool.isTablet)?50:80):((getResources().getBoolean(R.bool.isTablet)?70:90));
		
		UiUtils.setDialogWidth(this, padding, rootView);
		
		Bundle bun = this.getIntent().getExtras();

		if(bun!=null && bun.containsKey("CF")){
			pendingFormula = bun.getString("CF");

		}
		else {
			pendingFormula = "";
		}

		useInputField = UiUtils.getBooleanExtra(savedInstanceState, bun, "uif", true);
		useNumberPad = UiUtils.getBooleanExtra(savedInstanceState, bun, "unf", false);

		if(useInputField){
			buttonContainer.setVisibility(View.VISIBLE);
		}

		if(UiUtils.getBooleanExtra(savedInstanceState, bun, "bif", false)){
			View backButton2 = findViewById(R.id.button_back_map);
			Cell backCell = new Cell();
			backCell.setText("back");
			backCell.setId(-996);
			backButton2.setTag(backCell);
			backButton2.setOnClickListener(this);
			backButton2.setVisibility(View.VISIBLE);

		}
		
		
		// A saved-state value comes first, and the extra is read only when that value is missing.
		// onSaveInstanceState here does not store paraArray, dialogLabel, the message or
		// layoutColumnCount, so after recreation these come from the intent extras.
		String[] paraArray = savedInstanceState!=null?savedInstanceState.getStringArray("paraArray"):null;
		
		if(paraArray == null && bun != null && bun.containsKey("paraArray")){
			paraArray = bun!=null?bun.getStringArray("paraArray"):null;
		}
		
		String dialogLabel = savedInstanceState!=null?savedInstanceState.getString("dialogLabel"):null;
		
		if(dialogLabel == null && bun != null && bun.containsKey("dialogLabel")){
			dialogLabel = bun!=null?bun.getString("dialogLabel"):null;
		}
		
		this.setTitle(dialogLabel);
		
		String message = savedInstanceState!=null?savedInstanceState.getString(

				LicenseConstants.messageFor(LicenseConstants.codeFeatureE, LicenseConstants.codeFeatureF, 0, LicenseConstants.codeFeatureG, null)):null;
				

		if(message == null && bun != null && bun.containsKey(
				LicenseConstants.messageFor(LicenseConstants.codeFeatureE, LicenseConstants.codeFeatureF, 0, LicenseConstants.codeFeatureG, null))){
			message = bun!=null?bun.getString(LicenseConstants.messageFor(LicenseConstants.codeFeatureE, LicenseConstants.codeFeatureF, 0, LicenseConstants.codeFeatureG, null)):null;
		}
		
		// getInt returns 0 for a missing key, and 0 falls back to the extra. If the column count
		// stays 0, every tile starts a new row because rowIndex 1 already exceeds 0, giving one
		// tile per row.
		int layoutColumns = savedInstanceState!=null?savedInstanceState.getInt("layoutColumnCount"):0;
		
		if(layoutColumns == 0 && bun != null && bun.containsKey("layoutColumnCount")){
			layoutColumns = bun!=null?bun.getInt("layoutColumnCount"):0;
		}
		
		int columnCount = layoutColumns;

		if(PreferenceSettings.UseBigMarkFields){
			
			tileLayoutId = R.layout.srtbutton;
		}

		
		String name = UiUtils.getStringExtra(savedInstanceState, bun, "name", "");
		String si = UiUtils.getStringExtra(savedInstanceState, bun, "si", "");
		String note = UiUtils.getStringExtra(savedInstanceState, bun, "note", "");
		String image = UiUtils.getStringExtra(savedInstanceState, bun, "image", "");

		if(!name.equals("")){
			TextView nameLabel = (TextView)findViewById(R.id.name1);
			nameLabel.setText(name);
			nameLabel.setVisibility(View.VISIBLE);
			TextView siLabel = (TextView)findViewById(R.id.SI);
			siLabel.setText(si);
			siLabel.setVisibility(View.VISIBLE);
			
			// The name and SI labels are drawn light grey when a message exists and black
			// otherwise.
			if(message != null && message.length() > 0){
				nameLabel.setTextColor(Color.LTGRAY);
				siLabel.setTextColor(Color.LTGRAY);

			}
			else {
				nameLabel.setTextColor(Color.BLACK);
				siLabel.setTextColor(Color.BLACK);

			}
			
		}
		if(!note.equals("")){
			TextView noteLabel = (TextView)findViewById(R.id.dialog_note);
			noteLabel.setText(note);
			noteLabel.setVisibility(View.VISIBLE);
		}
		
		
		

		ImageView pic = (ImageView)findViewById(R.id.picture);

		// The flip marker next to a loaded picture is shown only when there is a message.
		if(!image.equals("") && ImageUtils.fileExists(image)){
			ImageUtils.loadIntoView(image, pic, 100);	
			
			
			View flipImage = findViewById(R.id.flip_image);
			if(message!=null&&message.length()>0){
				flipImage.setVisibility(View.VISIBLE);
			}
			else {
				flipImage.setVisibility(View.GONE);
			}
			

		}
		else {
			// With no usable image, the picture ends up VISIBLE as a 1px-wide, 30dp-high
			// placeholder rather than removed from the layout.
			RelativeLayout.LayoutParams layParams = (android.widget.RelativeLayout.LayoutParams)pic.getLayoutParams();
			layParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
			layParams.width = 1;
			pic.setVisibility(View.GONE);
			pic.setVisibility(View.VISIBLE);
		}

		// The "kif1h" and "kif2h" values are the field hints, and a field is shown only when its
		// hint is non-empty. "kif1" and "kif2" hold the starting text, which onSaveInstanceState
		// writes back.
		String input1 = UiUtils.getStringExtra(savedInstanceState, bun, "kif1h", "");
		String input2 = UiUtils.getStringExtra(savedInstanceState, bun, "kif2h", "");
		String input1text = UiUtils.getStringExtra(savedInstanceState, bun, "kif1", "");
		String input2text = UiUtils.getStringExtra(savedInstanceState, bun, "kif2", "");
		String secondaryLabelText = UiUtils.getStringExtra(savedInstanceState, bun, "kif2s", "");
		String messageText= UiUtils.getStringExtra(savedInstanceState, bun, "msg", "");

		String checkBoxText= UiUtils.getStringExtra(savedInstanceState, bun, "chkboxt", "");	
		
		if(!input1.equals("")){
			inputField1 = (EditText)findViewById(R.id.EditText01);
			inputField1.setHint(input1);
			
			if(!input1text.equals("")){
				inputField1.setText(input1text);
			}
			
			inputField1.setVisibility(View.VISIBLE);
			inputField1.requestFocus();
			// When tiles are in use, the soft keyboard starts hidden so the tiles act as the
			// input.
			if(useInputField)getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		if(!secondaryLabelText.equals("")){
			secondaryText = (TextView)findViewById(R.id.secondaryText);
			secondaryText.setVisibility(View.VISIBLE);
			secondaryText.setText(secondaryLabelText);
		}
		if(!input2.equals("")){
			inputField2 = (EditText)findViewById(R.id.EditText02);
			inputField2.setHint(input2);
			inputField2.setText(input2text);
			inputField2.setVisibility(View.VISIBLE);
			
			// The second field takes focus from the first when there are no tiles or when the
			// number pad drives it.
			if(!useInputField){
				inputField2.requestFocus();
			}
			if(useNumberPad){
				inputField2.requestFocus();
			}
		}
		if(useNumberPad){
			// The keypad replaces any paraArray that was passed in. In 4 columns it lays out as 1
			// 2 3 +, 4 5 6 -, 7 8 9 <-, and 0 . C plus the string-resource tile, with the X tile
			// after that.
			paraArray = new String[]{"1", "2", "3", "+", "4", "5", "6", "-", "7", "8", "9", "<-", "0", ".", "C", getText(R.string.obfuthr).toString()
			};
			configureInputType(inputField2);
			columnCount = 4;
		}
		
		if(!checkBoxText.equals("")){

			
			
			checkBoxRow.setVisibility(View.VISIBLE);
			checkBoxLabel.setText(checkBoxText);
		}
		
		if(!messageText.equals("")){
			messageView = (TextView)findViewById(R.id.message);
			messageView.setText(messageText);
			messageView.setVisibility(View.VISIBLE);
		}
		
		// Unlike the other values, the extra overrides saved state here, because the extra check
		// is not limited to a missing value.
		tileLayoutId = savedInstanceState!=null?savedInstanceState.getInt("tileLayoutId"):tileLayoutId;
		
		if(bun != null && bun.containsKey("tileLayoutId")){
			tileLayoutId = bun!=null?bun.getInt("tileLayoutId"):tileLayoutId;
		}
		
		  caption = savedInstanceState!=null?savedInstanceState.getString("dialogCaption"):null;
		
		if(caption == null && bun != null && bun.containsKey("dialogCaption")){
			caption = bun!=null?bun.getString("dialogCaption"):null;
		}
		
		// A null or empty caption leaves the caption view as the layout declares it.
		if(captionView != null && caption!=null){
			if(caption.length() > 0){
				captionView.setText(caption);

				if(PreferenceSettings.UseBigMarkFields){
					captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
				captionView.setVisibility(View.VISIBLE);
			}
		}
		
		int rowIndex = 0;
		LinearLayout buttonRow = null;
		
		// rowIndex is the 1-based slot of the next tile in the current row, and a new row starts
		// when it passes columnCount. Empty strings in paraArray take no slot. Example with 4
		// columns and 5 entries: entries 0 to 3 fill row 1, entry 4 opens row 2 with rowIndex 2, X
		// makes it 3, and the padding loop drops it to 2 and adds two blank tiles, so row 2 holds
		// 4 tiles.
		if(useInputField){
			buttonRow = new LinearLayout(this);
			android.widget.LinearLayout.LayoutParams lParams = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.FILL_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonRow.setLayoutParams(lParams);
			buttonRow.setBackgroundColor(Color.WHITE);
			buttonContainer.addView(buttonRow);
			
			int length = paraArray==null?0:paraArray.length;
			
			
			if(length > 0){

				rowIndex = 1;
				String buttonName;
					for(int i = 0; i < length; i++){

						
						buttonName = paraArray[i];
						
						if(rowIndex>columnCount){
							rowIndex = 1;
							buttonRow = addRow();
						}
	
						if(!buttonName.equals("")){
							// Passing the second field's starting text highlights the tile whose
							// label equals it.
							addTile(buttonRow, buttonName, new Long(i), input2text);
							rowIndex+=1;
						}
						
					}
				
				if(rowIndex>columnCount){
					rowIndex = 1;
					buttonRow = addRow();
				}
				addTile(buttonRow, "X", new Long(-999), null);
				rowIndex+=1;
				
				
				if(rowIndex>1){
					rowIndex-=1;
					while(rowIndex < columnCount){
						// Blank padding tiles only fill out the row. Their listener is removed so
						// a tap on them returns nothing.
						addTile(buttonRow, " ", 0, null).setOnClickListener(null);
						rowIndex+=1;
					}
				}
			}
			
			}
		buttonContainer.setVisibility(View.GONE);
		buttonContainer.setVisibility(View.VISIBLE);
		}
	
	
	/**
	 * From API 11 the field is given a text input class and made selectable. Older versions get
	 * TYPE_NULL and are made focusable, so in both cases the keypad tiles are the intended way to
	 * enter text.
	 */
	private static void configureInputType(EditText editText) {
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
        	editText.setRawInputType(InputType.TYPE_NULL);
        	editText.setFocusable(true);
        }
	}

	
	
	
	/**
	 * Adds new row object to layout
	 * @return The new row
	 */
	private LinearLayout addRow() {
		LinearLayout buttonRow;
		buttonRow = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams lParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRow.setLayoutParams(lParams);
		buttonRow.setBackgroundColor(Color.WHITE);
		buttonContainer.addView(buttonRow);
		return buttonRow;
	}
	
	/**
	 * Adds a button
	 * @param row the row the button is added to
	 * @param buttonName
	 * @param index set the button index
	 * @param markText set the current mark text
	 * @return the new button
	 */
	private TextView addTile(LinearLayout row, String buttonName, long index, String markText) {
		
		
		TextView tile = (TextView)UiUtils.inflateButton(this, tileLayoutId);
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// A weight of 1 with FILL_PARENT width gives the tiles in a row equal widths, and the -3
		// margins pull neighbouring tiles closer together.
		lParams.setMargins(-3, -3, -3, -3);
		lParams.weight = 1;
		tile.setText(buttonName);
		
		if(buttonName.equals(markText)){
			tile.setBackgroundColor(getResources().getColor(R.color.itembg));
		}
		
		Cell tag = new Cell();
		tag.setText(buttonName);
		tag.setId(index);
		
		tile.setTag(tag);
		// Empty labels get no click listener. The " " padding label is not empty, so its caller
		// clears the listener instead.
		if(!buttonName.equals("")){
			tile.setOnClickListener(this);
		}
		
		
		row.addView(tile, lParams);
		
		return tile;
		
	}
	
	 @Override
	 public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		    // When this callback is delivered, the dialog closes rather than rebuilding for the
		    // new configuration.
		    finish();
	 }
	 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		
		super.onSaveInstanceState(outState);
		outState.putInt("tileLayoutId", tileLayoutId);

		outState.putString("CF", pendingFormula);

		
		// Only the layout id, the CF value and the two field texts are saved. Every other value is
		// re-read from the extras in onCreate.
		if(inputField1 != null){
			outState.putString("kif1", inputField1.getText().toString());
		}
		if(inputField2 != null){
		outState.putString("kif2", inputField2.getText().toString());
		}
		
		
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		
		
		pendingFormula = savedInstanceState!=null?savedInstanceState.getString("CF"):"";

		
	
	}
	
	@Override
	public void onClick(View v) {

		
		
		Cell tag = (Cell)v.getTag();
		// In number-pad mode, every tile other than ok, X, cancel, back and the string-resource
		// tile edits the second field and returns without closing the dialog.
		if(useNumberPad)	{
			
			
			String oldText = inputField2.getText().toString();
			if(!tag.getText().equals("ok") && !tag.getText().equals("X") && !tag.getText().equals("cancel") && !tag.getText().equals("back") &&
					!tag.getText().equals(getText(R.string.obfuthr).toString())){
				// A cursor at position 0 is treated as being at the end of the text. With "12" and
				// the cursor at 0, pressing 3 gives "123", so nothing can be inserted at the very
				// front of non-empty text.
				int selectionStart = inputField2.getSelectionStart();
				
				if(selectionStart == 0){
					selectionStart = inputField2.length();
				}
				
				if(tag.getText().equals("<-")){
					if(selectionStart>0 && oldText.length()>0){
						// Deletes the character before the cursor and moves the cursor back one
						// place. With "123" and the cursor at 3, the result is "12" with the
						// cursor at 2.
						String newText = (oldText.substring(0,selectionStart-1)+oldText.substring(selectionStart));
						inputField2.setText(newText);
						inputField2.setSelection(selectionStart-1);
					}
					return;
				}
				if(tag.getText().equals("C")){
					inputField2.setText("");
					return;
				}
				if(tag.getText().equals(".")){
					// A dot is refused directly after ".", "+" or "-". With "1+" the dot is
					// ignored, and on empty text the token is "" so the dot is accepted.
					String token = selectionStart>0?oldText.substring(selectionStart-1, selectionStart):"";
					if(!token.equals(".") && !token.equals("+") && !token.equals("-")){

						String newText = (oldText.substring(0,selectionStart)+tag.getText().trim()+oldText.substring(selectionStart));
						inputField2.setText(newText);
						inputField2.setSelection(selectionStart+1);
					}
					return;
				}
				
				// On empty text the cursor position stays 0, so this branch is skipped and the
				// generic insert below adds the sign. A leading "+" or "-" is therefore allowed.
				if((tag.getText().equals("+") || tag.getText().equals("-")) && selectionStart>0){
					String token = oldText.substring(selectionStart-1, selectionStart);
					if(!token.equals(".") && !token.equals("+") && !token.equals("-")){

						String newText = (oldText.substring(0,selectionStart)+tag.getText().trim()+oldText.substring(selectionStart));
						inputField2.setText(newText);
						inputField2.setSelection(selectionStart+1);
					}
					return;
				}
				
				if(tag.getText().trim().length()>0){
					
					String newText = (oldText.substring(0,selectionStart)+tag.getText().trim()+oldText.substring(selectionStart));
					inputField2.setText(newText);
					inputField2.setSelection(selectionStart+1);
				}
						
				
				
				return;
			}
			
			// The string-resource tile replaces the field text with its own label before the
			// dialog closes.
			if(tag.getText().equals(getText(R.string.obfuthr).toString())){
				inputField2.setText(tag.getText());
			}
		}
		
		
		if(inputField2 != null){
			inputField2.clearFocus();
			android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputField2.getWindowToken(), 0);
		}
		// A leading dot is completed with a zero: "." becomes "0.0" and ".5" becomes "0.5".
		if(useNumberPad && inputField2.getText().toString().startsWith(".")){
			if(inputField2.getText().toString().length() == 1){
				inputField2.setText("0.0");
			}
			else {
				inputField2.setText("0"+inputField2.getText().toString());
			}
		}
		// The launching intent is reused as the result, so its original extras go back to the
		// caller together with the result values.
		Intent intent = getIntent();

		intent.putExtra("resultIndex", tag.getId());
		intent.putExtra("resultText", tag.getText());
		if(inputField1 != null){
			intent.putExtra("kif1", inputField1.getText().toString());
		}
		if(inputField2 != null){
			intent.putExtra("kif2", inputField2.getText().toString());
		}
		// The checkbox state is reported only when a checkbox label was supplied, which is what
		// makes the row visible.
		if(checkBoxRow.getVisibility() == View.VISIBLE){
			intent.putExtra("chkboxs", checkBox.isChecked());
		}
		intent.putExtra("uif", useInputField);
		intent.putExtra("unf", useNumberPad);
		setResult(RESULT_OK, intent);
		finish();
		
		
		
		
	}
	
	
	
	@Override
	protected void onPause() {
		pendingFormula = "";
		// The exit time is not refreshed while a lock is already forced, so the earlier time keeps
		// counting toward the timeout.
		if(!PasswordLockActivity.forceLock){
			saveExitTime();

		}
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		
		// Times are in whole seconds, the same unit saveExitTime stores.
		long now = System.currentTimeMillis()/1000;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long exitTime = prefs.getLong("exittime", 0);

		
		
		super.onResume();
		
		if(!pendingFormula .equals("")){
			return;
		}
		
		if(prefs.getBoolean("USEPASSWORD", false)){
			
			// With lockTimeoutSeconds at 60 and an exit time of 1000, resuming at 1063 forces the
			// lock and closes the dialog through onBackPressed, while resuming at 1062 does not.
			if(now > exitTime + PasswordLockActivity.lockTimeoutSeconds+2){
				
					PasswordLockActivity.forceLock = true;
					onBackPressed();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	
	
	/**
	 * Stores the current time in seconds and sets "pwstatus" to 1, which onResume later compares
	 * against the timeout.
	 */
	protected void saveExitTime(){
		long now = System.currentTimeMillis()/1000;
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefs.putLong("exittime", now);
		prefs.commit();
		prefs.putLong("pwstatus", 1);
		prefs.commit();
	}
}
