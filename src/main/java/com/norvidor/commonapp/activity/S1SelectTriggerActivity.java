/*
 * Lets the user choose the trigger for a rule being edited. The screen takes the rule from the
 * `INTENT_ACTION` extra, and tapping the IR trigger sets its sensor type. It then returns the rule
 * under the same key with `RESULT_OK` and closes.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.eair.IFTTT;

public class S1SelectTriggerActivity extends TitleActivity {

    private TextView mIrTriggerView;
    private IFTTT mIfttt;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_select_trigger_layout);
        setBackVisible();
        setTitle(R.string.select_enviromental_param);
        // The caller must pass the rule under this key, because the click handler writes into it.
        mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
        findView();
        setListener();
    }
    private void findView() {
        mIrTriggerView = (TextView) findViewById(R.id.trigger_ir);
    }

    private void setListener() {
        mIrTriggerView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // 0 selects the IR trigger
                mIfttt.eairSensorType = 0;
                Intent intent = new Intent();
                // Returned under the same key it arrived with, so the caller reads the result the
                // way it sent it.
                intent.putExtra("INTENT_ACTION", mIfttt);
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }
}
