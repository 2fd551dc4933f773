// Stand-in for DateTimePickerView (top.defaults.view.DateTimePickerView): a date picker (year / month / day
// wheels made of platform NumberPickers) kept within a start and end date, with the selection readable.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds its three year, month and day wheels from platform NumberPickers and clamps the selection
 * to the start and end dates, which only imitates the library's picker; that picker draws its own
 * wheels and can also show hour and minute wheels, which this stub lacks.
 */
public class DateTimePickerView extends LinearLayout {
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar selectedDate = Calendar.getInstance();

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        year = addPicker(context);
        month = addPicker(context);
        day = addPicker(context);
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) ->
                select(new GregorianCalendar(year.getValue(), month.getValue() - 1,
                        Math.min(day.getValue(), daysIn(year.getValue(), month.getValue() - 1))));
        year.setOnValueChangedListener(listener);
        month.setOnValueChangedListener(listener);
        day.setOnValueChangedListener(listener);
        select(selectedDate);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
        select(selectedDate);
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
        select(selectedDate);
    }

    public void setSelectedDate(Calendar selectedDate) {
        select(selectedDate);
    }

    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    private static int daysIn(int y, int m) {
        return new GregorianCalendar(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Selects the date, clamped to the range, and sets the wheels' ranges and values to match. */
    private void select(Calendar date) {
        Calendar d = (Calendar) date.clone();
        if (startDate != null && d.before(startDate)) d = (Calendar) startDate.clone();
        if (endDate != null && d.after(endDate)) d = (Calendar) endDate.clone();
        selectedDate = d;
        int y = d.get(Calendar.YEAR), m = d.get(Calendar.MONTH);
        boolean firstYear = startDate != null && y == startDate.get(Calendar.YEAR);
        boolean lastYear = endDate != null && y == endDate.get(Calendar.YEAR);
        boolean firstMonth = firstYear && m == startDate.get(Calendar.MONTH);
        boolean lastMonth = lastYear && m == endDate.get(Calendar.MONTH);
        setRange(year, startDate != null ? startDate.get(Calendar.YEAR) : y - 100,
                endDate != null ? endDate.get(Calendar.YEAR) : y + 100, y);
        setRange(month, firstYear ? startDate.get(Calendar.MONTH) + 1 : 1,
                lastYear ? endDate.get(Calendar.MONTH) + 1 : 12, m + 1);
        setRange(day, firstMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? endDate.get(Calendar.DAY_OF_MONTH) : daysIn(y, m), d.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // Widening first keeps the picker from rejecting a new minimum above the old maximum.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setMaxValue(max);
    }
}
