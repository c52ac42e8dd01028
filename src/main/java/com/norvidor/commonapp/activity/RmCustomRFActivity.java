/*
 * Shows a sub-remote's custom buttons as round tiles at stored positions and sends each button's
 * stored codes to the device through RmUnit. onResume loads the last-pressed key and every button
 * for the sub-remote, and initView rebuilds the layout from mIrButtonList; onActivityResult
 * reloads the same way. A tap records the button as the last key, marks it green, and sends its
 * code rows, with mInSendCode skipping taps while a send is running. A long press opens a grid of
 * edit, timer and delete actions. The DAOs are created on first use and then shared by all
 * methods.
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.common.SharedFileUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.LastKeyDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.LastKey;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.commonapp.view.PressDarkButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmCustomRFActivity extends BaseActivity {
    private FrameLayout                 mBoadyLayout;
    private FrameLayout                 mFirstInLayout;
    private ProgressBar                 mProgressBar;

    private BitmapUtils                 mBitmapUtils;

    /**
     * Filled in edit, timer, delete order, which is why the long-press switch treats positions 0,
     * 1 and 2 as those actions.
     */
    private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    private ManageDevice                mDevice;
    private List<ButtonData>            mIrButtonList      = new ArrayList<ButtonData>();
    /**
     * Width and height of every tile, 70dp converted to pixels.
     */
    private int                         mButtonWandH;

    private RmUnit                      mRmUnit;
    /**
     * Folder of this device's button images, ending in a separator so a button's background file
     * name can be appended directly.
     */
    private String                      mButtonIconPath;
    private CodeDataDao                 mCodeDataDao;
    private ButtonDataDao               mButtonDataDao;
    private LastKeyDao                  mLastKeyDao;
    /**
     * Cached last-pressed key for this sub-remote; queryLastPressButton reads it only while it is
     * null, and saveLastKey updates it.
     */
    private LastKey                     mLastKey;
    private SubIRTableData              mSubIRTableData;
    private SharedFileUnit              mSharedFileUnit;
    /**
     * Tile currently shown in green, kept so saveLastKey can turn it back to white when another
     * tile is tapped.
     */
    private PressDarkButton                   mLastPressText;
    /**
     * Set to true and false by the send callbacks, so taps that arrive between them send nothing.
     */
    private boolean                     mInSendCode        = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rm_custom2_layout);

        // The device must already be set on the application before this screen opens, because
        // RmUnit and the image path use it straight away.
        mDevice = RmtApplaction.mControlDevice;

        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");

        mButtonWandH = CommonUnit.dip2px(this, 70.0F);
        mRmUnit = new RmUnit(mDevice, this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mButtonIconPath = Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator;
        mSharedFileUnit = new SharedFileUnit(this);

        findView();
        initDialogArray();
    }

    private void findView() {
        mBoadyLayout = (FrameLayout) findViewById(R.id.custon_layout);

        mFirstInLayout = (FrameLayout) findViewById(R.id.fisrt_in_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);

        // The first-use overlay shows while the stored flag for this sub-remote id is true;
        // tapping it hides it and records that it was seen.
        if (mSharedFileUnit.getCustom2FisrtIn(mSubIRTableData.getId())) {
            mFirstInLayout.setVisibility(View.VISIBLE);
        } else {
            mFirstInLayout.setVisibility(View.GONE);
        }

        mFirstInLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mFirstInLayout.setVisibility(View.GONE);
                mSharedFileUnit.putCustom2FisrtIn(mSubIRTableData.getId());
            }
        });

    }

    private void initDialogArray() {
        BLGrildAlert.BLGrildItem itemEdit = new BLGrildAlert.BLGrildItem();
        itemEdit.setIconResId(R.drawable.btn_edit_selector);
        itemEdit.setNameResId(R.string.edit);

        BLGrildAlert.BLGrildItem itemDelete = new BLGrildAlert.BLGrildItem();
        itemDelete.setIconResId(R.drawable.btn_delete_selector);
        itemDelete.setNameResId(R.string.delete);

        BLGrildAlert.BLGrildItem itemTimer = new BLGrildAlert.BLGrildItem();
        itemTimer.setIconResId(R.drawable.btn_timer_selector);
        itemTimer.setNameResId(R.string.timer_start);

        mRM2DialogItemList.add(itemEdit);
        mRM2DialogItemList.add(itemTimer);
        mRM2DialogItemList.add(itemDelete);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Buttons are reloaded from the database on any return, regardless of request or result
        // code.
        querAllButton();
        initView();

    }

    private void initView() {

        // Clearing the layout first means repeated calls rebuild the tiles instead of adding
        // duplicates.
        mBoadyLayout.removeAllViews();
        for (ButtonData data : mIrButtonList) {
            addButton(data.getX(), data.getY(), data.getType(), data);
        }
    }

    private void addButton(float x, float y, int index, ButtonData irButton) {

        // 添加新键
        PressDarkButton mAddNewButton = new PressDarkButton(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mButtonWandH, mButtonWandH);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Stored coordinates become pixel margins from the top-left corner, with fractions cut
        // off, so an x of 120.7 gives a margin of 120.
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        mAddNewButton.setLayoutParams(layoutParams);

        // 背景
        mBitmapUtils.display(mAddNewButton, mButtonIconPath + irButton.getBackground(), new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // The loaded image is cropped to a circle for the tile background; if loading
                // fails, the default selector drawable is used instead.
                container.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                container.setBackgroundResource(R.drawable.btn_rm_selector);
            }
        });

        // The tile whose index matches the saved last key's button index is drawn green and
        // remembered as the highlighted tile.
        if (mLastKey != null && irButton.getIndex() == mLastKey.getButtonIndex()) {
            mLastPressText = mAddNewButton;
            mAddNewButton.setTextColor(Color.GREEN);
        } else {
            mAddNewButton.setTextColor(Color.WHITE);
        }

        mAddNewButton.setMaxLines(2);
        mAddNewButton.setText(irButton.getName());
        mAddNewButton.setPadding(5, 5, 5, 5);
        mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
        mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        // The ButtonData travels on the view's tag so the shared click listeners can find which
        // button was pressed.
        mAddNewButton.setTag(irButton);
        mAddNewButton.setOnClickListener(mButtonSingClick);
        mAddNewButton.setOnLongClickListener(onLongClickListener);

        mBoadyLayout.addView(mAddNewButton);

    }

    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ButtonData data = (ButtonData) v.getTag();
            // The highlight is saved before sending, so it moves even when the send is skipped
            // because of mInSendCode or missing codes.
            saveLastKey(data, (PressDarkButton) v);
            sendRmCode(data);
        }
    };

    private void sendRmCode(final ButtonData buttonData) {
        try {
            if (!mInSendCode) {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }

                List<CodeData> list = mCodeDataDao.queryCodeByButtonId(buttonData.getId());

                // A button with no stored code rows sends nothing and shows no progress.
                if (list != null && !list.isEmpty()) {
                    mRmUnit.sendRmCode(list, new AsyncTaskCallBack() {

                        @Override
                        public void onPreExecute() {
                            mInSendCode = true;
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(SendDataResultInfo result) {

                            mInSendCode = false;
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final ButtonData buttonData = (ButtonData) v.getTag();

            BLGrildAlert.showAlert(RmCustomRFActivity.this, null, mRM2DialogItemList, new BLGrildAlert.OnAlertSelectId() {

                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                    case 0:
                        // The editor receives the button's index, not its database id, together
                        // with the sub-remote.
                        toEditCoustomButtonActivity(buttonData.getIndex());
                        break;
                    case 1:
                        toAddTimerActivity(buttonData);
                        break;
                    case 2:
                        deleteButton(buttonData);
                        break;
                    default:
                        break;
                    }
                }
            });
            // Returning true consumes the long press, so releasing the finger does not also
            // run mButtonSingClick.
            return true;
        }
    };

    private void toEditCoustomButtonActivity(int index) {
        Intent toEditRmActivity = new Intent(RmCustomRFActivity.this, RmEditCoustomButtonActivity.class);
        toEditRmActivity.putExtra("INTENT_INDEX", index);
        toEditRmActivity.putExtra("INTENT_SUB_RM", mSubIRTableData);
        toEditRmActivity.putExtra("INTENT_ACTION", true);
        startActivity(toEditRmActivity);
        // The transition is applied through the parent activity, so this screen is expected to run
        // inside a parent.
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void toAddTimerActivity(ButtonData buttonData) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }

            // A missing button or a button without code rows gets the button_unstudy toast instead
            // of opening the timer screen.
            if (buttonData == null) {
                CommonUnit.toastShow(RmCustomRFActivity.this, R.string.button_unstudy);
                return;
            }

            List<CodeData> list = mCodeDataDao.queryCodeByButtonId(buttonData.getId());

            if (list == null || list.isEmpty()) {
                CommonUnit.toastShow(RmCustomRFActivity.this, R.string.button_unstudy);
                return;
            }

            // A timer can be added only while the device holds fewer than 15 timer tasks; at 15 or
            // more, an error toast is shown.
            if (mDevice.getRm2TimerTaskInfoList().size() < 15) {

                Intent intent = new Intent(RmCustomRFActivity.this, RmAddTimerTaskActivity.class);
                intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
            } else {
                CommonUnit.toastShow(RmCustomRFActivity.this, R.string.err_timer_max_size);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void deleteButton(final ButtonData buttonData) {
        BLAlert.showAlert(RmCustomRFActivity.this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Only choice 0 of the confirmation dialog deletes the button.
                if (whichButton == 0) {
                    try {
                        if (mButtonDataDao == null) {
                            mButtonDataDao = new ButtonDataDao(getHelper());
                        }
                        // After the database delete, the button is also dropped from the in-memory
                        // list and the layout is redrawn without querying again.
                        mButtonDataDao.deleteButtonById(mDevice.getDeviceMac(), buttonData);
                        mIrButtonList.remove(buttonData);
                        initView();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last key is loaded before initView so that addButton can highlight the matching
        // tile.
        queryLastPressButton();
        querAllButton();
        initView();
    }

    private void querAllButton() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }

            mIrButtonList.clear();
            // The list is replaced with this sub-remote's custom buttons ordered by index; on a
            // database error it is left empty.
            mIrButtonList.addAll(mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureClick() {
        super.onGestureClick();
        Intent intent = new Intent();
        // The gesture opens the layout editor in RF mode for this sub-remote, started from the
        // parent activity.
        intent.setClass(RmCustomRFActivity.this.getParent(), EditRmCustom2Activity.class);
        intent.putExtra("INTENT_EDIT_RF", true);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void queryLastPressButton() {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }

            if (mLastKey == null) {
                // The last key is looked up by sub-remote id; if no row exists, mLastKey stays
                // null and no tile is highlighted.
                mLastKey = mLastKeyDao.queryForId(mSubIRTableData.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveLastKey(ButtonData data, PressDarkButton pressDarkButton) {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }

            if (mLastKey == null) {
                mLastKey = new LastKey();
                // A new last-key record uses the sub-remote id, so each sub-remote keeps at most
                // one record, which createOrUpdate overwrites.
                mLastKey.setSubIrId(mSubIRTableData.getId());
            }

            mLastKey.setButtonIndex(data.getIndex());
            mLastKeyDao.createOrUpdate(mLastKey);

            // The previous tile is reset to white before the pressed tile turns green, so only one
            // tile is highlighted at a time.
            if (mLastPressText != null) {
                mLastPressText.setTextColor(Color.WHITE);
            }

            pressDarkButton.setTextColor(Color.GREEN);
            mLastPressText = pressDarkButton;

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
