/*
 * Builds the sheet with BLAlert's shared helpers: an optional title, a scrolling column of option
 * rows, then a cancel row, all inside a bottom dialog. Each option row captures its index and the
 * dialog, dismisses the dialog and reports the index. The cancel row calls dlg.cancel(), which is
 * what lets the cancel listener fire.
 */
package com.norvidor.commonapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.commonapp.R;

/**
 * Bottom sheet with a list of text options and a cancel row. Choosing an option closes the sheet
 * and calls the listener with the option's index in items. The cancel row, the Back key and a tap
 * outside close it without calling the listener (only the cancel listener, if any, runs).
 */
public class BLListAlert {

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static Dialog showAlert(Context context, String title, String[] items, OnAlertSelectId listener) {
        // Passes no custom cancel text and no cancel listener, so the cancel row shows
        // R.string.cancel and closes the sheet silently.
        return showAlert(context, title, items, null, listener, null);
    }

    /**
     * A null or empty title shows no title, and a null or empty cancelText shows R.string.cancel.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String cancelText,
            final OnAlertSelectId listener, DialogInterface.OnCancelListener cancelListener) {
        LinearLayout layout = BLAlert.newContentLayout(context);
        final Dialog dlg = BLAlert.newDialog(context, layout, true);
        // The cancel row, Back and outside taps all cancel and so reach this listener; option rows
        // dismiss, which skips it. A null listener is allowed.
        dlg.setOnCancelListener(cancelListener);

        layout.addView(BLAlert.newTitleView(context, title));

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        // A null items array throws here; an empty one leaves only the title and the cancel row.
        for (int i = 0; i < items.length; i++) {
            // A final copy of i for the click handler, which runs after the loop has finished.
            final int position = i;
            TextView itemView = newRow(context, items[i]);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            itemLayout.addView(itemView);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(itemLayout);
        // The weight lets a long list scroll while the cancel row stays visible.
        layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView cancelView = newRow(context, TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText);
        cancelView.setTextColor(Color.GRAY);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        layout.addView(cancelView);

        dlg.show();
        return dlg;
    }

    /**
     * Shared by the option rows and the cancel row so all have the same size, centring and
     * padding; the caller recolours the cancel row.
     */
    private static TextView newRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        int padding = BLAlert.dip(context, 14);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
