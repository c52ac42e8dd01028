/*
 * Overrides one hook: onGestureClick starts EditRmCustom2Activity from the hosting parent
 * activity.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;

import com.norvidor.commonapp.R;

/**
 * Free-layout custom panel of an IR remote (type 7). It works exactly as the RF panel
 * RmCustomRFActivity, whose buttons, sending, long-press menu and reload it inherits; only the
 * menu's "edit custom panel" differs: the editor opens without "INTENT_EDIT_RF", as this panel
 * holds IR buttons.
 */
public class RmCustom2Activity extends RmCustomRFActivity {

    @Override
    public void onGestureClick() {
        Intent intent = new Intent();
        intent.setClass(getParent(), EditRmCustom2Activity.class);
        // The sub remote extra is forwarded as it arrived, so the editor works on this same panel;
        // the transition is then set on the parent.
        intent.putExtra("INTENT_SUB_RM", getIntent().getSerializableExtra("INTENT_SUB_RM"));
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
}
