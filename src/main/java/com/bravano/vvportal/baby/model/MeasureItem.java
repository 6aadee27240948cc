/*
 * Holds one growth measurement (weight, height, head size and time) plus display strings derived
 * from it. Both the public constructor and the Parcel constructor call fillDisplayFields. That
 * method formats the date, computes month age from the app-wide GrowthRecord and builds labels
 * whose last two characters are gray. Only the six raw fields are written to a Parcel, and the
 * derived fields are rebuilt on read from current app state. Natural ordering puts newer items
 * first.
 */
package com.bravano.vvportal.baby.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Pair;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.AgeCalc;
import com.bravano.vvportal.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasureItem implements Comparable<MeasureItem>, Parcelable {
    public int recordType;
    public int sequence;
    public double weightKg;
    public double heightCm;
    public double headCm;
    public long timeMillis;

    public String dateText;
    public String monthText;
    /**
     * Both stay 0 when BaseApplication.instance.growthRecord is null at construction.
     */
    public int month;
    public float monthFraction;
    public SpannableString heightLabel;
    public SpannableString weightLabel;
    public SpannableString headLabel;

    public MeasureItem(int recordType, int sequence, double weightKg, double heightCm, double headCm, long timeMillis) {
        this.recordType = recordType;
        this.sequence = sequence;
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.headCm = headCm;
        this.timeMillis = timeMillis;

        fillDisplayFields(weightKg, heightCm, headCm, timeMillis);
    }

    // 末尾两个字符显示为灰色
    private SpannableString colorUnitSuffix(String value) {
        // Null text, or text of two characters or fewer, returns an empty span. Otherwise a
        // 6-character string, for example, gets gray on indices 4 to 6.
        if (value == null || value.length() <= 2) {
            return new SpannableString("");
        }

        int grayColor = BaseApplication.instance.getResources().getColor(R.color.c_999999);
        SpannableString s = new SpannableString(value);
        s.setSpan(new ForegroundColorSpan(grayColor),
                value.length() - 2, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private void fillDisplayFields(double weightKg, double heightCm, double headCm, long timeMillis) {
        SimpleDateFormat simpleDateFormat = DateFormats.getDateFormat();
        dateText = simpleDateFormat.format(new Date(timeMillis));

        // Age is computed at the measurement's own time, not the current time, using the profile's
        // gestation weeks and due date.
        GrowthRecord record = BaseApplication.instance.growthRecord;
        if (record != null) {
            Pair<Integer, Float> pair = AgeCalc.getMonthAgeDetail(
                    record.gestationWeeks,
                    record.dueDate,
                    timeMillis
            );
            month = pair.first;
            monthFraction = pair.second;
        }

        // Formatted even when there is no profile, in which case month is 0.
        monthText = BaseApplication.instance.getString(R.string.baby_month_normal, month);

        String heightText;
        // Zero or negative values select the alternative resource text instead of a formatted
        // number; weight and head below follow the same rule.
        if (heightCm > 0) {
            heightText = BaseApplication.instance.getString(R.string.baby_info_cm, heightCm);
        } else {
            heightText = BaseApplication.instance.getString(R.string.baby_info_cm3);
        }
        heightLabel = colorUnitSuffix(heightText);

        String weightText;
        if (weightKg > 0) {
            weightText = BaseApplication.instance.getString(R.string.baby_info_kg, weightKg);
        } else {
            weightText = BaseApplication.instance.getString(R.string.baby_info_kg3);
        }
        weightLabel = colorUnitSuffix(weightText);

        String headText;
        if (headCm > 0) {
            headText = BaseApplication.instance.getString(R.string.baby_info_cm, headCm);
        } else {
            headText = BaseApplication.instance.getString(R.string.baby_info_cm3);
        }
        headLabel = colorUnitSuffix(headText);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts the values.
     */
    protected MeasureItem(Parcel in) {
        recordType = in.readInt();
        sequence = in.readInt();
        weightKg = in.readDouble();
        heightCm = in.readDouble();
        headCm = in.readDouble();
        timeMillis = in.readLong();

        // Derived fields are not parcelled, so they reflect the receiving side's growthRecord and
        // resources.
        fillDisplayFields(weightKg, heightCm, headCm, timeMillis);
    }

    public static final Creator<MeasureItem> CREATOR = new Creator<MeasureItem>() {
        @Override
        public MeasureItem createFromParcel(Parcel in) {
            return new MeasureItem(in);
        }

        @Override
        public MeasureItem[] newArray(int size) {
            return new MeasureItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordType);
        dest.writeInt(sequence);
        dest.writeDouble(weightKg);
        dest.writeDouble(heightCm);
        dest.writeDouble(headCm);
        dest.writeLong(timeMillis);
    }

    @Override
    public int compareTo(MeasureItem o) {
        // The reversed comparison sorts newest first. For times 200 and 100, comparing the 200
        // item to the 100 item returns Long.compare(100, 200) = -1, so the 200 item comes first.
        return Long.compare(o.timeMillis, this.timeMillis);
    }
}
