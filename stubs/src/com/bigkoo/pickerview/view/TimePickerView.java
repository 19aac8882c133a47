/*
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), which no registry
 * serves: a dialog with one NumberPicker per column the builder's type asks for (the year column
 * bounded by the range dates), cancel and submit; submit hands the picked date to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Shows a dialog of number columns taken from the builder and, on submit, writes each column into
 * a copy of the start date and passes it on.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Dialog dialog;

    public TimePickerView(TimePickerBuilder b) {
        dialog = new Dialog(b.context);
        Calendar picked = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(b.context);
        Button cancel = button(b, b.cancelText, b.cancelColor), submit = button(b, b.submitText, b.submitColor);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        LinearLayout columns = new LinearLayout(b.context);
        columns.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (b.type == null || i >= b.type.length || !b.type[i]) continue;
            NumberPicker p = new NumberPicker(b.context);
            int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            boolean year = FIELDS[i] == Calendar.YEAR;
            p.setMinValue(year && b.startDate != null ? b.startDate.get(Calendar.YEAR) : picked.getActualMinimum(FIELDS[i]) + offset);
            // Only the year column uses the range, and days always run to 31; Android-PickerView
            // limits every column to the range and matches days to the month.
            p.setMaxValue(year ? (b.endDate != null ? b.endDate.get(Calendar.YEAR) : 2100) : picked.getMaximum(FIELDS[i]) + offset);
            p.setValue(picked.get(FIELDS[i]) + offset);
            pickers[i] = p;
            columns.addView(p);
        }
        root.addView(columns);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            for (int i = 0; i < FIELDS.length; i++)
                if (pickers[i] != null) picked.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            dialog.dismiss();
            b.listener.onTimeSelect(picked.getTime(), v);
        });
    }

    private static Button button(TimePickerBuilder b, String text, int color) {
        Button button = new Button(b.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(b.textSizeSubCal);
        return button;
    }

    public void show() { dialog.show(); }

    public void dismiss() { dialog.dismiss(); }

    public boolean isShowing() { return dialog.isShowing(); }
}
