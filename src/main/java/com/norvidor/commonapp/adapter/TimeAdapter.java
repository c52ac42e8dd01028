/*
 * Feeds a Gallery with period labels from a list that the caller keeps, held by reference and not
 * copied, so later changes show once notifyDataSetChanged is called. Views are built once and
 * recycled, and only the selection state changes a label's colour.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Period labels (weeks or months) for a Gallery, one centred text per item in list order. The
 * selected label is drawn darker.
 */
public class TimeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mItems;

    public TimeAdapter(Context context, ArrayList<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Selected labels are black and all others gray. The empty state set matches every
            // state, so it must stay last or it would hide the selected entry.
            textView.setTextColor(new ColorStateList(new int[][] {
                    new int[] {android.R.attr.state_selected}, new int[0]}, new int[] {Color.BLACK, Color.GRAY}));
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(getItem(position));
        return textView;
    }
}
