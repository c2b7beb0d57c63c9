/*
 * Manages an editable list of time-period entries with an editor panel beside it. onListReady
 * loads the entries and attaches EntryAdapter, and onCheckChanged selects an entry, refreshes the
 * highlight and binds its values into the editor fields created in onViewReady. Text watchers copy
 * edits into the selected entry and set loading; onEntryDeleted then writes the editor values to
 * the database through insertTimePeriod. onEntryOpened and onEntryChanged add rows at the top of
 * the list, and onEntryUpdated deletes one. onViewReady must run before any selection, because the
 * editor fields and panel only exist after it.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.galralor.androclass.view.InputField;
import de.galralor.androclass_d.main.COV;
import de.galralor.androclass_d.main.Main;

import java.util.Date;
import java.util.List;

public class EntryListPage extends CoverCallback {
	/**
	 * An entry with this id never shows the selection indicator, and onCheckChanged refuses to
	 * edit any entry whose id is -2 or lower.
	 */
	private static int noHighlightId = -2;
	private List<Reminder2> entries = null;

    private ListView listView = null;
    /**
     * -1 means nothing is selected; the value survives recreation through onSaveState and
     * onRestoreState under the key "ceid".
     */
    private long selectedId = -1;
    private Reminder2 selectedEntry = null;

    public InputField amountField = null;
    public InputField titleField = null;
    public InputField noteField = null;
    public TextView startDateView = null;
    public View startDateClearButton = null;
    public TextView endDateView = null;
    public View endDateClearButton = null;
    private android.widget.RelativeLayout editorPanel = null;
    /**
     * While true, the text watchers do not copy field contents into selectedEntry. This keeps
     * bindEntry's setText calls from being taken as user edits.
     */
    public boolean ignoreChanges = true;
    /**
     * True for one second after each selection change (see scheduleAnimationReset); getView fades
     * the indicators only during that time and otherwise switches them at once.
     */
    private boolean animating = false;

    public EntryListPage(Activity context) {
    	position = 2130903147;
    	title = context.getText(R.string.general_individual).toString();
    }

    @Override
    public void onEntryOpened(final COV context, final Database db) {
    	// Creates a database row with -1 references, today as both start and end, and empty texts,
    	// then loads it back as an entry, puts it first and selects it.
    	final Reminder2 newObject = DbRecordLoader.findSubject(context, db, TimePeriodTable.insertTimePeriod(db.database, -1, -1, -1, -1, -1, new Date(), new Date(), "", "", ""));
    	entries.add(0, newObject);

    	refreshList();

    	onCheckChanged(context, newObject);

    	// display the list
    	context.showSidePanel(true);

    	// scroll to the top of the list so that the user can see the new object
    	listView.smoothScrollToPosition(0);
    }

    @Override
    public void onEntryChanged(final COV context, final Database db, final Identified item) {
    	if (item instanceof Reminder2) {
    		final Reminder2 changedObject = (Reminder2) item;
    		onCheckChanged(context, changedObject);

    		// Loads changedObject's values into the editor fields, so the save below writes
    		// exactly those values.
    		bindEntry(changedObject);

            // Clearing selectedId before onEntryDeleted passes -1 to insertTimePeriod. The id
            // returned is stored in selectedId, and the lookup below loads that row as the new top
            // entry.
            selectedId = -1;
    		loading = true;

    		// insert the base data into the database
    		onEntryDeleted(context, db);

        	final Reminder2 newObject = DbRecordLoader.findSubject(null, db, selectedId);
        	entries.add(0, newObject);

        	refreshList();

        	onCheckChanged(context, newObject);

        	// display the list
        	context.showSidePanel(true);

        	// scroll to the top of the list so that the user can see the new object
        	listView.smoothScrollToPosition(0);
    	}
    }

    @Override
	public void onListReady(final COV context, final Database db, final ListView listView) {
    	// Reloads the entries, including defaults. When nothing is selected, the first entry
    	// becomes the selection; a restored selectedId is instead matched against the reloaded
    	// list.
    	entries = DbRecordLoader.listSubjectsWithDefaults(context, entries, db);

		this.listView = listView;

		if (entries.size() > 0 && selectedId == -1) {
	    	selectedId = entries.get(0).getId();
	    	selectedEntry = entries.get(0);
	    	onCheckChanged(context, entries.get(0));
		}
		else if (entries.size() > 0 && selectedId > -1) {
			// If no entry matches the restored id, selectedEntry keeps its earlier value; when
			// that is null, onCheckChanged does nothing beyond the superclass call.
			for (Reminder2 entry : entries) {
				if (entry.getId() == selectedId) {
					selectedEntry = entry;
				}
			}

			onCheckChanged(context, selectedEntry);
		}

		// The adapter is created only on the first call; later calls only ask the existing adapter
		// to redraw.
		if (listView.getAdapter() != null) {
			((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
		}
		else {
			listView.setAdapter(new EntryAdapter(context, 0, entries));
		}
	}

    @Override
	public void onEntryUpdated(final COV context, final Database db, long id, Cell deleteContext) {
		// the last entry with the given id is removed
		Reminder2 found = null;
		for (Reminder2 entry : entries) {
			if (entry.getId() == id) {
				found = entry;
			}
		}

		if (found != null) {
			entries.remove(found);
			// Deletes the row from the database as well as from the list; the selection changes
			// only if the removed entry was the selected one.
			TimePeriodTable.deleteTimePeriod(db.database, found.getId());
			((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();

			// The selection moves to the first remaining entry. When no entry is left, the
			// selection is cleared and the editor hidden.
			if (selectedId == id && entries.size() > 0) {
				selectedId = entries.get(0).getId();
				onCheckChanged(context, entries.get(0));
				refreshList();
			}
			else if (selectedId == id) {
				selectedId = -1;
				selectedEntry = null;
				editorPanel.setVisibility(android.view.View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows one row per entry with text, tag, start and end date columns, plus an indicator that
	 * marks the selected entry.
	 */
	public class EntryAdapter extends ArrayAdapter {
		List<Reminder2> entries = null;
		COV context = null;

		public EntryAdapter(COV context, int id, List<Reminder2> entries) {
			super(context, id, entries);
			this.entries = entries;
			this.context = context;
		}

		/**
		 * Builds the row view for one entry.
		 */
		@Override
		public View getView (final int index, final View current, final ViewGroup parent) {
			final Reminder2 entry = entries.get(index);
			Row row = null;
			View view = null;

	        // Reuses a recycled row view and its Row tag when one is supplied; otherwise it
	        // inflates a new one. Click, touch and context-menu wiring happens only on inflation.
	        if (current == null) {
	        	//first time here, so create a new row
	            view = UiUtils.inflateView(context, R.layout.item_columns);
	            view.setOnTouchListener(context);
	            view.setOnClickListener(context);
	            row = new Row();
	            view.setTag(row);

                row.setRowKind(14);

                // A context menu is registered only for ids above -2, the same bound
                // onCheckChanged uses for editable entries.
                if (entry.getId() > -2) {
                	context.registerForContextMenu(view);
                }

	        }
	        else {
	        	view = current;
	        	row = (Row) current.getTag();
	        }

            final View indicator = view.findViewById(R.id.contextCategoryRowIndicator2);
    		// The selected row fades its indicator in over 400 ms while animating; a previously
    		// visible indicator on any other row fades out and is hidden when the fade ends.
    		if (entry.getId() == selectedId && entry.getId() != noHighlightId) {
                if (animating) {
                    indicator.setAlpha(0.0f);
                    indicator.animate().setDuration(400).alpha(1.0f).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							indicator.setAlpha(1.0f);
						}
						@Override
						public void onAnimationCancel(Animator arg0) {}
						@Override
						public void onAnimationRepeat(Animator arg0) {	}
						@Override
						public void onAnimationStart(Animator arg0) {}
	                });
                }
				else {
					indicator.setAlpha(1.0f);
				}

				indicator.setVisibility(android.view.View.VISIBLE);
			}
			else if (indicator.getVisibility() == android.view.View.VISIBLE) {
                if (animating) {
                    indicator.animate().setDuration(400).alpha(0.0f).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							indicator.setVisibility(android.view.View.INVISIBLE);
						}
						@Override
						public void onAnimationCancel(Animator arg0) {}
						@Override
						public void onAnimationRepeat(Animator arg0) {	}
						@Override
						public void onAnimationStart(Animator arg0) {}
	                });
                }
                else {
    				indicator.setVisibility(android.view.View.INVISIBLE);
                }
			}

			view.setVisibility(android.view.View.VISIBLE);
			view.setClickable(true);
			row.setItem(entry);

            view.clearAnimation();

            final TextView text1 = (TextView) view.findViewById(R.id.item_column1);
            // An empty text or tag is shown as "-" so the column never appears blank.
            text1.setText(entry.getText().length() > 0 ? entry.getText() : "-");
            final TextView text2 = (TextView) view.findViewById(R.id.item_column2);
            text2.setText(entry.getTag().length() > 0 ? entry.getTag() : "-");
            final TextView text3 = (TextView) view.findViewById(R.id.item_column3);
            text3.setText(DateUtils2.formatDateOptions(entry.getStartDate(), true, false, 0));
            final TextView text4 = (TextView) view.findViewById(R.id.item_column4);
            text4.setText(DateUtils2.formatDateOptions(entry.getEndDate(), true, false, 0));

        	return view;
	    }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        	// Passing null on to the superclass is avoided; a null observer is ignored.
        	if (observer != null) {
        		super.unregisterDataSetObserver(observer);
        	}
        }
	}

    @Override
	public boolean onEntryLongPress(final COV context, final Database db, long id) {
    	return onCheckChanged(context, DbRecordLoader.findSubject(context, db, id));
	}

    @Override
	public boolean onCheckChanged(final COV context, final Identified item) {
		boolean result = false;

		super.onCheckChanged(context, item);

		if (item instanceof Reminder2) {
			final Reminder2 entry = (Reminder2) item;
            animating = true;

            scheduleAnimationReset();

			// On a phone, an entry with id -2 or lower only shows a toast and the method returns
			// false. On a tablet, such an entry is handled by the else branch further down.
			if (! Main.isTablet && entry.getId() <= -2) {
                Toast.makeText(context, R.string.items_no_edit, Toast.LENGTH_LONG).show();
			}
			else {
				// Watchers are muted before binding. They are switched back on only after
				// bindEntry has filled the fields, which on a tablet happens when the slide-out
				// animation ends.
				ignoreChanges = true;

				if (entry.getId() > -2) {
	                selectedId = entry.getId();
	                selectedEntry = entry;

	            	refreshList();

	            	if (Main.isTablet) {
		                editorPanel.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);

	                    // On a tablet the panel slides left by its own width. When the slide ends
	                    // it is hidden, moved back in by moveView, and only then refilled, so the
	                    // old values stay visible while it leaves.
	                    editorPanel.animate().setDuration(400).x(editorPanel.getWidth() * -1).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
				                editorPanel.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
								editorPanel.setVisibility(android.view.View.INVISIBLE);

								ViewAnimations.moveView(editorPanel, 400, false, -1, 0, false, android.view.View.VISIBLE);

			                	bindEntry(entry);
					            ignoreChanges = false;
							}
							@Override
							public void onAnimationCancel(Animator arg0) {}
							@Override
							public void onAnimationRepeat(Animator arg0) {}
							@Override
							public void onAnimationStart(Animator arg0) {}
		                });
	            	}
	            	else {
	            		bindEntry(entry);
			            ignoreChanges = false;

	                	editorPanel.setVisibility(android.view.View.VISIBLE);
	            	}
				}
				else {
                    Toast.makeText(context, R.string.items_no_edit, Toast.LENGTH_LONG).show();

                    // Non-editable entries on a tablet slide the panel away and leave
                    // ignoreChanges true, so stale field contents cannot be written into
                    // selectedEntry.
                    ViewAnimations.moveView(editorPanel, 400, false, -1, -850, false, android.view.View.INVISIBLE);
				}

				// true means the entry was handled, including the non-editable tablet case above.
				result = true;
			}
		}

        return result;
	}

    private void bindEntry(Reminder2 entry) {
    	if (entry != null) {
    		titleField.setText(entry.getText());
	   		noteField.setText(entry.getTag());
	   		amountField.setText(entry.getRingtone());
			DateUtils2.showDateWithFormat(entry.getStartDate(), startDateView, startDateClearButton, 0, false);
			DateUtils2.showDateWithFormat(entry.getEndDate(), endDateView, endDateClearButton, 0, false);
		}
    }

    private void scheduleAnimationReset() {
      // The Handler posts to the looper of the calling thread, so the flag is cleared on the UI
      // thread one second after the last selection change.
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
              animating = false;
          }
      }, 1000);
    }

    @Override
    public void onViewReady(final COV context, final ViewGroup activeLayout) {
		// Builds the editor panel and wires each field. The text and note watchers copy edits into
		// selectedEntry and redraw the list; the date watchers do the same with the Date kept in
		// each date view's tag, using today when that tag is empty.
		editorPanel = UiUtils.inflateLayout(context, R.layout.flip_view_dashboard_entry);
        ignoreChanges = true;

        //watcher used to handle changes and dynamic typing

        final TextWatcher titleWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                //wait for text change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                //change summary list if required
                if (ignoreChanges == false) {
                    // Setting loading makes the next onEntryDeleted call save the editor values to
                    // the database.
                    loading = true;

                    String value = titleField.getText().toString();
                    selectedEntry.setText(value);

                    ((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
                }
        	}
    	};

        titleField = UiUtils.setupInputField(context, -1, R.id.item_column1, editorPanel);
        titleField.addTextChangedListener(titleWatcher);

        final TextWatcher noteWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                //wait for text change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                //change summary list if required
                if (ignoreChanges == false) {
                    loading = true;

                    String value = noteField.getText().toString();
                    selectedEntry.setTag(value);

                    ((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
                }
        	}
    	};

        noteField = UiUtils.setupInputField(context, -1, R.id.item_column2, editorPanel);
        noteField.addTextChangedListener(noteWatcher);

        // The amount field has no watcher, so changing only the amount sets no flag. Its text is
        // written only when loading has already been set by another change.
        amountField = UiUtils.setupInputField(context, -1, 2131559127, editorPanel);

        final TextWatcher startDateWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                //wait for text change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                //change summary list if required
                if (ignoreChanges == false) {
                    loading = true;

                    Date value = (Date) startDateView.getTag();
                    if (value == null) {
                        value = new java.util.Date();
                    }

                    selectedEntry.setStartDate(value);

                    ((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
                }
        	}
    	};

        startDateView = UiUtils.setupDateField(context, -1, 2131559231, editorPanel);
        startDateClearButton = editorPanel.findViewById(R.id.dateSelectClearButton);
        final DateSetHandler startDateHandler = new DateSetHandler(startDateView, null, startDateClearButton);
	    startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.showDatePickerDialog(context, startDateHandler, v, startDateView);
			}
	    });
        startDateView.addTextChangedListener(startDateWatcher);
        startDateClearButton.setOnTouchListener(context);
        startDateClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	android.content.DialogInterface.OnClickListener handler = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                		// After confirmation, the date view shows the far-future date and loading
                		// is set so the change is saved with the next onEntryDeleted.
                		DateUtils2.showDate(DateUtils2.getFarFuture(), startDateView, startDateClearButton);
                        loading = true;
					}
				};

				UiUtils.showConfirmDialog(context, R.string.category_clear_date_title, R.string.category_clear_date_text, -1, handler);
			}
        });


        final TextWatcher endDateWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                //wait for text change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                //change summary list if required
                if (ignoreChanges == false) {
                    loading = true;

                    Date value = (Date) endDateView.getTag();
                    if (value == null) {
                        value = new java.util.Date();
                    }

                    selectedEntry.setEndDate(value);

                    ((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
                }
        	}
    	};

        endDateView = UiUtils.setupDateField(context, -1, 2131559233, editorPanel);
        endDateClearButton = editorPanel.findViewById(2131559105);
        final DateSetHandler endDateHandler = new DateSetHandler(endDateView, null, endDateClearButton);
	    endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.showDatePickerDialog(context, endDateHandler, v, endDateView);
			}
	    });
        endDateView.addTextChangedListener(endDateWatcher);
        endDateClearButton.setOnTouchListener(context);
        endDateClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	android.content.DialogInterface.OnClickListener handler = new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                		DateUtils2.showDate(DateUtils2.getFarFuture(), endDateView, endDateClearButton);
                        loading = true;
					}
				};

				UiUtils.showConfirmDialog(context, R.string.category_clear_date_title, R.string.category_clear_date_text, -1, handler);
			}
        });

        // The panel starts hidden; it becomes visible only when onCheckChanged selects an editable
        // entry.
        editorPanel.setVisibility(android.view.View.INVISIBLE);

        // add the view form the resource file to the main layout
        activeLayout.addView(editorPanel);

		// Watchers become active only once every field is wired, so text set during setup is not
		// treated as an edit.
		ignoreChanges = false;
    }

    /**
	 * Stores the values of the editor fields for the selected entry if anything was changed.
	 */
    @Override
    public void onEntryDeleted(COV context, Database db) {
    	// Runs only after a watcher, clear button or onEntryChanged has set loading.
    	if (loading) {
    		//write the edited values back
    		final Date endDate = (Date) endDateView.getTag();
    		final String title = titleField.getText().toString();
    		final String note = noteField.getText().toString();
    		final String amount = amountField.getText().toString();
    		Date startDate = (Date) startDateView.getTag();

            // Missing dates default to today. The start is then moved to the start of its day and
            // the end to the end of its day, so a single-date period covers that whole day.
            final java.util.Date saveStartDate = startDate != null ? startDate : new java.util.Date();
            final java.util.Date saveEndDate = endDate != null ? endDate : new java.util.Date();

        	// insertTimePeriod receives the current selectedId and returns the row id, which
        	// replaces selectedId. With -1 the returned id is what makes the new row the
        	// selection.
        	final Date min = DateUtils2.startOfDay(saveStartDate);
        	final Date max = DateUtils2.endOfDay(saveEndDate);

        	//store base data in the database

        	selectedId = TimePeriodTable.insertTimePeriod(db.database, selectedId, -1, -1, -1, -1, min, max, title, note, amount);

        	((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
    	}
    }

    @Override
	public void onSaveState(Bundle outState) {
		outState.putLong("ceid", selectedId);
	}

    @Override
	public void onRestoreState(Bundle savedState) {
		// Without saved state the selection is -1, so onListReady selects the first entry.
		selectedId = savedState != null ? savedState.getLong("ceid", -1) : -1;
	}

    private void refreshList() {
    	if (listView.getAdapter() != null) {
			((ArrayAdapter<Row>) listView.getAdapter()).notifyDataSetChanged();
    	}
    }
}
