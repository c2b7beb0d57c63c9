/*
 * Drives a side-panel editor for a list of ChartStyle records. onListReady loads the records into
 * the ListView through EntryAdapter and picks one. onCheckChanged makes a record the selection and
 * fills the panel's fields, spinners, checkboxes and scale rows from it. The field listeners copy
 * each edit into the selected ChartStyle and set loading, and onEntryDeleted then writes the
 * panel's current values through ScaleTable.saveScale. The silent flag gates every listener so
 * that filling the panel from code is not taken as an edit; selection sets it and a delayed
 * Handler post clears it. onViewReady must run before any selection, because it builds every view
 * the other methods touch.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.view.InputField;
import de.galralor.androclass_d.main.COV;
import de.galralor.androclass_d.main.Main;

import java.util.List;

public class RecordPanel extends CoverCallback
{
  private static int initialState = -2;

  private Spinner typeSpinner;

  /**
   * Backing list for the ListView, null until onListReady stores what
   * DbRecordLoader.listCategories returns. EntryAdapter is built on this same list, so adding or
   * removing here and then calling refreshList changes the visible rows.
   */
  private List<ChartStyle> entries = null;

  private ListView listView = null;
  
  /**
   * Id of the selected record, or -1 for none. It is saved and restored under the key "ceid", and
   * EntryAdapter compares each row against it to place the selection indicator.
   */
  private long selectedId = -1;
  /**
   * Record that every edit listener writes into; they dereference it without a null check, so they
   * rely on a selection existing once silent is cleared.
   */
  private ChartStyle selectedEntry = null;
  
  private String lastText = "";

  private Spinner valueSpinner;
  public CheckBox enabledCheck;
  public CheckBox repeatCheck;

  private TextView toggleLabel;
  private ViewGroup toggleContainer;

  public InputField descriptionField = null;
  public InputField noteField = null;
  public InputField labelField = null;
  public InputField unitField = null;
  public InputField countField = null;
  public InputField weightField = null;
  private RelativeLayout panelLayout = null;

  /**
   * While true, every text, check and spinner listener ignores its change. onCheckChanged and
   * onViewReady set it before filling views, and enableEventsAfter clears it after a delay.
   */
  public boolean silent = true;
  
  /**
   * Set when the selection changes or an entry is removed, and cleared 1000 ms later by
   * clearAnimating. getView fades the indicator in or out only while this is true.
   */
  private boolean animating = false;
  public ViewGroup rowContainer;
  
  /**
   * Shared by every scale row. Any change rebuilds the text of all rows with buildRowsText and
   * stores it through setFontName, so the record always holds the full row set and never a single
   * row.
   */
  private final TextWatcher rowWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      if (!silent) {
        loading = true;
        StringBuilder buf = buildRowsText();
        selectedEntry.setFontName(buf.toString());
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
    }
  };

  public RecordPanel (Activity context) {
    // Sets the list layout and title that CoverCallback works with.
    position = R.layout.category_entry_list;
    title = context.getText(R.string.category_word).toString();
  }

  @Override
  public void onEntryOpened (final COV context, final Database database)
  {
    // Creates a record by saving blank values with id -1, then loads it back by the returned id.
    // In onEntryDeleted's argument order these are: rows "", count -1, label, cap, format and note
    // "", enabled -1 (off), spinner 0, weight 1f, value -1 and repeat 0.
    ChartStyle category = DbRecordLoader.findCategory(database, ScaleTable.saveScale(database.database, -1, -1, "", -1, "", "", "", "", -1, 0, 1f, -1, 0));

    // The new record goes to the top of the list, and the scroll to position 0 below brings it
    // into view.
    entries.add(0, category);
    refreshList();

    onCheckChanged(context, category);
    context.showSidePanel(true);
    listView.smoothScrollToPosition(0);
  }

  @Override
  public void onEntryChanged (final COV context, final Database database, final Identified objectChecked)
  {
    // Fills the panel and the rows at once from the checked record. selectedId is then set to -1
    // and loading to true, so onEntryDeleted saves those panel values under id -1, the same id
    // onEntryOpened uses to create a record. The returned id is loaded back and inserted at the
    // top as the new selection.
    if (objectChecked instanceof ChartStyle) {
      ChartStyle category = (ChartStyle) objectChecked;
      onCheckChanged(context, category);
      showEntry(context, category);
      showRows(context, category);
      
      selectedId = -1;
      
      loading = true;
      onEntryDeleted(context, database);

      category = DbRecordLoader.findCategory(database, selectedId);

      entries.add(0, category);
      refreshList();

      onCheckChanged(context, category);
      context.showSidePanel(true);
      listView.smoothScrollToPosition(0);
    }
  }
  
  @Override
  public void onListReady(COV context, Database db, ListView listView)
  {
    // Reloads the records. The first time through, nothing is selected yet and the first record is
    // taken. Later calls, for example after onRestoreState has set selectedId, look the stored id
    // up again.
    entries = DbRecordLoader.listCategories(context, entries, db);
    
    this.listView = listView;
    
    // With an empty list nothing is selected, and the panel stays invisible as onViewReady left
    // it.
    if (entries.size() > 0 && selectedId == -1) {
      selectedId = entries.get(0).getId();
      selectedEntry = entries.get(0);
      onCheckChanged(context, entries.get(0));
    }
    else if (entries.size() > 0 && selectedId > -1) {
      // If no record matches selectedId, selectedEntry keeps its earlier value (null on a fresh
      // panel). A null entry then does nothing in onCheckChanged beyond the superclass call.
      for (ChartStyle entry : entries) {
        if (entry.getId() == selectedId) {
          selectedEntry = entry;
        }
      }
      onCheckChanged(context, selectedEntry);
    }

    // Later calls reuse the attached adapter and only ask it to redraw; the first call attaches a
    // new EntryAdapter.
    if (listView.getAdapter() != null)
      ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
    else
      listView.setAdapter(new EntryAdapter(context, 0, entries));
  }

  @Override
  public void onEntryUpdated (final COV context, final Database database, final long objectId, final Cell task)
  {
    // Removes the record with objectId from the list and from ScaleTable. If several records
    // matched, the loop keeps the last one.
    ChartStyle categoryToRemove = null;
    for (ChartStyle category : entries) {
      if (category.getId() == objectId) categoryToRemove = category;
    }

    if (categoryToRemove != null) {
      entries.remove(categoryToRemove);
      ScaleTable.deleteScale(database.database, categoryToRemove.getId());
      
      // When the removed record was selected, the selection moves to the new first record. With an
      // empty list, selectedId keeps the removed id.
      if (selectedId == objectId && entries.size() > 0) {
        selectedId = entries.get(0).getId();
        onCheckChanged(context, entries.get(0));
      }

      // Set before the redraw so the indicator fades on the record that is now selected.
      animating = true;
      clearAnimating();
      refreshList();
    }
  }

  private void refreshList()
  {
    // The adapter reads the shared entries list directly, so a redraw is all that is needed to
    // show list changes.
    if (listView.getAdapter() != null)
      ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
  }

  @Override
  public boolean onEntryLongPress(final COV context, final Database database, final long entryId)
  {
    // Loads the long-pressed record from the database by id and selects it. The result is true
    // only when the record is a ChartStyle.
    final Identified category = DbRecordLoader.findCategory(database, entryId);
    return onCheckChanged(context, category);
  }

  @Override
  public boolean onCheckChanged(final COV context, final Identified entry)
  {
    // Order matters. silent is set before any view is filled, so the setText and setSelection
    // calls below do not write back into the record. loading is cleared, so a later onEntryDeleted
    // saves nothing until the user edits; callers that want a save must call onEntryDeleted first.
    boolean changed = false;
    super.onCheckChanged(context, entry);
    if (entry instanceof ChartStyle) {
      final ChartStyle category = (ChartStyle) entry;
      animating = true;
      clearAnimating();
      silent = true;
      loading = false;

      selectedId = category.getId();
      selectedEntry = category;
      refreshList();
      // Old rows are cleared at once; showEntryDelayed rebuilds them for the new record later.
      rowContainer.removeAllViews();

    	// One branch slides the panel left by its own width over 400 ms on a hardware layer. When
    	// that ends, it hides the panel, hands it to ViewAnimations.moveView, fills the fields,
    	// builds the rows 500 ms later and enables the listeners 900 ms later. The other branch
    	// fills the fields at once, builds the rows after 700 ms, enables the listeners after 900
    	// ms and shows the panel. In both branches the rows are built while silent is still true,
    	// so filling them does not trigger rowWatcher.
    	if (Main.X) {
	      panelLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	      panelLayout.animate ()
	        .setDuration(400)
	        .x(panelLayout.getWidth() * -1)
	        .setListener(new Animator.AnimatorListener() {
	
		        @Override
		        public void onAnimationStart(Animator animator)
		        {
		        }
		
		        @Override
		        public void onAnimationRepeat(Animator animator)
		        {
		        }
		
		        @Override
		        public void onAnimationEnd(Animator animator)
		        {
		          // Drops the hardware layer once the slide is done, so it is held only while the
		          // panel moves.
		          panelLayout.setLayerType(View.LAYER_TYPE_NONE, null);
		          panelLayout.setVisibility(View.INVISIBLE);
		          ViewAnimations.moveView(panelLayout, 400, false, -1, 0, false, 0);
		          
		          showEntry(context, category);
		          showEntryDelayed(500, context, category);

		          enableEventsAfter(900);
		        }
		
		        @Override
		        public void onAnimationCancel(Animator animator)
		        {
		        }
		
		      });
		    
      } else {
        showEntry(context, category);
        showEntryDelayed(700, context, category);

        enableEventsAfter(900);
        panelLayout.setVisibility(View.VISIBLE);
      }

      changed = true;
    }

    return changed;
  }

  private void showEntry(COV context, ChartStyle category)
  {
    // Maps record fields to widgets: alignment to typeSpinner position, text to label,
    // tooltipFormat to unit, labelFormat to description, colorName to note, leftPadding to count,
    // lineWidth to weight, rightPadding to the enabled check, maxLines to the value spinner and
    // zOrder to the repeat check.
    if (category != null) {
      typeSpinner.setSelection(category.getAlignment());
      labelField.setText(category.getText());
      unitField.setText(category.getTooltipFormat());
      descriptionField.setText(category.getLabelFormat());
      noteField.setText(category.getColorName());
      // -1 is shown as an empty field, mirroring countWatcher, which stores -1 for empty text. A
      // leftPadding of 5 shows "5"; -1 shows "".
      countField.setText("" + (category.getLeftPadding() != -1 ? category.getLeftPadding() : ""));
      // The weight watcher stores -1 for empty text. Testing against -0.999 lets 0 or 0.5 show
      // while -1 shows blank.
      weightField.setText("" + (category.getLineWidth() > -0.999 ? category.getLineWidth() : ""));
      
      // -1 means off. enabledListener and onEntryDeleted both store 0 for on and -1 for off, so
      // any other value also counts as on here.
      if (category.getRightPadding() == -1) {
        enabledCheck.setChecked(false);

        toggleLabel.setText(R.string.category_toggle_is_off);
        UiUtils.setVisibilityOf(toggleContainer, View.GONE);
      }
      else {
        enabledCheck.setChecked(true);

        toggleLabel.setText(R.string.category_toggle_is_on);
        UiUtils.setVisibilityOf(toggleContainer, View.VISIBLE);
      }
      
      // A maxLines value not found in scale_value_items selects the last spinner item, because
      // indexOfValue falls back to it.
      valueSpinner.setSelection(indexOfValue(context, category.getMaxLines()));
      // Only a zOrder above 0 checks repeat; the repeat listener and onEntryDeleted store 1 or 0.
      if (category.getZOrder() <= 0)
        repeatCheck.setChecked(false);
      else
        repeatCheck.setChecked(true);
    }
  }
  
  private void showRows(COV context, ChartStyle category)
  {
    // Replaces every row with freshly parsed ones, so no stale row or listener survives a change
    // of record.
    if (category != null) {
      rowContainer.removeAllViews();
      addRows(context, category, rowWatcher);
    }
  }
  
  private void showEntryDelayed(int delay, final COV context, final ChartStyle category)
  {
    // new Handler() binds to the calling thread's looper, so the rows are built later on that same
    // thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run()
      {
        showRows(context, category);
      }
    }, delay);
  }

  private void addRows (final COV context, final ChartStyle category, final TextWatcher watcher)
  {
    // Every row's type label comes from the record's alignment: 0 gives the long attribute text,
    // any other value the short one.
    int resId = category.getAlignment() == 0 ? R.string.org_attribute_long : R.string.org_attribute_short;
    final Bounds[] scales = ScaleTable.parseScales(category);
    
    // A null result from parseScales leaves the container empty.
    if (scales != null) {
      for (final Bounds scale : scales) {
        final ViewGroup row = UiUtils.inflateRow(context, R.layout.category_entry_scale); 
        rowContainer.addView(row);

        final TextView typeView = (TextView) row.findViewById(R.id.category_entry_scale_type);
        final TextView valueView = (TextView) row.findViewById(R.id.category_entry_scale_value);
        final TextView countView = (TextView) row.findViewById(R.id.category_entry_scale_count);
        final TextView weightView = (TextView) row.findViewById(R.id.category_entry_scale_weight);
        
        // Depends on repeatCheck, which showEntry has already set on each path that calls this.
        updateRowVisibility(row);

        typeView.setText(resId);
        // Each Bounds fills one row: top to value, width to count, text to weight.
        valueView.setText("" + scale.getTop());
        countView.setText("" + scale.getWidth());
        weightView.setText("" + scale.getText());
        
        // Watchers are attached only after the texts are set, so the initial fill does not rewrite
        // the record.
        typeView.addTextChangedListener(watcher);
        valueView.addTextChangedListener(watcher);
        countView.addTextChangedListener(watcher);
        weightView.addTextChangedListener(watcher);
        
        final View removeIcon = row.findViewById(R.id.category_entry_scale_remove);
        // Removal asks for confirmation first. On confirm, the clicked icon fades out, and the row
        // is removed and the rows text rebuilt only when the fade ends.
        removeIcon.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(final View v)
          {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                // Keeps the icon at its faded state until the row is taken away.
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(new Animation.AnimationListener()
                {
                  @Override
                  public void onAnimationStart(Animation animation) { }
  
                  @Override
                  public void onAnimationRepeat(Animation animation) { }
  
                  @Override
                  public void onAnimationEnd(Animation animation)
                  {
                    rowContainer.removeView(row);
                    loading = true;
                    StringBuilder buf = buildRowsText();
                    selectedEntry.setFontName(buf.toString());
                  }
                });
                
                v.startAnimation(fadeOut);
              }
            };

              UiUtils.showConfirmDialog(context, listener, R.string.confirm_delete_scale_1, R.string.confirm_delete_scale_2, v);
            }
          });
      }
    }
  }

  private void updateRowVisibility(ViewGroup row)
  {
    // Hidden parts use INVISIBLE, so they keep their layout space and rows stay aligned; their
    // values still go into buildRowsText.
    View typeView = (View) row.findViewById(R.id.scale_type_group);
    View weightView = (View) row.findViewById(R.id.category_entry_scale_weight);
    
    if (repeatCheck.isChecked()) {
      typeView.setVisibility(View.VISIBLE);
      weightView.setVisibility(View.VISIBLE);
    }
    else {
      typeView.setVisibility(View.INVISIBLE);
      weightView.setVisibility(View.INVISIBLE);
    }
  }
  
  private void clearAnimating()
  {
    // Each call posts its own reset. An earlier post can therefore clear the flag before a later
    // call's 1000 ms have passed.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run()
      {
        animating = false;
      }
    }, 1000);
  }
  
  @Override
  public void onViewReady (final COV context, final ViewGroup rootView)
  {
    // Spinner listeners ignore selections while busy is set, so the setSelection(0) calls during
    // setup are not treated as edits.
    busy = true;
    panelLayout = UiUtils.inflateView(context, R.layout.category_entry_panel);

    // Keeps every listener quiet during setup, while selectedEntry may still be null.
    silent = true;

    toggleLabel = (TextView) panelLayout.findViewById(R.id.category_entry_scale_toggle_label);
    toggleContainer = (ViewGroup) panelLayout.findViewById(R.id.category_entry_scale_toggle_container);

    final TextWatcher labelWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!silent) {
          loading = true;
          // Each field watcher follows the same pattern: copy the field into selectedEntry, set
          // loading so onEntryDeleted will save, and redraw the list so the row shows the new
          // value.
          final String text = labelField.getText().toString();
          selectedEntry.setText(text);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    };
    
    labelField = UiUtils.createInputField(context, -1, R.id.category_entry_scale_label, panelLayout);
    labelField.addTextChangedListener(labelWatcher);

    final TextWatcher unitWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!silent) {
          loading = true;
          final String text = unitField.getText().toString();
          selectedEntry.setTooltipFormat(text);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    };
    
    unitField = UiUtils.createInputField(context, -1, R.id.category_entry_scale_unit, panelLayout);
    unitField.addTextChangedListener(unitWatcher);

    final TextWatcher countWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!silent) {
          loading = true;
          final String countString = countField.getText().toString();
          // An empty field becomes -1, which showEntry later displays as blank.
          final int countValue = countString.length() > 0 ? Integer.parseInt(countString) : -1;
          selectedEntry.setLeftPadding(countValue);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    };
    
    countField = UiUtils.createInputField(context, -1, R.id.category_entry_scale_count_field, panelLayout);
    countField.addTextChangedListener(countWatcher);

    final TextWatcher weightWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!silent) {
          loading = true;
          final String weightString = weightField.getText().toString();
          // An empty field becomes -1, which showEntry hides because -1 is not above -0.999.
          final float weight = weightString.length() > 0 ? Float.parseFloat(weightString) : -1;
          selectedEntry.setLineWidth(weight);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    };
    
    weightField = UiUtils.createInputField(context, -1, R.id.category_entry_scale_weight_field, panelLayout);
    weightField.addTextChangedListener(weightWatcher);

    final CompoundButton.OnCheckedChangeListener enabledListener = new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        if (!silent) {
          loading = true;
          if (isChecked) {
            // 0 marks on and -1 off, the same encoding that showEntry tests and onEntryDeleted
            // saves.
            selectedEntry.setRightPadding(0);
            toggleLabel.setText(R.string.category_toggle_is_on);
            UiUtils.setVisibilityOf(toggleContainer, View.VISIBLE);
          }
          else {
            selectedEntry.setRightPadding(-1);
            toggleLabel.setText(R.string.category_toggle_is_off);
            UiUtils.setVisibilityOf(toggleContainer, View.GONE);
          }
        }
      }
    };

    enabledCheck = UiUtils.createCheckBox(context, enabledListener, R.id.category_entry_scale_toggle, R.id.category_entry_scale_toggle_on, panelLayout);

    final CompoundButton.OnCheckedChangeListener repeatListener = new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        if (!silent) {
          loading = true;
          // Shows or hides the type and weight parts of every existing row at once, then stores 1
          // or 0 as zOrder.
          refreshRowVisibility();
          if (repeatCheck.isChecked()) {
            selectedEntry.setZOrder(1);
          }
          else {
            selectedEntry.setZOrder(0);
          }
        }
      }
    };

    repeatCheck = UiUtils.createCheckBox(context, repeatListener, R.id.category_entry_scale_repeat_toggle, R.id.category_entry_scale_repeat, panelLayout);

    // Found inside toggleContainer, so the value spinner is shown only while the enabled check is
    // on.
    valueSpinner = (Spinner) toggleContainer.findViewById(R.id.category_entry_scale_selection);
    
    final AdapterView.OnItemSelectedListener valueSelectListener = new AdapterView.OnItemSelectedListener() {
      
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
      {
        if (!busy && !silent) {
          loading = true;
          // The position is turned into a number from scale_value_items, while the spinner shows
          // scale_items. Both arrays must therefore line up item for item, or selectedValue can
          // index past scale_value_items.
          final int value = selectedValue(context);
          selectedEntry.setMaxLines(value);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parentView) { }
    };
    
    valueSpinner.setOnItemSelectedListener(valueSelectListener);

    StringListAdapter adapter = new StringListAdapter(context, context.getResources().getStringArray(R.array.scale_items));

    valueSpinner.setAdapter(adapter);
    valueSpinner.setSelection(0);

    final TextWatcher descriptionWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!silent) {
          loading = true;
          String f = descriptionField.getText().toString();
          selectedEntry.setLabelFormat(f);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    };
    
    descriptionField = UiUtils.createInputField(context, -1, R.id.category_entry_scale_description, panelLayout);
    descriptionField.addTextChangedListener(descriptionWatcher);
    
    final TextWatcher noteWatcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        if (!silent) {
          loading = true;
          final String note = noteField.getText().toString();
          selectedEntry.setColorName(note);
          ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    };
    
    noteField = UiUtils.createInputField(context, -1, R.id.category_entry_scale_note, panelLayout);
    noteField.addTextChangedListener(noteWatcher);

    rowContainer = (ViewGroup) panelLayout.findViewById(R.id.category_entry_scale_container);
    // Final alias so the click listener can reach the container.
    final ViewGroup rows = rowContainer;
    final View addIcon = panelLayout.findViewById(R.id.category_entry_scale_add);
    
    addIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick (View v)
      {
        // Adds a blank row that uses the same rowWatcher as parsed rows.
        addEntryRow(context, rows, rowWatcher);
      }
    });

    typeSpinner = (Spinner) panelLayout.findViewById(R.id.category_entry_selection);
    
    final AdapterView.OnItemSelectedListener typeSelectListener = new AdapterView.OnItemSelectedListener() {
      
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
      {
        if (!busy && !silent) {
          // Only marks the panel as changed; the position itself is read when onEntryDeleted
          // saves.
          loading = true;
        }
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parentView) { }
    };
    
    typeSpinner.setOnItemSelectedListener(typeSelectListener);

    StringListAdapter typeAdapter = new StringListAdapter(context, context.getResources().getStringArray(R.array.attribute_items));

    typeSpinner.setAdapter(typeAdapter);
    typeSpinner.setSelection(0);

    // Stays hidden until a selection makes it visible in onCheckChanged.
    panelLayout.setVisibility(View.INVISIBLE);

    rootView.addView(panelLayout);

    // Passed to CoverCallback after setup.
    blockEvents(200);
  }

  private ViewGroup addEntryRow(final COV context, final ViewGroup rows, TextWatcher watcher)
  {
    final int count = rows.getChildCount();
    if (count > 0) {
      final int last = count - 1;
      ViewGroup lastRow = (ViewGroup) rows.getChildAt(last);
      final TextView valueView = (TextView) lastRow.findViewById(R.id.category_entry_scale_value);
    }

    // The new row is blank, and its type label follows the current typeSpinner position, not the
    // stored alignment. Adding a row does not change the record by itself; once saved, a blank row
    // contributes "0,0,0,9999".
    final ViewGroup row = UiUtils.inflateRow(context, R.layout.category_entry_scale);
    rows.addView(row);
    
    TextView typeView = (TextView) row.findViewById(R.id.category_entry_scale_type);
    typeView.setText(typeSpinner.getSelectedItemPosition() == 0 ? R.string.org_attribute_long : R.string.org_attribute_short);

    TextView countView = (TextView) row.findViewById(R.id.category_entry_scale_count);
    TextView weightView = (TextView) row.findViewById(R.id.category_entry_scale_weight);

    typeView.addTextChangedListener(watcher);
    countView.addTextChangedListener(watcher);
    weightView.addTextChangedListener(watcher);

    final View removeIcon = row.findViewById(R.id.category_entry_scale_remove);
    
    // Unlike rows from addRows, this one is removed at once, without confirmation or fade, and the
    // rows text is rebuilt right away.
    removeIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        rows.removeView(row);
        loading = true;
        StringBuilder buf = buildRowsText();
        selectedEntry.setFontName(buf.toString());
      }
    });
    
    final TextView valueView = (TextView) row.findViewById(R.id.category_entry_scale_value);
    valueView.addTextChangedListener(watcher);
    // Puts the cursor in the new row's value field.
    valueView.requestFocus();

    updateRowVisibility(row);
    
    return row;
  }
  
  @Override
  public void onEntryDeleted (final COV context, final Database database)
  {
    // Saves only after an edit. It reads every widget rather than selectedEntry, stores the id
    // that saveScale returns (a new one when selectedId is -1) and clears loading.
    if (loading) {
      String label = labelField.getText().toString();
      String cap = unitField.getText().toString();
      String f = descriptionField.getText().toString();
      String note = noteField.getText().toString();
      int count = countField.getText().toString().length() > 0 ? Integer.parseInt(countField.getText().toString()) : -1;
      float weight = weightField.getText().toString().length() > 0 ? Float.parseFloat(weightField.getText().toString()) : -1;
      int value = selectedValue(context);
      int spinner = typeSpinner.getSelectedItemPosition();
      // Same encodings as the listeners: enabled 0 or -1, repeat 1 or 0.
      int enabled = enabledCheck.isChecked() ? 0 : -1;
      int repeat = repeatCheck.isChecked() ? 1 : 0;
      
      StringBuilder buf = buildRowsText();
      selectedId = ScaleTable.saveScale(database.database, selectedId, -1l, buf.toString(), count, label, cap, f, note, enabled, spinner, weight, value, repeat);
      ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
      loading = false;
    }
  }

  private int selectedValue(final COV context)
  {
    // Spinner position 2, for example, returns the third string of scale_value_items parsed as an
    // int.
    final int pos = valueSpinner.getSelectedItemPosition();
    return Integer.valueOf(context.getResources().getStringArray(R.array.scale_value_items)[pos]);
  }

  private int indexOfValue(final COV context, final int value)
  {
    // Linear search. Integer.valueOf(...) == value unboxes, so numbers are compared by value. When
    // nothing matches, the last index is returned; with values "1","5","10", a value of 7 gives 2.
    int i;
    String[] values = context.getResources().getStringArray(R.array.scale_value_items);

    for (i = 0; i < values.length; ++i) {
      if (Integer.valueOf(values[i]) == value) {
        return i;
      }
    }

    return values.length - 1;
  }

  // Joins the scale rows into comma-separated groups of four values
  public StringBuilder buildRowsText ()
  {
    // The type slot is written as 0 for every row. Empty value and count become "0", and empty
    // weight becomes "9999". Two rows (5, 2, empty) and (7, empty, 1.5) give
    // "0,5,2,9999,0,7,0,1.5".
    StringBuilder buf = new StringBuilder("");

    for (int i = 0; i < rowContainer.getChildCount(); i++) {
      final View row = rowContainer.getChildAt(i);
      TextView typeView = (TextView) row.findViewById(R.id.category_entry_scale_type);
      TextView valueView = (TextView) row.findViewById(R.id.category_entry_scale_value);
      TextView countView = (TextView) row.findViewById(R.id.category_entry_scale_count);
      TextView weightView = (TextView) row.findViewById(R.id.category_entry_scale_weight);

      int type = 0;
      String value = valueView.getText().toString().length() > 0 ? valueView.getText().toString() : "0";
      String count = countView.getText().toString().length() > 0 ? countView.getText().toString() : "0";
      String weight = weightView.getText().toString().length() > 0 ? weightView.getText().toString() : "9999";
      
      if (buf.length() > 0) { buf.append(","); }
      buf.append(type + "," + value + "," + count + "," + weight);
    }

    return buf;
  }
  
  private void refreshRowVisibility()
  {
    // Used when the repeat check flips, so existing rows match its new state.
    for (int i = 0; i < rowContainer.getChildCount(); i++) {
      ViewGroup row = (ViewGroup) rowContainer.getChildAt(i);
      updateRowVisibility(row);
    }
  }

  @Override
  public void onRestoreState (final Bundle savedInstanceState)
  {
    // A null bundle leaves no selection; otherwise onListReady later finds the stored id.
    selectedId = savedInstanceState != null ? savedInstanceState.getLong("ceid", -1) : -1;
  }

  @Override
  public void onSaveState (Bundle outState)
  {
    outState.putLong("ceid", selectedId);
  }
  
  protected void enableEventsAfter(int millis)
  {
    final Handler handler = new Handler();
    // Only clears silent; setting it again is left to onCheckChanged and onViewReady.
    final Runnable r = new Runnable() {
      public void run()
      {
        silent = false;
      }
    };

    handler.postDelayed(r, millis);
  }

  /**
   * List rows for the records. The resource id given to ArrayAdapter is not used for inflation,
   * because getView inflates its own layout.
   */
  public class EntryAdapter extends ArrayAdapter
  {
    List<ChartStyle> entries = null;
    COV context = null;

    public EntryAdapter ( final COV context, int fieldId, List<ChartStyle> entries)
    {
      super(context, fieldId, entries);

      this.entries = entries;
      this.context = context;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
      final ChartStyle entry = entries.get(position);

      Lesson holder;

      // New views are set up once: touch, click and context-menu handling go to the activity, and
      // a Lesson holder with indent 14 is stored as the tag. Recycled views reuse that holder.
      if (convertView == null) {
        convertView = UiUtils.inflateRow(context, R.layout.category_entry_row);
        convertView.setOnTouchListener(context);
        convertView.setOnClickListener(context);

        holder = new Lesson();
        convertView.setTag(holder);
        holder.setIndent(14);
        context.registerForContextMenu(convertView);
      }
      else {
        holder = (Lesson) convertView.getTag();
      }

      final View indicator = (View) convertView.findViewById(R.id.category_entry_row_indicator);
      // The selected row shows its indicator, fading in from 0 over 400 ms while animating. A
      // previously selected row fades out and is then made invisible, or is hidden at once when
      // not animating.
      if (entry.getId() == selectedId) {
        if (animating) {
          indicator.setAlpha(0.0f);
          indicator.animate ()
            .setDuration(400)
            .alpha(1.0f)
            .setListener(new Animator.AnimatorListener() {
      
            @Override
            public void onAnimationStart(Animator animator) { }
      
            @Override
            public void onAnimationRepeat(Animator animator) { }
      
            @Override
            public void onAnimationEnd(Animator animator)
            {
              indicator.setAlpha(1.0f);
            }
      
            @Override
            public void onAnimationCancel(Animator animator) { }
      
          });
        }

        indicator.setVisibility(View.VISIBLE);
      }
      else if (indicator.getVisibility() == View.VISIBLE) {
        if (animating) {
          indicator.animate ()
            .setDuration(400)
            .alpha(0.0f)
            .setListener(new Animator.AnimatorListener() {
      
            @Override
            public void onAnimationStart(Animator animator) { }
      
            @Override
            public void onAnimationRepeat(Animator animator) { }
      
            @Override
            public void onAnimationEnd(Animator animator)
            {
              indicator.setVisibility(View.INVISIBLE);
            }
      
            @Override
            public void onAnimationCancel(Animator animator) { }
      
          });
        }
        else {
          indicator.setVisibility(View.INVISIBLE);
        }
      }

      // Recycled views are made visible and clickable again and lose any running view animation
      // before rebinding.
      convertView.setVisibility(View.VISIBLE);
      convertView.setClickable(true);
      
      // Label, unit and description show "-" when the record's text is empty.
      holder.setEntry(entry);
      convertView.clearAnimation();
      
      ((TextView)convertView.findViewById(R.id.category_entry_scale_label)).setText(entry.getText().length() > 0 ? entry.getText() : "-");
      ((TextView)convertView.findViewById(R.id.category_entry_scale_unit)).setText(entry.getTooltipFormat().length() > 0 ? entry.getTooltipFormat() : "-");
      ((TextView)convertView.findViewById(R.id.category_entry_scale_description)).setText(entry.getLabelFormat().length() > 0 ? entry.getLabelFormat() : "-");

      return convertView;
    }

    @Override
    public void unregisterDataSetObserver (DataSetObserver obs)
    {
      // Only non-null observers reach the superclass, so a null one is ignored.
      if (obs != null) {
        super.unregisterDataSetObserver(obs);
      }
    }

  }
}
