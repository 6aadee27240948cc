/*
 * Computes an age in whole calendar months, plus the fraction of the current month already
 * elapsed, counted from a due date that is optionally corrected for gestation length. Returns (0,
 * 0) when now is not after the start.
 */
package com.bravano.vvportal.cache;

import androidx.core.util.Pair;

import java.util.Calendar;

public class AgeCalc {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static int getMonthAge(int gestationWeeks, long dueDate, long now) {
        return getMonthAgeDetail(gestationWeeks, dueDate, now).first;
    }

    public static Pair<Integer, Float> getMonthAgeDetail(int gestationWeeks, long dueDate, long now) {
        // From 37 weeks on, the start moves back (40 - weeks) weeks, so 38 weeks starts 14 days
        // before dueDate; below 37 weeks the start is dueDate itself.
        long start = gestationWeeks >= 37 ? dueDate - (40 - gestationWeeks) * 7 * DAY : dueDate;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(start);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(now);
        if (!to.after(from)) {
            return new Pair<>(0, 0f);
        }
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        Calendar monthStart = (Calendar) from.clone();
        monthStart.add(Calendar.MONTH, months);
        // Steps back one month when that day of the month has not yet been reached. From Jan 31 to
        // Mar 1 the raw count is 2, but Jan 31 plus two months is Mar 31, which is after Mar 1, so
        // the count becomes 1.
        if (monthStart.after(to)) {
            months--;
            monthStart = (Calendar) from.clone();
            monthStart.add(Calendar.MONTH, months);
        }
        Calendar monthEnd = (Calendar) monthStart.clone();
        monthEnd.add(Calendar.MONTH, 1);
        float fraction = (float) (now - monthStart.getTimeInMillis())
                / (monthEnd.getTimeInMillis() - monthStart.getTimeInMillis());
        return new Pair<>(months, fraction);
    }
}
