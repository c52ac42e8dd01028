/*
 * Shows a layout, then builds an IFTTT with enable 1, timeEnable 0, a twelve-character mac and two
 * zero data bytes, and passes it to setIFTTT, ignoring the returned bytes.
 */
package com.norvidor.eair;

import android.app.Activity;
import android.os.Bundle;

import com.norvidor.commonapp.R;

public class MainActivity extends Activity {

    BLEairDataParse mBLEairDataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a1_add_ifttt_layout);
        // Creating the first instance initializes the class, which loads the native library.
        mBLEairDataParse = new BLEairDataParse();
        IFTTT ifttt = new IFTTT();
        ifttt.enable = 1;
        ifttt.timeEnable = 0;
        ifttt.mac = "123456789012";
        ifttt.data = new byte[2];
        mBLEairDataParse.setIFTTT(ifttt);
    }
}
