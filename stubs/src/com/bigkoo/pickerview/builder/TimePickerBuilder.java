/*
 * Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview), which no registry
 * serves: collects the options the app sets and builds a TimePickerView, with the members called.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stores each option in a public field and returns itself; build hands the whole builder to
 * TimePickerView, which reads those fields.
 */
public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public String submitText = "确定", cancelText = "取消";
    public int submitColor = 0xFF1E6FD9, cancelColor = 0xFF1E6FD9, textSizeSubCal = 17, itemVisibleCount = 9;
    public boolean[] type = {true, true, true, false, false, false};
    public boolean centerLabel = true;
    public Calendar startDate, endDate, date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setSubmitText(String text) { submitText = text; return this; }
    public TimePickerBuilder setCancelText(String text) { cancelText = text; return this; }
    public TimePickerBuilder setSubmitColor(int color) { submitColor = color; return this; }
    public TimePickerBuilder setCancelColor(int color) { cancelColor = color; return this; }
    public TimePickerBuilder setSubCalSize(int size) { textSizeSubCal = size; return this; }
    /** Columns shown: year, month, day, hours, minutes, seconds. */
    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }
    public TimePickerBuilder isCenterLabel(boolean centerLabel) { this.centerLabel = centerLabel; return this; }
    public TimePickerBuilder setItemVisibleCount(int count) { itemVisibleCount = count; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { startDate = start; endDate = end; return this; }
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }

    public TimePickerView build() { return new TimePickerView(this); }
}
