// Stand-in for Android-PickerView 3.x's option picker: one to three linked NumberPicker wheels in a dialog;
// 确定 reports the chosen indexes, 取消 only closes, a later show() starts from the last reported choice.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView extends PickerDialog {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "", submit = "确定", cancel = "取消";
        private int select;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String t) { title = t; return this; }
        public Builder setSubmitText(String t) { submit = t; return this; }
        public Builder setCancelText(String t) { cancel = t; return this; }
        public Builder setSelectOptions(int option1) { select = option1; return this; }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final int[] chosen = new int[3];
    private final NumberPicker[] w = new NumberPicker[3];
    private List<?> l1;
    private List<? extends List<?>> l2;
    private List<? extends List<? extends List<?>>> l3;

    private OptionsPickerView(Builder b) {
        super(b.context, b.title, b.submit, b.cancel);
        listener = b.listener;
        chosen[0] = b.select;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        l1 = options1;
        l2 = options2;
        l3 = options3;
        wheels.removeAllViews();
        int n = options3 != null ? 3 : options2 != null ? 2 : 1;
        for (int i = 0; i < 3; i++) {
            w[i] = i < n ? addWheel() : null;
            final int next = i + 1;
            if (w[i] != null) w[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    fill(next, new int[3]);
                }
            });
        }
        fill(0, chosen);
    }

    private List<?> items(int level) {
        int a = w[0].getValue();
        if (level == 0) return l1;
        if (level == 1) return a < l2.size() ? l2.get(a) : Collections.emptyList();
        List<? extends List<?>> cities = a < l3.size() ? l3.get(a) : null;
        int b = w[1].getValue();
        return cities != null && b < cities.size() && cities.get(b) != null ? cities.get(b) : Collections.emptyList();
    }

    // 从第 from 级起按 sel 重新填充滚轮（上级变化时下级跟着换）
    private void fill(int from, int[] sel) {
        for (int i = from; i < 3 && w[i] != null; i++) {
            List<?> items = items(i);
            String[] names = new String[Math.max(1, items.size())];
            names[0] = "";
            for (int k = 0; k < items.size(); k++) names[k] = String.valueOf(items.get(k));
            w[i].setDisplayedValues(null);
            w[i].setMinValue(0);
            w[i].setMaxValue(names.length - 1);
            w[i].setDisplayedValues(names);
            w[i].setValue(Math.min(sel[i], names.length - 1));
        }
    }

    @Override
    public void show() {
        if (w[0] != null) fill(0, chosen);
        super.show();
    }

    @Override
    void submit(View v) {
        for (int i = 0; i < 3; i++) chosen[i] = w[i] == null ? 0 : w[i].getValue();
        listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], v);
    }
}
