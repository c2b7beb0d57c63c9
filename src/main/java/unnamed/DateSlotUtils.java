/*
 * Helpers for calendar screens: rounding a Calendar down to a quarter hour, a Calendar in the
 * German locale, and filling a ViewGroup with one inflated row per booking or per lesson of a
 * TaskRecord. Each row carries its record as the view tag, takes the activity as touch listener
 * and context-menu owner, and opens an editor or session screen on click. findSlotForDate picks
 * the first DailyRange containing a time and sets that time of day on it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateSlotUtils {

    /**
     * Rounds down, never up, and changes only the minute field, leaving seconds and milliseconds
     * as they are. For example, 14:37 loses 7 minutes and becomes 14:30, and 09:59 becomes 09:45.
     */
    public static void roundToQuarterHour(Calendar cal) {
        // Schritt 1: aktuelle Minute in Erfahrung bringen
        int mins = cal.get(Calendar.MINUTE);

        // Schritt 2: falls auf die Minute genau, muss nicht gerundet werden
        if (mins == 0 || mins == 15 || mins == 30 || mins == 45) {
            return;
        }

        // Schritt 3: nach Quartal gruppieren und abziehen
        if (mins < 15) {
            cal.add(Calendar.MINUTE, mins * -1);
        } else if (mins < 30) {
            cal.add(Calendar.MINUTE, (mins - 15) * -1);
        } else if (mins < 30 + 15) {
            cal.add(Calendar.MINUTE, (mins - 30) * -1);
        } else if (mins <= 59) {
            // Covers the remaining minutes 46 to 59.
            cal.add(Calendar.MINUTE, (mins - 45) * -1);
        }
    }

    /**
     * Locale.GERMANY makes weeks start on Monday with ISO week numbering; the time zone is still
     * the device default.
     */
    public static Calendar getGermanCalendar() {
        return Calendar.getInstance(Locale.GERMANY);
    }

    public static void addScheduleViews(final Activity activity,
                                        TaskRecord booking,
                                        final Database db, ViewGroup viewGroup,
                                        boolean menuEnabled, boolean showIndicator) {
        // Returns without adding views for a missing record or one with id -1.
        if (booking == null || booking.getId() == -1) {
            return;
        }

        // Loads at most 1000 bookings for this record; each becomes one row appended to viewGroup
        // in list order.
        List<Booking> assList =
                DbRecordLoader.listAssessmentsInto(db, booking.getId(), 1000, null);

        for (final Booking ass : assList) {
            final View assView;
            if (menuEnabled) {
                assView = UiUtils.inflateView(activity, R.layout.scheduled_assessment);
            } else {
                assView = UiUtils.inflateView(activity, R.layout.add_scheduled_assessment);
            }

            assView.setTag(ass);
            assView.setVisibility(View.VISIBLE);
            assView.setClickable(true);
            // The activity must implement View.OnTouchListener, otherwise this cast throws
            // ClassCastException.
            assView.setOnTouchListener((View.OnTouchListener)activity);
            activity.registerForContextMenu(assView);
            assView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On click the booking id is looked up as an entry, and that entry's position
                    // as an item. The editor opens only when both lookups return non-null.
                    Reminder3 pupilLess = DbRecordLoader.findEntry(db, ass.getId());
                    if (pupilLess == null) {
                        return;
                    }
                    Track lesson = DbRecordLoader.findItemById((Context)activity, db, pupilLess.getPosition());
                    if (lesson != null) {
                        String syncText = lesson.getText();
                        LessonUtils.openAssessmentEditor(activity, ass, lesson.getId(), syncText, "CAL", 51, false);
                    }
                }
            });

            TextView statusText = (TextView) assView.findViewById(R.id.assessment_paid);
            // A nonzero getNights value is used directly as the status background color with white
            // text. Zero means a white background with dark grey text.
            if (ass.getNights() != 0) {
                statusText.setBackgroundColor(ass.getNights());
                statusText.setTextColor(Color.WHITE);
            } else {
                statusText.setBackgroundColor(Color.WHITE);
                statusText.setTextColor(Color.DKGRAY);
            }

            if (ass.isPaid()) {
                statusText.setText("✔");
            } else {
                statusText.setText("");
            }

            LessonUtils.bindAssessmentView((ViewGroup) assView, ass);
            TextView lateText = (TextView)assView.findViewById(R.id.assessment_checkout);
            if (lateText != null) {
                // The checkout label is shown only when getCheckOut is not -1, and only if the
                // inflated layout has that view.
                if (ass.getCheckOut() != -1) {
                    lateText.setVisibility(View.VISIBLE);
                    lateText.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }
                    );
                } else {
                    lateText.setVisibility(View.GONE);
                }
            }
            viewGroup.addView(assView);

            // A separator follows every row, including the last.
            if (showIndicator) {
                viewGroup.addView(UiUtils.inflateLayout(activity, R.layout.separator));
            }
        }
    }


    public static void addNoteViews(final Activity activity,
                                    TaskRecord schedule,
                                    final Database db, ViewGroup viewGroup,
                                    boolean menuEnabled, boolean showIndicator) {
        // Same guard as addScheduleViews: no views for a null record or id -1.
        if (schedule == null || schedule.getId() == -1) {
            return;
        }

        List<Task> leads = DbRecordLoader.listRecentLessons(db, schedule.getId(), null);

        for (Task lead : leads) {
            final View leadView;
            if (menuEnabled) {
                leadView = UiUtils.inflateView(activity, R.layout.scheduled_lead);
            } else {
                leadView = UiUtils.inflateView(activity, R.layout.scheduled_lead_compact);
            }

            leadView.setTag(lead);
            leadView.setVisibility(View.VISIBLE);
            leadView.setClickable(true);
            leadView.setOnTouchListener((View.OnTouchListener)activity);
            activity.registerForContextMenu(leadView);
            leadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task comes from the clicked view's tag set above.
                    Task lead = (Task) v.getTag();
                    MarkNavigator.startSessionActivity(activity, db, lead, "CAL", false, false, 53);
                }
            });


            String dateTime;
            // Far-future reminders show a blank instead of a date.
            if (!DateUtils2.isFarFuture(lead.getReminder())) {
                dateTime = DateUtils2.formatPreferredDateShort(lead.getReminder());
            } else {
                dateTime = " ";
            }

            TextView dateText = (TextView) leadView.findViewById(R.id.lead_date);
            if (dateText != null) {
                dateText.setText(dateTime);
            }


            TextView dateText2 = (TextView) leadView.findViewById(R.id.lead_category);
            Price phasey = CacheUtil.findDefinition(lead.getParentId());
            if (dateText2 != null) {
                if (phasey != null) {
                    dateText2.setText(phasey.getText());
                } else {
                    dateText2.setText(" ");
                }
            }

            TextView leadText3 = (TextView) leadView.findViewById(R.id.sub_task_lead_item_title);
            TextView leadText4 = (TextView) leadView.findViewById(R.id.sub_task_lead_item_info);
            // Title and info fall back in order. First, text becomes the title with owner as info;
            // else owner becomes the title with blank info; else both are blank. These two views
            // are not null-checked, so both layouts must contain them.
            if (lead.getText() != null && lead.getText().length() > 0) {
                leadText4.setText(lead.getOwner());
                leadText3.setText(lead.getText());
            }  else if (lead.getOwner() != null && lead.getOwner().length() > 0) {
                leadText4.setText(" ");
                leadText3.setText(lead.getOwner());
            } else {
                leadText4.setText(" ");
                leadText3.setText(" ");
            }

            TextView location = (TextView) leadView.findViewById(R.id.sub_task_lead_item_address);
            if (location != null) {
                if (lead.getTitle() != null && lead.getTitle().length() > 0) {
                    location.setText(lead.getTitle());
                }
                else {
                    location.setText(" ");
                }
            }

            View colorBar = leadView.findViewById(R.id.filler);
            if (colorBar != null) {
                // Level -1 paints the bar white. Any other level uses the resolved category's
                // flags as the color, and the bar is left untouched when no category resolves.
                if (lead.getLevel() != -1) {
                    AxisConfig category = CacheUtil.resolveCategory(lead.getLevel(),
                            new RowIdHolder(lead.getId()));
                    if (category != null) {
                        colorBar.setBackgroundColor(category.getFlags());
                    }
                } else {
                    colorBar.setBackgroundColor(Color.WHITE);
                }
            }

            viewGroup.addView(leadView);

            if (showIndicator) {
                viewGroup.addView(UiUtils.inflateLayout(activity, R.layout.separator));
            }
        }
    }

    /**
     * Returns the first slot in list order whose range contains time, after calling applyTimeOfDay
     * on it. The returned slot is the list's own object in modified form. Returns null when none
     * matches or the list is empty.
     */
    public static DailyRange findSlotForDate(Date time, List<DailyRange> slotList) {
        DailyRange schedTemplate = null;
        boolean found = false;
        for (DailyRange slot : slotList) {
            found = slot.isWithinRange(time);
            if (found) {
                slot.applyTimeOfDay(time);
                schedTemplate = slot;
                break;
            }
        }

        return schedTemplate;
    }
}
