/*
 * Binds one grid cell for a single row: its title, note and colours, and a FlowLayout of small
 * mark and total chips for each category. update stores the display flags, builds the title,
 * records mRowId and runs onDataBound before picking the text colour. onBindList then feeds the
 * categories through onBindSubList to onBindItem. onBindItem fills each category's flow with tag
 * chips, a summary chip, formula chips and database rows. Shared fields carry state between the
 * steps: mRowId, mTextColor, the cursor with its rowIndex, and the childExhausted and
 * flowExhausted flags that decide when a newly obtained view must be added to its parent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.layout.FlowLayout;
import de.galralor.androclass.view.MV;
import de.galralor.androclass.view.SV;
import de.galralor.androclass_d.main.Main;

import java.util.List;
import java.util.Map;

public class SubjectGridRenderer extends BaseGridRenderer {

	/**
	 * Every option is passed unchanged to the base renderer, which holds the fields this class
	 * reads later.
	 */
	public SubjectGridRenderer(Context context, Database db, Transaction2 mv, int itemHeight,
			boolean showName, boolean showRoom, boolean showImage,
			boolean showAbbrev, boolean showClassTag, boolean mergeSimilar,
			boolean showMarks, boolean groupByMode, int colorIndex, long timeSlot, int type, long lastUpdated) {
		super(context, db, mv, itemHeight, showName, showRoom, showImage, showAbbrev, showClassTag,
				mergeSimilar, showMarks, groupByMode, colorIndex, timeSlot, type, lastUpdated);
	}

	/**
	 * Fills the room view of a chip only while showRoom is set; otherwise the chip keeps whatever
	 * the view already shows.
	 */
	@Override
	protected void onBindText(Context context, RelativeLayout cell,
			int color, int mode, String text) {
		if(showRoom) {
			MV mv = (MV)cell.findViewById(R.id.entry_room);
			mv.setVisibility(View.VISIBLE);
			mv.setOnTouchListener((OnTouchListener) context);
			// A colour or mode of 0 leaves the current background or text colour in place, so a
			// caller that passes 0 keeps the layout's own styling.
			if(color != 0) {
				mv.setBackgroundDrawable(new ColorDrawable(color));
			}
			if(mode != 0) {
				mv.setTextColor(mode);
			}
			mv.setText(text);
		}
	}
	
	/**
	 * The mv argument is not touched; only the container gets listeners, a context menu and a tag.
	 * The context must be an Activity that also implements both listener interfaces, or these
	 * casts throw.
	 */
	@Override
	protected void onBindMv(Context context, long id, MV mv, int position, long flowId, View container) {
		container.setOnClickListener((OnClickListener) context);
		container.setOnTouchListener((OnTouchListener)context);
		Activity ctx = (Activity)context;
		ctx.registerForContextMenu(container);
		
		// Type 12 marks a chip tied to a row, with flowId as the parent key and position as the
		// index.
		CellTag ct = new CellTag();
		ct.setType(12);
		ct.setRowKey(id);
		ct.setParentKey(flowId);
		ct.setIndex(position);
		container.setTag(ct);
	}

	@Override
	public void onDataBound(Context context, Database db) {
		
		// -2 is passed when no subject is selected, and null term bounds when no term is selected.
		long subjectId = -2;
		if(Main.selectedSubject != null) {
			subjectId = Main.selectedSubject.getId();
		}
		
		Cursor c;
		if(Main.selectedTerm != null) {
			c = db.queryPupilReminderCounts(getRowId(), Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate(), subjectId);
		} else {
			c = db.queryPupilReminderCounts(getRowId(), null, null, subjectId);
		}
		
		UiUtils.bindNameRoomTeacher(c, mName, mTeacher, mRoom);
	}

	/**
	 * The assignment order matters: mRowId is set before onDataBound, and later list binding
	 * queries by it. mTextColor is chosen last and is read afterwards by onBindItem and
	 * onBindFlowTime.
	 */
	@Override
	public void update(Context context, Database db, Transaction2 mv, boolean groupByMode, boolean showMarks,
			boolean showName, boolean showRoom, boolean showImage,
			boolean showAbbrev, boolean showClassTag, int colorIndex, long timeSlot, int type, long lastUpdated) {
		Cell cb = (Cell)getTag();
		cb.bind(mv);
		this.showName = showName;
		this.showRoom = showRoom;
		this.showImage = showImage;
		this.showAbbrev = showAbbrev;
		this.groupByMode = groupByMode;
		this.showClassTag = showClassTag;
		this.mColorIndex = colorIndex;
		this.mTimeSlot = timeSlot;
		this.type = type;
		
		String title = ContactDialogs.formatFullName(mv);
		title = ContactDialogs.decorateName(mv, title, this.showAbbrev, this.groupByMode);
		
		title = ContactDialogs.appendClassTag(mv, title, timeSlot);
		mTitle.setText(title);
		
		mRowId = mv.getId();
		
		setNoteText(mv);
		
		mCheck = mv.getCheckNumber();
		onDataBound(context, db);
		setBackgroundColorDrawable(mv);
		// A highlight of -1 means none, so the title, the note and every chip bound later fall
		// back to black text.
		if(mv.getHighlight() != -1) {
			mTextColor = mv.getHighlight();
			mTitle.setTextColor(mTextColor);
			mNote.setTextColor(mTextColor);
		} else {
			mTitle.setTextColor(Color.BLACK);
			mNote.setTextColor(Color.BLACK);
			mTextColor = Color.BLACK;
		}
		
		this.lastUpdated = lastUpdated;
	}
	
	/**
	 * Any exception from sub-list binding is logged and swallowed, so a failure leaves a partly
	 * bound cell instead of ending the activity.
	 */
	@Override
	public void onBindList(Context context, Database db, List<Price> lst) {
		try {
			onBindSubList(context, lst, db);
		} catch (Exception ex) {
			StorageUtil.logException("AC UPM", ex);
		}
	}
	
	@Override
	protected void onBindSubList(Context ctx, List<Price> lst, Database db) {
		// Resetting the index makes child reuse start again from the first child view on every
		// bind.
		flowChildIndex = 0;
		
		Map<Long, SeriesEntry> pointsById;
		pointsById = CacheUtil.getMetricsMap(mRowId);
		
		Resources res = ctx.getResources();
		
		// With no metrics map, each category is bound with an empty SeriesEntry that carries only
		// its id.
		if(null != pointsById) { 
			for(Price category : lst) {
				// Null categories are skipped, and a selected subject narrows the list to its own
				// id. For example, with categories 3 and 5 and subject 5 selected, only 5 is
				// bound.
				if(category != null
						&& (Main.selectedSubject == null 
						|| Main.selectedSubject.getId() == category.getId())) {
					SeriesEntry cd = pointsById.get(category.getId());

					if(cd != null) {
						onBindItem(ctx, res, cd, db, category);
					} else {
						cd = new SeriesEntry();
						cd.setId(category.getId());
						
						onBindItem(ctx, res, cd, db, category);
					}
				}
			}
			
			// A synthetic category with id -1 and the "other" label is appended. onBindItem skips
			// tag, summary and formula chips for it but still binds its database rows.
			if(PreferenceSettings.ShowGuides) {
				SeriesEntry cd = new SeriesEntry();
				cd.setId(-1);
				
				Price cat = new Price();
				cat.setId(-1);
				cat.setTimeSlot(mTimeSlot);
				cat.setText(ctx.getText(R.string.badge_other).toString());
				onBindItem(ctx, res, cd, db, cat);
			}
		} else {
			for(Price category : lst) {
				if(category != null
						&& (Main.selectedSubject == null 
						|| Main.selectedSubject.getId() == category.getId())) {
					SeriesEntry cd = new SeriesEntry();
					cd.setId(category.getId());
					
					onBindItem(ctx, res, cd, db, category);
				}
			}
		}

		// Child views left over from an earlier, longer list are hidden, and the cursor opened by
		// loadCursor during the loop is closed here.
		hideUnusedChildren();
		
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		
	}
	
	@Override
	protected void onBindItem(Context context, Resources res, SeriesEntry cellData, Database db, Price category) {
		
		// The flag is cleared before obtainChild, so gc is added to flowContainer at the end only
		// if the obtain step set the flag again.
		childExhausted = false;
		RelativeLayout gc = obtainChild(context);
		
		FlowLayout flowLayout = (FlowLayout)gc.findViewById(R.id.flow_layout);
		
		SV mv = (SV)gc.findViewById(R.id.entry_name);
		mv.setOnTouchListener((OnTouchListener) context);
		mv.setOnClickListener((OnClickListener) context);
		mv.setTextColor(mTextColor);
		applyTextSize(res, mv);
		mv.setText(category.getText());
		mv.setSubjectId(category.getId());

		// Resetting flowIndex starts chip reuse inside this category's flow from its first child.
		DataSeries summary = cellData.getData();
		flowIndex = 0;
		
		if(category.getId() != -1) {
			List<AxisConfig> tags = Registry.tags;
			AxisConfig my = null;
			
			// Each tag visible for the category may add up to two chips. A floor-1 tag adds a chip
			// indexed by its mode, and showClassTag adds chips for the tag's visible children.
			for(AxisConfig tag: tags) {
				if(UiUtils.isVisibleFor(category.getId(), tag)) {
					my = tag;
					if(my.getFloor() == 1) {
						onLayoutFlow(context, res, category.getId(), flowLayout, summary, my.getMode(), my);
					}
					
					if(showClassTag) {
						onLayoutFlowAlt(context, res, category.getId(), flowLayout, summary, my);
					}
				}
			}
			if(PreferenceSettings.ShowDetails) {
				onBindFlow(context, res, flowLayout, summary);
			}

			if(PreferenceSettings.ExportEnabled) {
				
				// The formulas are listed for the current row and category, and each one becomes a
				// chip tagged with type 4.
				List<StyledItem> fms = DbRecordLoader.listFormulas(db, 
						mRowId, category.getId(), 1);
				
				for(StyledItem fm: fms) {
					flowExhausted = false;
					RelativeLayout flowChild = obtainFlowChild(context, flowLayout);
					MV fmlFlow = (MV)flowChild.findViewById(R.id.entry_flow_mark_ext);
					MV fmlTot = (MV)flowChild.findViewById(R.id.entry_flow_total_ext);
					
					// The formula's colour and mode style the label through onBindText, and the
					// same pair is then applied to both value views.
					onBindText(context, flowChild, fm.getColor(), fm.getMode(), fm.getText());

					fmlFlow.setBackgroundDrawable(new ColorDrawable(fm.getColor()));
					fmlFlow.setTextColor(fm.getMode());
					fmlTot.setBackgroundDrawable(new ColorDrawable(fm.getColor()));
					fmlTot.setTextColor(fm.getMode());
					
					if(flowExhausted) {
						flowLayout.addView(flowChild);
					}
					
					// a scale of -1 means only the offset value is shown
					if(fm.getScale() == -1) {
						fmlTot.setText("-");
						fmlFlow.setText(
								GradeCalculator.formatGrade(decimalFormat, 
														 fm.getOffset(), 
														 MarkSchemes.loadMarks(db, lastUpdated), 
														 MarkSchemes.loadScheme(db, lastUpdated), 
														 false,
														 true,
														 false,
														 false));
					} else {
						// With a real scale, the total shows the offset and the mark shows the
						// scale. Each formatGrade call reloads the marks and the scheme for
						// lastUpdated.
						fmlTot.setText(
								GradeCalculator.formatGrade(decimalFormat, 
								 						 fm.getOffset(), 
								 						 MarkSchemes.loadMarks(db, lastUpdated), 
								 						 MarkSchemes.loadScheme(db, lastUpdated), 
								 						 false,
								 						 true,
								 						 false,
								 						 false));
						
						fmlFlow.setText(
								GradeCalculator.formatGrade(decimalFormat, 
														 fm.getScale(), 
														 MarkSchemes.loadMarks(db, lastUpdated), 
														 MarkSchemes.loadScheme(db, lastUpdated), 
														 false,
														 true,
														 false,
														 false));
					}
					
					TextView navLabel = ((TextView)flowChild.findViewById(R.id.entry_flow_label));
					navLabel.setText(fm.getPrefix());
					
					CellTag ctag = new CellTag();
					ctag.setType(4);
					ctag.setFormula(fm);
					flowChild.setTag(ctag);
					
					fmlTot.setVisibility(View.VISIBLE);
					fmlTot.setTag(ctag);
					flowChild.setOnClickListener((OnClickListener) context);
					flowChild.setOnTouchListener((OnTouchListener) context);
					applyTextSize(res, fmlFlow);
				}
			}
		}
		
		// The category id is the key that onBindFlowTime matches against column 7 of the summary
		// cursor.
		onBindFlowTime(context, res, flowLayout, category.getId(), db);
		
		// The name view gets its context menu only when the child is new, so a reused child is
		// never registered a second time.
		if(childExhausted) {
			Activity ctx = (Activity)context;
			ctx.registerForContextMenu(mv);
			flowContainer.addView(gc);
		}
		
		// Chips left over from a previous bind of this reused child are hidden.
		hideUnusedFlowChildren(flowLayout);
	}
	
	/**
	 * Adds the summary chip with a white background and contrasting text. The series name is shown
	 * when present, and "-" when the series, its name or the name's text is missing.
	 */
	@Override
	protected void onBindFlow(Context context, Resources res, FlowLayout flowLayout, DataSeries mv) {
		flowExhausted = false;
		RelativeLayout flowChild = obtainFlowChild(context, flowLayout);
		
		MV mvt = (MV)flowChild.findViewById(R.id.entry_flow_mark_ext);
		mvt.setTextColor(ColorUtils.textColorFor(res.getColor(R.color.white)));
		applyTextSize(res, mvt);
		
		int cl = res.getColor(R.color.white);
		int tc = ColorUtils.textColorFor(cl);
		onBindText(context, flowChild, cl, tc, res.getString(R.string.summary_label));
		
		if(mv == null || mv.getSeriesName() == null || mv.getSeriesName().equals("")) {
			mvt.setText("-");
		} else {
			mvt.setText(mv.getSeriesName());
		}
		
		mvt.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.white)));

		if(flowExhausted) {
			flowLayout.addView(flowChild);
		}
		
		// The total view is made visible but left blank, so the chip keeps the same shape as the
		// other chips.
		MV totVal = (MV)flowChild.findViewById(R.id.entry_flow_total_ext);
		totVal.setVisibility(View.VISIBLE);
		totVal.setText("");
		totVal.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.white)));
	}
	
	/**
	 * Closes any earlier cursor and restarts rowIndex at 0, then queries the category summary for
	 * mRowId within the selected term. With no term selected, the term bounds are null.
	 */
	private Cursor loadCursor(Database db, long timeSlot) {
		rowIndex = 0;
		if(cursor != null) {
			cursor.close();
		}
		if(Main.selectedTerm != null) {
			cursor = db.queryCategorySummary(mRowId, Main.selectedTerm.getStartDate(), Main.selectedTerm.getEndDate(), timeSlot);
		} else {
			cursor = db.queryCategorySummary(mRowId, null, null, timeSlot);
		}
		
		return cursor;
	}
	
	@Override
	protected void onBindFlowTime(Context context,
			Resources res, FlowLayout flowLayout, long timeSlot, Database db) {

		Cursor c = loadCursor(db, timeSlot);
		if(c != null) {
			if(c.getCount() < 0) return;
			
			System.currentTimeMillis();
			
			// Rows with the same key in column 7 must be adjacent. The scan skips forward to the
			// first match and then binds rows until the key changes or the rows run out.
			if(c.getCount() > rowIndex) {
				c.moveToPosition(rowIndex);
				long nextSlot = c.getLong(7);
				
				// skip forward to the first row belonging to the requested key
				if(nextSlot != timeSlot) {
					// The skip stops at the last row even without a match, and the binding loop
					// below then ends at once because its key test fails.
					while(c.getCount() > rowIndex+1 && nextSlot != timeSlot) {
						rowIndex++;
						c.moveToPosition(rowIndex);
						nextSlot = c.getLong(7);
					}
				}
				
				while(c.getCount() > rowIndex && nextSlot == timeSlot) {

					int reason;
					int reason2;
					
					// Colour index 1 together with column 5 equal to 1 switches the shown mark and
					// total values from columns 9 and 10 to columns 11 and 12.
					if(mColorIndex == 1 && c.getInt(5) == 1) {
						reason = c.getInt(11);
						reason2 = c.getInt(12);
					} else {
						reason = c.getInt(9);
						reason2 = c.getInt(10);
					}

					int flags = c.getInt(4);
					
					// Column 4 filters the rows. 0 always shows the row; values below 7 need
					// column 9 at least that large; 7 needs column 10 above zero; anything larger
					// is never shown. For example, flags 3 with column 9 equal to 2 is skipped,
					// and with column 9 equal to 4 it is shown. The filter always reads columns 9
					// and 10, even when the values come from 11 and 12.
					if((flags == 0) || 
						(flags < 7 && c.getInt(9) >= flags) 
						|| (flags == 7 && c.getInt(10) > 0)) {
						flowExhausted = false;
						RelativeLayout flowChild = obtainFlowChild(context, flowLayout);
						MV mvt = (MV)flowChild.findViewById(R.id.entry_flow_mark_ext);
						
						int color = c.getInt(3);
						int labelColor = ColorUtils.textColorFor(color);
						onBindText(context, flowChild, color, labelColor, LessonUtils.textOrDefault(c.getString(1), c.getString(2)));
						mvt.setText(reason + "");
						mvt.setBackgroundDrawable(new ColorDrawable(this.mBackgroundColor));
						mvt.setTextColor(mTextColor);
						
						Activity ctx = (Activity)context;
						
						// Type 11 tags carry the row as parent key, the matched key as row key and
						// column 0 as the record id. The same tag is shared by the chip and its
						// total view.
						CellTag ctag = new CellTag();
						ctag.setType(11);
						ctag.setParentKey(mRowId);
						ctag.setRowKey(timeSlot);
						ctag.setRecordId(c.getInt(0));
						
						flowChild.setTag(ctag);
						
						flowChild.setOnTouchListener((OnTouchListener) context);
						flowChild.setOnClickListener((OnClickListener) context);
						
						ctx.registerForContextMenu(flowChild);
						applyTextSize(res, mvt);

						if(flowExhausted) {
							flowLayout.addView(flowChild);
						}
						
						MV totVal = (MV)flowChild.findViewById(R.id.entry_flow_total_ext);
						totVal.setText(reason2 + "");
						totVal.setVisibility(View.VISIBLE);
						totVal.setTag(ctag);
						totVal.setBackgroundDrawable(new ColorDrawable(this.mBackgroundColor));
						totVal.setTextColor(mTextColor);
						((TextView)flowChild.findViewById(R.id.entry_flow_label)).setText("");
						ctx.registerForContextMenu(totVal);
						totVal.setOnClickListener((OnClickListener) context);
						totVal.setOnTouchListener((OnTouchListener) context);
					}
					
					// The key is re-read only while rows remain, so the loop ends either when the
					// rows are used up or when a different key appears.
					rowIndex++;
					if(c.getCount() > rowIndex) {
						c.moveToPosition(rowIndex);
						nextSlot = cursor.getLong(7);
					}
				}
			}
		}
	}
	
	/**
	 * Draws one tag chip, using reason as the index into the series' flags, counts and labels
	 * arrays. Values outside 0 to 63 draw nothing.
	 */
	@Override
	protected void onLayoutFlow(Context context, 
			Resources res,
			long row, FlowLayout flowLayoutView,
			DataSeries mv, int reason, AxisConfig cat) {
		if(reason < 0 || reason > 63) {
			return;
		}
		
		flowExhausted = false;
		RelativeLayout flowChild = obtainFlowChild(context, flowLayoutView);
		
		MV mvt = (MV)flowChild.findViewById(R.id.entry_flow_mark_ext);
		mvt.setTextColor(Color.WHITE);
		
		int color = cat.getFlags();
		int mode = ColorUtils.textColorFor(color);
		
		// An empty or null short text falls back to the tag's text abbreviated to 5 characters.
		String label;
		if(cat.getText2() == null || cat.getText2().equals("")) {
			label = UiUtils.abbreviate(cat.getText(), 5);
		} else {
			label = cat.getText2();
		}
		onBindText(context, flowChild, color, mode, label);
		
		color = cat.getFlags();
		
		if(color != 0)  {
			mvt.setBackgroundDrawable(new ColorDrawable(color));
		}
		
		// The mark shows the stored label when either the flag or the count at that index is
		// positive, and "-" otherwise.
		if(mv.getFlags()[reason] > 0 || mv.getCounts()[reason] > 0) {
			mvt.setText(mv.getLabels()[reason]);
		} else {
			mvt.setText("-");
		}
		
		// Both value views bind to the same container with flowId 0, so the second call overwrites
		// the first tag with equal values.
		onBindMv(context, row, mvt, reason, 0, flowChild);
		applyTextSize(res, mvt);

		MV totVal = (MV)flowChild.findViewById(R.id.entry_flow_total_ext);
		totVal.setVisibility(View.VISIBLE);
		onBindMv(context, row, totVal, reason, 0, flowChild);
		// With showName, the total shows the flag count on white; otherwise it is blank on the
		// tag's colour. A colour of 0 leaves the current background.
		if(showName) {
			totVal.setText(mv.getFlags()[reason] + "");
			totVal.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		} else {
			totVal.setText("");
			totVal.setBackgroundDrawable(new ColorDrawable(color));
		}
		
		if(flowExhausted) {
			flowLayoutView.addView(flowChild);
		}
	}
	
	/**
	 * Only children at floor 1 get chips. Each child's data point is looked up by the child's id,
	 * and null is passed when the series has none.
	 */
	@Override
	protected void onLayoutFlowAlt(Context context, Resources res, long row,
			FlowLayout flowLayoutView, DataSeries mv,
			AxisConfig category) {
		Context ctx = context;
		
		List<AxisConfig> children = CacheUtil.itemsVisibleTo(category.getId(), row);
		
		for(AxisConfig child : children) {
			if(child.getFloor() == 1) {
				if(mv.getPointsByTime().containsKey(child.getId())) {
					onLayoutFlowAlt2(ctx, res, row, flowLayoutView, category, child, mv.getPointsByTime().get(child.getId()));
				} else {
					onLayoutFlowAlt2(ctx, res, row, flowLayoutView, category, child, null);
				}
			}
		}
	}
	
	/**
	 * The label colours come from the parent category, while the mark and the blank total take the
	 * child's own colour. A child colour of 0 keeps the current backgrounds.
	 */
	@Override
	protected void onLayoutFlowAlt2(Context ctx, Resources res, long row, FlowLayout flowLayoutView, AxisConfig category, 
			AxisConfig child, DataPoint stats) {
		flowExhausted = false;
		RelativeLayout flowChild = obtainFlowChild(ctx, flowLayoutView);
		
		MV mvt = (MV)flowChild.findViewById(R.id.entry_flow_mark_ext);
		mvt.setTextColor(Color.WHITE);
		
		int color = category.getFlags();
		int mode = ColorUtils.textColorFor(color);
		
		String label;
		if(child.getText2() == null || child.getText2().equals("")) {
			label = UiUtils.abbreviate(child.getText(), 5);
		} else {
			label = child.getText2();
		}
		
		onBindText(ctx, flowChild, color, mode, label);
		
		color = child.getFlags();
		
		if(color != 0) {
			mvt.setBackgroundDrawable(new ColorDrawable(color));
		}
		
		// A missing data point or a count of 0 both show "-".
		if(stats != null && stats.getCount() > 0) {
			mvt.setText(stats.getLabel());
		} else {
			mvt.setText("-");
		}
		
		// The category's mode becomes the chip position and the child id becomes the parent key in
		// the click tag.
		onBindMv(ctx, row, mvt, category.getMode(), child.getId(), flowChild);
		applyTextSize(res, mvt);

		MV totVal = (MV)flowChild.findViewById(R.id.entry_flow_total_ext);
		totVal.setVisibility(View.VISIBLE);
		onBindMv(ctx, row, totVal, category.getMode(), child.getId(), flowChild);

		// With showName, a missing data point shows a total of "0" rather than "-".
		if(showName) {
			if(stats != null) {
				totVal.setText(stats.getCount() + "");
			} else {
				totVal.setText("0");
			}
			
			totVal.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		} else {
			totVal.setText("");
			totVal.setBackgroundDrawable(new ColorDrawable(color));
		}
		
		((TextView)flowChild.findViewById(R.id.entry_flow_label)).setText("");
		
		if(flowExhausted) {
			flowLayoutView.addView(flowChild);
		}
	}
	
	/**
	 * Both pixel sizes are converted from dp only while either one is still -1, and every later
	 * chip reuses them. For example, a cell height of 30dp at density 2.0 gives 60px.
	 */
	@Override
	protected void applyTextSize(Resources res, SV mv) {
		// pixel sizes are computed once and shared afterwards
		if(mSharedHeight == -1 || mSharedMaxWidth == -1) {
			mSharedHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCellHeightDip, res.getDisplayMetrics());
			mSharedMaxWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCellPaddingDip, res.getDisplayMetrics());
		}
		// Assumes the view already has layout params, since getLayoutParams() is dereferenced
		// directly. The converted padding size is applied as bottom padding, with 1px on the other
		// sides.
		mv.getLayoutParams().height = mSharedHeight;
		mv.setPadding(1, 1, 1, mSharedMaxWidth);

	}

}
