/*
 * Draws one month as a grid of day cells with one row per week and week numbers at the left. Each
 * day shows the notes of the task records that overlap it, plus a vertical bar whose span maps the
 * task's time onto the configured hour range. setMonthParams must run before drawing: it fixes
 * month, year, first weekday, leading blanks, today, row count and row height, which onMeasure,
 * drawDays, drawWeekNumbers and getDayAt all read. Taps, double taps and long presses go through a
 * GestureDetector. getDayAt turns each into a date, which goes to the registered
 * CAL.CalendarListener, and gestures are dropped while the inherited clickLocked flag is set.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.galralor.androclass_d.main.CAL;

import java.security.InvalidParameterException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MonthView extends DebouncedView {

    /**
     * Scratch calendars reused on every draw. entryStart and entryEnd hold the current task's
     * times, dayStart and dayEnd hold the hour window of the day being drawn, and monthCal holds
     * the first day of the shown month.
     */
    private final Calendar entryStart;
    private final Calendar entryEnd;
    private final Calendar dayStart;
    private final Calendar dayEnd;
    private final Calendar monthCal;

    protected int viewWidth;
    protected int viewHeight;

    /**
     * These sizes are static, so each new instance's constructor reloads them from resources and
     * all instances share the values.
     */
    protected static int dotRadius;
    protected static int dateTextSize;
    protected static int eventTextSize;
    protected static int titleTextSize;
    protected static int headerHeight;
    protected static int weekLabelWidth;
    protected static int eventMargin;
    protected static int dayPadding;
    protected static int dayOffset;
    protected static int weekNumberX;
    protected static int gridPadding;
    protected static int weekNumberTextSize;
    protected static int gridStrokeWidth;
    protected static int eventStrokeWidth;

    protected static int DEFAULT_ROW_HEIGHT = 32;

    protected static int baseOffset = 1;

    protected static int minRowHeight = 10;
    protected static float scale = 0;

    protected Paint titlePaint;
    protected Paint dayPaint;
    protected Paint eventTextPaint;
    protected Paint todayPaint;
    protected Paint headerPaint;
    protected Paint gridPaint;
    protected Paint weekNumberPaint;
    protected Paint strikePaint;
    protected Paint eventLinePaint;

    protected int month;
    protected int year;

    protected int touchState = 0;

    protected int todayIndex = -1;
    protected int startIndex = -1;
    protected int endIndex = -1;

    /**
     * hasToday and todayDay tell whether the current date falls in the shown month and on which
     * day. selectedDay gets the highlight circle, and -1 matches no day.
     */
    protected boolean hasToday = false;
    protected int selectedDay = -1;
    protected int todayDay = -1;

    /**
     * A Calendar.DAY_OF_WEEK value (SUNDAY = 1); together with firstWeekday it decides how many
     * blank cells come before day 1.
     */
    protected int weekStart = Calendar.SUNDAY;
    protected int daysPerWeek = 7;
    protected int daysInMonth = daysPerWeek;
    protected int cachedRow = -1;
    protected int cachedCol = -1;

    /**
     * Pixel height of one week row; setMonthParams recomputes it from viewHeight and the row
     * count.
     */
    protected int rowHeight = DEFAULT_ROW_HEIGHT;
    /**
     * DAY_OF_WEEK and WEEK_OF_YEAR of the first day of the shown month, both set in
     * setMonthParams.
     */
    private int firstWeekday = 0;
    private int firstWeekOfYear = 0;

    /**
     * Number of week rows, 6 until setMonthParams or resetWeeks sets it; onMeasure multiplies it
     * by rowHeight.
     */
    private int weekCount = 6;

    private DateFormatSymbols symbols = new DateFormatSymbols();


    protected int textColor;
    protected int accentColor;
    protected int selectedTextColor;
    protected int weekendColor;
    protected int strokeColor;
    protected int headerColor;
    private String fontFamily;
    private String headerFormat;

    private final StringBuilder formatBuilder;

    private final Formatter formatter;

    private CAL.CalendarListener dayClickListener;
    private List<TaskRecord> entries = new ArrayList<TaskRecord>();
    private HourRange settings;
    /**
     * Visible columns. With fewer than 7, drawDays skips days whose column index is at or beyond
     * this count, but the walk still steps through all seven positions.
     */
    private int columns = 7;

    /**
     * height is the fixed total view height that the rows share, and columns is how many weekday
     * columns are drawn.
     */
    public MonthView(Context context, int height, int columns, HourRange settings) {
        super(context);
        Resources r = context.getResources();
        setOnTouchListener(new TouchHandler(context));
        entryStart = DateSlotUtils.getGermanCalendar();
        entryEnd = DateSlotUtils.getGermanCalendar();
        dayStart = DateSlotUtils.getGermanCalendar();
        dayEnd = DateSlotUtils.getGermanCalendar();
        monthCal = DateSlotUtils.getGermanCalendar();
        this.settings = settings;
        this.viewHeight = height;
        this.columns = columns;

        fontFamily = r.getString(R.string.text_size_medium);
        headerFormat = r.getString(R.string.control_title);
        textColor = r.getColor(R.color.foreground);
        selectedTextColor = r.getColor(R.color.highlight_color);
        accentColor = r.getColor(R.color.common_accent);
        weekendColor = r.getColor(R.color.weekend_inactive);
        strokeColor = Color.BLACK;
        headerColor = r.getColor(R.color.weekend_active);
        // create auxiliary objects and precompute some data
        formatBuilder = new StringBuilder(50);
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        dateTextSize = r.getDimensionPixelSize(R.dimen.calendar_text_height);
        eventTextSize = r.getDimensionPixelSize(R.dimen.task_text_height);
        weekLabelWidth = r.getDimensionPixelSize(R.dimen.calendar_week_width);
        titleTextSize = r.getDimensionPixelSize(R.dimen.calendar_title_font_size);
        headerHeight = r.getDimensionPixelOffset(R.dimen.day_label_height);
        dotRadius = r.getDimensionPixelSize(R.dimen.month_dot_radius);
        dayPadding = r.getDimensionPixelSize(R.dimen.month_day_padding);
        dayOffset = r.getDimensionPixelSize(R.dimen.month_day_xoffset);
        weekNumberX = r.getDimensionPixelSize(R.dimen.month_weeknumber_xoffset);
        gridPadding = r.getDimensionPixelSize(R.dimen.month_grid_padding);

        weekNumberTextSize = r.getDimensionPixelSize(R.dimen.month_weeknumber_textsize);
        gridStrokeWidth = r.getDimensionPixelSize(R.dimen.month_grid_strokewidth);
        eventStrokeWidth = r.getDimensionPixelSize(R.dimen.month_entryline_strokewidth);
        eventStrokeWidth = r.getDimensionPixelSize(R.dimen.month_entryline_strokewidth);
        eventMargin = r.getDimensionPixelSize(R.dimen.month_entryline_margin);

        // Must come after the sizes and colors above are loaded, because the paints copy text
        // sizes, stroke widths and colors from these fields.
        initPaints();

    }

    public void setColumns(int colCount) {
        columns = colCount;
    }

    /**
     * Counts leading blanks plus days and rounds up to whole weeks. For example, 31 days with 6
     * blanks give 37 cells, and 37 / 7 = 5 remainder 2, so 6 rows; 28 days with no blanks give
     * exactly 4.
     */
    private int getRowCount() {
        int offset = getLeadingBlanks();
        int div = (daysInMonth + offset) / daysPerWeek;
        int extra = (daysInMonth + offset) % daysPerWeek > 0 ? 1 : 0;
        return div + extra;
    }

    /**
     * Draws a vertical separator at the left edge of each column and one closing line at the
     * right, from below the header down to the bottom grid line.
     */
    private void drawGrid(Canvas canvas) {
        int y = headerHeight + gridPadding;
        int tileWidth = (viewWidth - gridPadding * 2) / columns;

        for (int i = 0; i < columns; i++) {
            int x = ((i) * tileWidth) + gridPadding;
            canvas.drawLine(x, y, x, viewHeight - (gridPadding * 2 + 4), gridPaint);
        }
        canvas.drawLine(viewWidth - gridPadding * 2, y, viewWidth - gridPadding * 2, viewHeight - (gridPadding * 2 + 4), gridPaint);
    }

    /**
     * Cells before day 1 in the first row, wrapping around the week. With weekStart MONDAY (2), a
     * month starting on SUNDAY (1) gives 1 + 7 - 2 = 6, and one starting on WEDNESDAY (4) gives 4
     * - 2 = 2.
     */
    private int getLeadingBlanks() {
        return firstWeekday < weekStart ? firstWeekday + daysPerWeek - weekStart : firstWeekday - weekStart;
    }

    /**
     * Formats monthCal's instant as month and year without the day of month.
     */
    private String getMonthAndYearString() {
        formatBuilder.setLength(0);
        long millis = monthCal.getTimeInMillis();
        return DateUtils.formatDateRange(getContext(), millis, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    private void notifyDayTapped(CAL.CalDate day) {
        if (dayClickListener != null) {
            dayClickListener.onDateChanged(day);
        }
    }

    private void notifyDayDoubleTapped(CAL.CalDate day) {
        if (dayClickListener != null) {
            dayClickListener.onDateMoved(day);
        }
    }

    private void notifyDayLongPressed(CAL.CalDate day) {
        if (dayClickListener != null) {
            dayClickListener.onDateSelected(day);
        }
    }

    /**
     * Compares with android.text.format.Time, whose month is 0-based like Calendar.MONTH, so month
     * must be 0-based too.
     */
    private boolean isToday(int dayOfMonth, Time today) {
        return year == today.year && month == today.month && dayOfMonth == today.monthDay;
    }

    /**
     * Walks days 1 to daysInMonth across the grid, with dayOfWeek as the column and j as the top
     * of the current row. For each visible day it draws the number, then a note line and a time
     * bar for every entry overlapping that day's hour window.
     */
    protected void drawDays(Canvas canvas) {


        // y is the day number's baseline below the row top. paddingDay is the number's horizontal
        // center, since dayPaint draws text centered.
        int y = dateTextSize / 2 + baseOffset + dayPadding;
        int paddingDay = (dateTextSize / 2) + dayOffset;
        int dayOfWeek = getLeadingBlanks();
        int j = gridPadding + headerHeight;
        int x;
        int width = ((viewWidth - (gridPadding * 2)) / columns);
        int day = 1;
        int margin = eventMargin;
        // dayMargin is the baseline of the first note line, marginTop is the top of the time bars,
        // and anchor is the x offset of note text within the cell.
        int dayMargin = y * 2;
        int marginTop = y + eventTextSize;
        int anchor = margin + eventMargin;
        int chars = width - anchor;
        // Estimates how many characters fit, taking each as about half the text size. For example,
        // width 100, anchor 8 and eventTextSize 20 give 92 / 10 - 1 = 8.
        int maxChars = chars /( eventTextSize / 2) - 1;
        canvas.drawLine(gridPadding, j, viewWidth - (gridPadding * 2), j, gridPaint);

        // pixels per minute of the configured day range
        float pixelsPerMinute = (float) (rowHeight - gridPadding - marginTop) / (float) settings.getTotalHeight();
        // The bars share the row height left after marginTop and gridPadding; with rowHeight 90,
        // gridPadding 10 and marginTop 30, 50 px cover the whole hour range.
        while (day <= daysInMonth) {
            x = gridPadding + (dayOfWeek * width);
            // With seven columns every day is drawn; otherwise only days whose column index is
            // below columns, such as 0 to 4 for five columns.
            if (columns == 7 || dayOfWeek < columns) {
                // The selected day gets a translucent filled circle just above the number's
                // baseline. Today is marked only by the number's color.
                if (selectedDay == day) {
                    canvas.drawCircle(x + paddingDay, j + y - (dateTextSize / 3), dotRadius, todayPaint);
                }
                if (hasToday && todayDay == day) {
                    dayPaint.setColor(selectedTextColor);
                } else {
                    dayPaint.setColor(textColor);
                }

                canvas.drawText(String.format("%d", day), x + paddingDay, j + y, dayPaint);


                // rOffset is the lowest baseline a note line may use, one text height above the
                // row's bottom, so notes stay inside the row.
                int rOffset = j + rowHeight - eventTextSize;
                int entryCount = 0;
                // The day's window runs from the configured start hour to the end hour, with
                // seconds and milliseconds zeroed so comparisons are exact.
                dayStart.set(year, month, day, settings.getStartHour(), 0, 0);
                dayEnd.set(year, month, day, settings.getEndHour(), 0, 0);
                dayStart.set(Calendar.MILLISECOND, 0);
                dayEnd.set(Calendar.MILLISECOND, 0);
                for (int i = 0; i < entries.size(); i++) {
                    TaskRecord t = entries.get(i);

                    entryStart.setTime(t.getStartDate());
                    entryEnd.setTime(t.getEndDate());
                    // Skips entries lying wholly outside the window; an entry that only touches
                    // either end still counts.
                    if (entryStart.getTimeInMillis() > dayEnd.getTimeInMillis() || entryEnd.getTimeInMillis() < dayStart.getTimeInMillis()) {
                        continue;
                    } else {

                        // Entries with local id -1 are drawn gray; all others use getExtent() as
                        // the bar color.
                        if (t.getLocalId() == -1L) {
                            eventLinePaint.setColor(Color.LTGRAY);
                        } else {
                            eventLinePaint.setColor(t.getExtent());
                        }
                        String notes = t.getNotes() != null ? t.getNotes() : "";
                        // Cuts the note to maxChars, then drops one more character if the measured
                        // text plus anchor would be wider than the cell; at most one extra
                        // character is removed.
                        int len = notes.length() > maxChars ? maxChars : notes.length();
                        String cut = notes.substring(0, len);
                        if ((eventTextPaint.measureText(cut, 0, cut.length())) + anchor > width) {
                            len--;
                            cut = notes.substring(0, len);
                        }
                        // Each matching entry takes the next note line, eventTextSize lower. A
                        // line at or below rOffset is not drawn, but the entry's bar still is and
                        // the entry still counts.
                        int off = j + dayMargin + eventTextSize * entryCount;
                        if (off < rOffset) {
                            canvas.drawText(cut, x + anchor, off, eventTextPaint);
                        }
                        // Pinned entries get a red line through the note at half the text height.
                        if (t.isPinned()) {
                            canvas.drawLine(x + anchor, off - eventTextSize / 2, x + width - margin, off - eventTextSize / 2, strikePaint);
                        }
                        // Times become whole minutes since the epoch and are clamped to the
                        // window, so an entry from 06:00 to 20:00 on an 08:00-18:00 day fills the
                        // whole bar.
                        long startTime = t.getStartDate().getTime() / 60000;
                        long endTime = t.getEndDate().getTime() / 60000;
                        long startBlock = dayStart.getTimeInMillis() / 60000;
                        long endBlock = dayEnd.getTimeInMillis() / 60000;
                        startTime = entryStart.before(dayStart) ? startBlock : startTime;
                        endTime = entryEnd.after(dayEnd) ? endBlock : endTime;
                        // Example: window 08:00-18:00, entry 09:00-10:30, 0.1 px per minute. The
                        // top lands 60 * 0.1 = 6 px and the bottom 150 * 0.1 = 15 px below j +
                        // marginTop.
                        int top = (int) ((float) (startTime - startBlock) * pixelsPerMinute) + (j + marginTop);
                        int left = x + margin;
                        int right = x + margin;
                        int bottom = j + marginTop + (int) ((float) (endTime - startBlock) * pixelsPerMinute);
                        // Locked entries draw their bar at the cell's right edge instead of the
                        // left.
                        if (t.isLocked()) {
                            left = x + width - margin;
                            right = left;
                        }
                        canvas.drawLine(left, top, right, bottom, eventLinePaint);
                        entryCount++;
                    }

                }

            }
            dayOfWeek++;


            // When a row fills, the column goes back to 0, j moves down one row, and a row
            // separator is drawn.
            if (dayOfWeek == daysPerWeek) {
                dayOfWeek = 0;
                j += rowHeight;
                canvas.drawLine(gridPadding, j, viewWidth - (gridPadding * 2), j, gridPaint);
            }

            day++;
        }

        // Closing bottom line, at the same height where the vertical separators end.
        canvas.drawLine(gridPadding, viewHeight - (gridPadding * 2 + 4), viewWidth - (gridPadding * 2), viewHeight - (gridPadding * 2 + 4), gridPaint);
    }

    /**
     * Replays the day walk of drawDays to find where each row ends. It labels each completed row,
     * then the last row after the loop.
     */
    protected void drawWeekNumbers(Canvas canvas) {
        int y = dateTextSize / 2 + baseOffset + dayPadding;
        int dayOfWeek = getLeadingBlanks();
        int j = gridPadding + headerHeight;
        int day = 1;
        int week = firstWeekOfYear;
        // A day of the next row gives its week number, which starts again at 1 in a new year.
        Calendar rowDay = (Calendar) monthCal.clone();
        while (day <= daysInMonth) {

            dayOfWeek++;
            if (dayOfWeek == daysPerWeek) {
                // Drawn at weekNumberX, half a row below the day number's baseline.
                canvas.drawText(String.format("%d", week), weekNumberX, j + y + rowHeight / 2, weekNumberPaint);
                dayOfWeek = 0;
                j += rowHeight;
                // Adding seven days keeps rowDay in the same column, so starting from day 1 it
                // always lies in the row about to be labeled; for example, day 8 is always in the
                // second row.
                rowDay.add(Calendar.DAY_OF_MONTH, 7);
                week = rowDay.get(Calendar.WEEK_OF_YEAR);
            }
            day++;
        }
        canvas.drawText(String.format("%d", week), weekNumberX, j + y + rowHeight / 2, weekNumberPaint);
    }

    /**
     * Returns null for touches left or right of the grid. Otherwise it maps the touch to a row and
     * column and back to a day number: with 2 leading blanks, a touch in the second row, fourth
     * column gives col 3 - 2 = 1 and day 1 + 1 + 7 = 9.
     */
    public CAL.CalDate getDayAt(float x, float y) {
        CAL.CalDate ret;
        int w = (viewWidth - gridPadding * 2) / columns;
        if (x < gridPadding || x > viewWidth - gridPadding) {
            ret = null;
        } else {
            // Subtracts the header and padding so row 0 starts at the grid's top line.
            int row = (int) (y - (headerHeight + gridPadding)) / (rowHeight);
            int col = (int) ((x - gridPadding) / w) - getLeadingBlanks();
            int index = col + 1;
            index += row * daysPerWeek;
            ret = new CAL.CalDate(year, month, index);
        }
        return ret;
    }


    /**
     * todayPaint is translucent (alpha 60) because it fills the selected-day circle drawn under
     * the day number.
     */
    protected void initPaints() {
        todayPaint = new Paint();
        todayPaint.setFakeBoldText(true);
        todayPaint.setAntiAlias(true);
        todayPaint.setColor(Color.GREEN);
        todayPaint.setTextAlign(Paint.Align.CENTER);
        todayPaint.setStyle(Paint.Style.FILL);
        todayPaint.setAlpha(60);
        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setTextSize(titleTextSize);
        headerPaint.setColor(strokeColor);
        headerPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setFakeBoldText(true);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(textColor);
        titlePaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dateTextSize);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setFakeBoldText(false);

        weekNumberPaint = new Paint();
        weekNumberPaint.setAntiAlias(true);
        weekNumberPaint.setTextSize(weekNumberTextSize);
        weekNumberPaint.setStyle(Paint.Style.FILL);
        weekNumberPaint.setTextAlign(Paint.Align.CENTER);
        weekNumberPaint.setColor(strokeColor);
        weekNumberPaint.setFakeBoldText(false);
        weekNumberPaint.setAlpha(40);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.rgb(200, 200, 200));
        gridPaint.setStrokeWidth(gridStrokeWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        strikePaint = new Paint();
        strikePaint.setAntiAlias(true);
        strikePaint.setColor(Color.rgb(255, 0, 0));
        strikePaint.setStrokeWidth(8);
        strikePaint.setStyle(Paint.Style.STROKE);
        strikePaint.setStrokeJoin(Paint.Join.ROUND);

        eventTextPaint = new Paint();
        eventTextPaint.setAntiAlias(true);
        eventTextPaint.setTextSize(eventTextSize);
        eventTextPaint.setStyle(Paint.Style.FILL);
        eventTextPaint.setTextAlign(Paint.Align.LEFT);
        eventTextPaint.setFakeBoldText(false);

        eventLinePaint = new Paint();
        eventLinePaint.setAntiAlias(true);
        eventLinePaint.setColor(Color.rgb(0, 0, 255));
        eventLinePaint.setStrokeWidth(eventStrokeWidth);
        eventLinePaint.setStyle(Paint.Style.STROKE);
        eventLinePaint.setStrokeJoin(Paint.Join.ROUND);

    }

    /**
     * The grid goes first so that day numbers, notes and bars are drawn over its lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas);
        drawDays(canvas);
        drawWeekNumbers(canvas);


    }

    /**
     * Takes the offered width and sets the height to fit weekCount rows plus the header, so a new
     * row count changes the height on the next layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * weekCount + headerHeight);
    }

    /**
     * Only the width is taken. The height stays the one passed to the constructor, from which
     * rowHeight is derived.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
    }

    /**
     * Goes back to six rows and requests a layout so onMeasure picks up the count.
     */
    public void resetWeeks() {
        weekCount = 6;
        requestLayout();
    }

    /**
     * params must hold "month" (0-based) and "year", or InvalidParameterException is thrown.
     * "height", "selected_day" and "week_start" are optional, and without "selected_day" the
     * previous selection stays. The map is also kept as the view's tag.
     */
    public void setMonthParams(HashMap<String, Integer> params) {
        if (!params.containsKey("month") || !params.containsKey("year")) {
            throw new InvalidParameterException("You must specify month and year for this view");
        }
        setTag(params);
        if (params.containsKey("height")) {
            rowHeight = params.get("height");
            if (rowHeight < minRowHeight) {
                rowHeight = minRowHeight;
            }
        }

        if (params.containsKey("selected_day")) {
            selectedDay = params.get("selected_day");
        }


        month = params.get("month");
        year = params.get("year");
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        hasToday = false;
        todayDay = -1;
        // Moves monthCal to the first of the shown month, so its weekday and week of year describe
        // the grid's first row.
        monthCal.set(Calendar.MONTH, month);
        monthCal.set(Calendar.YEAR, year);
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        firstWeekday = monthCal.get(Calendar.DAY_OF_WEEK);
        firstWeekOfYear = monthCal.get(Calendar.WEEK_OF_YEAR);
        if (params.containsKey("week_start")) {
            weekStart = params.get("week_start");
        } else {
            // Without "week_start", the calendar's own first day of the week is used.
            weekStart = monthCal.getFirstDayOfWeek();
        }

        daysInMonth = CalendarUtil.getDaysInMonth(month, year);
        // Scans every day of the month to find whether the current date falls in it.
        for (int i = 0; i < daysInMonth; i++) {
            int day = i + 1;
            if (isToday(day, today)) {
                hasToday = true;
                todayDay = day;
            }
        }
        // The rows share the fixed view height: a 600 px view with a 40 px header and 10 px
        // padding leaves 540 px, so 6 rows get 90 px each.
        weekCount = getRowCount();
        rowHeight = (viewHeight - (headerHeight + gridPadding * 2)) / weekCount;
    }

    public void setOnDayClickListener(CAL.CalendarListener listener) {
        dayClickListener = listener;
    }


    /**
     * Keeps the caller's list itself; drawDays reads it on every draw, so changes made to that
     * list show on the next redraw.
     */
    public void setCalendarEntryList(List<TaskRecord> data) {
        entries = data;
    }

    /**
     * Feeds every touch to a GestureDetector, whose callbacks turn the gesture's position into a
     * date with getDayAt and notify the listener.
     */
    public class TouchHandler implements OnTouchListener {
        private View touchedView;
        private GestureDetector gestureDetector;


        public TouchHandler(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureHandler());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchedView = v;
            gestureDetector.onTouchEvent(event);
            // Returns false, so the event is not consumed here.
            return false;
        }

        /**
         * Empty hooks that onFling calls for each swipe direction.
         */
        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }


        /**
         * A single tap is reported through the listener's onDateSelected.
         */
        public void dispatchTap(MotionEvent event) {
            CAL.CalDate date = getDayAt(event.getX(), event.getY());
            if (date != null) {
                notifyDayLongPressed(date);
            }
        }


        /**
         * A double tap is reported through the listener's onDateChanged.
         */
        public void dispatchDoubleTap(MotionEvent event) {
            CAL.CalDate date = getDayAt(event.getX(), event.getY());
            if (date != null) {
                notifyDayTapped(date);
            }
        }

        /**
         * A long press is reported through the listener's onDateMoved.
         */
        public void dispatchLongPress(MotionEvent event) {
            CAL.CalDate date = getDayAt(event.getX(), event.getY());
            if (date != null) {
                notifyDayDoubleTapped(date);
            }
        }


        final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

            private GestureHandler() {
            }

            @Override
            public boolean onDown(MotionEvent arg0) {

                return true;
            }


            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {

                // clickLocked comes from DebouncedView. It is set before dispatch and
                // scheduleUnlock is queued, so taps, double taps and long presses are ignored
                // while it stays set.
                if (!clickLocked) {
                    clickLocked = true;

                    scheduleUnlock();
                    dispatchTap(arg0);
                }

                return super.onSingleTapUp(arg0);
            }


            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                if (!clickLocked) {
                    clickLocked = true;
                    scheduleUnlock();
                    dispatchDoubleTap(arg0);
                }
                return super.onDoubleTap(arg0);
            }


            @Override
            public void onLongPress(MotionEvent arg0) {
                if (!clickLocked) {
                    clickLocked = true;
                    scheduleUnlock();
                    dispatchLongPress(arg0);
                }
                super.onLongPress(arg0);
            }


            /**
             * The larger axis decides the direction, and both distance and velocity must exceed
             * 100. For example, xDiff -150, yDiff 40 and xVelocity -800 call onSwipeLeft.
             */
            @Override
            public boolean onFling(MotionEvent start, MotionEvent finish, float xVelocity, float yVelocity) {
                try {
                    float yDiff = finish.getY() - start.getY();
                    float xDiff = finish.getX() - start.getX();
                    if (Math.abs(xDiff) > Math.abs(yDiff)) {
                        if (Math.abs(xDiff) > 100.0F && Math.abs(xVelocity) > 100.0F) {
                            if (xDiff > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(yDiff) > 100.0F && Math.abs(yVelocity) > 100.0F) {
                            if (yDiff > 0) {
                                onSwipeDown();
                            } else {
                                onSwipeUp();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Always false, so the fling is never reported as handled.
                return false;
            }


        }

    }
}
