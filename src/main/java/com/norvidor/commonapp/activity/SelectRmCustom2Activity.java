/*
 * Draws one sub remote's custom buttons at their saved positions on a free-form layout and turns a
 * tapped button into the payload for the next screen. onCreate reads the device, sub remote, mode
 * flags and device type from the intent, then sets the title, button size and icon folder. It then
 * loads the records and builds the views; the size and folder must be set before initView uses
 * them. Each button carries its ButtonData as its tag, so the click handler needs no index lookup.
 * onActivityResult repeats the load and rebuild whenever a result arrives.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmCustom2Activity extends BaseActivity {

    private FrameLayout        mBoadyLayout;
    /**
     * Refilled by querAllButton on create and after every activity result; initView draws one
     * button per entry.
     */
    private List<ButtonData>   mIrButtonList = new ArrayList<ButtonData>();
    private ManageDevice       mDevice;
    private BitmapUtils        mBitmapUtils;
    private SubIRTableData     mSubIRTableData;
    private ButtonDataDao      mButtonDataDao;
    /**
     * Created on the first click and kept for later clicks.
     */
    private CodeDataDao        mCodeDataDao;
    /**
     * Width and height of every button, in pixels: 70 dp converted by CommonUnit.dip2px.
     */
    private int                mButtonWandH;
    /**
     * Built with a trailing separator, so a background file name can be appended directly.
     */
    private String             mButtonIconPath;

    private boolean            mEditGroupButton;
    private boolean            mAddRmTimer;
    private boolean            mFromEair;
    /**
     * Defaults to 10004 without INTENT_SENSOR; 10017 and 10018 force the single-code branch, and
     * 10004 picks A1AddIFTTTActivity.
     */
    private int                mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom2_layout);
        mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);

        // The INTENT_SUB_RM extra must be present; its name becomes the screen title.
        setTitle(mSubIRTableData.getName());
        mButtonWandH = CommonUnit.dip2px(this, 70);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        mButtonIconPath = Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator;
        // The layout must be bound and the list loaded before initView adds buttons to it.
        findView();
        querAllButton();
        initView();
    }

    private void findView() {
        mBoadyLayout = (FrameLayout) findViewById(R.id.custon_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        querAllButton();
        initView();
    }

    private void initView() {
        // Old buttons are removed first; without this, each rebuild would add a second copy of
        // every button.
        mBoadyLayout.removeAllViews();
        for (ButtonData button : mIrButtonList) {
            // Each record supplies its own stored x and y as the button position.
            addButton(button.getX(), button.getY(), button.getType(), button);
        }
    }

    /**
     * Builds one square button at the given offset inside the frame. The cast truncates
     * coordinates to whole pixels, so x 12.7 gives a left margin of 12.
     */
    private void addButton(float x, float y, int index, final ButtonData irButton) {
        Button mAddNewButton = new Button(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mButtonWandH, mButtonWandH);
        // TOP|LEFT gravity makes the margins offsets from the frame's top-left corner. Where
        // buttons overlap, later ones are drawn above earlier ones.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        mAddNewButton.setLayoutParams(layoutParams);
        // The background loads asynchronously from the device folder. A loaded bitmap is cropped
        // to a circle, and a failed load falls back to btn_rm_selector.
        mBitmapUtils.display(mAddNewButton, mButtonIconPath + irButton.getBackground(), new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
            }

            @Override
            public void onLoadFailed(View view, String url, Drawable drawable) {
                view.setBackgroundResource(R.drawable.btn_rm_selector);
            }
        });

        mAddNewButton.setTextColor(Color.WHITE);
        mAddNewButton.setMaxLines(2);
        mAddNewButton.setText(irButton.getName());
        mAddNewButton.setPadding(5, 5, 5, 5);
        // Names longer than two lines are cut with an ellipsis at the end.
        mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
        mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The record itself is the tag, which mButtonSingClick reads back on click.
        mAddNewButton.setTag(irButton);
        mAddNewButton.setOnClickListener(mButtonSingClick);
        mBoadyLayout.addView(mAddNewButton);
    }

    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds because this handler is attached only to buttons built by addButton.
            ButtonData data = (ButtonData) v.getTag();
            sendRmCode(data);
        }
    };

    /**
     * Loads the codes stored for the tapped button. A null or empty list shows the button_unstudy
     * toast instead of navigating, and a database error is only logged.
     */
    private void sendRmCode(final ButtonData buttonData) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            final List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            if (codeList != null && !codeList.isEmpty()) {
                final Intent intent = new Intent();
                // Group-button editing, the Eair flow and device types 10017 or 10018 need exactly
                // one code. A two-code button stops at the not_select_group_button toast; a
                // one-code button passes its code on as INTENT_CODE_DATA.
                if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                    if (codeList.size() > 1) {
                        CommonUnit.toastShow(this, R.string.not_select_group_button);
                        return;
                    } else {
                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) {
                            intent.setClass(SelectRmCustom2Activity.this, RmGroupButtonStudyActivity.class);
                        } else {
                            // The final intent is completed in this callback once a name is
                            // entered. The return below keeps the shared startActivity from
                            // running before that.
                            BLAlert.showEditAlert(SelectRmCustom2Activity.this, R.string.input_order_name_hint, "",
                                    new BLAlert.OnAlertClick() {

                                        @Override
                                        public void onClick(String value) {
                                            intent.putExtra("INTENT_DEVICE", mDevice);
                                            intent.putExtra("INTENT_NAME", value);
                                            intent.setClass(SelectRmCustom2Activity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                            startActivity(intent);
                                            SelectRmCustom2Activity.this.getParent().overridePendingTransition(R.anim.roll,
                                                    R.anim.roll_down);
                                            SelectRmCustom2Activity.this.finish();
                                        }
                                    });
                            return;
                        }
                    }
                } else {
                    // The timer path takes the whole button record, the sub remote and the flag,
                    // so multi-code buttons are allowed.
                    if (mAddRmTimer) {
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                        intent.setClass(SelectRmCustom2Activity.this, RmAddTimerTaskActivity.class);
                    } else {
                        BLAlert.showEditAlert(SelectRmCustom2Activity.this, R.string.input_order_name_hint, "",
                                new BLAlert.OnAlertClick() {
                                    @Override
                                    public void onClick(String value) {
                                        // Scene creation gets only ids, the button's and the
                                        // device's, plus the entered name.
                                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                                        intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
                                        intent.putExtra("INTENT_NAME", value);
                                        intent.setClass(SelectRmCustom2Activity.this, AddSceneActivity.class);
                                        startActivity(intent);
                                        SelectRmCustom2Activity.this.getParent().overridePendingTransition(R.anim.roll,
                                                R.anim.roll_down);
                                        SelectRmCustom2Activity.this.finish();
                                    }
                                });
                        return;
                    }
                }
                // Reached only by the group-study and timer paths; this screen stays open behind
                // the new one.
                startActivity(intent);
                // The transition animation is applied through the parent activity.
                SelectRmCustom2Activity.this.getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
            } else {
                CommonUnit.toastShow(this, R.string.button_unstudy);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void querAllButton() {
        try {
            if (mButtonDataDao == null)
                mButtonDataDao = new ButtonDataDao(getHelper());
            // Cleared only after the DAO is ready, then refilled from the index-ordered query. If
            // that query throws, the list is left empty.
            mIrButtonList.clear();
            mIrButtonList.addAll(mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
