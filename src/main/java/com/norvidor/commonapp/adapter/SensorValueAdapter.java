/*
 * Turns a list of sensor value strings into centred black text rows for a list view. The adapter's
 * list is the data, and getView styles each row only once, when it first creates it.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One centred text row per sensor value, in list order.
 */
public class SensorValueAdapter extends ArrayAdapter<String> {

    public SensorValueAdapter(Context context, int resource, List<String> objects) {
        // Resource 0: getView builds its own rows.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has its colour, size, gravity and padding, so only its
        // text is replaced; new rows are styled here.
        TextView textView;
        if (convertView == null) {
            textView = new TextView(getContext());
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            // Converts 14 dp to pixels, e.g. density 2.0 gives 28 px.
            int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(getItem(position));
        return textView;
    }
}
