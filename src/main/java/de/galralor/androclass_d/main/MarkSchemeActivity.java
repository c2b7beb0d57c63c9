/*
 * Edits one mark scheme. It loads the scheme record and its marks through MarkSchemes using the
 * inherited helper, and shows the scheme name, a kind spinner and one row per mark with its text
 * and points. Tapping a row's text or points hands that TextView to the inherited showTextInput.
 * On pause, onFinishing reads the rows back into the Transaction list by position and writes the
 * marks and the scheme through helper, inserting the scheme when none was loaded and updating it
 * otherwise. It then clears the MarkSchemes caches and reloads the scheme.
 */
package de.galralor.androclass_d.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.view.InputField;

import java.util.List;

import unnamed.MarkSchemes;
import unnamed.Transaction;
import unnamed.UiUtils;
import unnamed.ViewType;

public class MarkSchemeActivity extends DialogActivity implements View.OnClickListener{
	
	/**
	 * Entries are matched to the child rows of markContainer by position, so rows must be added in
	 * list order and nothing else may be added to the container.
	 */
	private List<Transaction> markEntries;
	private ViewType schemaInfo;


	private InputField schemeNameField;
	private Spinner schemaSpinner;
	private LinearLayout markContainer;

	
	/**
	 * -1 means no scheme has been chosen yet.
	 */
	private long schemaId = -1;
	
	private int selected = 0;

	private boolean  saved = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		layoutId = R.layout.marks;
		
		setContentView(R.layout.marksschema);
		setTitleResource(R.string.markscheme);
		saved = false;
		Bundle launchExtras = getIntent().getExtras();
		
		// The scheme id comes from saved state first, then from the "markschema" extra, and last
		// from the preference read by preferredSchemeId.
		if(savedInstanceState != null){
			schemaId = savedInstanceState.getLong("markschema");
		}
		else {
			schemaId = -1;
		}
		
		if(schemaId == -1){
			if(launchExtras != null && launchExtras.containsKey("markschema")){
				schemaId = launchExtras!=null?launchExtras.getLong("markschema"):schemaId;
			}
		}
		if(schemaId == -1){
			schemaId = preferredSchemeId();
		}
		
		markEntries = MarkSchemes.loadMarks(helper, schemaId);
		schemaInfo = MarkSchemes.loadScheme(helper, schemaId);
		
		String[] defaultSchemaNames = getResources().getStringArray(R.array.markschemenames);

		schemeNameField = (InputField)findViewById(R.id.answer);
		if(schemaInfo != null){
			schemeNameField.setText(schemaInfo.getText());
		}
		else {
			// The fallback name indexes the resource array by the scheme id, so id 1 takes the
			// second name, and the id must lie inside the array.
			schemeNameField.setText(defaultSchemaNames[(int)schemaId]);	
		}
		schemaSpinner = UiUtils.createSpinner(null, 2131559282, R.id.spinner1, this,
				getResources().getStringArray(R.array.schemakinds));
		// A kind of -1 leaves the spinner on its default selection.
		if(schemaInfo != null && schemaInfo.getKind() != -1){
			schemaSpinner.setSelection(schemaInfo.getKind());
		}
		markContainer = (LinearLayout)findViewById(R.id.markschemecontainer);
		final String markTxt = UiUtils.getResourceText(this, R.string.mark);
		final String pointsTxt = UiUtils.getResourceText(this, R.string.points);
		
		// Numbers the rows from 1 in the "N. mark" label.
		int i = 1;
		
		for(Transaction entry : markEntries){
			
			final LinearLayout entryRow = UiUtils.inflateLayout(this,
					R.layout.mark);
			LinearLayout solutionContainer = (LinearLayout)entryRow.findViewById(R.id.LinearLayout3);

			
			TextView idText = (TextView)entryRow.findViewById(R.id.markid);
			idText.setText(i + ". " + markTxt);
			final TextView answerText = (TextView)entryRow.findViewById(R.id.answer);
			answerText.setText(entry.getText());
			LinearLayout pointsContainer = (LinearLayout)entryRow.findViewById(R.id.LinearLayout4);
			
			TextView pointsLabel = (TextView)entryRow.findViewById(R.id.textView1);
			pointsLabel.setText(pointsTxt);
			final TextView points = (TextView)entryRow.findViewById(R.id.points);
			points.setText("" + entry.getAmount());

			solutionContainer.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The row's TextView is passed in so the edited value lands in the row that
					// onFinishing reads back.
					showTextInput(answerText, 4,
							R.string.mark, 0);
					
				}
				
			});
			pointsContainer.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showTextInput(points, 8,
							R.string.points, 7);
					
				}
				
			});
			markContainer.addView(entryRow);
			i+=1;
		}
		schemeNameField.setFocusableInTouchMode(true);
		schemeNameField.requestFocus();
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
	
		
	}

	
	

	/**
	 * Returns the mark schema id set in the preferences, or the first one if none has been set
	 */
	private int preferredSchemeId() {
		
		// parseInt throws NumberFormatException if the stored preference is not a whole number.
		return Integer.parseInt(prefs.getString("MARKSCHEMAID", "1"));
		
	}




	@Override
	public void onClick(View v) {
		if(v instanceof ImageView){
			if(((String)v.getTag()).equals("next")){
			}
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
				
		super.onSaveInstanceState(outState);
		// Only the id is saved. Row edits are written through helper in onPause, and onCreate
		// reloads them from there.
		outState.putLong("markschema", schemaId);
		
	}



	@Override
	protected void onResume() {
		
		super.onResume();
		// Clears the flag so the next pause writes again.
		saved = false;
	}



	@Override
	protected void onPause() {
		
		super.onPause();
		onFinishing();
	}




	@Override
	public void onFinishing() {



		super.onFinishing();
		// onFinishing runs on every pause. The flag limits the write to once per visible period,
		// and onCreate and onResume reset it.
		if(!saved){
			saved = true;
			int index = 0;
			for(Transaction entry : markEntries){
				// The row at the same position as the entry holds that entry's edited values.
				LinearLayout row = (LinearLayout)markContainer.getChildAt(index++);
				TextView answerField = (TextView)row.findViewById(R.id.answer);
				TextView pointsField = (TextView)row.findViewById(R.id.points);
				String answer = answerField.getText().toString();
				String pointsStr = pointsField.getText().toString();
				
				entry.setText(answer);
				// An empty points field, or text that is not a number, is stored as 0.
				if(pointsStr.equals("")){
					entry.setAmount(0d);
				}
				else {
					try {
						entry.setAmount(Double.parseDouble(pointsStr));
					} catch (NumberFormatException e) {
						entry.setAmount(0d);
					}

				}
			}
			
			helper.updateMarkSchemeMarks(schemaId, markEntries, schemeNameField.getText().toString(),
					schemaSpinner.getSelectedItemPosition());
			
			// Whether the scheme is inserted or updated depends on whether loadScheme found it.
			if(schemaInfo == null){
				helper.insertMarkScheme(schemeNameField.getText().toString(),
						schemaId, schemaSpinner.getSelectedItemPosition());
			}
			else {
				helper.updateMarkScheme(schemaId, schemeNameField.getText().toString(),
						schemaSpinner.getSelectedItemPosition());

			}
			
			// The caches are cleared and the scheme reloaded, so a later save in this activity
			// takes the update branch instead of inserting again.
			MarkSchemes.currentMarks = null;
			MarkSchemes.currentScheme = null;
			

			MarkSchemes.clearCaches();
			schemaInfo = MarkSchemes.loadScheme(helper, schemaId);
		}
	}
	
	
}
