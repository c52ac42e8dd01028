/*
 * BroadLinkAccessor fixed to MODE_POST, so a null body param is sent as an empty JSON object.
 */
package com.norvidor.commonapp.net;

import android.content.Context;

/**
 * POST with the query param's fields in the URL and the body param as JSON.
 */
public class BLHttpPostAccessor extends BroadLinkAccessor {

    public BLHttpPostAccessor(Context context) {
        super(context, MODE_POST);
    }
}
