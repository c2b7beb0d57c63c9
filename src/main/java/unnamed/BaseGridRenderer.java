package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.layout.FlowLayout;
import de.galralor.androclass.view.MV;
import de.galralor.androclass.view.SV;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A grid cell for one pupil: title, note, name / room / teacher line and a container with one
 * child per category, each holding a flow of items. Children and flow items are reused between
 * bindings; obtainChild / obtainFlowChild hand out the next one and set childExhausted /
 * flowExhausted when a new view had to be made, which the caller then adds. Subclasses fill the
 * children through the onBind / onLayout hooks.
 */
public abstract class BaseGridRenderer extends RelativeLayout {

	protected boolean showName;
	protected boolean showRoom;
	protected boolean showImage;
	protected boolean showAbbrev;
	protected boolean showClassTag;
	protected boolean mergeSimilar;
	protected boolean showMarks;
	protected boolean groupByMode;
	protected int mColorIndex;
	protected long mTimeSlot;
	protected int type;
	protected long lastUpdated;

	protected long mRowId = -1;
	protected String mCheck;
	protected int mTextColor;
	protected int mBackgroundColor;
	protected int mItemHeight;

	protected TextView mTitle;
	protected TextView mNote;
	protected TextView mName;
	protected TextView mTeacher;
	protected TextView mRoom;
	protected LinearLayout flowContainer;

	protected Cursor cursor;
	protected int rowIndex = 0;
	protected DecimalFormat decimalFormat = new DecimalFormat("#0.0#");

	protected int flowChildIndex = 0;
	protected int flowIndex = 0;
	protected boolean childExhausted = false;
	protected boolean flowExhausted = false;

	/** Item height and bottom padding in dip; the pixel values are computed once and shared. */
	protected float mCellHeightDip = 33;
	protected float mCellPaddingDip = 2;
	protected static int mSharedHeight = -1;
	protected static int mSharedMaxWidth = -1;

	public BaseGridRenderer(Context context, Database db, Transaction2 mv, int itemHeight,
			boolean showName, boolean showRoom, boolean showImage,
			boolean showAbbrev, boolean showClassTag, boolean mergeSimilar,
			boolean showMarks, boolean groupByMode, int colorIndex, long timeSlot, int type, long lastUpdated) {
		super(context);
		mItemHeight = itemHeight;
		this.mergeSimilar = mergeSimilar;
		this.showMarks = showMarks;
		this.groupByMode = groupByMode;
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(context);
		mNote = new TextView(context);
		mName = new TextView(context);
		mTeacher = new TextView(context);
		mRoom = new TextView(context);
		flowContainer = new LinearLayout(context);
		flowContainer.setOrientation(LinearLayout.VERTICAL);
		column.addView(mTitle);
		column.addView(mNote);
		column.addView(mName);
		column.addView(mTeacher);
		column.addView(mRoom);
		column.addView(flowContainer);
		addView(column);
		setTag(new Cell());
		update(context, db, mv, groupByMode, showMarks, showName, showRoom, showImage, showAbbrev,
				showClassTag, colorIndex, timeSlot, type, lastUpdated);
	}

	public long getRowId() {
		return mRowId;
	}

	protected void setNoteText(Transaction2 mv) {
		mNote.setText(mv.getNote());
	}

	protected void setBackgroundColorDrawable(Transaction2 mv) {
		mBackgroundColor = mv.getBackgroundColor();
		setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
	}

	/** The next category child; a new one (childExhausted set) when all are in use. */
	protected RelativeLayout obtainChild(Context context) {
		if (flowChildIndex < flowContainer.getChildCount()) {
			RelativeLayout child = (RelativeLayout) flowContainer.getChildAt(flowChildIndex++);
			child.setVisibility(View.VISIBLE);
			return child;
		}
		flowChildIndex++;
		childExhausted = true;
		RelativeLayout child = new RelativeLayout(context);
		FlowLayout flowLayout = new FlowLayout(context);
		flowLayout.setId(R.id.flow_layout);
		child.addView(flowLayout);
		return child;
	}

	/** The next item of the flow; a new one (flowExhausted set) when all are in use. */
	protected RelativeLayout obtainFlowChild(Context context, FlowLayout flowLayout) {
		if (flowIndex < flowLayout.getChildCount()) {
			RelativeLayout child = (RelativeLayout) flowLayout.getChildAt(flowIndex++);
			child.setVisibility(View.VISIBLE);
			return child;
		}
		flowIndex++;
		flowExhausted = true;
		return new RelativeLayout(context);
	}

	/** Hides the category children left over from an earlier, longer binding. */
	protected void hideUnusedChildren() {
		for (int i = flowChildIndex; i < flowContainer.getChildCount(); i++) {
			flowContainer.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/** Hides the flow items left over from an earlier, longer binding. */
	protected void hideUnusedFlowChildren(FlowLayout flowLayout) {
		for (int i = flowIndex; i < flowLayout.getChildCount(); i++) {
			flowLayout.getChildAt(i).setVisibility(View.GONE);
		}
	}

	public abstract void update(Context context, Database db, Transaction2 mv, boolean groupByMode, boolean showMarks,
			boolean showName, boolean showRoom, boolean showImage,
			boolean showAbbrev, boolean showClassTag, int colorIndex, long timeSlot, int type, long lastUpdated);

	public abstract void onDataBound(Context context, Database db);

	public abstract void onBindList(Context context, Database db, List<Price> lst);

	protected abstract void onBindText(Context context, RelativeLayout cell, int color, int mode, String text);

	protected abstract void onBindMv(Context context, long id, MV mv, int position, long flowId, View container);

	protected abstract void onBindSubList(Context ctx, List<Price> lst, Database db);

	protected abstract void onBindItem(Context context, Resources res, SeriesEntry cellData, Database db, Price category);

	protected abstract void onBindFlow(Context context, Resources res, FlowLayout flowLayout, DataSeries mv);

	protected abstract void onBindFlowTime(Context context, Resources res, FlowLayout flowLayout, long timeSlot, Database db);

	protected abstract void onLayoutFlow(Context context, Resources res, long row, FlowLayout flowLayoutView,
			DataSeries mv, int reason, AxisConfig cat);

	protected abstract void onLayoutFlowAlt(Context context, Resources res, long row, FlowLayout flowLayoutView,
			DataSeries mv, AxisConfig category);

	protected abstract void onLayoutFlowAlt2(Context ctx, Resources res, long row, FlowLayout flowLayoutView,
			AxisConfig category, AxisConfig child, DataPoint stats);

	protected abstract void applyTextSize(Resources res, SV mv);
}
