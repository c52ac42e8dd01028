/*
 * BroadLinkAccessor fixed to MODE_GET, so execute sends no body and ignores the body param.
 */
package com.norvidor.commonapp.net;

import android.content.Context;

/**
 * GET with the query param's fields in the URL.
 */
public class BLHttpGetAccessor extends BroadLinkAccessor {

    public BLHttpGetAccessor(Context context) {
        super(context, MODE_GET);
    }
}
