/*
 * Edits one category record. onCreate picks a layout by list type, wires each row to an input
 * dialog, then calls loadCategory, which fills the views from the stored row for itemId (or only
 * sets a default color when there is none), sets up whichever spinners the layout has, and builds
 * one row per price from Registry.valuesById. Each price row is backed by an Offer link whose
 * ratio, paused and active flags are changed in place by tick views and by the value dialog. The
 * value dialog's answer comes back through onDialogResult via pendingEntry and pendingView. Form
 * values round-trip through onSaveInstanceState and onRestoreInstanceState, and the link rows
 * survive a configuration change through onRetainNonConfigurationInstance. onFinishing writes the
 * category with helper.saveCategory and then every link with helper.saveScale.
 */
package de.galralor.androclass_d.main;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.base.DialogActivity;
import de.galralor.androclass.layout.FlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import unnamed.AxisConfig;
import unnamed.Cell;
import unnamed.CodeNameComparator;
import unnamed.ColorUtils;
import unnamed.CacheUtil;
import unnamed.DbRecordLoader;
import unnamed.IconTextAdapter;
import unnamed.ItemViews;
import unnamed.LessonUtils;
import unnamed.Offer;
import unnamed.Price;
import unnamed.Registry;
import unnamed.RetainedState;
import unnamed.Row;
import unnamed.RowIdHolder;
import unnamed.StorageUtil;
import unnamed.StringListAdapter;
import unnamed.TextItem;
import unnamed.Track;
import unnamed.UiUtils;

public class CYE extends DialogActivity {
	/**
	 * Mode as first resolved; it is saved and restored with mode, while mode itself can be
	 * replaced by the chosen parent's mode in onItemSelected4.
	 */
	private int originalMode;
	private int mode;
	/**
	 * Row id of the parent category, -1 when none; filled by the parent list dialog and compared
	 * with originalCategoryId in onFinishing to decide whether persistCategoryLinks runs.
	 */
	private RowIdHolder categoryHolder = new RowIdHolder(-1L);
	private List<AxisConfig> categories;
	private long originalCategoryId = -1;
	/**
	 * Chooses the layout in onCreate (1, 2 or 3) and is passed to saveCategory and to the default
	 * color lookup.
	 */
	private long listType = -1;
	private String note = "";
	/**
	 * Icon spinner position, -1 until loaded from the cursor, restored or chosen; saved to
	 * cat_icr.
	 */
	private int iconIndex = -1;
	/**
	 * Frequency spinner position, starting at 1 (week) for a category with no stored row; saved to
	 * cat_fr.
	 */
	private int frequencyIndex = 1;
	private TextView nameView, shortNameView, parentView, valueView,
			extraView1, extraView2,
			sortView;
	private TextView choiceView;
	private TextView colorView;
	private Spinner choiceSpinner, frequencySpinner, iconSpinner;
	private CheckBox option1Box, option2Box, option3Box, option4Box, option5Box;

	/**
	 * Labels from R.array.optionNames; both the choice dialog and the choice spinner use them, and
	 * a position in this array is what selectedChoice stores.
	 */
	private String[] optionNames;

	/**
	 * One Row per price row shown, each wrapping its Offer link; rebuilt by buildPriceRows, handed
	 * across configuration changes and saved link by link in onFinishing.
	 */
	private List<Row> entries = new ArrayList<Row>();

	/**
	 * Set when a value view is tapped and read by onDialogResult, so the dialog answer lands on
	 * the link of the row that opened it.
	 */
	private Row pendingEntry;
	private FlowLayout entryContainer;
	private TextView pendingView;
	/**
	 * Position in optionNames, or -1 for none; saved as cat_in1.
	 */
	private RowIdHolder selectedChoice = new RowIdHolder();
	private int pendingIndex = -1;
	/**
	 * The link last changed by one of the row listeners.
	 */
	private Offer currentEntry;
	/**
	 * Pairs each row's tick view with its value view so findEntryValueView can get from one to the
	 * other.
	 */
	private List<ItemViews> entryViews = new ArrayList<ItemViews>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The list type is resolved from the saved state key or the extras key, falling back
			// to -1.
			listType = UiUtils.resolveLong(savedInstanceState, extras, "ist_cat_t",
					CO.KEY_MODE, -1L);
			// Each list type has its own layout, so several views below may be absent from it;
			// that is why many lookups are null-checked.
			if (listType == 2) {
				setContentView(R.layout.km_cat);
				setTitleResource(R.string.km_cat);
			}
			if (listType == 3) {
				setContentView(R.layout.dm_cat);
				setTitleResource(R.string.text1400);
			}
			if (listType == 1) {
				setContentView(R.layout.vm_cat);
				setTitleResource(R.string.t2098);
			}
			categoryHolder.setRowId(UiUtils.resolveLong(savedInstanceState, extras,
					"ist_cat_p", CO.KEY_EXTRA_1,
					-1L));
			// Kept so onFinishing can tell whether the parent was changed.
			originalCategoryId = categoryHolder.getRowId();
			layoutId = UiUtils.resolveInt(savedInstanceState, extras,
					"ist_hlp_id", CO.KEY_TYPE, -1);
			mode = UiUtils.resolveInt(savedInstanceState, extras,
					"kind", CO.KEY_EXTRA_2, -1);
			originalMode = mode;
			categories = Registry.tags;
			optionNames = getResources().getStringArray(R.array.optionNames);
			// **************************************************
			// nameView
			// **************************************************
			nameView = (TextView) findViewById(R.id.editText1);
			LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout01);
			// Each editable row opens a text input dialog that writes into its TextView; the rows
			// below follow the same pattern with their own arguments.
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextInputWithType(nameView, 30,
							R.string.name, 0, InputType.TYPE_CLASS_TEXT);
				}
			});
			// **************************************************
			// shortNameView
			// **************************************************
			shortNameView = (TextView) findViewById(R.id.shortNameEdit);
			layout = (LinearLayout) findViewById(R.id.LinearLayout09);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextInputWithType(shortNameView, 4,
							R.string.shortName, 0, InputType.TYPE_CLASS_TEXT);
				}
			});
			// **************************************************
			// parentView
			// **************************************************
			parentView = (TextView) findViewById(R.id.TextView33);
			layout = (LinearLayout) findViewById(R.id.LinearLayout07);
			// Parent selection exists only in some layouts and only when a parent id above 0 was
			// passed in; otherwise the row is hidden.
			if (layout != null) {
				if (categoryHolder.getRowId() > 0) {
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// selectedIndex 1 marks this dialog, so onItemSelected4 treats its
							// result code 21 answer as a parent choice.
							selectedIndex = 1;
							showListDialog(parentView,
									R.string.text1502, 21, Registry.tags,
									categoryHolder, R.string.text1506);
						}
					});
				} else {
					layout.setVisibility(View.GONE);
				}
			}
			// **************************************************
			// optionViews
			// **************************************************
			option1Box = (CheckBox) findViewById(R.id.option1Box);
			option2Box = (CheckBox) findViewById(R.id.option2Box);
			option3Box = (CheckBox) findViewById(R.id.option3Box);
			option4Box = (CheckBox) findViewById(R.id.option4Box);
			option5Box = (CheckBox) findViewById(R.id.option5Box);
			// **************************************************
			// valueTextBox
			// **************************************************
			valueView = (TextView) findViewById(R.id.valueEdit);
			if (valueView != null) {
				layout = (LinearLayout) findViewById(R.id.LinearLayout16);
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showTextInput(valueView, 10,
								R.string.value, 7);
					}
				});
			}
			layout = (LinearLayout) findViewById(R.id.LinearLayout03);
			colorView = (TextView) findViewById(R.id.textC1);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker is given colorView; the color is read back later from the view's
					// tag, not from its background.
					ColorUtils.showColorPicker(CYE.this, helper, colorView);
				}
			});
			TextView resetView = (TextView) findViewById(R.id.textC2);
			resetView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reset puts the default color for this list type and mode into both the
					// background and the tag, the tag being what gets saved.
					int defaultColor = UiUtils.defaultColor(CYE.this, listType, mode);
					colorView.setBackgroundColor(defaultColor);
					colorView.setTag(new Integer(defaultColor));
				}
			});

			// sortView
			sortView = (TextView) findViewById(R.id.sortBox);
			if (sortView != null) {
				layout = (LinearLayout) findViewById(R.id.LinearLayout05);
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showTextInput(sortView, 3, R.string.sort3,
								22);
					}
				});
			}
			choiceView = (TextView) findViewById(R.id.TextView02);
			if (choiceView != null) {
				layout = (LinearLayout) findViewById(R.id.LinearLayout06);
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening the choice dialog also ticks option 5.
						if (option5Box != null) {
							option5Box.setChecked(true);
						}
						showArrayDialog(choiceView,
								R.string.selection2, 8, CYE.this.optionNames,
								selectedChoice, R.string.text1510);
					}
				});
			}
			choiceSpinner = (Spinner) findViewById(R.id.choiceSpinner);
			frequencySpinner = (Spinner) findViewById(R.id.spinner1);
			iconSpinner = (Spinner) findViewById(R.id.iconSpinner);
			// extra1
			extraView1 = (TextView) findViewById(R.id.TextView06);
			layout = (LinearLayout) findViewById(R.id.LinearLayout08);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextInputWithType(extraView1, 60,
							R.string.textc1, 0, 3);
				}
			});
			// extra2
			extraView2 = (TextView) findViewById(R.id.TextView09);
			layout = (LinearLayout) findViewById(R.id.LinearLayout10);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showTextInputWithType(extraView2, 1000,
							R.string.textc2, 0, 14);
				}
			});
			// Carries the link rows over from the instance that existed before a configuration
			// change; buildPriceRows takes their links into its new rows.
			RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
			if (retainedState != null) {
				entries = (List<Row>) retainedState.entries;
			}
			entryContainer = (FlowLayout) findViewById(R.id.scrollerContainer);
			this.titleBar = findViewById(R.id.title_buttons_layout);
			this.secondaryView = findViewById(R.id.list_container);
			// Runs last, after every view has been looked up, since it fills them.
			loadCategory();
		} catch (Exception e) {
			// Any failure during setup is logged with its stack trace, then onBeforeBack is
			// called.
			String error = Log.getStackTraceString(e);
			StorageUtil.logPlain(new Date().toGMTString() + ", CYE");
			StorageUtil.logPlain("CYE, " + error);
			onBeforeBack();
		}
	}

	/**
	 * Fills the form from the stored category when itemId is set, otherwise only sets the default
	 * color; then sets up the spinners with the loaded indices, shows the parent's name and builds
	 * the price rows. Views the current layout lacks are skipped.
	 */
	private void loadCategory() {
		if (itemId != -1) {
			// The cursor is closed after the branch below, including when no row matches.
			Cursor c = helper.queryCategoryById(itemId);
			if (c.getCount() > 0) {
				nameView.setText(DbRecordLoader.getStringByName(c,
						"name"));

				shortNameView.setText(DbRecordLoader.getStringByName(c,
						"cat_sht"));
				if (option1Box != null) {
					DbRecordLoader.bindCheckBox(c, "option1", option1Box);
				}
				if (option2Box != null) {
					DbRecordLoader.bindCheckBox(c, "option2", option2Box);
				}
				if (option3Box != null) {
					DbRecordLoader.bindCheckBox(c, "option3", option3Box);
				}
				if (option4Box != null) {
					DbRecordLoader.bindCheckBox(c, "cat_on_fo",
							option4Box);
				}
				if (option5Box != null) {
					DbRecordLoader.bindCheckBox(c, "cat_on_fi",
							option5Box);
				}
				if (valueView != null) {
					// -1 in categoryValue means no value and shows an empty field; the sort column
					// uses the same convention.
					if (c.getFloat(c
							.getColumnIndexOrThrow("categoryValue")) != -1) {
						valueView
								.setText(String.valueOf(c.getFloat(c
										.getColumnIndexOrThrow("categoryValue"))));
					} else {
						valueView.setText("");
					}
				}
				if (sortView != null) {
					if (c.getInt(c
							.getColumnIndexOrThrow("cat_srt")) != -1) {
						sortView.setText(String.valueOf(c.getInt(c
								.getColumnIndexOrThrow("cat_srt"))));
					} else {
						sortView.setText("");
					}
				}
				if (choiceSpinner != null) {
					selectedChoice.setRowId(c
							.getInt(c
									.getColumnIndexOrThrow("cat_in1")));
				}
				extraView1.setText(DbRecordLoader.getStringByName(c,
						"cat_xt1"));

				extraView2.setText(DbRecordLoader.getStringByName(c,
						"cat_xt2"));

				int colorValue = c.getInt(c
						.getColumnIndexOrThrow("categoryColor"));
				// A stored color of 0 is treated as unset, so the default for the list type and
				// mode is shown; the tag receives the shown color.
				if (colorValue == 0) {
					colorValue = UiUtils.defaultColor(this, listType, mode);
				}
				colorView.setBackgroundColor(colorValue);
				colorView.setTag(Integer.valueOf(colorValue));

				// Spinner indices are read only when the layout has that spinner; otherwise the
				// field defaults stay.
				if (frequencySpinner != null) {
					frequencyIndex = c
							.getInt(c
									.getColumnIndexOrThrow("cat_fr"));
				}
				if (iconSpinner != null) {
					iconIndex = c
							.getInt(c
									.getColumnIndexOrThrow("cat_icr"));
				}
			}
			c.close();
		} else {
			int defaultColor = UiUtils.defaultColor(this, listType, mode);
			colorView.setBackgroundColor(defaultColor);
			colorView.setTag(Integer.valueOf(defaultColor));
		}
		// Spinners are set up after the indices are loaded because each setup applies the current
		// index as its selection.
		if (choiceSpinner != null) {
			setupChoiceSpinner();
		}
		if (frequencySpinner != null) {
			setupFrequencySpinner();
		}
		if (iconSpinner != null) {
			setupIconSpinner();
		}
		// A parent id that finds no option, such as -1, shows the fallback text.
		if (parentView != null) {
			AxisConfig cat = DbRecordLoader.findOption(helper, categoryHolder.getRowId());
			if (cat != null) {
				parentView.setText(cat.getText());
			} else {
				parentView.setText(R.string.text1520);
			}
		}
		if (entryContainer != null) {
			buildPriceRows();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the saved values replace what loadCategory loaded from the
		// database. The keys match those written in onSaveInstanceState.
		String name = savedInstanceState != null ? savedInstanceState
				.getString("ist_cat_n") : "";
		String shortName = savedInstanceState != null ? savedInstanceState
				.getString("ist_cat_sht") : "";
		String value = savedInstanceState != null ? savedInstanceState
				.getString("ist_cat_v") : "";
		String sort = savedInstanceState != null ? savedInstanceState
				.getString("ist_cat_srt") : "";
		long choiceIndex = savedInstanceState != null ? savedInstanceState
				.getLong("ist_em_a") : -1;
		String extra1 = savedInstanceState != null ? savedInstanceState
				.getString("ist_em_s") : "";
		String extra2 = savedInstanceState != null ? savedInstanceState
				.getString("ist_em_t") : "";
		// The color goes into the tag first and the background is read back from it, keeping the
		// two in step; gray is used when there is no bundle.
		colorView.setTag(Integer.valueOf(savedInstanceState != null ? savedInstanceState
				.getInt("ist_cat_c") : Color.GRAY));
		colorView.setBackgroundColor((Integer) colorView.getTag());
		nameView.setText(name);
		shortNameView.setText(shortName);
		extraView1.setText(extra1);
		extraView2.setText(extra2);
		if (valueView != null) {
			valueView.setText(value);
		}
		if (sortView != null) {
			sortView.setText(sort);
		}
		// A -1 here makes setupFrequencySpinner leave the spinner's selection alone.
		frequencyIndex = savedInstanceState != null ? savedInstanceState
				.getInt("ist_fy") : -1;

		iconIndex = savedInstanceState != null ? savedInstanceState
				.getInt("ist_iid") : -1;
		if (option1Box != null) {
			boolean option1Value = savedInstanceState != null ? savedInstanceState
					.getBoolean("ist_opt1") : false;
			option1Box.setChecked(option1Value);
		}
		if (option2Box != null) {
			boolean option2Value = savedInstanceState != null ? savedInstanceState
					.getBoolean("ist_opt2") : false;
			option2Box.setChecked(option2Value);
		}
		if (option3Box != null) {
			boolean option3Value = savedInstanceState != null ? savedInstanceState
					.getBoolean("ist_opt3") : false;
			option3Box.setChecked(option3Value);
		}
		if (option4Box != null) {
			boolean option4Value = savedInstanceState != null ? savedInstanceState
					.getBoolean("ist_opt4") : false;
			option4Box.setChecked(option4Value);
		}
		if (option5Box != null) {
			boolean option5Value = savedInstanceState != null ? savedInstanceState
					.getBoolean("ist_opt5") : false;
			option5Box.setChecked(option5Value);
		}
		// mode is read under ist_category_id, the key onSaveInstanceState writes it with.
		this.mode = savedInstanceState != null ? savedInstanceState
				.getInt("ist_category_id") : -1;
		categoryHolder.setRowId(savedInstanceState != null ? savedInstanceState
				.getLong("ist_cat_p") : -1);
		originalMode = savedInstanceState != null ? savedInstanceState
				.getInt("ist_ocat_id") : -1;
		originalCategoryId = savedInstanceState != null ? savedInstanceState
				.getLong("ist_ocat_p") : -1;
		listType = savedInstanceState != null ? savedInstanceState
				.getLong("ist_cat_t") : -1;
		layoutId = savedInstanceState != null ? savedInstanceState.getInt("ist_hlp_id")
				: -1;
		selectedChoice.setRowId(choiceIndex);
		// Spinners are set up again so their selections show the restored indices instead of those
		// from loadCategory.
		if (choiceSpinner != null) {
			setupChoiceSpinner();
		}
		if (frequencySpinner != null) {
			setupFrequencySpinner();
		}
		if (iconSpinner != null) {
			setupIconSpinner();
		}
	}

	/**
	 * Builds one row per price in Registry.valuesById, sorted with CodeNameComparator, into
	 * entryContainer, refilling entries and entryViews in the same order. A row's link is the
	 * cached relation for this price and itemId, else a carried row's link whose end time equals
	 * the price id, else a new link registered in Registry.offers.
	 */
	private void buildPriceRows() {
		entryContainer.removeAllViews();
		entryViews.clear();
		// Rows carried over a configuration change hand their links on, so each price keeps one
		// row and its edits, also while a new category has no id to find its links by.
		List<Row> carried = new ArrayList<Row>(entries);
		entries.clear();
		ArrayList<Price> prices = new ArrayList<Price>(Registry.valuesById.values());
		Collections.sort(prices, new CodeNameComparator());
		for (final Price price : prices) {
			Offer link = CacheUtil.findRelation(price.getId(), itemId);
			for (Row row : carried) {
				// The link == null test keeps the first carried match, and a cached relation
				// always wins over a carried one.
				if (link == null && ((Offer) row.getItem()).getEndTime() == price.getId()) {
					link = (Offer) row.getItem();
				}
			}
			// A new link gets the price's time as sent at, this category's itemId as start time
			// (-1 for an unsaved category, filled in by onFinishing) and the price id as end time.
			if (link == null) {
				link = new Offer();
				link.setSentAt(price.getTime());
				link.setStartTime(itemId);
				link.setEndTime(price.getId());
				Registry.offers.add(link);
			}
			final RelativeLayout inflatedLayout = UiUtils.inflateLayout(this,
					R.layout.guardlistentry);
			final ItemViews views = new ItemViews();
			entryViews.add(views);
			TextView textView = (TextView) inflatedLayout
					.findViewById(R.id.TextView01);
			textView.setText(price.getText());
			TextView subText = (TextView) inflatedLayout.findViewById(R.id.subTextView01);
			Track source = Registry.findSource(price.getTime());
			if (source != null) {
				subText.setText(source.getText());
			}
			TextView activeView = (TextView) inflatedLayout
					.findViewById(R.id.activeView);
			views.titleView = activeView;
			final Row tagEntry = new Row();
			tagEntry.setItem(link);
			entries.add(tagEntry);
			// The ratio encodes the tick: -1 means not ticked, -2 ticked without a value, and 0 or
			// above ticked with that value.
			if (link.getRatio() >= 0 || link.getRatio() == -2) {
				activeView.setText("\u2714");
			} else {
				activeView.setText("");
			}
			activeView.setTag(tagEntry);
			// The listener receives its tick view through init, which returns the listener itself
			// so it can go straight into setOnClickListener.
			activeView.setOnClickListener(new OnClickListener() {
				private TextView titleView;

				@Override
				public void onClick(View v) {
					Row tagEntry = (Row) v.getTag();
					TextView valueView = findEntryValueView((TextView) v);
					currentEntry = (Offer) tagEntry.getItem();
					// Ticking an unticked link sets -2 and unticking sets -1, clearing any shown
					// value either way; a ratio below 0 other than -1 or -2 leaves the row
					// unchanged.
					if (currentEntry.getRatio() == -1) {
						currentEntry.setRatio(-2);
						if (valueView != null) {
							valueView.setText("");
						}
						titleView.setText("\u2714");
					} else if (currentEntry.getRatio() >= 0
							|| currentEntry.getRatio() == -2) {
						currentEntry.setRatio(-1);
						if (valueView != null) {
							valueView.setText("");
						}
						titleView.setText("");
					}
				}

				OnClickListener init(TextView titleTextView) {
					this.titleView = titleTextView;
					return this;
				}
			}.init(activeView));
			TextView valueView = (TextView) inflatedLayout
					.findViewById(R.id.valueView);
			views.subtitleView = valueView;

			DecimalFormat formatter = UiUtils.createDecimalFormat("##0.00###");
			// Only a real ratio is shown as a number; -1 and -2 show an empty field.
			if (link != null && link.getRatio() != -1
					&& link.getRatio() != -2) {
				valueView.setText(formatter.format(link.getRatio()));
			} else if (link != null
					&& (link.getRatio() == -1 || link
							.getRatio() == -2)) {
				valueView.setText("");
			}
			valueView.setTag(tagEntry);
			final String priceName = price.getText();
			valueView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row and view are remembered for onDialogResult. The tick is shown at
					// once, while the ratio only changes when the dialog answers.
					pendingEntry = (Row) v.getTag();
					pendingView = (TextView) v;
					activeView.setText("\u2714");
					showValueDialog(priceName, pendingView);
				}
			});

			TextView pausedView = (TextView) inflatedLayout
					.findViewById(R.id.follow_16);
			pausedView.setTag(tagEntry);
			// Paused and active flags are independent of the ratio and are toggled in place on the
			// same link.
			if (link != null && link.isPaused()) {
				pausedView.setText("\u2714");
			} else if (link != null && !link.isPaused()) {
				pausedView.setText("");
			}
			pausedView.setOnClickListener(new OnClickListener() {
				private TextView titleView;

				@Override
				public void onClick(View v) {
					Row tagEntry = (Row) v.getTag();
					currentEntry = (Offer) tagEntry.getItem();
					if (!currentEntry.isPaused()) {
						currentEntry.setPaused(true);
						titleView.setText("\u2714");
					} else {
						currentEntry.setPaused(false);
						titleView.setText("");
					}
				}

				OnClickListener init(TextView titleTextView) {
					this.titleView = titleTextView;
					return this;
				}
			}.init(pausedView));
			TextView activeFlagView = (TextView) inflatedLayout
					.findViewById(R.id.watch_14);
			activeFlagView.setTag(tagEntry);
			if (link != null && link.isActive()) {
				activeFlagView.setText("\u2714");
			} else if (link != null && !link.isActive()) {
				activeFlagView.setText("");
			}
			activeFlagView.setOnClickListener(new OnClickListener() {
				private TextView titleView;

				@Override
				public void onClick(View v) {
					Row tagEntry = (Row) v.getTag();
					currentEntry = (Offer) tagEntry.getItem();
					if (!currentEntry.isActive()) {
						currentEntry.setActive(true);
						titleView.setText("\u2714");
					} else {
						currentEntry.setActive(false);
						titleView.setText("");
					}
				}

				OnClickListener init(TextView titleTextView) {
					this.titleView = titleTextView;
					return this;
				}
			}.init(activeFlagView));
			entryContainer.addView(inflatedLayout);

		}
	}

	/**
	 * selectedIndex 0 tells onDialogResult that the answer belongs to pendingEntry; the input
	 * dialog writes into the given value view.
	 */
	private void showValueDialog(String priceName, TextView valueView) {
		selectedIndex = 0;
		showTextInput(valueView, 6, R.string.t1317, 7);
	}

	/**
	 * Identity search over entryViews; returns null for a tick view that was not registered there.
	 */
	private TextView findEntryValueView(TextView v) {
		for (ItemViews views : this.entryViews) {
			if (views.titleView == v) {
				return views.subtitleView;
			}
		}
		return null;
	}

	/**
	 * Positions map one to one onto optionNames, so the spinner position is stored directly as the
	 * choice; a choice of -1 leaves the spinner's own default selection.
	 */
	private void setupChoiceSpinner() {
		List<String> strings = Arrays.asList(CYE.this.optionNames);
		StringListAdapter customAdapter = new StringListAdapter(CYE.this,
				strings);
		customAdapter.setDropDownLayoutId(R.layout.custom_spinner_dropdown_item);
		customAdapter.setLayoutId(R.layout.custom_spinner_item);
		// Apply the adapter to the spinner
		choiceSpinner.setAdapter(customAdapter);
		OnItemSelectedListener selectionListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CYE.this.selectedChoice.setRowId(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		};
		choiceSpinner.setOnItemSelectedListener(selectionListener);
		if (CYE.this.selectedChoice.getRowId() != -1) {
			choiceSpinner.setSelection((int) CYE.this.selectedChoice.getRowId());
		}

	}

	/**
	 * Offers day, week and month in that order; the listener keeps frequencyIndex in step with the
	 * spinner.
	 */
	private void setupFrequencySpinner() {
		List<String> strings = new ArrayList<String>();
		strings.add(getText(R.string.day1).toString());
		strings.add(getText(R.string.week1).toString());
		strings.add(getText(R.string.month1).toString());
		StringListAdapter customAdapter = new StringListAdapter(CYE.this,
				strings);
		customAdapter.setDropDownLayoutId(R.layout.custom_spinner_dropdown_item);
		customAdapter.setLayoutId(R.layout.custom_spinner_item);
		// Apply the adapter to the spinner
		frequencySpinner.setAdapter(customAdapter);
		OnItemSelectedListener selectionListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the list above: 0 day, 1 week, 2 month. Changing to month also
				// ticks option 2; the first call, which shows the stored month, leaves it.
				if (position == 2 && CYE.this.frequencyIndex != 2) {
					option2Box.setChecked(true);
				}
				CYE.this.frequencyIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		};
		frequencySpinner.setOnItemSelectedListener(selectionListener);
		if (frequencyIndex != -1) {
			frequencySpinner.setSelection(frequencyIndex);
		}

	}

	/**
	 * Builds one item with an empty label per icon from LessonUtils, so an icon's position is its
	 * type index.
	 */
	private void setupIconSpinner() {
		List<TextItem> iconList = new ArrayList<TextItem>();
		for (int i = 0; i < LessonUtils.iconCount(); i++) {
			iconList.add(new TextItem("", LessonUtils.iconForType(i)));
		}
		IconTextAdapter customIconAdapter = new IconTextAdapter(CYE.this,
				iconList, R.layout.text_with_icon_item);
		customIconAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		iconSpinner.setAdapter(customIconAdapter);
		OnItemSelectedListener selectionListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CYE.this.iconIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		};
		iconSpinner.setOnItemSelectedListener(selectionListener);
		// An index past the last icon is reset to 0; with 5 icons, a stored 7 becomes 0.
		if (iconIndex > iconList.size() - 1) {
			iconIndex = 0;
		}
		iconSpinner.setSelection(iconIndex);

	}

	/**
	 * Only result codes 7 and 0 with selectedIndex 0, the value dialog from showValueDialog,
	 * change a link; every answer resets selectedIndex.
	 */
	@Override
	protected void onDialogResult(int result) {
		switch (result) {
		case 7:
		case 0:
			switch (selectedIndex) {
			case 0:
				// The new ratio is parsed from the text the dialog left in pendingView: "3.5"
				// gives 3.5, while both "" and "abc" give -2.
				Offer updatedLink = (Offer) this.pendingEntry.getItem();
				String value = this.pendingView.getText().toString();
				// An empty entry, or one that is not a number, becomes -2, so the link stays ticked
				// but has no value.
				if (value.equals(""))
					value = "-2";
				if (updatedLink != null) {
					try {
						updatedLink.setRatio(Double.parseDouble(value));
					} catch (NumberFormatException e) {
						updatedLink.setRatio(-2);
					}
				}
				break;
			}
		}
		// Reset so a later dialog answer is not taken as belonging to this one.
		selectedIndex = -1;
	}

	/**
	 * Code 21 with selectedIndex 1 is the parent choice: the chosen category's id, text and mode
	 * replace the current ones, and onFinishing then persists the parent if the id differs from
	 * the original.
	 */
	@Override
	protected void onItemSelected4(int result, Object param) {
		switch (result) {
		case 21:
			if (param != null) {
				switch (selectedIndex) {
				case 1:
					AxisConfig cat = (AxisConfig) param;
					if (cat != null && parentView != null) {
						categoryHolder.setRowId(cat.getId());
						parentView.setText(cat.getText());
						mode = cat.getMode();
					}
					break;
				}
			}
		}
		selectedIndex = -1;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the link rows to the next instance, where onCreate reads them back before
		// buildPriceRows runs.
		final RetainedState state = new RetainedState();
		state.entries = entries;
		return state;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onMenuItemSelected(int,
	 * android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Menu.FIRST reloads the relation cache from the database only when access is allowed; the
		// super call runs in every case.
		if (isAccessAllowed()) {
			switch (item.getItemId()) {
			case Menu.FIRST:
				CacheUtil.loadRelations(helper);
				break;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Writes the parent row id into two settings of category itemId and flags the data as changed.
	 */
	private void persistCategoryLinks() {
		helper.setMarkKind(itemId,
				categoryHolder.getRowId());
		helper.setSerialInputKind(itemId, categoryHolder.getRowId());
		Main.dataChanged = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys here must match those read in onRestoreInstanceState and, for ist_cat_t, ist_cat_p
		// and ist_hlp_id, those resolved in onCreate.
		outState.putLong("ist_cat_t", this.listType);
		// The parent category
		outState.putLong("ist_cat_p",
				categoryHolder.getRowId());
		outState.putInt("ist_category_id", mode);
		// Originals needed to check for changes
		outState.putLong("ist_ocat_p", originalCategoryId);
		outState.putInt("ist_ocat_id", originalMode);
		outState.putInt("ist_hlp_id", layoutId);
		outState.putString("ist_cat_n", nameView.getText()
				.toString());
		outState.putString("ist_cat_sht", shortNameView
				.getText().toString());
		if (valueView != null) {
			outState.putString("ist_cat_v", valueView.getText()
					.toString());
		}
		if (sortView != null) {
			outState.putString("ist_cat_srt", sortView.getText()
					.toString());
		}
		// The tag must already hold an Integer, which onCreate guarantees through loadCategory.
		outState.putInt("ist_cat_c", (Integer) colorView.getTag());
		outState.putLong("ist_em_a", selectedChoice.getRowId());
		outState.putString("ist_em_s", extraView1.getText()
				.toString());
		outState.putString("ist_em_t", extraView2.getText()
				.toString());
		outState.putInt("ist_fy", frequencyIndex);
		outState.putInt("ist_iid", iconIndex);
		if (option1Box != null) {
			outState.putBoolean("ist_opt1", option1Box.isChecked());
		}
		if (option2Box != null) {
			outState.putBoolean("ist_opt2", option2Box.isChecked());
		}
		if (option3Box != null) {
			outState.putBoolean("ist_opt3", option3Box.isChecked());
		}
		if (option4Box != null) {
			outState.putBoolean("ist_opt4", option4Box.isChecked());
		}
		if (option5Box != null) {
			outState.putBoolean("ist_opt5", option5Box.isChecked());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Both views are passed with returnedFromActivity to the password prompt on every resume.
		ArrayList<View> views = new ArrayList<View>(Arrays.asList(this.titleBar, this.secondaryView));
		showPasswordPrompt(returnedFromActivity, views);
	}

	/**
	 * Saves the category and its links as the activity finishes; nothing is written when the name
	 * is blank or itemId is -999.
	 */
	@Override
	public void onFinishing() {
		super.onFinishing();
		if ((UiUtils.isBlank(nameView)
				|| itemId == -999)) {
			return;
		}
		// Parent settings are written only when the parent id differs from the one first resolved.
		if (categoryHolder.getRowId() != originalCategoryId) {
			persistCategoryLinks();
		}
		// Checkboxes map to 1 or 0, and a box or sort field missing from the layout is saved as 0.
		int optionInt1 = 0;
		int optionInt2 = 0;
		int optionInt3 = 0;
		int optionInt4 = 0;
		int optionInt5 = 0;
		int sortInt = 0;
		if (option1Box != null) {
			optionInt1 = option1Box.isChecked() ? 1 : 0;
		}
		if (option2Box != null) {
			optionInt2 = option2Box.isChecked() ? 1 : 0;
		}
		if (option3Box != null) {
			optionInt3 = option3Box.isChecked() ? 1 : 0;
		}
		if (option4Box != null) {
			optionInt4 = option4Box.isChecked() ? 1 : 0;
		}
		if (option5Box != null) {
			optionInt5 = option5Box.isChecked() ? 1 : 0;
		}
		if (sortView != null) {
			sortInt = UiUtils.parseIntText(sortView);
		}
		// saveCategory returns the row id, which replaces itemId so links of a new category can be
		// attached to it below.
		itemId = helper.saveCategory(itemId, nameView.getText().toString(),
				listType, optionInt1, optionInt2, optionInt3,
				UiUtils.parseDoubleText(valueView), categoryHolder.getRowId(), this.mode,
				(Integer) colorView.getTag(), shortNameView.getText()
						.toString(), sortInt, optionInt4, optionInt5,
				(int) selectedChoice.getRowId(), extraView1.getText()
						.toString(), extraView2.getText().toString(), note,
				iconIndex, frequencyIndex, "");
		Registry.itemsById.clear();
		for (Cell row : entries) {
			final Offer link = (Offer) row.getItem();
			if (link != null) {
				// Links built before the category had an id carry -1 as start time; a new category
				// saved as id 42 sets 42 on each such link.
				if (link.getStartTime() == -1) {
					link.setStartTime(itemId);
				}
				// Every link is saved, unticked ones included with ratio -1, so the stored ratio
				// carries the tick state.
				helper.saveScale(link.getId(),
						link.getText(), link.getRatio(),
						link.getEndTime(), link.getSentAt(),
						link.getStartTime(),
						link.isPaused(), link.isActive(), link.getExpiresAt());
				Main.dataChanged = true;
			}
		}
	}
}
