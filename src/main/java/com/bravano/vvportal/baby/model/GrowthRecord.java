/*
 * Models one baby's profile: identity, stage, gender, gestation weeks and due date, a set of
 * integer flags and one measurement. The constructor leaves flags non-null. For stage 3 with both
 * gestation weeks and due date set, it also computes monthAge from the current clock. Flags 1 and
 * 2 have their own test, set and clear helpers. parseFlags and flagsToString convert the whole set
 * to and from a comma-separated string.
 */
package com.bravano.vvportal.baby.model;

import android.text.TextUtils;

import com.bravano.vvportal.cache.AgeCalc;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.HashSet;
import java.util.Set;

public class GrowthRecord implements Cloneable {
    public int babyId;
    public int stage;
    public long timestamp;
    public int gestationWeeks;// -1为未设置
    public int gender;
    public long dueDate;// -1为未设置
    public String name;
    public String nickname;
    public Set<Integer> flags;
    public MeasureItem measure;

    /**
     * Stays 0 unless the constructor's stage-3 condition holds, and it is computed once, at
     * construction time, against the clock at that moment.
     */
    public int monthAge;
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;
    }

    public GrowthRecord(int babyId, int stage, long timestamp, int gestationWeeks, int gender, long dueDate, String name, String nickname, Set<Integer> flags, MeasureItem measure) {
        this.babyId = babyId;
        this.stage = stage;
        this.timestamp = timestamp;
        this.gestationWeeks = gestationWeeks;
        this.gender = gender;
        this.dueDate = dueDate;
        this.name = name;
        this.nickname = nickname;
        if (flags == null) {
            this.flags = new HashSet<>();
        } else {
            this.flags = flags;
        }
        this.measure = measure;

        // Both -1 sentinels must be absent. For example, stage 3 with 38 weeks and a set due date
        // gets monthAge from AgeCalc at the current time, while stage 2 leaves it at 0.
        if (isStageThree() && gestationWeeks != -1 && dueDate != -1L) {
            monthAge = AgeCalc.getMonthAge(gestationWeeks, dueDate, System.currentTimeMillis());
        }
    }

    public boolean isStageThree() {
        return stage == 3;
    }

    public boolean isGenderMale() {
        return gender == 1;
    }

    public boolean isFullTerm() {
        return gestationWeeks >= 37;
    }

    public boolean isGenderFemale() {
        return gender == 2;
    }

    public boolean isStageTwo() {
        return stage == 2;
    }

    public boolean hasFirstFlag() {
        // The null check keeps this working after a clone or a direct field assignment has set
        // flags to null.
        return flags != null && !flags.isEmpty() && flags.contains(1);
    }

    public boolean hasSecondFlag() {
        return flags != null && !flags.isEmpty() && flags.contains(2);
    }

    /**
     * Assumes flags is non-null; adding a value that is already present leaves the set unchanged.
     */
    public void setFirstFlag() {
        flags.add(1);
    }

    public void setSecondFlag() {
        flags.add(2);
    }

    /**
     * Removing a value that is not present does nothing.
     */
    public void clearFirstFlag() {
        flags.remove(1);
    }

    public void clearSecondFlag() {
        flags.remove(2);
    }

    /**
     * Replaces the set contents in place, so a clone sharing this set sees the change. Example:
     * "1,2,2" yields {1,2}. A bad token, as in "1,x,3", throws at x, is logged, and leaves only
     * {1}. Null or empty input leaves the set empty.
     */
    public void parseFlags(String flagsStr) {
        if (this.flags == null) {
            this.flags = new HashSet<>();
        } else {
            flags.clear();
        }

        if (!TextUtils.isEmpty(flagsStr)) {
            try {
                String[] split = flagsStr.split(",");
                for (String s : split) {
                    flags.add(Integer.parseInt(s));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Inverse of parseFlags: {1,2} becomes "1,2" in HashSet iteration order, which is not
     * guaranteed to be sorted. An empty or null set gives "".
     */
    public String flagsToString() {
        StringBuilder sb = new StringBuilder();
        if (flags != null) {
            for (Integer flag : flags) {
                sb.append(flag).append(",");
            }

            // Drops the trailing comma that the loop leaves after the last value.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();
    }
}
