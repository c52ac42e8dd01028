/*
 * Hosts one remote-control screen inside its own window. It reads the sub-remote from the intent,
 * picks a child activity from the sub-remote's type and embeds that child's window in a
 * ViewFlipper through the LocalActivityManager. The incoming mode extras are copied into the
 * child's intent, so the child sees the same request. The title bar shows the sub-remote name and
 * changes colour scheme by type, and both the title text and the return button close the host with
 * a roll-down animation.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.OnSingleClickListener;

/**
 * @Title: SelectRmMenuActivity.java
 * @Description: 选择遥控设备
 */
public class SelectRmMenuActivity extends BaseActivity {

    /**
     * Holds only the embedded child window; switchActivity clears it before adding a new one.
     */
    private ViewFlipper         mRmBody;                //body
    private TextView            mTitleText;             //标题文本
    private Button              mReturnButton;          //标题返回

    private RelativeLayout      mTitleLayout;

    /**
     * Read from INTENT_SUB_RM; when it is absent no child is started and only the title bar
     * remains.
     */
    private SubIRTableData      mCurretIrData;          //遥控信息
    /**
     * The embedded child's id in the LocalActivityManager, equal to the menu type; it is 0 until a
     * type is chosen.
     */
    private int                 mSelectedMenu;
    private boolean             mEditGroupButton;
    private boolean             mAddTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_menu_layout);

        // Read here and forwarded unchanged to the child; the host does not act on these flags
        // itself.
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);

        findView();
        // Runs after findView because toMenuActivity writes into the title views.
        toSwitchActivity(getIntent());
    }

    /**
     * @Title: toSwitchActivity
     * @Description: //根据数据类型显示遥控版类型
     * @param intent
     * @return void
     * @throws
     */
    private void toSwitchActivity(Intent intent) {
        mCurretIrData = (SubIRTableData) intent.getSerializableExtra("INTENT_SUB_RM");
        if (mCurretIrData != null) {
            toMenuActivity(mCurretIrData.getType());
        }

    }

    /**
     * @Title: findView
     * @Description: //初始化控件
     * @throws
     */
    private void findView() {
        mRmBody = (ViewFlipper) findViewById(R.id.rm_body);
        mTitleText = (TextView) findViewById(R.id.title);
        mReturnButton = (Button) findViewById(R.id.btn_home);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // The title text and the return button both close the host with the same roll-down
        // animation.
        mTitleText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });

        mReturnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });
    }

    /**
     * @Title: toMenuActivity
     * @Description: //根据类型显示遥控版
     * @param selectMenu
     * @return void
     * @throws
     */
    private void toMenuActivity(int selectMenu) {
        // White is the default title scheme; types 0 and 1 switch to blue below, and type 5 also
        // removes the title background.
        mTitleText.setText(mCurretIrData.getName());
        setWhiteTite();
        Intent intent = new Intent();
        intent.putExtra("INTENT_SUB_RM", mCurretIrData);
        // Copied from the host intent; INTENT_SENSOR keeps the same 10004 default that the
        // children use.
        intent.putExtra("INTENT_DEVICE", getIntent().getSerializableExtra("INTENT_DEVICE"));
        intent.putExtra("INTENT_SCENE", getIntent().getSerializableExtra("INTENT_SCENE"));
        intent.putExtra("INTENT_FROM_EAIR", getIntent().getBooleanExtra("INTENT_FROM_EAIR", false));
        intent.putExtra("INTENT_SENSOR", getIntent().getIntExtra("INTENT_SENSOR", 10004));
        intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
        intent.putExtra("INTENT_ADD_TIMER", mAddTimer);
        // Types 0 to 10, 12 and 13 map to child screens. Example: type 1 sets a blue title and
        // embeds SelectRmGestureActivity under id "1". Type 11 or any other value falls to
        // default, and the body stays empty under a white title.
        switch (selectMenu) {
            case 0:
                setBlueTite();
                intent.setClass(SelectRmMenuActivity.this, SelectAcActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 1:
                setBlueTite();
                intent.setClass(SelectRmMenuActivity.this, SelectRmGestureActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 2:
                intent.setClass(SelectRmMenuActivity.this, SelectRm315Activity.class);
                switchActivity(intent, selectMenu);
                break;
            case 3:
                intent.setClass(SelectRmMenuActivity.this, SelectRmTvActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 4:
                intent.setClass(SelectRmMenuActivity.this, SelectRmSoundActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 5:
                mTitleLayout.setBackgroundDrawable(null);
                intent.setClass(SelectRmMenuActivity.this, SelectRmCustomAcActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 6:
                intent.setClass(SelectRmMenuActivity.this, SelectRmCustom1Activity.class);
                switchActivity(intent, selectMenu);
                break;
            case 7:
                intent.setClass(SelectRmMenuActivity.this, SelectRmCustom2Activity.class);
                switchActivity(intent, selectMenu);
                break;
            case 8:
                intent.setClass(SelectRmMenuActivity.this, SelectRmMiAcvivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 9:
                intent.setClass(SelectRmMenuActivity.this, SelectRmAppTvActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 10:
                intent.setClass(SelectRmMenuActivity.this, SelectRmDishActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 12:
                intent.setClass(SelectRmMenuActivity.this, SelectRm315SwitchOneActivity.class);
                switchActivity(intent, selectMenu);
                break;
            case 13:
                intent.setClass(SelectRmMenuActivity.this, SelectRm315SwitchThreeActivity.class);
                switchActivity(intent, selectMenu);
                break;
            default:
                break;
        }

    }

    /**
     * Re-embeds the given intent under the current menu id, so it reuses the same
     * LocalActivityManager key.
     */
    public void switchActivity(Intent intent) {
        switchActivity(intent, mSelectedMenu);
    }

    public void switchActivity(Intent intent, int selectMenu) {
        if (mSelectedMenu != selectMenu) {
            mSelectedMenu = selectMenu;
        }

        // The menu number as text is the child's id in the LocalActivityManager; only the child's
        // decor view goes into the flipper.
        View view = getLocalActivityManager().startActivity(String.valueOf(mSelectedMenu), intent)
            .getDecorView();

        // Removing the old views first leaves a single child in the flipper, so showNext wraps
        // back to the view just added.
        mRmBody.removeAllViews();
        mRmBody.addView(view);
        mRmBody.showNext();

        // 隐藏软件盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by the previous child, using the host window's token.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Default title scheme: white return text, white back arrow and white title.
     */
    private void setWhiteTite() {
        mReturnButton.setTextColor(Color.WHITE);
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_back, 0, 0, 0);
        mTitleText.setTextColor(Color.WHITE);
    }

    /**
     * Scheme for types 0 and 1: selector-coloured return text, the btn_return arrow and dark title
     * text.
     */
    private void setBlueTite() {
        mReturnButton.setTextColor(getResources().getColorStateList(R.color.title_btn_text_selector));
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_return, 0, 0, 0);
        mTitleText.setTextColor(getResources().getColor(R.color.eair_text_black));
    }
}
