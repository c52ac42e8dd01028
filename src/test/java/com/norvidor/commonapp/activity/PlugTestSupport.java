package com.norvidor.commonapp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.TestEnv;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.LoginUnit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the plug tests: open a plug as the device list does, tap dialogs, read logs. */
final class PlugTestSupport {

    private PlugTestSupport() {
    }

    /** Logs in to the plug as the device list does and returns the screen the login opens. */
    static <T extends Activity> T open(String mac, Class<T> screen) {
        login(mac);
        return TestEnv.start(screen, null);
    }

    /** The login the device list runs before it opens a plug's screen. */
    static void login(String mac) {
        ManageDevice device = TestEnv.device(mac);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        LoginUnit login = new LoginUnit(list, TestEnv.helper());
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
        // the login's server-time query settles before the screen reads timers
        TestEnv.idle(500);
    }

    /**
     * Lets screens embed activities through the local activity manager under Robolectric: launching
     * one needs the activity thread's system context and a package manager naming the SDK sandbox
     * (the same steps as the RM panel tests; a candidate for TestEnv).
     */
    static void embedActivities() throws Exception {
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
                TestEnv.app().getBaseContext());
        Object pm = TestEnv.app().getPackageManager();
        final Object inner = ReflectionHelpers.getField(pm, "mPM");
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm},
                (proxy, m, args) -> {
                    if (m.getName().equals("getSdkSandboxPackageName")) {
                        return "com.android.sdksandbox";
                    }
                    try {
                        return m.invoke(inner, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    /** The commands the simulated device applied since the last call. */
    static List<String> deviceLog() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimDevice")) {
            out.add(item.msg);
        }
        ShadowLog.clear();
        return out;
    }

    static boolean logged(String what) {
        for (String line : deviceLog()) {
            if (line.contains(what)) {
                return true;
            }
        }
        return false;
    }

    static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Taps the button labelled text in the latest dialog. */
    static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A pull down on a pull-to-refresh view, as a finger does it. */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 900, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 900, 0));
    }
}
