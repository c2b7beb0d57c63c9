/*
 * Custom calendar View that loads its sizes, colors and localized strings from resources in the
 * constructor and draws a white background, then drawContent, then drawOverlay for subclasses.
 * onSizeChanged derives the header and column sizes from the new width, and onMeasure reports the
 * spec width with viewHeight as height. Touches go through TouchHandler into a GestureDetector:
 * taps and long presses become a CAL.CalDate via hitTest, and flings become swipe callbacks.
 * initPaints reads the text sizes, font and stroke width set by the constructor, so it must run
 * after construction. Label holds weighted text, and EventComparator sorts it by descending
 * weight.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.galralor.androclass_d.main.CAL;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class CalendarBaseView extends View {

        /**
         * DEFAULT_SIZE only seeds rowHeight and cellWidth until the constructor overwrites them
         * from resources. The static layout dimensions below are rewritten by every constructor
         * call, so all instances share whatever the latest view loaded.
         */
        protected static int DEFAULT_SIZE = 32;
        protected static int DEFAULT_STEP = 1;
        protected static int DEFAULT_OFFSET = 10;
        // Dimensions of various elements of the layout
        protected static int headerHeight;
        protected static int hourLabelWidth;
        protected static int titleTextSize;
        protected static int eventTextSize;
        protected static int dayHeaderTextSize;
        protected static int minCellHeight;
        protected static int headerOffset;
        protected static int strokeWidth;
        protected static int padding;
        // Various informations about this view's basic structure
        protected int headerRowHeight = 0;
        protected int timeColumnWidth = 0;
        protected int dayHeaderHeight = 0;
        protected int gridTopOffset = 0;
        protected int marginLeft = 0;
        protected int gridRight = 0;
        protected int marginRight = 0;
        /**
         * viewWidth is set in onSizeChanged and drives hitTest. viewHeight starts at 0 and is what
         * onMeasure reports as the measured height.
         */
        protected int viewWidth;
        protected int viewHeight;
        /**
         * month and year are passed unchanged into the CAL.CalDate that hitTest builds.
         */
        protected int month;
        protected int year;
        protected int weekRows = 0;
        protected int rowsPerDay = 0;
        protected int rowHeight = DEFAULT_SIZE;
        protected int cellWidth = DEFAULT_SIZE;
        protected int scrollOffset = 0;
        // UI localization strings
        protected String fontFamily;
        protected String todayText = null;
        protected String newEventText = null;
        protected String deleteText = null;
        protected String doneText = null;
        protected String cancelText = null;
        protected String moreText = null;
        // Colors
        protected int todayColor;
        protected int textColor;
        protected int accentColor;
        protected int gridColor;
        protected int textColorDark;
        protected int dimColor;
        protected ChartStyle selection = null;
        protected float dragOffset = 0.0F;
        protected boolean isDragging = false;
        protected int selectedDay = -1;
        protected int selectedRow = -1;
        protected int firstDayOfWeek = Calendar.SUNDAY;
        /**
         * Column count used by hitTest both to split the width and to turn a row into a day
         * number.
         */
        protected int daysPerWeek = 7;
        protected int visibleDays = daysPerWeek;
        protected int scrollX = 0;
        protected int scrollY = 0;
        protected int maxRows = 6;
        protected DateFormatSymbols symbols;
        protected List<Label> entries;
        protected List<? extends Row> classes;
        protected List<Label> pendingEvents = new ArrayList<Label>();
        // Formatting
        protected final StringBuilder formatBuilder;
        protected final Formatter formatter;
        // Paint objects used for drawing
        protected Paint highlightPaint;
        protected Paint gridPaint;
        protected Paint titlePaint;
        protected Paint dimPaint;
        protected Paint headerPaint;
        protected Paint subHeaderPaint;

        public CalendarBaseView(Context context,
                                List<? extends Row> classList) {
                super(context);
                Resources r = context.getResources();
                // The handler's onTouch returns the detector's result, so the down event is
                // consumed and the view's own touch handling runs only for unhandled events.
                TouchHandler t = new TouchHandler(context);
                setOnTouchListener(t);
                classes = classList;
                symbols = new DateFormatSymbols();

                // rowHeight is the divisor in hitTest, so a zero-sized resource here would make
                // every tap throw ArithmeticException.
                cellWidth = r.getDimensionPixelSize(R.dimen.android_calendar_margin_sliver);
                rowHeight = r.getDimensionPixelSize(R.dimen.android_calendar_focus_y);
                // padding is static; both margins copy its value at this moment and do not follow
                // later changes.
                padding = r.getDimensionPixelSize(R.dimen.android_calendar_margin);
                marginLeft = padding;
                marginRight = padding;
                weekRows = 3;
                rowsPerDay = 3;

                // Localized text strings
                fontFamily = r.getString(R.string.text_sans);
                todayText = context.getText(R.string.android_calendar_dialog_a).toString();
                newEventText = context.getText(R.string.android_calendar_stx).toString();
                deleteText = context.getText(R.string.dialog_delete).toString();
                doneText = context.getText(R.string.android_calendar_syn).toString();
                cancelText = context.getText(R.string.android_calendar_menu_item_b).toString();
                moreText = context.getText(R.string.android_calendar_information).toString();

                // Text sizes
                dayHeaderTextSize = r.getDimensionPixelSize(R.dimen.android_calendar_medium);
                eventTextSize = r.getDimensionPixelSize(R.dimen.android_calendar_x_small);

                // Colors
                todayColor = r.getColor(R.color.android_calendar_face_enabled);
                textColor = r.getColor(R.color.android_calendar_FF666666);
                accentColor = r.getColor(R.color.android_calendar_FFf5f5f5);
                gridColor = r.getColor(R.color.android_calendar_separator_enabled);
                textColorDark = Color.BLACK;
                dimColor = r.getColor(R.color.android_calendar_face_disabled);

                this.formatBuilder = new StringBuilder(50);
                this.formatter = new Formatter(formatBuilder, Locale.getDefault());

                // These are static fields, so constructing a second view changes them for every
                // existing instance as well.
                headerHeight = r.getDimensionPixelSize(R.dimen.android_calendar_y_axis_line_height);
                hourLabelWidth = r.getDimensionPixelSize(R.dimen.android_calendar_small);
                titleTextSize = r.getDimensionPixelSize(R.dimen.android_calendar_xlarge);
                headerOffset = r.getDimensionPixelOffset(R.dimen.android_calendar_custom_line_top_offset);
                minCellHeight = r.getDimensionPixelSize(R.dimen.android_calendar_y_axis_line_height_min);
                strokeWidth = r.getDimensionPixelSize(R.dimen.android_calendar_line_width_compat);
        }

        private void drawContent(Canvas canvas) {}

        /**
         * Method called for subclasses to draw their particular overlay content on
         * the calendar grid.
         */
        protected void drawOverlay(Canvas canvas) {}

        /**
         * Returns null only when x falls outside the padded width; y is not range-checked. For
         * example, with headerOffset 20, padding 10 and rowHeight 50, y = 135 gives (int)105 / 50
         * = row 2, while y = 25 gives (int)-5 / 50 = 0 and y = -100 gives row -2. dayNum is a
         * zero-based cell index passed as the day value, with no shift for the weekday the month
         * starts on.
         */
        public CAL.CalDate hitTest(float x, float y) {
                CAL.CalDate selectedTime = null;
                // Usable width without the side padding
                int gridSize = viewWidth - (padding * 2);
                // Integer division drops the remainder, so the last column also takes the few
                // leftover pixels.
                int colWidth = gridSize / daysPerWeek;

                // This check runs before any division, so points in the side padding return null
                // without creating a date.
                if ((x < padding) || (x > viewWidth - padding)) {
                        return null;
                }

                // The cast applies to the float offset before the integer division, so the result
                // truncates toward zero.
                int row = (int)(y - (headerOffset + padding)) / rowHeight;
                // Example: viewWidth 520, padding 10 and 7 days give colWidth 71. x = 260 gives
                // (int)3.52 = 3, so col = 3. With row 2, dayNum = 14 + 3 = 17.
                int col = (int)((x - padding) / colWidth);

                int dayNum = row * daysPerWeek + col;
                selectedTime = new CAL.CalDate(year, month, dayNum);

                return selectedTime;
        }

        /**
         * Builds all six paints from the current color, size and font fields; call it again after
         * changing them, because the paints keep the values they were given.
         */
        protected void initPaints() {
                highlightPaint = new Paint();
                highlightPaint.setFakeBoldText(true);
                highlightPaint.setAntiAlias(true);
                highlightPaint.setColor(Color.GREEN);
                highlightPaint.setTextAlign(Paint.Align.CENTER);
                highlightPaint.setStyle(Paint.Style.FILL);
                // setAlpha must follow setColor, since setColor replaces the alpha with the
                // color's own; 60 of 255 leaves a faint green fill.
                highlightPaint.setAlpha(60);

                titlePaint = new Paint();
                titlePaint.setAntiAlias(true);
                titlePaint.setTextSize(titleTextSize);
                titlePaint.setColor(textColorDark);
                titlePaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                titlePaint.setStyle(Paint.Style.FILL);
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setFakeBoldText(true);

                dimPaint = new Paint();
                dimPaint.setAntiAlias(true);
                dimPaint.setStyle(Paint.Style.FILL);
                dimPaint.setTextAlign(Paint.Align.CENTER);
                dimPaint.setColor(textColorDark);
                dimPaint.setFakeBoldText(false);
                // Same order as above: alpha 40 is applied after the black color so it is not
                // reset.
                dimPaint.setAlpha(40);

                gridPaint = new Paint();
                gridPaint.setAntiAlias(true);
                gridPaint.setColor(Color.rgb(200, 200, 200));
                gridPaint.setStrokeWidth(strokeWidth);
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setStrokeJoin(Paint.Join.ROUND);

                headerPaint = new Paint();
                headerPaint.setAntiAlias(true);
                headerPaint.setTextSize(dayHeaderTextSize);
                headerPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                headerPaint.setStyle(Paint.Style.FILL);
                headerPaint.setTextAlign(Paint.Align.LEFT);
                headerPaint.setFakeBoldText(true);

                subHeaderPaint = new Paint();
                subHeaderPaint.setAntiAlias(true);
                subHeaderPaint.setTextSize(dayHeaderTextSize);
                subHeaderPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                subHeaderPaint.setStyle(Paint.Style.FILL);
                subHeaderPaint.setTextAlign(Paint.Align.LEFT);
                subHeaderPaint.setFakeBoldText(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
                // Filling the whole canvas first gives subclasses a white base; the overlay is
                // drawn last so it sits on top of the content.
                canvas.drawColor(Color.WHITE);
                drawContent(canvas);
                drawOverlay(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The measure mode is ignored: the width is whatever size the spec carries, and
                // the height is always viewHeight.
                this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                                          viewHeight);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
                // h is not stored, so viewHeight stays as it was.
                viewWidth = w;
                // Right edge of the usable area
                gridRight = viewWidth - padding;
                // Sizes are given as a percentage of the usable width.
                // Here we get the actual number of pixel wide a single percent is.
                float ratio = (viewWidth - (padding * 2)) / 100f;
                // With w = 520 and padding 10, ratio = 5.0, giving headerRowHeight 105,
                // timeColumnWidth 75, dayHeaderHeight 75 and gridTopOffset 245.
                headerRowHeight = (int)(21 * ratio);
                timeColumnWidth = (int)(15 * ratio);
                dayHeaderHeight = (int)(15 * ratio);
                gridTopOffset = (int)(49 * ratio);
        }

        /**
         * Text paired with a float weight, which EventComparator orders by.
         */
        public class Label {
                public String text;
                public float weight;

                Label(String _text, float _weight) {
                        text = _text;
                        weight = _weight;
                }

        }

        /**
         * Touch listener that turns gestures into tap and swipe callbacks.
         */
        public class TouchHandler implements OnTouchListener {

                private View currentView;
                private GestureDetector gestureDetector;

                /**
                 * An inner class, so the tap callbacks call the enclosing view's hitTest and read
                 * its current size and month.
                 */
                public TouchHandler(Context context) {
                        gestureDetector = new GestureDetector(context, new GestureListener());
                }

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Records the view of the latest event before handing it to the detector.
                        currentView = view;
                        return gestureDetector.onTouchEvent(motionEvent);
                }

                /**
                 * Called on a right swipe.
                 */
                public void onSwipeRight() {
                }

                /**
                 * Called on a left swipe.
                 */
                public void onSwipeLeft() {
                }

                /**
                 * Called on an up swipe.
                 */
                public void onSwipeUp() {
                }

                /**
                 * Called on a down swipe.
                 */
                public void onSwipeDown() {
                }

                /**
                 * Called on a single tap.
                 */
                public void onSingleTap(MotionEvent event) {
                        CAL.CalDate day = hitTest(event.getX(), event.getY());

                        if (day != null) {
                        }

                }

                /**
                 * Called on a double tap.
                 */
                public void onDoubleTapEvent(MotionEvent event) {
                        CAL.CalDate day = hitTest(event.getX(), event.getY());

                        if (day != null) {

                        }
                }

                /**
                 * Called on a long press.
                 */
                public void onLongPressEvent(MotionEvent event) {
                        CAL.CalDate day = hitTest(event.getX(), event.getY());

                        if (day != null) {

                        }
                }

                final class GestureListener extends
                        GestureDetector.SimpleOnGestureListener {

                        private GestureListener() {}

                        /**
                         * Without true here, GestureDetector would not receive the following move
                         * and up events, so no tap, fling or long press would be reported.
                         */
                        @Override
                        public boolean onDown(MotionEvent e) {
                                return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                                // onSingleTapUp fires on every tap release, so a double tap first
                                // calls onSingleTap and then onDoubleTapEvent.
                                onSingleTap(event);
                                return super.onSingleTapUp(event);
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                                onDoubleTapEvent(event);
                                return super.onDoubleTap(event);
                        }

                        @Override
                        public void onLongPress(MotionEvent event) {
                                onLongPressEvent(event);
                                super.onLongPress(event);
                        }

                        /**
                         * A swipe needs more than 100 px of travel and more than 100 px/s along
                         * its dominant axis. Horizontal wins only when |dx| > |dy|, so equal
                         * distances are treated as vertical. For example, dx = 150, dy = -40 and
                         * vx = 300 calls onSwipeRight. Any exception is printed, and false is
                         * returned in every case.
                         */
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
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

                                        } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {

                                                if (diffY > 0) {
                                                        onSwipeDown();
                                                } else {
                                                        onSwipeUp();
                                                }

                                        }
                                } catch (Exception exception) {
                                        exception.printStackTrace();
                                }

                                return false;
                        }

                }

        }

        /**
         * Sorts {@link Label}s by descending weight.
         */
        public class EventComparator implements Comparator {

                @Override
                public int compare(Object o1, Object o2) {
                        return compareByValue((Label)o1, (Label)o2);
                }

                /**
                 * Inverted order: weights 2.0 and 5.0 return 1, so 5.0 sorts first. Equal weights
                 * return 0, and a NaN weight compares as equal to everything.
                 */
                public int compareByValue(Label b1, Label b2) {
                        if (b1.weight < b2.weight) {
                                return 1;
                        } else if (b1.weight > b2.weight) {
                                return -1;
                        }
                        return 0;
                }

        }

}
