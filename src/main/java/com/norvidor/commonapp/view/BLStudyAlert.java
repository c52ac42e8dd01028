/*
 * Builds and shows a centred dialog with a message, a main button and an optional second button.
 * The two shorter overloads forward to the full one with the second button hidden. Clicks go
 * straight to the caller's listeners, and nothing here dismisses the dialog on a click, so callers
 * close it through the returned Dialog.
 */
package com.norvidor.commonapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;

public class BLStudyAlert {

    public static Dialog showAlert(Context context, int messageId, View.OnClickListener onClickListener) {
        // Resolves the string resource first, then forwards.
        return showAlert(context, context.getString(messageId), onClickListener, null, false);
    }

    public static Dialog showAlert(Context context, String messageId, View.OnClickListener onClickListener) {
        return showAlert(context, messageId, onClickListener, null, false);
    }

    public static Dialog showAlert(Context context, String messageId, View.OnClickListener onClickListener, View.OnClickListener onBUttonClickListener, boolean showRightButton) {
        Dialog dlg = new Dialog(context, R.style.BLTheme_Dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_study_alert_layout, null);
        // A huge minimum width makes the content stretch to the full width the dialog allows.
        layout.setMinimumWidth(10000);
        TextView messTextView = (TextView) layout.findViewById(R.id.message);
        Button cacelButton = (Button) layout.findViewById(R.id.cancel);
        Button noButton = (Button) layout.findViewById(R.id.dialog_no);
        // A null message keeps whatever text the layout defines.
        if(messageId != null){
            messTextView.setText(messageId);
        }
        cacelButton.setOnClickListener(onClickListener);
        // When the second button is hidden, its listener argument is ignored.
        if (showRightButton) {
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(onBUttonClickListener);
        } else {
            noButton.setVisibility(View.GONE);
        }

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        // Only outside touches are blocked; the dialog stays cancelable, so the back key still
        // closes it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
}
