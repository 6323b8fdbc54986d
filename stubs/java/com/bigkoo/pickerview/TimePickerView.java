// Stand-in for Android-PickerView 3.x's time picker: NumberPicker wheels for the fields of the type in a dialog;
// 确定 reports the date, 取消 only closes, a later show() starts from the last reported date.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends PickerDialog {
    public enum Type {
        YEAR_MONTH(Calendar.YEAR, Calendar.MONTH),
        MONTH_DAY_HOUR_MIN(Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE);

        final int[] fields;

        Type(int... fields) {
            this.fields = fields;
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH;
        private String title = "";

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type t) { type = t; return this; }
        public Builder setTitleText(String t) { title = t; return this; }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final int[] fields;
    private final NumberPicker[] w;
    private Calendar chosen = Calendar.getInstance();

    private TimePickerView(Builder b) {
        super(b.context, b.title, "确定", "取消");
        listener = b.listener;
        fields = b.type.fields;
        w = new NumberPicker[fields.length];
        int year = chosen.get(Calendar.YEAR);
        for (int i = 0; i < fields.length; i++) {
            final int f = fields[i];
            w[i] = addWheel();
            w[i].setMinValue(f == Calendar.YEAR ? year - 20 : f == Calendar.MONTH || f == Calendar.DAY_OF_MONTH ? 1 : 0);
            w[i].setMaxValue(f == Calendar.YEAR ? year + 10 : f == Calendar.MONTH ? 12 : f == Calendar.DAY_OF_MONTH ? 31
                    : f == Calendar.HOUR_OF_DAY ? 23 : 59);
            final String unit = f == Calendar.YEAR ? "年" : f == Calendar.MONTH ? "月" : f == Calendar.DAY_OF_MONTH ? "日"
                    : f == Calendar.HOUR_OF_DAY ? "时" : "分";
            w[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + unit;
                }
            });
        }
    }

    @Override
    public void show() {
        for (int i = 0; i < fields.length; i++)
            w[i].setValue(chosen.get(fields[i]) + (fields[i] == Calendar.MONTH ? 1 : 0));
        super.show();
    }

    @Override
    void submit(View v) {
        Calendar c = (Calendar) chosen.clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < fields.length; i++) {
            int f = fields[i], value = w[i].getValue();
            if (f == Calendar.DAY_OF_MONTH) day = value;
            else c.set(f, f == Calendar.MONTH ? value - 1 : value);
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        chosen = c;
        listener.onTimeSelect(c.getTime(), v);
    }
}
