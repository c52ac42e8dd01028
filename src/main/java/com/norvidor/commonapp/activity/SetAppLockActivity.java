/*
 * Sets a gesture lock in two draws. The first pattern is kept and shown in the small preview. A
 * matching second draw enables the lock for the current user and closes the screen. A mismatch
 * clears both and restarts with a toast. initView, which switches the hint text, runs only after a
 * draw, not from onCreate.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.view.NinePointLineView;
import com.norvidor.commonapp.view.NinePointView;

public class SetAppLockActivity extends BaseActivity {

    private NinePointView  mNinePointView;
    private TextView       mDrawPasswordHint;
    private NinePointLineView mPasswordLock;
    private String         mLastPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_app_lock_layout);

        findView();
        setListener();

    }

    private void findView() {
        mDrawPasswordHint = (TextView) findViewById(R.id.draw_password_hint);
        mPasswordLock = (NinePointLineView) findViewById(R.id.password_lock);
        mNinePointView = (NinePointView) findViewById(R.id.small_nine_view);
    }

    private void setListener() {

        mPasswordLock.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {

            @Override
            public void drawEnd(String passWord) {
                // An empty mLastPassword marks the first draw, so the draw just made becomes the
                // pattern to confirm.
                if (TextUtils.isEmpty(mLastPassword)) {
                    mLastPassword = passWord;
                    mNinePointView.setNineValue(passWord);

                } else {

                    if (mLastPassword.equals(passWord)) {
                        setLockPassword();
                    } else {

                        // On a mismatch the stored pattern is cleared, so the next draw starts
                        // over as a first draw.
                        mLastPassword = null;
                        mNinePointView.clearView();
                        CommonUnit.toastShow(SetAppLockActivity.this, R.string.password_not_equal);
                    }
                }

                // Runs after every branch, so the hint always matches the state the draw left
                // behind.
                initView();
            }
        });

    }

    private void setLockPassword() {
        // Stores the confirmed pattern with the enabled flag for the current user id, then closes
        // the screen.
        mApplication.mUserInfoUnit.setAppPasswordLockEnable(true, mApplication.mUserInfoUnit.getUserId(), mLastPassword);
        back();
    }

    private void initView() {
        if (TextUtils.isEmpty(mLastPassword)) {
            mDrawPasswordHint.setText(R.string.draw_gestures_password);
        } else {
            mDrawPasswordHint.setText(R.string.draw_gestures_password_agin);
        }
    }
}
