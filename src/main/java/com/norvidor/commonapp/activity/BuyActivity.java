/*
 * Shows product entries that each open a product web page in whichever app handles viewing a URL.
 * Each text view gets its own click listener that calls openUrl with a fixed address. The TC1
 * entry's listener does nothing.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class BuyActivity extends TitleActivity {

    private TextView mBuyRm2View;
    private TextView mBuyA1View;
    private TextView mBuySp2View;
    private TextView mBuyTc1View;
    private TextView mRmHomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_layout);
        setTitle(R.string.more_buy);
        setBackVisible();

        findView();
        setListener();
    }

    private void findView(){
        mBuyRm2View = (TextView)findViewById(R.id.buy_rm2);
        mBuyA1View = (TextView)findViewById(R.id.buy_a1);
        mBuySp2View = (TextView)findViewById(R.id.buy_sp2);

        mBuyTc1View = (TextView)findViewById(R.id.buy_tc1);
        mRmHomeView = (TextView)findViewById(R.id.buy_rm_home);
    }

    private void setListener(){
        mBuyRm2View.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                openUrl("http://item.jd.com/1041500.html");
            }
        });

        mBuyA1View.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                openUrl("http://item.jd.com/1139649.html");
            }
        });

        mBuySp2View.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                openUrl("http://item.jd.com/1072142.html");
            }
        });

        // This handler has an empty body, so tapping the TC1 entry has no effect.
        mBuyTc1View.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            }
        });

        mRmHomeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                openUrl("http://item.jd.com/1152084.html");
            }
        });
    }

    /**
     * Builds a VIEW intent for the parsed URL and starts it, so the system picks the app that
     * shows the page.
     */
    private void openUrl(String url){
        Intent intent = new Intent();
        // This action string has the same value as Intent.ACTION_VIEW.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
}
