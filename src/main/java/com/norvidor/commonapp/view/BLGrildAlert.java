/*
 * Builds the sheet with BLAlert's shared helpers: a title, then one horizontal row per COLUMNS
 * items with equal-width cells, blank cells to fill the last row, then a cancel row. Each cell
 * captures its index and the dialog, dismisses the dialog and reports the index. The cancel row
 * calls dlg.cancel(), so only an OnCancelListener set on the returned dialog hears of it.
 */
package com.norvidor.commonapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;

import java.util.List;

/**
 * Bottom sheet with a grid of icon and label cells, COLUMNS to a row, and a cancel row. Tapping a
 * cell closes the sheet and calls the listener with the cell's index in items; cancel, Back and a
 * tap outside call nothing. The items are only read.
 */
public class BLGrildAlert {

    /**
     * Changing it changes both where rows break and how many blank cells the last row gets.
     */
    private static final int COLUMNS = 4;

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static class BLGrildItem {

        /**
         * A resource ID of 0 in either field leaves the icon or the label empty.
         */
        public int iconResId;
        private int mNameResId;

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int resId) {
            iconResId = resId;
        }

        public int getNameResId() {
            return mNameResId;
        }

        public void setNameResId(int resId) {
            mNameResId = resId;
        }
    }

    public static Dialog showAlert(Context context, String title, List<BLGrildItem> items, final OnAlertSelectId listener) {
        LinearLayout layout = BLAlert.newContentLayout(context);
        // Made before the cells because each cell's click handler captures dlg. Cells added later
        // still show, since layout is already its content.
        final Dialog dlg = BLAlert.newDialog(context, layout, true);

        layout.addView(BLAlert.newTitleView(context, title));

        int padding = BLAlert.dip(context, 10);
        LinearLayout row = null;
        // An empty list gives just the title and the cancel row; a null list throws here.
        for (int i = 0; i < items.size(); i++) {
            // A new row starts at every multiple of COLUMNS: six items give rows at indexes 0 and
            // 4, with the second row holding two cells.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, padding, 0, padding);
                layout.addView(row);
            }
            // A final copy of i, since the click handler needs the index after the loop has moved
            // on.
            final int position = i;
            BLGrildItem item = items.get(i);

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView iconView = new ImageView(context);
            // The icons are selectors, so the cell passes its pressed state on to them.
            iconView.setDuplicateParentStateEnabled(true);
            if (item.getIconResId() != 0) {
                iconView.setImageResource(item.getIconResId());
            }
            cell.addView(iconView);
            TextView nameView = new TextView(context);
            if (item.getNameResId() != 0) {
                nameView.setText(item.getNameResId());
            }
            nameView.setTextColor(Color.DKGRAY);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameView.setGravity(Gravity.CENTER);
            cell.addView(nameView);
            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            // row is never null here, because index 0 always creates one first.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Empty cells keep the last row's cells the same width as the others.
        if (row != null) {
            // Starts at the number of cells in the last row and adds blanks up to COLUMNS. Six
            // items leave 6 % 4 = 2, so blanks go in at 2 and 3; eight items leave 0 and add none.
            for (int i = items.size() % COLUMNS; i != 0 && i < COLUMNS; i++) {
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
            }
        }

        TextView cancelView = BLAlert.newTitleView(context, context.getString(R.string.cancel));
        cancelView.setTextColor(Color.GRAY);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so an OnCancelListener on the returned dialog runs
                // here, as it does for Back and outside taps.
                dlg.cancel();
            }
        });
        layout.addView(cancelView);

        dlg.show();
        return dlg;
    }
}
