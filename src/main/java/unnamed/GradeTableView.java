/*
 * Binds one transaction's card: title and note texts, a row of counts, and one block per item
 * filled with small result cells in a FlowLayout. update rebinds a reused card and stores the
 * display flags, rowId and textColor that later steps read, then onDataBound queries counts for
 * the selected subject and term. onBindList drives onBindSubList, which picks the items matching
 * Main.selectedSubject, pairs each with cached series data and calls onBindItem. onBindItem adds
 * axis cells, an optional final-grade cell, optional formula cells and category-summary cells read
 * from a cursor. Views are recycled through obtainChild and obtainFlowChild, and each is tagged
 * with a Stat object for the context's click, touch and context-menu handlers.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass.layout.FlowLayout;
import de.galralor.androclass.view.MV;
import de.galralor.androclass.view.SV;
import de.galralor.androclass_d.main.Main;

import java.util.List;
import java.util.Map;

public class GradeTableView extends EntryCardView {

    /**
     * All arguments pass straight to EntryCardView; this class overrides only the binding steps.
     */
    public GradeTableView(Context context, Database db, Transaction2 transaction, int position, boolean editable, boolean selectable, boolean checked, boolean showName, boolean showRoom, boolean showImage, boolean compactNames, boolean hideFooter, int colorIndex, long timeSlot, int displayMode, long lastUpdated) {
        super(context, db, transaction, position, editable, selectable, checked, showName, showRoom, showImage, compactNames, hideFooter, colorIndex, timeSlot, displayMode, lastUpdated);
    }

    /**
     * Nothing happens unless showRoom is set. A color of 0 leaves the view's current background or
     * text color in place. The cast requires the context to implement View.OnTouchListener, as the
     * casts throughout this class do.
     */
    @Override
    protected void onBindText(Context context, RelativeLayout layout, int bgColor, int fgColor, String text) {
        if (showRoom) {
            MV colorView = (MV) layout.findViewById(R.id.item_color);
            colorView.setVisibility(View.VISIBLE);
            colorView.setOnTouchListener((View.OnTouchListener) context);
            if (bgColor != 0) {
                colorView.setBackgroundDrawable(new ColorDrawable(bgColor));
            }
            if (fgColor != 0) {
                colorView.setTextColor(fgColor);
            }
            colorView.setText(text);
        }
    }

    /**
     * Makes view clickable and long-pressable through the context, which must be an Activity
     * implementing both listener interfaces. It tags view with a kind-12 Stat carrying the subject
     * id as owner, tagId as total and the axis index as status.
     */
    @Override
    protected void onBindMv(Context context, long subjectId, MV markView, int index, long tagId, View view) {
        view.setOnClickListener((View.OnClickListener) context);
        view.setOnTouchListener((View.OnTouchListener) context);
        ((Activity) context).registerForContextMenu(view);
        Stat stat = new Stat();
        stat.setKind(12);
        stat.setOwnerId(subjectId);
        stat.setTotal(tagId);
        stat.setStatus(index);
        view.setTag(stat);
    }

    /**
     * -2 is passed as the subject id when no subject is selected, and both range bounds are null
     * when no term is selected. The returned counts go into nameText, teacherText and roomText.
     */
    @Override
    public void onDataBound(Context context, Database db) {
        long subjectId;
        if (Main.selectedSubject != null) {
            subjectId = Main.selectedSubject.getId();
        } else {
            subjectId = -2L;
        }
        Cursor rowCursor;
        if (Main.selectedTerm != null) {
            rowCursor = db.queryPupilReminderCounts(getRowId().longValue(), Main.selectedTerm.getRangeStart(), Main.selectedTerm.getRangeEnd(), subjectId);
        } else {
            rowCursor = db.queryPupilReminderCounts(getRowId().longValue(), null, null, subjectId);
        }
        UiUtils.bindRow(rowCursor, nameText, teacherText, roomText);
    }

    /**
     * Rebinds a reused card to another transaction. The flags, rowId and textColor are stored
     * before the calls that read them: queryEntries and onBindSubList read rowId, and the item and
     * cell binders read textColor, showName, hideFooter and colorIndex.
     */
    @Override
    public void update(Context context, Database db, Transaction2 transaction, boolean editable, boolean selectable, boolean showName, boolean showRoom, boolean showImage, boolean compactNames, boolean hideFooter, int colorIndex, long timeSlot, int displayMode, long lastUpdated) {
        ((Cell) getTag()).bindTransaction(transaction);
        this.showName = showName;
        this.showRoom = showRoom;
        this.showImage = showImage;
        this.compactNames = compactNames;
        this.hideFooter = hideFooter;
        this.colorIndex = colorIndex;
        this.timeSlot = timeSlot;
        this.displayMode = displayMode;
        titleText.setText(ContactDialogs.appendClassTag(transaction, ContactDialogs.decorateName(transaction, ContactDialogs.formatFullName(transaction), this.compactNames, showNoteOption), timeSlot));
        rowId = transaction.getId();
        setNoteText(transaction);
        classKey = transaction.getCheckNumber();
        onDataBound(context, db);
        setBackgroundColorDrawable(transaction);
        if (transaction.getHighlight() != -1) {
            // The highlight value is used directly as a color, both here and for the item name and
            // summary cells bound later.
            textColor = transaction.getHighlight();
            titleText.setTextColor(textColor);
            noteView.setTextColor(textColor);
        } else {
            // A highlight of -1 means none.
            titleText.setTextColor(Color.BLACK);
            noteView.setTextColor(Color.BLACK);
            textColor = Color.BLACK;
        }
        this.lastUpdated = lastUpdated;
    }

    /**
     * Any exception from binding the sub-list is logged under "AC UPM" and swallowed, so binding
     * stops where it failed instead of reaching the caller.
     */
    @Override
    public void onBindList(Context context, Database db, List<Price> items) {
       try {
            onBindSubList(context, items, db);
        } catch (Exception ex) {
            StorageUtil.logException("AC UPM", ex);
        }
    }

    @Override
    protected void onBindSubList(Context context, List<Price> items, Database db) {
        flowChildIndex = 0;
        // Cached series per item id for this row; when the map is null, every item gets an empty
        // entry and no average row is added.
        Map<Long, SeriesEntry> metrics = CacheUtil.getMetricsMap(rowId.longValue());
        Resources resources = context.getResources();
        if (metrics != null) {
            SeriesEntry entry;
            Price averageItem;
            for (Price item : items) {
                if (item == null) {
                    continue;
                }
                // With a subject selected, only the item with that id is bound; with none
                // selected, every non-null item is.
                if (!(Main.selectedSubject == null || (Main.selectedSubject.getId() == item.getId()))) {
                    continue;
                }
                entry = metrics.get(Long.valueOf(item.getId()));
                // An item missing from the cache still gets a block, bound with an empty
                // SeriesEntry that holds only its id.
                if (entry != null) {
                    onBindItem(context, resources, entry, db, item);
                } else {
                    entry = new SeriesEntry();
                    entry.setId(item.getId());
                    onBindItem(context, resources, entry, db, item);
                }
            }
            // The average row uses id -1 for both entry and item, so onBindItem skips its axis,
            // detail and formula cells and binds only summary cells queried for subject -1.
            if (PreferenceSettings.ShowGuides) {
                entry = new SeriesEntry();
                entry.setId(-1L);
                averageItem = new Price();
                averageItem.setId(-1L);
                averageItem.setTime(timeSlot);
                averageItem.setText(context.getText(R.string.trans_average).toString());
                onBindItem(context, resources, entry, db, averageItem);
            }
        } else {
            for (Price item : items) {
                if (item == null) {
                    continue;
                }
                if (!(Main.selectedSubject == null || (Main.selectedSubject.getId() == item.getId()))) {
                    continue;
                }
                SeriesEntry entry = new SeriesEntry();
                entry.setId(item.getId());
                onBindItem(context, resources, entry, db, item);
            }
        }
        hideUnusedChildren();
        // Closes the cursor opened by the last queryEntries call; each earlier cursor was closed
        // by the query that followed it.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * childExhausted is cleared before obtainChild and read at the end. Only when it is set is
     * itemLayout added to flowContainer and its name view registered for a context menu. Each cell
     * in flowLayout follows the same protocol with flowExhausted and obtainFlowChild.
     */
    @Override
    protected void onBindItem(Context context, Resources resources, SeriesEntry seriesEntry, Database db, Price itemPrice) {
        childExhausted = false;
        RelativeLayout itemLayout = obtainChild(context);
        FlowLayout flowLayout = (FlowLayout) itemLayout.findViewById(R.id.attributes);
        SV subjectView = (SV) itemLayout.findViewById(R.id.item_name);
        subjectView.setOnTouchListener((View.OnTouchListener) context);
        subjectView.setOnClickListener((View.OnClickListener) context);
        subjectView.setTextColor(textColor);
        onBindMvResources(resources, subjectView);
        subjectView.setText(itemPrice.getText());
        subjectView.setSubjectId(itemPrice.getId());
        DataSeries series = seriesEntry.getData();
        flowIndex = 0;
        if (itemPrice.getId() != -1L) {
            // For every axis that applies to the item, floor 1 adds the axis's own cell at index
            // axis.getMode(), and hideFooter adds cells for its child tags; both can apply to one
            // axis.
            for (AxisConfig axis : Registry.tags) {
                if (UiUtils.appliesTo(itemPrice.getId(), axis)) {
                    if (axis.getFloor() == 1) {
                        onLayoutFlow(context, resources, itemPrice.getId(), flowLayout, series, axis.getMode(), axis);
                    }
                    if (hideFooter) {
                        onLayoutFlowAlt(context, resources, itemPrice.getId(), flowLayout, series, axis);
                    }
                }
            }
            if (PreferenceSettings.ShowDetails) {
                onBindFlow(context, resources, flowLayout, series);
            }
            if (PreferenceSettings.ExportEnabled) {
                // Adds one cell per formula listed for this row and item, with formula color as
                // the background and formula mode as the text color.
                for (StyledItem formula : DbRecordLoader.listFormulas(db, rowId, Long.valueOf(itemPrice.getId()), 1)) {
                    flowExhausted = false;
                    RelativeLayout cell = obtainFlowChild(context, flowLayout);
                    MV resultView = (MV) cell.findViewById(R.id.item_result);
                    MV secondaryView = (MV) cell.findViewById(R.id.item_secondary);
                    onBindText(context, cell, formula.getColor(), formula.getMode(), formula.getText());
                    resultView.setBackgroundDrawable(new ColorDrawable(formula.getColor()));
                    resultView.setTextColor(formula.getMode());
                    secondaryView.setBackgroundDrawable(new ColorDrawable(formula.getColor()));
                    secondaryView.setTextColor(formula.getMode());
                    if (flowExhausted) {
                        flowLayout.addView(cell);
                    }
                    // A scale of -1.0 means there is no second value: the secondary view shows "-"
                    // and the result shows the offset. Otherwise the secondary view shows the
                    // offset and the result shows the scale. Each value is formatted with the
                    // marks and scheme loaded for lastUpdated.
                    if (formula.getScale() == -1.0F) {
                        secondaryView.setText("-");
                        resultView.setText(GradeCalculator.formatGrade(decimalFormat, formula.getOffset(), MarkSchemes.loadMarks(db, lastUpdated), MarkSchemes.loadScheme(db, lastUpdated), false, true, false, false));
                    } else {
                        secondaryView.setText(GradeCalculator.formatGrade(decimalFormat, formula.getOffset(), MarkSchemes.loadMarks(db, lastUpdated), MarkSchemes.loadScheme(db, lastUpdated), false, true, false, false));
                        resultView.setText(GradeCalculator.formatGrade(decimalFormat, formula.getScale(), MarkSchemes.loadMarks(db, lastUpdated), MarkSchemes.loadScheme(db, lastUpdated), false, true, false, false));
                    }
                    ((TextView) cell.findViewById(R.id.item_extra)).setText(formula.getPrefix());
                    // The kind-4 Stat carries the formula itself and is set on both the cell and
                    // its secondary view.
                    Stat stat = new Stat();
                    stat.setKind(4);
                    stat.setItem(formula);
                    cell.setTag(stat);
                    secondaryView.setVisibility(View.VISIBLE);
                    secondaryView.setTag(stat);
                    cell.setOnClickListener((View.OnClickListener) context);
                    cell.setOnTouchListener((View.OnTouchListener) context);
                    onBindMvResources(resources, resultView);
                }
            }
        }
        // Summary cells are added for every item, including the average row.
        onBindFlowTime(context, resources, flowLayout, itemPrice.getId(), db);
        if (childExhausted) {
            ((Activity) context).registerForContextMenu(subjectView);
            flowContainer.addView(itemLayout);
        }
        hideUnusedFlowChildren(flowLayout);
    }

    /**
     * Adds the final-grade cell in the mark_at_root color. The shown value is the series name, or
     * "-" when the series or its name is null or empty, and the secondary view is shown blank in
     * the same color.
     */
    @Override
    protected void onBindFlow(Context context, Resources res, FlowLayout flowLayout, DataSeries series) {
        boolean hasName = true;

        flowExhausted = false;
        RelativeLayout cell = obtainFlowChild(context, flowLayout);
        MV markView = (MV) cell.findViewById(R.id.item_result);
        markView.setTextColor(Color.WHITE);
        onBindMvResources(res, markView);
        int color = res.getColor(R.color.mark_at_root);
        onBindText(context, cell, color, ColorUtils.textColorFor(color), res.getString(R.string.trans_final_grade));
        if (series == null || series.getSeriesName() == null || (series.getSeriesName().equals(""))) {
            hasName = false;
        }
        if (hasName) {
            markView.setText(series.getSeriesName());
        } else {
            markView.setText("-");
        }
        markView.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.mark_at_root)));
        if (flowExhausted) {
            flowLayout.addView(cell);
        }
        markView = (MV) cell.findViewById(R.id.item_secondary);
        markView.setVisibility(View.VISIBLE);
        markView.setText("");
        markView.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.mark_at_root)));
    }

    /**
     * Resets rowIndex to 0 and replaces this.cursor, closing the previous one, so each
     * onBindFlowTime call scans a fresh result from its first row. Both range bounds are null when
     * no term is selected.
     */
    private Cursor queryEntries(Database db, long subjectId) {
        rowIndex = 0;
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (Main.selectedTerm != null) {
            cursor = db.queryCategorySummary(rowId.longValue(), Main.selectedTerm.getRangeStart(), Main.selectedTerm.getRangeEnd(), subjectId);
        } else {
            cursor = db.queryCategorySummary(rowId.longValue(), null, null, subjectId);
        }
        return cursor;
    }

    @Override
    protected void onBindFlowTime(Context context, Resources resources, FlowLayout flowLayout, long subjectId, Database db) {
        // The local cursor and the field this.cursor are the same object, so reads through either
        // one follow moveToPosition.
        Cursor cursor = queryEntries(db, subjectId);
        if (cursor != null && cursor.getCount() >= 0) {
            System.currentTimeMillis();
            if (cursor.getCount() > rowIndex) {
                cursor.moveToPosition(rowIndex);
                long rowSubjectId = cursor.getLong(7);
                // skip forward to the first row of this subject
                if (rowSubjectId != subjectId) {
                    // Column 7 holds the row's subject id. The loop stops on the first matching
                    // row or on the last row; if that row does not match either, the while below
                    // binds nothing.
                    for (; cursor.getCount() > rowIndex + 1 && rowSubjectId != subjectId; rowSubjectId = cursor.getLong(7)) {
                        cursor.moveToPosition(++rowIndex);
                    }
                }
                // Binds consecutive rows of subjectId and stops at the first row of another
                // subject, so the rows for one subject must be contiguous.
                while (cursor.getCount() > rowIndex && rowSubjectId == subjectId) {
                    int secondaryValue;
                    int primaryValue;
                    // colorIndex 1 together with column 5 equal to 1 switches the displayed pair
                    // from columns 9 and 10 to columns 11 and 12.
                    if (colorIndex == 1 && cursor.getInt(5) == 1) {
                        primaryValue = cursor.getInt(11);
                        secondaryValue = cursor.getInt(12);
                    } else {
                        primaryValue = cursor.getInt(9);
                        secondaryValue = cursor.getInt(10);
                    }

                    int threshold = cursor.getInt(4);
                    // Column 4 decides whether a row is shown: 0 always shows it, any other value
                    // below 7 needs column 9 at least that value, 7 needs column 10 above 0, and
                    // values above 7 never show it. Example: threshold 3 hides the row when column
                    // 9 is 2 and shows it when column 9 is 3. The test always uses columns 9 and
                    // 10, whichever pair is displayed.
                    if (threshold == 0 || threshold < 7 && cursor.getInt(9) >= threshold || threshold == 7 && cursor.getInt(10) > 0) {
                        flowExhausted = false;
                        RelativeLayout cell = obtainFlowChild(context, flowLayout);
                        MV resultView = (MV) cell.findViewById(R.id.item_result);
                        // Column 3 is the label color and column 1 the label text, with column 2
                        // as fallback; column 0 becomes the count in the kind-11 Stat.
                        int color = cursor.getInt(3);
                        onBindText(context, cell, color, ColorUtils.textColorFor(color), LessonUtils.textOrDefault(cursor.getString(1), cursor.getString(2)));
                        resultView.setText("" + primaryValue);
                        resultView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                        resultView.setTextColor(textColor);
                        Activity activity = (Activity) context;
                        Stat stat = new Stat();
                        stat.setKind(11);
                        stat.setTotal(rowId.longValue());
                        stat.setOwnerId(subjectId);
                        stat.setCount((long) cursor.getInt(0));
                        cell.setTag(stat);
                        cell.setOnTouchListener((View.OnTouchListener) context);
                        cell.setOnClickListener((View.OnClickListener) context);
                        activity.registerForContextMenu(cell);
                        onBindMvResources(resources, resultView);
                        if (flowExhausted) {
                            flowLayout.addView(cell);
                        }
                        MV secondaryView = (MV) cell.findViewById(R.id.item_secondary);
                        secondaryView.setText("" + secondaryValue);
                        secondaryView.setVisibility(View.VISIBLE);
                        secondaryView.setTag(stat);
                        secondaryView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                        secondaryView.setTextColor(textColor);
                        ((TextView) cell.findViewById(R.id.item_extra)).setText("");
                        activity.registerForContextMenu(secondaryView);
                        secondaryView.setOnClickListener((View.OnClickListener) context);
                        secondaryView.setOnTouchListener((View.OnTouchListener) context);
                    }

                    // Moving past the last row leaves rowSubjectId unchanged, so the getCount test
                    // in the while condition ends the loop.
                    rowIndex++;
                    if (cursor.getCount() > rowIndex) {
                        cursor.moveToPosition(rowIndex);
                        rowSubjectId = this.cursor.getLong(7);
                    }
                }
            }
        }
    }

    /**
     * Only indexes 0 to 63 add a cell; any other axis mode adds nothing. The index selects from
     * the series' flags, counts and labels arrays. The result shows "-" when both the flag and the
     * count are at most 0, and otherwise the label at that index.
     */
    @Override
    protected void onLayoutFlow(Context context, Resources res, long subjectId, FlowLayout flowLayout, DataSeries series, int index, AxisConfig axis) {
        if (index >= 0 && index <= 63) {
            flowExhausted = false;
            RelativeLayout cell = obtainFlowChild(context, flowLayout);
            MV markView = (MV) cell.findViewById(R.id.item_result);
            markView.setTextColor(Color.WHITE);
            int color = axis.getFlags();
            onBindText(context, cell, color, ColorUtils.textColorFor(color), axis.getText2() != null && !axis.getText2().equals("") ? axis.getText2() : UiUtils.abbreviate(axis.getText(), 5));
            int background = axis.getFlags();
            // A zero color keeps the default background; the same value colors the secondary view
            // when showName is off.
            if (background != 0) {
                markView.setBackgroundDrawable(new ColorDrawable(background));
            }

            if (series.getFlags()[index] <= 0 && series.getCounts()[index] <= 0) {
                markView.setText("-");
            } else {
                markView.setText(series.getLabels()[index]);
            }
            onBindMv(context, subjectId, markView, index, 0L, cell);
            onBindMvResources(res, markView);
            markView = (MV) cell.findViewById(R.id.item_secondary);
            markView.setVisibility(View.VISIBLE);
            onBindMv(context, subjectId, markView, index, 0L, cell);
            // With showName, the flag value is shown on white. Without it, the
            // view is blank in the axis color.
            if (showName) {
                markView.setText("" + series.getFlags()[index]);
                markView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            } else {
                markView.setText("");
                markView.setBackgroundDrawable(new ColorDrawable(background));
            }

            if (flowExhausted) {
                flowLayout.addView(cell);
            }
        }
    }

    /**
     * Adds one cell for each child tag of axis that is visible for subjectId and has floor 1. Each
     * cell gets that child's data point from series, keyed by the child id, or null when the
     * series has none.
     */
    @Override
    protected void onLayoutFlowAlt(Context context, Resources res, long subjectId, FlowLayout flowLayout, DataSeries series, AxisConfig axis) {
        for (AxisConfig tagItem : CacheUtil.itemsVisibleTo(axis.getId(), subjectId)) {
            if (tagItem.getFloor() == 1) {
                if (series.getPointsByTime().containsKey(tagItem.getId())) {
                    onLayoutFlowAlt2(context, res, subjectId, flowLayout, axis, tagItem, series.getPointsByTime().get(Long.valueOf(tagItem.getId())));
                    continue;
                }
                onLayoutFlowAlt2(context, res, subjectId, flowLayout, axis, tagItem, null);
            }
        }
    }

    /**
     * The label takes the parent's color and the result takes the child's. The Stat carries the
     * parent's mode as status and the child's id as total, whereas axis cells carry 0. The result
     * shows the point's label only when its count is above 0; with showName, the secondary view
     * shows the count, or "0" when there is no point, on white.
     */
    @Override
    protected void onLayoutFlowAlt2(Context context, Resources res, long subjectId, FlowLayout flowLayout, AxisConfig parent, AxisConfig child, DataPoint point) {
        flowExhausted = false;
        RelativeLayout cell = obtainFlowChild(context, flowLayout);
        MV markView = (MV) cell.findViewById(R.id.item_result);
        markView.setTextColor(Color.WHITE);
        int color = parent.getFlags();
        onBindText(context, cell, color, ColorUtils.textColorFor(color), child.getText2() != null && !child.getText2().equals("") ? child.getText2() : UiUtils.abbreviate(child.getText(), 5));
        int background = child.getFlags();
        if (background != 0) {
            markView.setBackgroundDrawable(new ColorDrawable(background));
        }
        if (point != null && point.getCount() > 0) {
            markView.setText(point.getLabel());
        } else {
            markView.setText("-");
        }
        onBindMv(context, subjectId, markView, parent.getMode(), child.getId(), cell);
        onBindMvResources(res, markView);
        markView = (MV) cell.findViewById(R.id.item_secondary);
        markView.setVisibility(View.VISIBLE);
        onBindMv(context, subjectId, markView, parent.getMode(), child.getId(), cell);
        if (showName) {
            if (point != null) {
                markView.setText("" + point.getCount());
            } else {
                markView.setText("0");
            }
            markView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            markView.setText("");
            markView.setBackgroundDrawable(new ColorDrawable(background));
        }
        ((TextView) cell.findViewById(R.id.item_extra)).setText("");
        if (flowExhausted) {
            flowLayout.addView(cell);
        }
    }

    /**
     * A value of -1 in either field means the sizes are not computed yet. Both are converted from
     * dp once and reused by every later call, e.g. 20 dp at density 2.0 becomes 40 px. The view
     * gets sharedHeight as its height and 1 px of padding on three sides, with sharedMaxWidth at
     * the bottom.
     */
    @Override
    protected void onBindMvResources(Resources res, SV markView) {
        // pixel sizes are computed once and cached
        if (sharedHeight == -1 || sharedMaxWidth == -1) {
            sharedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelWidth, res.getDisplayMetrics());
            sharedMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin, res.getDisplayMetrics());
        }
        markView.getLayoutParams().height = sharedHeight;
        markView.setPadding(1, 1, 1, sharedMaxWidth);
    }
}
