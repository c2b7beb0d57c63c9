/*
 * Receives the day picked in a DatePicker2 and writes it, as midnight local time, into a Date
 * object that the constructor's caller also holds. It then sets the lock of a shared Semaphore to
 * 1. It also formats dates through DateUtils2 using the stored format options.
 */
package de.galralor.androclass.script;

import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.DatePicker2;
import unnamed.DateUtils2;

public class Script_DateSetListener implements DatePicker2.OnDateSetListener {

    public final static int DATE_FORMAT_FULL = 0;

    public final static int DATE_FORMAT_DAY_MONTH = 1;

    int mDateFormat = -1;

    boolean mDayMonthOnly = false;

    Date mDateToSet = null;

    Semaphore mSemaphore = null;

    /**
     * Starts at construction time, so a callback within 300 ms of creating the listener is also
     * ignored.
     */
    long mLastOnDateSet = System.currentTimeMillis();

    public Script_DateSetListener(int dateFormat, boolean dayMonthOnly, Date dateToSet, Semaphore semaphore) {

        this.mDateFormat = dateFormat;
        this.mDayMonthOnly = dayMonthOnly;
        this.mDateToSet = dateToSet;
        this.mSemaphore = semaphore;
    }

    @Override
    public void onDateSet(DatePicker2 datePicker, int year, int monthOfYear, int dayOfMonth) {

        // ignore repeated callbacks within 300 ms
        if (mLastOnDateSet + 300 <= System.currentTimeMillis()) {

            mLastOnDateSet = System.currentTimeMillis();

            // GregorianCalendar counts months from 0, so monthOfYear must be zero-based; hour,
            // minute and second are forced to 0 in the default time zone.
            GregorianCalendar gc = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0, 0);
            // The shared Date is changed in place rather than replaced, so the caller's reference
            // sees the new value; it must not be null.
            mDateToSet.setTime(gc.getTimeInMillis());
            // The caller holds mDateToSet and reads it once the lock is set.
            mSemaphore.lock = 1;
        }

    }

    protected String getDateString(Date pDate) {

        return DateUtils2.formatDateOptions(pDate, true, mDayMonthOnly, mDateFormat);
    }

}
