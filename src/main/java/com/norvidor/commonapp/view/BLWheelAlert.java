package com.norvidor.commonapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Bottom sheet with one wheel, a title and cancel/confirm buttons. The wheel starts at the
 * current value or index; confirm closes the sheet and passes the choice on, cancel and Back
 * pass nothing.
 */
public class BLWheelAlert {

    public interface OnAlertClick {
        void onClick(int value);
    }

    /**
     * A wheel of the numbers minValue..maxValue inclusive. The listener gets the chosen number.
     */
    public static Dialog showAlert(Context context, int titleResId, int currentValue, final int minValue, int maxValue,
            final OnAlertClick listener) {
        return showWheel(context, titleResId, new NumericWheelAdapter(minValue, maxValue, "%d"), currentValue - minValue,
                new OnAlertClick() {

                    @Override
                    public void onClick(int index) {
                        if (listener != null) {
                            listener.onClick(minValue + index);
                        }
                    }
                });
    }

    /**
     * A wheel of labels. The listener gets the chosen label's index.
     */
    public static Dialog showTextAlert(Context context, int titleResId, int currentIndex, final String[] labels,
            OnAlertClick listener) {
        return showWheel(context, titleResId, new WheelAdapter() {

            @Override
            public int getItemsCount() {
                return labels.length;
            }

            @Override
            public String getItem(int index) {
                return labels[index];
            }

            @Override
            public int getMaximumLength() {
                int max = 0;
                for (String label : labels) {
                    max = Math.max(max, label.length());
                }
                return max;
            }
        }, currentIndex, listener);
    }

    /**
     * A wheel of numbers shown as they are, e.g. the temperatures a device offers. The listener
     * gets the chosen number's index.
     */
    public static Dialog showTextAlert(Context context, int titleResId, int currentIndex, int[] labels,
            OnAlertClick listener) {
        return showWheel(context, titleResId, new IntegerWheelAdapter(labels), currentIndex, listener);
    }

    private static Dialog showWheel(Context context, int titleResId, WheelAdapter adapter, int currentIndex,
            final OnAlertClick indexListener) {
        LinearLayout layout = BLAlert.newContentLayout(context);
        final Dialog dlg = BLAlert.newDialog(context, layout, true);

        layout.addView(BLAlert.newTitleView(context, context.getString(titleResId)));

        final WheelView wheelView = new WheelView(context);
        wheelView.setAdapter(adapter);
        wheelView.setVisibleItems(5);
        wheelView.setCurrentItem(currentIndex);
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(wheelView, wheelParams);

        layout.addView(BLAlert.newButtonBar(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                indexListener.onClick(wheelView.getCurrentItem());
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        }));

        dlg.show();
        return dlg;
    }
}
