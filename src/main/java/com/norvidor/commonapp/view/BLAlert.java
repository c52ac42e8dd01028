/*
 * Builds dialogs in code without layout files. Each dialog stacks views in a white vertical
 * LinearLayout from newContentLayout, wraps it with newDialog, then adds a button bar from
 * newButtonBar. The bar's click handlers dismiss the dialog before calling the caller's listener.
 * The helpers are package-private, so BLGrildAlert and BLListAlert reuse the same layout, title,
 * sizing and dialog setup for their bottom sheets.
 */
package com.norvidor.commonapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;

/**
 * Centred confirmation and text-input dialogs. Both are shown before they are returned; a button
 * closes the dialog and then calls the listener. The package helpers at the bottom also build the
 * list, grid, wheel and timer dialogs.
 */
public class BLAlert {

    /**
     * The listener receives these raw ints; the constants themselves are private.
     */
    private static final int BUTTON_CONFIRM = 0;
    private static final int BUTTON_CANCEL = 1;

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public interface OnAlertClick {
        void onClick(String value);
    }

    /**
     * Resolves the resource to text and shares the String overload, so both build the same dialog.
     */
    public static Dialog showAlert(Context context, int messageResId, OnAlertSelectId listener) {
        return showAlert(context, context.getString(messageResId), listener);
    }

    /**
     * Confirm calls the listener with BUTTON_CONFIRM (0) and cancel with BUTTON_CANCEL (1). The
     * Back key closes the dialog without a call, unless the caller turns cancelling off.
     */
    public static Dialog showAlert(Context context, String message, final OnAlertSelectId listener) {
        LinearLayout layout = newContentLayout(context);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // dip turns 20 dp into pixels: at density 2 this gives 40 px on every side.
        int padding = dip(context, 20);
        messageView.setPadding(padding, padding, padding, padding);
        layout.addView(messageView);

        // Created before the button bar because the click handlers capture dlg. The bar can still
        // be added afterwards, since layout is already the dialog's content view.
        final Dialog dlg = newDialog(context, layout, false);
        layout.addView(newButtonBar(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the listener runs,
                // even if the listener opens another dialog or throws.
                dlg.dismiss();
                if (listener != null) {
                    listener.onClick(BUTTON_CONFIRM);
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses dismiss, not cancel, so an OnCancelListener set on the returned dialog runs
                // only for the Back key.
                dlg.dismiss();
                if (listener != null) {
                    listener.onClick(BUTTON_CANCEL);
                }
            }
        }));
        dlg.show();
        return dlg;
    }

    /**
     * A one-line input prefilled with initialText. Confirm passes the entered text to the
     * listener; cancel and Back close the dialog without a call.
     */
    public static Dialog showEditAlert(Context context, int hintResId, String initialText, final OnAlertClick listener) {
        LinearLayout layout = newContentLayout(context);
        int padding = dip(context, 20);

        // The hint resource doubles as the title; an empty string hides the title through
        // newTitleView.
        TextView titleView = newTitleView(context, context.getString(hintResId));
        layout.addView(titleView);

        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hintResId);
        if (initialText != null) {
            editText.setText(initialText);
            // Puts the cursor after the prefilled text so typing appends to it; a null initialText
            // leaves the field empty.
            editText.setSelection(initialText.length());
        }
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(padding, 0, padding, padding);
        layout.addView(editText, editParams);

        final Dialog dlg = newDialog(context, layout, false);
        layout.addView(newButtonBar(context, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (listener != null) {
                    // The text goes to the listener as typed, untrimmed and possibly empty.
                    listener.onClick(editText.getText().toString());
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        }));
        // Opens the keyboard with the dialog.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
        return dlg;
    }

    static int dip(Context context, float dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel: 15 dp at density 1.5 is
        // 22.5, which gives 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static LinearLayout newContentLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Oversized minimum width: measuring clamps it to the window, so the content spans the
        // dialog, as in BLStudyAlert.
        layout.setMinimumWidth(10000);
        return layout;
    }

    static TextView newTitleView(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        int padding = dip(context, 15);
        titleView.setPadding(padding, padding, padding, padding);
        // TextUtils.isEmpty treats null like "", so a missing title still returns a view, hidden
        // as GONE, and callers can add it without checking.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        }
        return titleView;
    }

    /**
     * A row with the cancel button on the left and the confirm button on the right.
     */
    static LinearLayout newButtonBar(Context context, View.OnClickListener confirmListener,
            View.OnClickListener cancelListener) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 splits the row into equal halves, whatever the lengths of the
        // button texts.
        bar.addView(newButton(context, R.string.cancel, cancelListener),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(newButton(context, R.string.yes, confirmListener),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }

    static Button newButton(Context context, int textResId, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textResId);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * A dialog holding content, centred (BLTheme_Dialog) or as a bottom sheet (MMTheme_DataSheet).
     * It is not shown yet.
     */
    static Dialog newDialog(Context context, View content, boolean bottom) {
        Dialog dlg = new Dialog(context, bottom ? R.style.MMTheme_DataSheet : R.style.BLTheme_Dialog);
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // lp.x is cleared so the dialog sits exactly at the chosen gravity, with no sideways
        // offset.
        lp.x = 0;
        lp.gravity = bottom ? Gravity.BOTTOM : Gravity.CENTER;
        // Hands the edited attributes back to the dialog so the window applies the new gravity and
        // offset.
        dlg.onWindowAttributesChanged(lp);
        // Outside taps close bottom sheets but not centred dialogs, which leaves the Back key as a
        // centred dialog's only way out besides its buttons.
        dlg.setCanceledOnTouchOutside(bottom);
        dlg.setContentView(content);
        return dlg;
    }
}
