/*
 * Maps a ResultCode error number to a localized message from the app's string resources, with a
 * generic message for any code it does not list.
 */
package com.norvidor.commonapp.udp;

import android.content.Context;

import com.norvidor.commonapp.R;

public class ErrCodeParseUnit {

    public static String parser(Context context, int errCode) {
        String str_error = "";
        switch (errCode) {
            case ResultCode.AUTH_FAIL:
                str_error = context.getString(R.string.err_auth_fail);
                break;
            case ResultCode.NOT_AUTH:
                str_error = context.getString(R.string.err_not_auth);
                break;
            case ResultCode.NOT_ACCESS:
                str_error = context.getString(R.string.err_not_access);
                break;
            case ResultCode.NOT_SUPPORT:
                str_error = context.getString(R.string.err_not_support);
                break;
            case ResultCode.DEVICE_RESET:
                str_error = context.getString(R.string.device_reset);
                break;
            // A timeout is reported with the general network-error text rather than a
            // timeout-specific one.
            case ResultCode.TIME_OUT:
                str_error = context.getString(R.string.err_on_network);
                break;
            case ResultCode.NOT_EXIST:
                str_error = context.getString(R.string.err_not_exist);
                break;
            case ResultCode.NO_MEMORY:
                str_error = context.getString(R.string.err_no_memory);
                break;
            case ResultCode.NOT_INIT:
                str_error = context.getString(R.string.err_not_init);
                break;
            case ResultCode.NETWORK_PAUSE:
                str_error = context.getString(R.string.err_not_network_pause);
                break;
            // SUCCESS (0), DEVICE_FULL (-5), STRUCT_FAIL (-6) and any unknown code all land here,
            // so callers should check for success before asking for a message.
            default:
                str_error = context.getString(R.string.err_default);
                break;
        }
        return str_error;
    }
}
