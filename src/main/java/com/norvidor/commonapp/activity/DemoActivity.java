/*
 * Shows only the demo title and a back button; it loads no layout or data of its own.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;

import com.norvidor.commonapp.R;

/**
 * The screen behind the left menu's demo button: a titled page with a back button and nothing
 * else, since nothing in the app says what it shows.
 */
public class DemoActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible();
        setTitle(R.string.demo);
    }
}
