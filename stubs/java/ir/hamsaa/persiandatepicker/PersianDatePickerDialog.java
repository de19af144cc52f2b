// Stand-in for the Persian date picker library (ir.hamsaa.persiandatepicker), which no registry
// here serves: a dialog with year, month and day pickers between the min and max year; the
// positive button hands the picked date to the listener, the today button moves the pickers to
// today.
package ir.hamsaa.persiandatepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class PersianDatePickerDialog {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private int minYear;
    private int maxYear;
    private String positiveText = "تایید";
    private String negativeText = "انصراف";
    private String todayText = "امروز";
    private boolean todayVisible;
    private Integer actionTextColor;
    private Listener listener;
    private PersianCalendar initDate;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        maxYear = new PersianCalendar().getPersianYear();
        minYear = maxYear - 100;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayText) {
        this.todayText = todayText;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayVisible) {
        this.todayVisible = todayVisible;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The date the pickers open on (today when unset), kept within the years. */
    public PersianDatePickerDialog setInitDate(PersianCalendar initDate) {
        this.initDate = initDate;
        return this;
    }

    public void show() {
        NumberPicker year = picker(minYear, Math.max(minYear, maxYear));
        NumberPicker month = picker(1, 12);
        month.setDisplayedValues(MONTHS);
        NumberPicker day = picker(1, 31);
        NumberPicker.OnValueChangeListener monthLength = (p, oldValue, newValue) ->
                day.setMaxValue(PersianCalendar.monthLength(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        setPickers(year, month, day, initDate != null ? initDate : new PersianCalendar());

        // Unlike the library's dialog, which shows the picked date as text above its pickers, this
        // stub's dialog holds only the three pickers.
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(year, params);
        layout.addView(month, params);
        layout.addView(day, params);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    PersianCalendar picked = new PersianCalendar();
                    picked.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                    initDate = picked;
                    if (listener != null) listener.onDateSelected(picked);
                })
                .setNegativeButton(negativeText, (dialog, which) -> dismissed())
                .setOnCancelListener(dialog -> dismissed());
        if (todayVisible) builder.setNeutralButton(todayText, null);
        AlertDialog dialog = builder.show();
        // the today button moves the pickers and leaves the dialog open
        Button today = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (today != null) today.setOnClickListener(v -> setPickers(year, month, day, new PersianCalendar()));
        if (actionTextColor != null) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) button.setTextColor(actionTextColor);
            }
        }
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private void setPickers(NumberPicker year, NumberPicker month, NumberPicker day, PersianCalendar date) {
        year.setValue(Math.max(year.getMinValue(), Math.min(year.getMaxValue(), date.getPersianYear())));
        month.setValue(Math.max(1, Math.min(12, date.getPersianMonth())));
        day.setMaxValue(PersianCalendar.monthLength(year.getValue(), month.getValue()));
        day.setValue(Math.max(1, Math.min(day.getMaxValue(), date.getPersianDay())));
    }

    private void dismissed() {
        if (listener != null) listener.onDisimised();
    }
}
