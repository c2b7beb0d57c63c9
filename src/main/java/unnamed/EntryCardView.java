/*
 * Card view for one Transaction2 record. The constructor reads sizing integers from resources,
 * tags the card with a Cell holding the record, inflates cellLayout, then fills and wires the
 * title, note and icon views before calling onDataBound. The context must be an Activity that also
 * implements OnClickListener and OnTouchListener, because it is cast to all three. update rebinds
 * an existing card to a new record. applyLayoutWidth computes a width once into the static
 * sharedWidth for every card, and the obtain and hide methods reuse child views through running
 * counters. The other on methods are empty hooks here.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.layout.FlowLayout;
import de.galralor.androclass.view.MV;
import de.galralor.androclass.view.SV;

import java.text.DecimalFormat;
import java.util.List;

public class EntryCardView extends RelativeLayout {

	public static int DEFAULT_STATE = 0;
	public static int STATE_ALT = 1;
	// Properties shared by all instances
	public static int sharedWidth = -1;
	public static int sharedHeight = -1;
	public static int sharedMaxWidth = -1;
	public static boolean useAltPadding = false;
	public static int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
	public static boolean useAltLayout = false;
	public static int displayMode = 0;
	protected final int defaultHeight = 25;
	protected int widthMode = 0;
	protected String classKey = "";
	protected int backgroundColor;
	protected int textColor = Color.BLACK;
	protected Cursor cursor = null;
	protected Long rowId;
	protected int rowIndex = 0;
	protected long lastUpdated = -1;
	protected DecimalFormat decimalFormat = UiUtils.createDecimalFormat("##0.00");
	// Counters for reusing child views
	protected int flowChildIndex = 0;
	protected int flowIndex = 0;
	protected Boolean flowExhausted = false;
	protected Boolean childExhausted = false;
	protected int maxColumnWidth;
	protected int spacing;
	protected int paddingTop;
	protected int paddingSmall;
	protected int marginSmall;
	protected int iconSize;
	protected int paddingExtra;
	protected int labelWidth;
	protected int iconDp;
	protected int iconPx;
	protected int bottomMargin;
	protected int rightMargin;
	protected int textSizeSp;
	protected int textSizeExtra;
	protected boolean showName;
	protected boolean showRoom;
	protected boolean showImage;
	protected boolean compactNames;
	protected boolean showNoteOption;
	protected boolean hideFooter;
	protected int colorIndex;
	protected long timeSlot;
	protected boolean showTime;
	protected TextView nameText;
	protected TextView roomText;
	protected TextView teacherText;
	protected ImageView iconView;
	protected TextView titleText;
	protected TextView noteView;
	protected LinearLayout flowContainer;

	public EntryCardView(Context context,
	                     Database database,
	                     Transaction2 record,
	                     int cellLayout,
	                     boolean hasFlow,
	                     boolean showTime,
	                     boolean showName,
	                     boolean showRoom,
	                     boolean showImage,
	                     boolean compactNames,
	                     boolean showNoteOption,
	                     boolean hideFooter,
	                     int colorIndex,
	                     long timeSlot,
	                     int widthMode,
	                     long lastUpdated) {
		super(context);

		// These are read as plain integers and used as dp in applyLayoutWidth, not as dimension
		// resources.
		maxColumnWidth = getResources().getInteger(R.integer.r_oml);
		spacing = getResources().getInteger(R.integer.r_num);
		paddingTop = getResources().getInteger(R.integer.r_pt);
		paddingSmall = getResources().getInteger(R.integer.r_ps);
		marginSmall = getResources().getInteger(R.integer.r_mrs);
		iconSize = getResources().getInteger(R.integer.r_ipn);
		paddingExtra = getResources().getInteger(R.integer.r_pe);
		labelWidth = getResources().getInteger(R.integer.r_fslw);
		iconDp = getResources().getInteger(R.integer.r_g);
		// Converts iconDp to pixels with the display density, for example 24 dp at density 2.0
		// gives 48.
		iconPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                        iconDp,
		                                        getResources().getDisplayMetrics());
		bottomMargin = getResources().getInteger(R.integer.r_rm);
		rightMargin = getResources().getInteger(R.integer.r_scr);
		textSizeSp = getResources().getInteger(R.integer.text_size_sp);
		textSizeExtra = getResources().getInteger(R.integer.r_fs);

		// update() casts getTag() back to Cell, so this tag must not be replaced.
		Cell binder = new Cell();
		binder.setIndex(5);
		binder.setValue(record);
		setTag(binder);
		this.showName = showName;
		this.showRoom = showRoom;
		this.showImage = showImage;
		this.compactNames = compactNames;
		this.showNoteOption = showNoteOption;
		this.hideFooter = hideFooter;
		this.colorIndex = colorIndex;
		this.timeSlot = timeSlot;
		this.widthMode = widthMode;
		this.showTime = showTime;
		rowId = Long.valueOf(record.getId());
		RelativeLayout innerView = UiUtils.inflateLayout(context, cellLayout);

		// Throws ClassCastException if the context does not implement OnTouchListener.
		innerView.setOnTouchListener((OnTouchListener)context);
		addView(innerView);

		// Lookups run after addView so they can search the inflated layout.
		nameText = (TextView) findViewById(R.id.txt_time);
		roomText = (TextView) findViewById(R.id.txt_subjects_status);
		teacherText = (TextView) findViewById(R.id.txt_time_total);
		titleText = (TextView) findViewById(R.id.text_description);
		setBackgroundColorDrawable(record);
		// The name goes through formatFullName, then decorateName with compactNames and
		// showNoteOption, then appendClassTag with timeSlot.
		titleText.setText(ContactDialogs.appendClassTag(record,
		                                                ContactDialogs.decorateName(record,
		                                                                            ContactDialogs.formatFullName(record),
		                                                                            compactNames,
		                                                                            showNoteOption),
		                                                timeSlot));
		titleText.setOnClickListener((OnClickListener)context);
		titleText.setOnTouchListener((OnTouchListener)context);
		// Relies on showTime having been stored above; the text size only changes when it is true.
		applyTextSize(getResources(), titleText);
		noteView = (TextView) findViewById(R.id.text_note);
		noteView.setOnTouchListener((OnTouchListener)context);
		setNoteText(record);

		// A highlight of -1 means none, and falls back to black; the chosen color is kept in
		// textColor.
		if (record.getHighlight() != -1) {
			textColor = record.getHighlight();
			titleText.setTextColor(textColor);
			noteView.setTextColor(textColor);
		} else {
			titleText.setTextColor(Color.BLACK);
			noteView.setTextColor(Color.BLACK);
			textColor = Color.BLACK;
		}


		flowContainer = (LinearLayout) findViewById(R.id.layout_flow_container);
		setPadding(1, 2, 0, 0);

		iconView = (ImageView)findViewById(R.id.btn_subtitle);
		iconView.setOnClickListener((OnClickListener)context);
		iconView.setOnTouchListener((OnTouchListener)context);
		// Kept as the image source that reloadImage later passes to loadImage.
		classKey = record.getCheckNumber();
		this.lastUpdated = lastUpdated;

		// Context menus for the title, the note and the icon
		Activity act = (Activity)context;
		act.registerForContextMenu(titleText);
		act.registerForContextMenu(noteView);
		act.registerForContextMenu(iconView);
		// Execute any custom subclass behavior
		onDataBound(context, database);
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	public void onDataBound(Context context,
	                        Database database) {}

	/**
	 * A non-empty currency string shows the note; an empty one sets GONE so the note takes no
	 * space. A null currency throws on equals.
	 */
	public void setNoteText(Transaction2 record) {
		if (!record.getCurrency().equals("")) {
			noteView.setVisibility(VISIBLE);
			noteView.setText(record.getCurrency());
		} else {
			noteView.setVisibility(GONE);
			noteView.setText("");
		}
	}

	/**
	 * Example with widthMode 0, height 3, offsetX 0, hideFooter and showImage false, and with
	 * spacing 10, paddingTop 6, marginSmall 4, maxColumnWidth 100 and iconSize 20. The footer rule
	 * adds (4 - 3) * 10 = 10, no image adds 6, and 3 - 0 < 3 fails, so nothing is subtracted. The
	 * icon size then brings the total to 36 dp, which is 72 px at density 2.0. Registry.findSource
	 * must return a Track, or the height lookup throws.
	 */
	protected void applyLayoutWidth(Resources resources, SV parentView) {
		int preferredWidth = 0;

		if (sharedWidth == -1) {
			if (widthMode == 0) {
				Track model = Registry.findSource(timeSlot);

				if (model.getHeight() <= 4) {
					if (!hideFooter
					    && (model.getHeight() - model.getOffsetX()) <= 4) {
						preferredWidth +=
							(4 - (model.getHeight() -
							              model.getOffsetX()))
							* spacing;
					}

					if (hideFooter && model.getHeight() < 4) {
						preferredWidth +=
							(4 - model.getHeight()) * spacing;
					}

					if (!showImage) {
						preferredWidth += paddingTop;
					}
				} else {
					if (!showImage) {
						preferredWidth += paddingSmall;
					}
				}

				if (hideFooter) {
					if (model.getHeight() < 3) {
						preferredWidth -= marginSmall;
					}
				} else if (model.getHeight() - model.getOffsetX() < 3) {
					preferredWidth -= marginSmall;
				}


				// Cap at the maximum width
				if (preferredWidth > maxColumnWidth) {
					preferredWidth = maxColumnWidth;
				}

				// The cap is applied before this addition, so the final width can exceed
				// maxColumnWidth by paddingExtra or iconSize.
				preferredWidth += useAltPadding ? paddingExtra : iconSize;

				// Convert dp to pixels
				sharedWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				                                             preferredWidth,
				                                             resources.getDisplayMetrics());
			} else {
				// A widthMode of -1 uses preferredWidth, which is still 0 on this branch; any
				// other value is taken directly as dp, so 80 becomes 160 px at density 2.0.
				sharedWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				                                             widthMode != -1 ? widthMode : preferredWidth,
				                                             resources.getDisplayMetrics());
			}
		}

		// Writes into the existing LayoutParams object, so parentView must already have layout
		// params.
		parentView.getLayoutParams().width = sharedWidth;
	}

	/**
	 * Without showTime the layout's own text size is kept.
	 */
	private void applyTextSize(Resources resources, TextView child) {
		if (showTime) {
			child.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeExtra);
		}
	}

	/**
	 * With showImage off, the icon is hidden and flowContainer is aligned to the parent's left
	 * edge. With it on, an empty source, or a load that returns false, shows the ic_content_edit
	 * placeholder. Exceptions are logged, and the icon is left as it was.
	 */
	public void loadImage(String source, Context context) {
		if (showImage) {
			if (!source.equals("")) {
				try {
					boolean result = ImageUtils.loadIntoView(source,
					                                         iconView,
					                                         200);

					if (!result) {
						iconView.setImageBitmap(null);
						iconView.setImageResource(R.drawable.ic_content_edit);
						iconView.setVisibility(VISIBLE);
					}
				} catch (Exception err) {
					StorageUtil.logException("IL", err);
				}
			} else {
				// No image source
				iconView.setImageBitmap(null);
				iconView.setImageResource(
					R.drawable.ic_content_edit);
				iconView.setVisibility(VISIBLE);
				iconView.invalidate();
			}
		} else {
			iconView.setVisibility(GONE);
			((RelativeLayout.LayoutParams)flowContainer.getLayoutParams()).addRule(ALIGN_PARENT_LEFT, 1);
		}
	}

	public void reloadImage(Context context) {
		loadImage(classKey, context);
	}

	public String getName() {
		return titleText.getText().toString();
	}

	/**
	 * @return the rowId
	 */
	public Long getRowId() {
		return rowId;
	}

	/**
	 * The showTime argument is not stored and showNoteOption keeps its constructor value, which
	 * decorateName receives. Unlike the constructor, onDataBound runs here before the background
	 * and text colors are updated, so it still sees the previous textColor.
	 */
	public void update(Context context,
	                   Database database,
	                   Transaction2 record,
	                   boolean hasFlow,
	                   boolean showTime,
	                   boolean showName,
	                   boolean showRoom,
	                   boolean showImage,
	                   boolean compactNames,
	                   boolean hideFooter,
	                   int colorIndex,
	                   long timeSlot,
	                   int widthMode,
	                   long lastUpdated) {
		((Cell) getTag()).setValue(record);
		this.showName = showName;
		this.showRoom = showRoom;
		this.showImage = showImage;
		this.compactNames = compactNames;
		this.hideFooter = hideFooter;
		this.colorIndex = colorIndex;
		this.timeSlot = timeSlot;
		this.widthMode = widthMode;
		titleText.setText(ContactDialogs.appendClassTag(record,
		                                                ContactDialogs.decorateName(record,
		                                                                            ContactDialogs.formatFullName(record),
		                                                                            compactNames,
		                                                                            showNoteOption),
		                                                timeSlot));
		rowId = Long.valueOf(record.getId());
		setNoteText(record);
		classKey = record.getCheckNumber();
		onDataBound(context, database);
		setBackgroundColorDrawable(record);
		if (record.getHighlight() != -1) {
			textColor = record.getHighlight();
			titleText.setTextColor(textColor);
			noteView.setTextColor(textColor);
		} else {
			titleText.setTextColor(Color.BLACK);
			noteView.setTextColor(Color.BLACK);
			textColor = Color.BLACK;
		}

		this.lastUpdated = lastUpdated;
	}

	/**
	 * A row index of -1 gives white; any other value is used directly as the color. titleText must
	 * be nested at least three levels deep, and each of those three ancestors gets its own
	 * ColorDrawable.
	 */
	public void setBackgroundColorDrawable(Transaction2 record) {
		if (record.getRowIndex() != -1) {			
			backgroundColor = record.getRowIndex();
		} else {
			backgroundColor = Color.WHITE;
		}
		((View)titleText.getParent().getParent().getParent()).setBackgroundDrawable(new
		                ColorDrawable(backgroundColor));
		((View)titleText.getParent().getParent()).setBackgroundDrawable(new ColorDrawable(backgroundColor));
		((View)titleText.getParent()).setBackgroundDrawable(new ColorDrawable(backgroundColor));
	}

	/**
	 * Base class does nothing.
	 */
	public void onBindList(Context context,
	                       Database database,
	                       List<Price> records) {}

	protected void onBindSubList(Context context, List<Price> items, Database db) {}

	protected void onBindItem(Context context,
	                          Resources resources,
	                          SeriesEntry seriesEntry,
	                          Database db,
	                          Price itemPrice) {}

	protected void onBindText(Context context,
	                          RelativeLayout layout,
	                          int bgColor,
	                          int fgColor,
	                          String text) {}

	protected void onBindFlow(Context context,
	                          Resources res,
	                          FlowLayout flowLayout,
	                          DataSeries series) {}
	protected void onBindFlowTime(Context context,
	                              Resources resources,
	                              FlowLayout flowLayout,
	                              long subjectId,
	                              Database db) {}

	/**
	 * Example with two children: index 0 returns child 0, made visible, and moves to 1. At index
	 * 2, a new subject_inner is inflated and childExhausted is set, but the new view is not added
	 * to flowContainer, so the caller must add it.
	 */
	protected RelativeLayout obtainChild(Context context) {
		RelativeLayout child = null;

		if (flowChildIndex >= flowContainer.getChildCount()) {
			childExhausted = true;
			flowChildIndex++;
			child = UiUtils.inflateLayout(context,
			                              R.layout.subject_inner);
		}
		else {
			flowContainer.getChildAt(flowChildIndex).
			setVisibility(View.VISIBLE);
			child = (RelativeLayout)
			        flowContainer.getChildAt(flowChildIndex++);
		}

		return child;
	}

	/**
	 * The loop variable and flowChildIndex advance together, so every child from the current index
	 * onward is hidden; starting at 1 of 3 hides children 1 and 2 and ends at 3. After an
	 * inflation the index exceeds the count, and nothing is hidden.
	 */
	protected void hideUnusedChildren() {
		for (int i = flowChildIndex; i < flowContainer.getChildCount(); i++) {
			flowContainer.getChildAt(flowChildIndex++).setVisibility(View.GONE);
		}			
	}

	/**
	 * Works like obtainChild for a FlowLayout. A reused row has its txt_title_two text cleared so
	 * stale text is not shown, and an inflated subject_two is likewise not attached here.
	 */
	protected RelativeLayout obtainFlowChild(Context context,
	                FlowLayout container) {
		RelativeLayout child = null;
		if (flowIndex >= container.getChildCount()) {
			flowExhausted = true;
			flowIndex++;
			child = UiUtils.inflateLayout(context,
			                              R.layout.subject_two);
		} else {
			View row = container.getChildAt(flowIndex++);
			row.setVisibility(View.VISIBLE);
			((TextView)row.findViewById(R.id.txt_title_two)).setText("");
			child = (RelativeLayout)row;
		}

		return child;
	}

	/**
	 * Hides every FlowLayout child from flowIndex onward and leaves flowIndex equal to the child
	 * count.
	 */
	protected void hideUnusedFlowChildren(FlowLayout container) {
		for (int i = flowIndex; i < container.getChildCount(); i++) {
			container.getChildAt(flowIndex++).setVisibility(View.GONE);
		}			
	}

	protected void onLayoutFlow(Context context,
	                            Resources res,	                        
	                            long subjectId,
	                            FlowLayout flowLayout,
	                            DataSeries series,
	                            int index,
	                            AxisConfig axis) {}
	protected void onBindMv(Context context,
	                        long subjectId,
	                        MV markView,
	                        int index,
	                        long tagId,
	                        View view) {}

	protected void onLayoutFlowAlt(Context context,
	                               Resources res,	                               
	                               long subjectId,
	                               FlowLayout flowLayout,
	                               DataSeries series,	                               
	                               AxisConfig axis) {}
	protected void onLayoutFlowAlt2(Context context,
	                                Resources res,	                                
	                                long subjectId,
	                                FlowLayout flowLayout,
	                                AxisConfig parent,	                                
	                                AxisConfig child,
	                                DataPoint point) {}
	protected void onBindMvResources(Resources res,	                                 SV markView) {}

}
