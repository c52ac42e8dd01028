package com.norvidor.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.TestEnv;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.LoginUnit;

import cn.com.broadlink.blnetworkunit.SimWorld;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Steps the plug tests share: the login the device list runs, taps, dialogs, the plug's log. */
final class PlugTestSupport {

    private PlugTestSupport() {
    }

    /** Logs in to the plug as the device list does, then opens the screen it routes to. */
    static <T extends Activity> T open(String mac, Class<T> screen) {
        login(mac);
        return TestEnv.start(screen, null);
    }

    static void login(String mac) {
        ManageDevice device = TestEnv.device(mac);
        LoginUnit login = new LoginUnit(Robolectric.buildActivity(Activity.class).setup().get(), TestEnv.helper());
        final boolean[] done = new boolean[1];
        LoginUnit.LoginCallBack callBack = md -> {
            RmtApplaction.mControlDevice = md;
            done[0] = true;
        };
        if (device.getDeviceType() == 0) {
            login.sp1Login(device, callBack);
        } else {
            login.Sp2Login(device, callBack);
        }
        if (!TestEnv.waitFor(() -> done[0], 5000)) {
            throw new AssertionError("login failed");
        }
        TestEnv.idle(500); // the login's server-time query
    }

    /** True when the simulated plug applied a command whose log line has this text (log then cleared). */
    static boolean logged(String what) {
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimDevice")) {
            found |= item.msg.contains(what);
        }
        ShadowLog.clear();
        return found;
    }

    static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the screen it starts, checking its class. */
    static Intent click(Activity screen, int id, Class<?> expected) {
        screen.findViewById(id).performClick();
        Intent intent = TestEnv.nextStarted(2000);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void pickTime(Activity screen, int layout, int hour, int min) {
        screen.findViewById(layout).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, min);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Long-presses a row and confirms the delete question. */
    static void delete(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        View bar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(bar, TestEnv.app().getString(R.string.yes)).performClick();
    }

    /** A tap while the plug does not answer: waits for the error shown, then the plug is back. */
    static void tapUnanswered(String mac, View view) {
        ShadowToast.reset();
        RmtApplaction.mBlNetworkUnit.removeDevice(mac);
        view.performClick();
        assertTrue(TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        RmtApplaction.mBlNetworkUnit.addDevice(SimWorld.get(mac).toScanDevice());
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A pull down on a pull-to-refresh view, as a finger does it. */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {0, 400, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 10, ys[i], 0));
        }
    }

}
