/*
 * Draws one week as a single row: a header band with day numbers, a timeline of hour lines from
 * the HourRange, and a vertical bar with text for each TaskRecord that overlaps a day's displayed
 * hours. setWeekParams must run before drawing, because it fixes the week start date, rowHeight
 * and hourHeight, and onSizeChanged supplies the width used for every column. Touches go through
 * TouchHandler's GestureDetector to getDateAt for the header band or getEntryIdAt for the
 * timeline, and the results reach the CAL.CalendarListener. The entry and day Calendar fields are
 * scratch objects shared by drawing and hit testing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

/**
 * Displays week based events.
 */
public class WeekCalendarView extends DebouncedView {

	/**
	 * Prefix placed before the week number in getWeekDateString.
	 */
	public String weekLabel = "";

	/**
	 * Compared against PreferenceSettings.SeatSet * 0.2 to decide whether time ranges are drawn.
	 */
	protected float zoom = 0;
	protected int offset = 0;
	protected List<TaskRecord> entries = new ArrayList<>();
	protected boolean showEntries = false;

	protected CAL.CalendarListener dayClickListener;
	protected List<DailyRange> decorators;

	protected DateFormatSymbols dateSymbols = new DateFormatSymbols();

	protected int firstDayOfWeek = Calendar.SUNDAY;

	protected String todayLabel;
	protected String allDayLabel;

	protected HourRange hourRange;
	protected int height;

	// Colors for the view
	protected int textColor;
	protected int highlightColor;
	protected int gridTextColor;
	protected int secondaryColor;
	protected int blackColor;
	protected int backgroundColor;

	protected Paint eventPaint;
	protected Paint todayPaint;
	protected Paint gridPaint;
	protected Paint titlePaint;
	protected Paint subtitlePaint;
	protected Paint headerPaint;
	protected Paint dividerPaint;
	protected Paint dayPaint;
	protected Paint shadowPaint;
	protected Paint markPaint;

	protected final StringBuilder formatBuilder;
	protected final Formatter formatter;

	protected int textSize;
	protected int entryTextSize;
	protected int subtitleTextSize;
	protected int smallTextSize;

	protected int headerHeight;
	protected int todayRadius;
	protected int padding;
	protected int smallGap;
	protected int lineMargin;
	protected int textMarginLeft;
	protected int entryGap;
	protected int dayTextOffset;
	protected int gridStrokeWidth;
	protected int lineStroke;
	protected int entryStrokeWidth;
	protected int leftMargin;
	protected int headerTextSize;
	protected int gap = 1;

	protected int dayNumberBaseline;
	protected int entryStartY;
	protected int timelineTop;

	protected final int minutesPerHour = 60;
	/**
	 * Multiplied by minute differences to get pixel offsets below timelineTop, so it acts as
	 * pixels per minute; it stays 0 until setWeekParams computes it.
	 */
	protected float hourHeight;

	protected int defaultRowHeight = 32;
	protected final int defaultRowCount = 6;

	protected int selectedRow = -1;

	protected int selectedColumn = -1;
	/**
	 * Compared with a day of month, not a full date, so every column showing that day number gets
	 * the selection circle.
	 */
	protected int selectedDay = -1;

	protected int selectedSlot = -1;
	protected int hoveredSlot = -1;
	protected int focusedSlot = -1;

	protected boolean hasToday = false;
	/**
	 * One-based to match the column counter in drawEntries; -1 when the week does not contain
	 * today.
	 */
	protected int todayColumn = -1;

	protected int startOffset = 10;

	// dimensions of the views
	protected int width;
	protected int rowHeight = defaultRowHeight;
	protected int rowCount = defaultRowCount;
	protected int columnCount;

	protected int year;
	protected int month;
	protected int weekOfYear;
	protected int daysPerWeek = 7;
	protected int weekStartDay = 0;
	protected int dayCount = 7;
	protected int startWeekDay = 0;

	/**
	 * Scratch calendars whose contents are overwritten on every draw and every hit test.
	 */
	protected final Calendar entryStartCal;
	protected final Calendar entryEndCal;
	protected final Calendar dayStartCal;
	protected final Calendar dayEndCal;
	protected final Calendar weekStartCal;

	protected int position;

	/**
	 * Reads colors, strings and sizes from resources once, scales two text sizes by preferences,
	 * derives the vertical layout and builds the paints; width stays 0 until onSizeChanged runs.
	 */
	public WeekCalendarView(Context context, int listHeight, float zoom,
			int displayedDaysCount, HourRange hoursToDisplay,
			boolean showMarkers, List<DailyRange> dailyRanges) {
		super(context);
		columnCount = daysPerWeek;
		Resources r = context.getResources();

		showEntries = showMarkers;

		setOnTouchListener(new TouchHandler(context));

		DebugLog.logMessage("NewView Height: " + listHeight);

		weekLabel = r.getString(R.string.str_week);
		entryStartCal = DateSlotUtils.getGermanCalendar();
		entryEndCal = DateSlotUtils.getGermanCalendar();
		dayStartCal = DateSlotUtils.getGermanCalendar();
		dayEndCal = DateSlotUtils.getGermanCalendar();
		weekStartCal = DateSlotUtils.getGermanCalendar();

		decorators = dailyRanges;
		hourRange = hoursToDisplay;
		height = listHeight;
		this.zoom = zoom;
		dayCount = displayedDaysCount;

		// Sets the values of the display params so we only have to fetch them
		// once
		todayLabel = r.getString(R.string.str_today);
		allDayLabel = r.getString(R.string.all_day);
		textColor = r.getColor(R.color.cal_white);
		highlightColor = r.getColor(R.color.cal_green);
		gridTextColor = r.getColor(R.color.cal_gray);
		secondaryColor = r.getColor(R.color.cal_dark_gray);
		blackColor = Color.BLACK;
		backgroundColor = r.getColor(R.color.cal_yellow);

		// Formatter used on dates
		formatBuilder = new StringBuilder(50);
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		// Sets up any common fields
		textSize = r.getDimensionPixelSize(R.dimen.text_size);

		// The scale is 0.5 plus a tenth of the preference value, so a value of 5 keeps the size
		// and 3 turns 20 px into 16 px.
		entryTextSize = (int) (r
				.getDimensionPixelSize(R.dimen.entry_text_size) * (0.5 + PreferenceSettings
				.FirstSeatTime * 0.1));

		subtitleTextSize = (int) (r
				.getDimensionPixelSize(R.dimen.subtitle_text_size) * (0.5 + PreferenceSettings
				.FirstSeatDelay * 0.1));

		smallGap = r.getDimensionPixelSize(R.dimen.small_gap);
		smallTextSize = r.getDimensionPixelSize(R.dimen.small_text_size);
		headerHeight = r
				.getDimensionPixelOffset(R.dimen.header_height);

		todayRadius = r.getDimensionPixelSize(R.dimen.today_radius);

		entryGap = r.getDimensionPixelSize(R.dimen.entry_gap);

		dayTextOffset = r.getDimensionPixelSize(R.dimen.day_text_offset);
		padding = r.getDimensionPixelSize(R.dimen.padding);
		lineStroke = r.getDimensionPixelSize(R.dimen.line_stroke);

		// Sets up the grid params
		gridStrokeWidth = r.getDimensionPixelSize(R.dimen.grid_stroke_width);
		// Sets up the entry params
		entryStrokeWidth = r
				.getDimensionPixelSize(R.dimen.entry_stroke_width);

		// Sets up the timeline vars
		lineMargin = r.getDimensionPixelSize(R.dimen.line_margin);
		leftMargin = r.getDimensionPixelSize(R.dimen.left_margin);
		headerTextSize = r.getDimensionPixelSize(R.dimen.header_text_size);
		textMarginLeft = r.getDimensionPixelSize(R.dimen.text_margin_left);

		// The day number baseline sits half a text height plus gaps below the header, e.g.
		// textSize 20, gap 1, entryGap 4 gives 15.
		dayNumberBaseline = textSize / 2 + gap + entryGap;
		entryStartY = dayNumberBaseline + entryTextSize;

		// The top of the timeline is padding + headerHeight + entryStartY
		timelineTop = padding + headerHeight + entryStartY;

		// Must run after the sizes above, because the paints copy textSize, entryTextSize,
		// subtitleTextSize and the stroke widths.
		initPaints();
	}

	/**
	 * No redraw is requested; the value must be positive because every column width divides by it.
	 */
	public void setDayCount(int newDayCount) {
		dayCount = newDayCount;
	}

	protected void drawColumnLines(Canvas canvas) {
		int top = headerHeight + padding;
		// Columns share the width left after both paddings and the hour label margin, e.g. (720 -
		// (2*10 + 60)) / 7 = 91.
		int columnWidth = (width - (padding * 2 + leftMargin)) / dayCount;
		int xPos = 0;
		for (int i = 0; i < dayCount; i++) {
			xPos = i * columnWidth + padding + leftMargin;
			canvas.drawLine(xPos, top, xPos, height
					- (padding * 2 + 4), gridPaint);
		}
		// Closing line on the right edge, so seven days need eight vertical lines.
		canvas.drawLine(width - padding * 2, top, width - padding
				* 2, height - (padding * 2 + 4), gridPaint);
	}

	protected String getWeekDateString() {
		long dateInMillis = weekStartCal.getTimeInMillis();

		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_ALL;
		String dateStr = DateUtils.formatDateRange(getContext(),
				dateInMillis, dateInMillis, flags);

		// Builds the label text, the week number from weekStartCal, two spaces and the abbreviated
		// start date.
		return weekLabel + weekStartCal.get(Calendar.WEEK_OF_YEAR) + "  "
				+ dateStr;
	}

	protected void notifyDayClick(CAL.CalDate date) {
		if (dayClickListener != null) {
			dayClickListener.onDateSelected(date);
		}
	}

	protected void notifyCalendarClick(Calendar date) {
		if (dayClickListener != null) {
			dayClickListener.onCalendarSelected(date);
		}
	}

	/**
	 * Whether or not the day is today.
	 *
	 * @param day
	 *            the day to check
	 * @param today
	 *            the time to compare it to
	 * @return true if the day lies in the displayed month and year and
	 *         matches the day of today
	 */
	protected boolean isSameDay(int day, Time today) {
		// Uses the year and month fields from setWeekParams, so it matches only within that month.
		return year == today.year && month == today.month
				&& day == today.monthDay;
	}

	/**
	 * Draws the day numbers and the entries of each displayed day.
	 *
	 * @param c
	 *            Our canvas. The entrys are drawn here.
	 */
	protected void drawEntries(Canvas c) {

		// Initialize our variables for the duration of the function
		Calendar currentDate = (Calendar) weekStartCal.clone();
		int eventYStart = 0;
		int eventYEnd = 0;
		int lastOne = -1;
		// The X position of the current day's column
		int rectX = 0;
		int numEntries = 0;
		int entryXStart = 0;
		int textY = 0;

		long startMinutes = 0;
		long endMinutes = 0;
		int dayNumX = textSize / 2 + dayTextOffset;
		int startTop = padding + headerHeight;
		int colWidth = (width - (padding * 2 + leftMargin)) / dayCount;
		int maxNoteWidth = colWidth - 2 * lineMargin;
		// Estimates characters per line by assuming each character is half the text size wide,
		// e.g. 80 px and size 16 allow 10 characters; both text sizes must be at least 2, or this
		// integer division fails.
		int maxNoteLength = maxNoteWidth / (entryTextSize / 2);
		int maxXtraLength = maxNoteWidth / (subtitleTextSize / 2);
		String entryText = "";
		String entryXtraText = "";
		// Draw the top fencepost line
		c.drawLine(padding + leftMargin, startTop, width - padding * 2, startTop,
				gridPaint);
		// Draws all the currentDate labels and the entrys for each column of
		// this
		// row
		for (int j = 1; j <= columnCount; j++) {

			rectX = padding + leftMargin + (j - 1) * colWidth;

			// With fewer than seven days only the first dayCount columns get content, while
			// currentDate still advances for every column.
			if (dayCount == 7 || j <= dayCount) {
				int day = currentDate.get(Calendar.DAY_OF_MONTH);
				int month = currentDate.get(Calendar.MONTH);
				int year = currentDate.get(Calendar.YEAR);

				if (selectedDay == day) {
					c.drawCircle(rectX + dayNumX, startTop + dayNumberBaseline
									- textSize / 3, todayRadius, todayPaint
					);
				}

				if (hasToday && todayColumn == j) {
					dayPaint.setColor(highlightColor);
				} else {
					dayPaint.setColor(textColor);
				}

				c.drawText(String.format("%d", day), rectX + dayNumX,
						startTop + dayNumberBaseline, dayPaint);
				// Text is only drawn for entries starting above this limit
				int entryBottomLimit = startTop + rowHeight - entryTextSize;
				dayStartCal.set(year, month, day,
						hourRange.getStartHour(), 0, 0);
				dayEndCal.set(year, month, day,
						hourRange.getEndHour(), 0, 0);
				// Milliseconds are cleared so the overlap and before/after tests below compare
				// exact hour boundaries.
				dayStartCal.set(Calendar.MILLISECOND, 0);
				dayEndCal.set(Calendar.MILLISECOND, 0);

				entryXStart = rectX + lineMargin;

				lastOne = 0;
				numEntries = 0;

				for (int i = 0; i < entries.size(); i++) {

					// Checks whether the entry occurs on this day
					TaskRecord entry = entries.get(i);
					entryStartCal.setTime(entry.getStartDate());
					entryEndCal.setTime(entry.getEndDate());

					// Inclusive overlap test: an entry ending exactly at the displayed start hour
					// still counts.
					if (entryStartCal.getTimeInMillis() <= dayEndCal
							.getTimeInMillis()
							&& entryEndCal.getTimeInMillis() >= dayStartCal
							.getTimeInMillis()) {

						// Extent values -1 and -2 are not used as colors; those entries get light
						// gray.
						if (entry.getExtent() != -2
								&& entry.getExtent() != -1)
							eventPaint.setColor(entry.getExtent());
						else
							eventPaint.setColor(Color.rgb(210, 210, 210));

						entryText = entry.getNotes() != null ? entry.getNotes() : "";
						entryXtraText = entry.getExtra() != null ? entry
								.getExtra() : "";
						entryXtraText += "  "
								+ (entry.getDescription() != null ? entry
								.getDescription() : "");

						// Cuts the notes and the extra line to the estimated character limits;
						// shorter text passes through unchanged.
						if (entryText.length() > maxNoteLength)
							entryText = entryText.substring(0, maxNoteLength);
						else
							entryText = entryText.substring(0,
									entryText.length());

						if (entryXtraText.length() > maxXtraLength)
							entryXtraText = entryXtraText.substring(0,
									maxXtraLength);
						else
							entryXtraText = entryXtraText.substring(0,
									entryXtraText.length());

						// After the estimate, one more character is dropped if the measured width
						// plus margins still exceeds the column; this happens at most once.
						if (titlePaint.measureText(entryText, 0,
								entryText.length())
								+ 2 * lineMargin > colWidth) {
							entryText = entryText.substring(0,
									entryText.length() - 1);
						}

						// The top and bottom pixel location of the start of the
						// event

						long entryStartMinute = entry.getStartDate().getTime() / (60 * 1000);
						long entryEndMinute = entry.getEndDate().getTime() / (60 * 1000);
						long dayStartMinute = dayStartCal.getTimeInMillis() / (60 * 1000);
						long dayEndMinute = dayEndCal.getTimeInMillis() / (60 * 1000);
						// If this event didn't start before the start of the
						// day, then locate it at the appropriate minutes
						// time
						// Otherwise indicate it occupies from the start
						// of the displayed day
						startMinutes = entryStartCal.before(dayStartCal) ? dayStartMinute
								: entryStartMinute;

						// If this event ends after the end of the currentDate,
						// then extend it to the end of the currentDate
						// Otherwise, extend it to the appropriate minute time
						endMinutes = entryEndCal.after(dayEndCal) ? dayEndMinute
								: entryEndMinute;

						// Convert the start and end minutes to pixels below
						// the top of the timeline
						eventYStart = timelineTop
								+ (int) ((startMinutes - (dayStartMinute)) * hourHeight);
						eventYEnd = timelineTop
								+ (int) ((endMinutes - (dayStartMinute)) * hourHeight);

						// If this event overlaps with the last one, shift it
						// down
						if (eventYStart == lastOne)
							eventYStart = eventYStart + entryTextSize;
						if (eventYStart < entryBottomLimit) {
							textY = eventYStart;
							// The time range line appears only when SeatSet is positive, zoom is
							// at least SeatSet * 0.2 (SeatSet 3 needs 0.6) and the entry is not
							// locked.
							if (PreferenceSettings.SeatSet > 0
									&& PreferenceSettings.SeatSet * 0.2
									<= zoom
									&& entry.isLocked() != true) {
								textY += subtitleTextSize;
								c.drawText(TimeRangeFormatter.format(entryStartCal, entryEndCal),
										entryXStart + lineMargin, textY, this.subtitlePaint);
							}
							textY += entryTextSize;
							c.drawText(entryText, entryXStart + lineMargin, textY,
									this.titlePaint);
							c.drawText(entryXtraText, entryXStart + lineMargin, textY
									+ subtitleTextSize, this.subtitlePaint);
						}

						// Locked entries put their bar on the right edge of the column, others on
						// the left.
						if (entry.isLocked()) {
							c.drawLine(entryXStart + colWidth - 2 * lineMargin,
									eventYStart, entryXStart + colWidth - 2
											* lineMargin, eventYEnd, eventPaint);
						} else
							c.drawLine(entryXStart, eventYStart, entryXStart,
									eventYEnd, eventPaint);

						// Pinned entries are crossed out with two red diagonals spanning the
						// entry's box.
						if (entry.isPinned()) {
							c.drawLine(entryXStart, eventYStart, entryXStart
									+ colWidth - 2 * lineMargin, eventYEnd,
									markPaint);
							c.drawLine(entryXStart, eventYEnd, entryXStart
									+ colWidth - 2 * lineMargin, eventYStart,
									markPaint);
						}

						lastOne = eventYStart;
						numEntries++;
					}
				}

			}
			currentDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Draw the bottom fencepost line

		c.drawLine(padding + leftMargin, (height - (padding * 2 + 4)), width
						- padding * 2,
				(height - (padding * 2 + 4)), gridPaint
		);
	}

	/**
	 * Draws a label and a line for every hour from start to end inclusive, then optionally the
	 * current time, and restores the shared gridPaint state at the end.
	 */
	protected void drawHours(Canvas c) {

		int textX = textMarginLeft + padding;
		int currentHour = hourRange.getStartHour();

		TimeOfDay hourString = new TimeOfDay(currentHour, 0, 0);

		long time = currentHour * 60;

		int currentLine = timelineTop;
		subtitlePaint.setColor(Color.BLACK);
		gridPaint.setAlpha(50);
		while (currentHour <= hourRange.getEndHour()) {

			long hourTime = currentHour * 60;

			// Each line sits hourHeight times the minutes since the start hour below the top, e.g.
			// the third line is 120 * hourHeight down.
			currentLine = timelineTop + (int) ((hourTime - time) * hourHeight);
			c.drawText(hourString.formatHour(), textX, currentLine,
					subtitlePaint);
			c.drawLine(padding + leftMargin, currentLine, width
					- padding * 2, currentLine, gridPaint);

			currentHour++;
			hourString.setHour(currentHour);
		}

		Calendar now = DateSlotUtils.getGermanCalendar();

		// Marks the current time in the current week
		if (PreferenceSettings.CompactTabs && weekOfYear == now.get(Calendar.WEEK_OF_YEAR)) {
			// Minutes since midnight minus the start minutes, scaled like entries, e.g. 10:15 with
			// start hour 8 gives 135 * hourHeight.
			currentLine = (int) ((now.get(Calendar.MINUTE) + now.get(Calendar.HOUR_OF_DAY) * 60 - time) * hourHeight);
			currentLine += timelineTop;
			gridPaint.setAlpha(140);
			gridPaint.setColor(Color.YELLOW);
			c.drawLine(padding + leftMargin, currentLine, width
					- padding * 2, currentLine, gridPaint);
			// The gray is restored because gridPaint also draws the column and fencepost lines.
			gridPaint.setColor(Color.rgb(180, 180, 180));
		}

		gridPaint.setAlpha(140);
	}

	/**
	 * Calculates the date of the header cell at the given position.
	 *
	 * @param x
	 *            The x position of the touch event
	 * @param y
	 *            The y position of the touch event
	 * @return The date, or null if the position is outside the day header.
	 */
	public CAL.CalDate getDateAt(float x, float y) {
		// Returns null unless the touch lies inside the day header band and between the side
		// margins.
		Calendar currentDay = (Calendar) weekStartCal.clone();
		int columnWidth = (width - (padding * 2 + leftMargin)) / dayCount;
		int yTopMargin = padding + textSize + entryGap + headerHeight;

		CAL.CalDate c = null;

		if (x < leftMargin + padding || x > width - padding || y > yTopMargin) {
			return c;
		}

		int row = (int) (y - (headerHeight + padding)) / rowHeight;
		// e.g. x = 200 with padding 10, margin 60 and width 91 gives (200 - 70) / 91 = 1, the
		// second day.
		int column = (int) ((x - (padding + leftMargin)) / columnWidth);
		currentDay.add(Calendar.DAY_OF_MONTH, column);
		c = new CAL.CalDate(currentDay.get(Calendar.YEAR),
				currentDay.get(Calendar.MONTH),
				currentDay.get(Calendar.DAY_OF_MONTH));
		return c;
	}

	/**
	 * Turns the touch into a time and returns the id of an entry covering it, or -1 after
	 * reporting an empty slot through onCalendarSelected.
	 */
	public long getEntryIdAt(float x, float y) {
		Calendar calendar = (Calendar) weekStartCal.clone();
		TaskRecord result = null;
		// The clock is reset to midnight of the week start day before the column's days and the
		// touched minutes are added.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		int columnWidth = ((width - (padding * 2 + leftMargin)) / dayCount);
		int yTopMargin = padding + textSize + entryGap + headerHeight;
		if (x < leftMargin + padding || x > width - padding || y < yTopMargin) {
			return -1;
		}
		int column = (int) ((x - (padding + leftMargin)) / columnWidth);
		calendar.add(Calendar.DAY_OF_MONTH, column);

		long time = hourRange.getStartHour() * 60;
		// Inverts the drawing math, e.g. y = timelineTop + 45, hourHeight 0.5 and start hour 8
		// give 90 + 480 = 570 minutes, 9:30.
		float currentTime = ((y - timelineTop) / hourHeight + time);
		calendar.add(Calendar.MINUTE, (int) currentTime);

		// First pass uses strict containment; an unlocked match returns at once, while a locked
		// one is only remembered and a later locked match replaces it.
		for (TaskRecord currentEntry : entries) {

			entryStartCal.setTime(currentEntry.getStartDate());
			entryEndCal.setTime(currentEntry.getEndDate());

			if (entryStartCal.before(calendar)
					&& entryEndCal.after(calendar)) {
				if (currentEntry.isLocked() != true)
					return currentEntry.getId();
				else
					result = currentEntry;
			}
		}
		// Second pass with a tolerance of 15 minutes around each entry
		for (TaskRecord currentEntry : entries) {
			entryStartCal.setTime(currentEntry.getStartDate());
			entryStartCal.add(Calendar.MINUTE, -15);
			entryEndCal.setTime(currentEntry.getEndDate());
			entryEndCal.add(Calendar.MINUTE, 15);
			if (entryStartCal.before(calendar)
					&& entryEndCal.after(calendar)) {
				if (currentEntry.isLocked() != true)
					return currentEntry.getId();
				else
					result = currentEntry;
			}
		}
		// A locked match is returned only when no unlocked entry matched in either pass.
		if (result == null) {
			notifyCalendarClick(calendar);
			return -1;
		} else
			return result.getId();
	}

	/**
	 * Initialize all the paint objects
	 */
	protected void initPaints() {
		// Sets up the standard paint objects
		todayPaint = new Paint();
		todayPaint.setFakeBoldText(true);
		todayPaint.setAntiAlias(true);
		todayPaint.setColor(Color.GREEN);
		todayPaint.setTextAlign(Paint.Align.CENTER);
		todayPaint.setStyle(Paint.Style.FILL);
		// Alpha must follow setColor, since setColor also replaces the alpha; the same holds for
		// gridPaint below.
		todayPaint.setAlpha(60);

		// Sets up the text paint objects
		dayPaint = new Paint();
		dayPaint.setAntiAlias(true);
		dayPaint.setTextSize(textSize);
		dayPaint.setStyle(Paint.Style.FILL);
		dayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setFakeBoldText(false);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.rgb(180, 180, 180));
		gridPaint.setAlpha(140);
		gridPaint.setStrokeWidth(gridStrokeWidth);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeJoin(Paint.Join.ROUND);

		markPaint = new Paint();
		markPaint.setAntiAlias(true);
		markPaint.setColor(Color.rgb(255, 0, 0));
		markPaint.setStrokeWidth(8);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeJoin(Paint.Join.ROUND);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(entryTextSize);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextAlign(Paint.Align.LEFT);
		titlePaint.setFakeBoldText(false);

		subtitlePaint = new Paint();
		subtitlePaint.setAntiAlias(true);
		subtitlePaint.setTextSize(subtitleTextSize);
		subtitlePaint.setStyle(Paint.Style.FILL);
		subtitlePaint.setTextAlign(Paint.Align.LEFT);
		subtitlePaint.setFakeBoldText(false);

		headerPaint = new Paint();
		headerPaint.setAntiAlias(true);
		headerPaint.setTextSize(headerTextSize);
		headerPaint.setStyle(Paint.Style.FILL);
		headerPaint.setTextAlign(Paint.Align.LEFT);
		headerPaint.setFakeBoldText(false);

		eventPaint = new Paint();
		eventPaint.setAntiAlias(true);
		eventPaint.setColor(Color.rgb(0, 0, 255));
		eventPaint.setStrokeWidth(entryStrokeWidth);
		eventPaint.setStyle(Paint.Style.STROKE);
		eventPaint.setStrokeJoin(Paint.Join.ROUND);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The order sets layering: hour lines and labels are drawn last, over the entries.
		drawColumnLines(canvas);
		drawEntries(canvas);
		drawHours(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one row per rowCount plus the header; after setWeekParams rowCount is 1.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				rowHeight * rowCount + headerHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Every column and line position depends on this width.
		this.width = w;
	}

	public void resetRowCount() {
		rowCount = defaultRowCount;
		requestLayout();
	}

	/**
	 * Sets all the parameters for displaying this week. These keys are read
	 * <br/>
	 * <b>month : </b>int the month this view should display <br/>
	 * <b>year : </b>int the year of the month this view should display <br/>
	 * <b>week_start_date_day : </b>int the day of month the week starts at <br/>
	 * <b>pos : </b>int the position of this view <br/>
	 * <b>selected_day : </b>int the selected day (optional) <br/>
	 * <b>week_start : </b>int the first day of the week (optional) <br/>
	 *
	 * @param weekParams
	 *            The params for this particular view.
	 */
	public void setWeekParams(HashMap<String, Integer> weekParams) {
		// Only month and year are checked; week_start_date_day and pos are also required, since
		// unboxing a missing value throws NullPointerException.
		if (!weekParams.containsKey("month") || !weekParams.containsKey("year")) {
			throw new InvalidParameterException(
					"You must specify month and year for this view");
		}
		// The parameter map is kept as the view tag.
		setTag(weekParams);
		if (weekParams.containsKey("selected_day"))
			selectedDay = weekParams.get("selected_day");
		month = weekParams.get("month");
		year = weekParams.get("year");
		weekStartDay = weekParams.get("week_start_date_day");
		position = weekParams.get("pos");
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();

		hasToday = false;
		todayColumn = -1;

		// Month, year and day are set on the existing calendar, so its time of day carries over
		// from earlier use.
		weekStartCal.set(Calendar.MONTH, month);
		weekStartCal.set(Calendar.YEAR, year);
		weekStartCal.set(Calendar.DAY_OF_MONTH, weekStartDay);
		startWeekDay = weekStartCal.get(Calendar.DAY_OF_WEEK);
		weekOfYear = weekStartCal.get(Calendar.WEEK_OF_YEAR);
		if (weekParams.containsKey("week_start")) {
			firstDayOfWeek = weekParams.get("week_start");
		} else
			firstDayOfWeek = weekStartCal.getFirstDayOfWeek();

		columnCount = 7;
		// Finds the column holding today, stored one-based, e.g. today being the third day gives
		// 3.
		for (int i = 0; i < columnCount; i++) {

			Calendar columnDay = (Calendar) weekStartCal.clone();
			columnDay.add(Calendar.DAY_OF_MONTH, i);
			if (columnDay.get(Calendar.YEAR) == today.year
					&& columnDay.get(Calendar.MONTH) == today.month
					&& columnDay.get(Calendar.DAY_OF_MONTH) == today.monthDay) {
				hasToday = true;
				todayColumn = i + 1;
			}

		}
		rowCount = 1;

		// A single row takes the full height minus header and paddings, e.g. 1000 - (60 + 20) =
		// 920.
		rowHeight = (height - (headerHeight + padding * 2)) / (rowCount);

		// The row space below the day numbers is divided by the hour range's total height.
		hourHeight = (float) (rowHeight - padding - entryStartY) / (hourRange.getTotalHeight());

	}

	public void setOnDayClickListener(CAL.CalendarListener dayClickListener) {
		this.dayClickListener = dayClickListener;

	}

	public void setCalendarEntryList(List<TaskRecord> entries) {
		this.entries = entries;

	}

	/**
	 * rowHeight and hourHeight are not recomputed here; they change on the next setWeekParams.
	 */
	public void setSize(int height, float zoom) {
		this.height = height;
		this.zoom = zoom;
	}

	/**
	 * Routes raw touches into a GestureDetector and maps taps, double taps and long presses to
	 * dates or entry ids.
	 */
	public class TouchHandler implements OnTouchListener {

		private GestureDetector gestureDetector;
		private View view;

		final class GestureListener extends GestureDetector.SimpleOnGestureListener {

			private GestureListener() {
			}

			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				// A tap acts only while clickLocked is false; it sets the flag and calls
				// scheduleUnlock before handling.
				if (!clickLocked) {
					clickLocked = true;
					scheduleUnlock();
					onTap(event);
					return super.onSingleTapUp(event);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (!clickLocked) {
					clickLocked = true;
					scheduleUnlock();
					onDoubleTapEvent(event);
				}
				return super.onDoubleTap(event);
			}

			@Override
			public void onLongPress(MotionEvent event) {
				if (!clickLocked) {
					clickLocked = true;
					scheduleUnlock();
					onLongPressEvent(event);
					super.onLongPress(event);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
						}
					} else {
						if (Math.abs(diffY) > 100 && Math.abs(velocityY ) > 100)
							if (diffY > 0)
								onSwipeDown();
							else
								onSwipeUp();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return false;
			}
		}

		public TouchHandler(Context context) {
			gestureDetector = new GestureDetector(context, new GestureListener());
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Kept so the double tap and long press callbacks can pass the touched view to the
			// listener.
			view = v;
			return gestureDetector.onTouchEvent(event);
		}

		/**
		 * The four swipe handlers have empty bodies.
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
		 * A header tap reports a date; any other tap reports an entry id, or -1 for an empty slot.
		 */
		public void onTap(MotionEvent event) {
			CAL.CalDate date = getDateAt(event.getX(), event.getY());
			if (date != null)
				notifyDayClick(date);
			else {
				long entryId = getEntryIdAt(event.getX(), event.getY());
				dayClickListener.onTimeSelected(entryId);
			}
		}

		/**
		 * Double taps and long presses both end in onViewLongPress with the entry under the touch.
		 */
		public void onDoubleTapEvent(MotionEvent event) {
			long entryId = getEntryIdAt(event.getX(), event.getY());
			dayClickListener.onViewLongPress(view, entryId);
		}

		public void onLongPressEvent(MotionEvent event) {
			long entryId = getEntryIdAt(event.getX(), event.getY());
			dayClickListener.onViewLongPress(view, entryId);
		}
	}

}
