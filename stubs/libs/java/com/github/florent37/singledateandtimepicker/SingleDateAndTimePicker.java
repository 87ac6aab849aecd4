package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the unserved singledateandtimepicker library: a date-and-time picker with three
 * columns (day, hour, minute), each with a "+" and a "-" button. The chosen moment stays between
 * the minimum and maximum date, minutes move in the given steps, and every change is reported to
 * the listeners with the shown text and the date.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final Calendar current = Calendar.getInstance();
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final TextView[] columns = new TextView[3];
    private final SimpleDateFormat[] formats = {
            new SimpleDateFormat("EEE dd MMM", Locale.getDefault()),
            new SimpleDateFormat("HH", Locale.getDefault()),
            new SimpleDateFormat("mm", Locale.getDefault())};
    private final int[] fields = {Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private Date minDate, maxDate;
    private int stepMinutes = 1;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            Button up = new Button(context);
            up.setText("+");
            up.setOnClickListener(v -> step(column, 1));
            columns[i] = new TextView(context);
            columns[i].setGravity(Gravity.CENTER);
            Button down = new Button(context);
            down.setText("-");
            down.setOnClickListener(v -> step(column, -1));
            box.addView(up);
            box.addView(columns[i]);
            box.addView(down);
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
        }
        show();
    }

    public void setDefaultDate(Date date) {
        current.setTime(date);
        show();
    }

    public void setStepMinutes(int minutes) {
        stepMinutes = minutes;
    }

    public void setMinDate(Date date) {
        minDate = date;
        keepInRange();
        show();
    }

    public void setMaxDate(Date date) {
        maxDate = date;
        keepInRange();
        show();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private void step(int column, int direction) {
        current.add(fields[column], column == 2 ? direction * stepMinutes : direction);
        keepInRange();
        show();
        String displayed = columns[0].getText() + " " + columns[1].getText() + ":" + columns[2].getText();
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(displayed, current.getTime());
        }
    }

    private void keepInRange() {
        if (minDate != null && current.getTime().before(minDate)) {
            current.setTime(minDate);
        }
        if (maxDate != null && current.getTime().after(maxDate)) {
            current.setTime(maxDate);
        }
    }

    private void show() {
        for (int i = 0; i < 3; i++) {
            formats[i].setTimeZone(TimeZone.getDefault());
            columns[i].setText(formats[i].format(current.getTime()));
        }
    }
}
