/*
 * Editor for the free-position custom panel of one sub remote. onResume reloads the panel's
 * buttons from the database, ordered by index, and rebuilds them as squares placed by their stored
 * x/y margins. The shared mDragListener then either moves a button and saves its new margins or,
 * on a tap, opens a three-item menu for edit, learn and delete. Learning goes through RmUnit, and
 * the learned code replaces the button's stored code; a learn with no button creates the button
 * first. The DAOs are created on first use and reused.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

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
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the free-position custom panel of the sub remote "INTENT_SUB_RM" (RmCustomRFActivity
 * and RmCustom2Activity draw it). The add button learns a code and places a new button; a button
 * is dragged to move it (x/y saved as the pixel margins of its 70 dp square), and a tap offers
 * edit (name and image), learn again and delete.
 */
public class EditRmCustom2Activity extends TitleActivity {

    private FrameLayout         mBoadyLayout;
    private FrameLayout         mFirstInLayout;

    private ManageDevice        mDevice;
    private SubIRTableData      mSubIRTableData;
    private RmUnit              mRmUnit;
    private BitmapUtils         mBitmapUtils;
    private SharedFileUnit      mSharedFileUnit;
    private ButtonDataDao       mButtonDataDao;
    private CodeDataDao         mCodeDataDao;
    private String              mButtonIconPath;
    /**
     * Side of every button in px, the 70 dp square.
     */
    private int                 mButtonWandH;
    /** Moves shorter than this, in px, count as a tap. */
    private int                 mTouchSlop;

    /**
     * The panel's button records, reloaded in onResume and changed by intoStudyCode and
     * deleteButton; also used to pick the next index.
     */
    private List<ButtonData>    mIrButtonList = new ArrayList<ButtonData>();
    private List<BLGrildAlert.BLGrildItem> mDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_rm_custom2_layout);
        setBackVisible();
        setTitle(R.string.edit);
        mDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mRmUnit = new RmUnit(mDevice, this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mSharedFileUnit = new SharedFileUnit(this);
        // Button images live in a per-device folder named by the MAC; a button's background field
        // is the file name inside that folder.
        mButtonIconPath = Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator;
        mButtonWandH = CommonUnit.dip2px(this, 70.0F);
        // Without this slack, the small jitter of a finger would turn every tap into a drag and
        // the button menu would never open.
        mTouchSlop = CommonUnit.dip2px(this, 8.0F);

        findView();
        setListener();
        initDialogArray();
    }

    private void findView() {
        mBoadyLayout = (FrameLayout) findViewById(R.id.custon_layout);
        mFirstInLayout = (FrameLayout) findViewById(R.id.fisrt_in_layout);

        // The hint overlay shows until the user taps it once for this sub remote; the flag is kept
        // per sub-remote id by SharedFileUnit.
        if (mSharedFileUnit.getCustom2EditFisrtIn(mSubIRTableData.getId())) {
            mFirstInLayout.setVisibility(View.VISIBLE);
        } else {
            mFirstInLayout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mFirstInLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mFirstInLayout.setVisibility(View.GONE);
                mSharedFileUnit.putCustom2EditFisrtIn(mSubIRTableData.getId());
            }
        });

        setAddButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Null makes intoStudyCode create a new button once learning returns.
                intoStudyCode(null);
            }
        });
    }

    /** Edit, learn, delete: the order sets the whichButton values of the button menu. */
    private void initDialogArray() {
        BLGrildAlert.BLGrildItem itemEdit = new BLGrildAlert.BLGrildItem();
        itemEdit.setIconResId(R.drawable.btn_edit_selector);
        itemEdit.setNameResId(R.string.edit);

        BLGrildAlert.BLGrildItem itemStudy = new BLGrildAlert.BLGrildItem();
        itemStudy.setIconResId(R.drawable.btn_study_selector);
        itemStudy.setNameResId(R.string.study_sing_button);

        BLGrildAlert.BLGrildItem itemDelete = new BLGrildAlert.BLGrildItem();
        itemDelete.setIconResId(R.drawable.btn_delete_selector);
        itemDelete.setNameResId(R.string.delete);

        mDialogItemList.add(itemEdit);
        mDialogItemList.add(itemStudy);
        mDialogItemList.add(itemDelete);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button editor may have changed a name or an image.
        querAllButton();
        initView();
    }

    private void querAllButton() {
        try {
            // The DAO is made here, before any touch or menu action can run; savePosition,
            // intoStudyCode and deleteButton use it without a null check.
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mIrButtonList.clear();
            mIrButtonList.addAll(mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // All views are dropped and rebuilt from the list, so the panel always matches the loaded
        // records.
        mBoadyLayout.removeAllViews();
        for (ButtonData data : mIrButtonList) {
            addButton(data);
        }
    }

    private void addButton(ButtonData irButton) {
        Button button = new Button(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mButtonWandH, mButtonWandH);
        // LEFT|TOP makes the margins offsets from the panel's top-left corner, which is how x and
        // y are stored.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = (int) irButton.getX();
        layoutParams.topMargin = (int) irButton.getY();
        button.setLayoutParams(layoutParams);

        mBitmapUtils.display(button, mButtonIconPath + irButton.getBackground(), new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // A loaded image is cut to a circle and used as the background, so the button's
                // text stays drawn on top of it.
                container.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // A missing image file falls back to the default button drawable.
                container.setBackgroundResource(R.drawable.btn_rm_selector);
            }
        });

        button.setTextColor(Color.WHITE);
        button.setMaxLines(2);
        button.setText(irButton.getName());
        button.setPadding(5, 5, 5, 5);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        // The tag carries the record, so the shared touch listener knows which button it is
        // handling.
        button.setTag(irButton);
        button.setOnTouchListener(mDragListener);

        mBoadyLayout.addView(button);
    }

    /**
     * Drags a button inside the panel. On release the new position is stored; a release without
     * a move opens the button menu.
     */
    private View.OnTouchListener mDragListener = new View.OnTouchListener() {

        // One listener serves all buttons, so these fields hold a single gesture at a time and are
        // reset on every ACTION_DOWN.
        private float mDownX;
        private float mDownY;
        private int   mStartLeft;
        private int   mStartTop;
        private boolean mMoved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag;
                // view-relative coordinates would shift under the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartLeft = params.leftMargin;
                mStartTop = params.topMargin;
                mMoved = false;
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Once past the slack on either axis, the gesture stays a drag even if the finger
                // comes back; for example, with 16 px of slack, dx 20 and then dx 3 still moves
                // the button.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    // Kept inside the panel.
                    int maxLeft = Math.max(0, mBoadyLayout.getWidth() - mButtonWandH);
                    int maxTop = Math.max(0, mBoadyLayout.getHeight() - mButtonWandH);
                    // The margin is the start position plus the finger's offset, clamped to
                    // 0..max; for example, with a 500 px wide panel, a 140 px button, a start of
                    // 400 and dx +100, it is min(360, 500) = 360.
                    params.leftMargin = Math.min(maxLeft, Math.max(0, (int) (mStartLeft + dx)));
                    params.topMargin = Math.min(maxTop, Math.max(0, (int) (mStartTop + dy)));
                    v.setLayoutParams(params);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (mMoved) {
                    // Only the final margins are saved, once per drag, not on each move.
                    savePosition((ButtonData) v.getTag(), params.leftMargin, params.topMargin);
                } else {
                    showButtonMenu((ButtonData) v.getTag());
                }
                break;
            // A cancelled gesture neither saves nor opens the menu; a moved button stays where it
            // was dropped until the next rebuild restores its stored position.
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                break;
            default:
                break;
            }
            // Returning true keeps the gesture's events coming to this listener, so the Button's
            // own click handling never runs.
            return true;
        }
    };

    private void savePosition(ButtonData buttonData, int x, int y) {
        try {
            buttonData.setX(x);
            buttonData.setY(y);
            // The record from the tag is changed in place, so mIrButtonList sees the new x/y too;
            // a failed write leaves the screen and list moved but the database unchanged.
            mButtonDataDao.createOrUpdate(buttonData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showButtonMenu(final ButtonData buttonData) {
        BLGrildAlert.showAlert(this, null, mDialogItemList, new BLGrildAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    // The editor is given the button's index within the panel, not its id.
                    toEditCoustomButtonActivity(buttonData.getIndex());
                    break;
                case 1:
                    intoStudyCode(buttonData);
                    break;
                case 2:
                    deleteButton(buttonData);
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void toEditCoustomButtonActivity(int index) {
        Intent intent = new Intent(this, RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        intent.putExtra("INTENT_ACTION", true);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Learns a code for the button, or for a new one when buttonData is null. A new button gets
     * the next id, the index after the highest of the panel, the default name, the image name
     * icon_<id>.png and the top-left corner; it then shows at once.
     */
    private void intoStudyCode(final ButtonData buttonData) {
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                try {
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    ButtonData studyButton = buttonData;
                    if (studyButton == null) {
                        studyButton = new ButtonData();
                        // The new id is the id of the last record queryForAll returns, plus one;
                        // for example, records with ids 3, 7, 9 in that order give 10, and an
                        // empty table gives 1.
                        List<ButtonData> list = mButtonDataDao.queryForAll();
                        if (list == null || list.isEmpty()) {
                            studyButton.setId(1L);
                        } else {
                            studyButton.setId(list.get(list.size() - 1).getId() + 1L);
                        }
                        int index = 0;
                        // The index is one past the highest in this panel; for example, indexes 0,
                        // 2, 5 give 6, and an empty panel gives 0.
                        for (ButtonData data : mIrButtonList) {
                            if (data.getIndex() >= index) {
                                index = data.getIndex() + 1;
                            }
                        }
                        studyButton.setIndex(index);
                        studyButton.setSubIRId(mSubIRTableData.getId());
                        studyButton.setName(getString(R.string.custom));
                        studyButton.setBackground("icon_" + studyButton.getId() + ".png");
                        studyButton.setX(0);
                        studyButton.setY(0);
                        // The button is stored before its code, so the code row can refer to its
                        // id.
                        mButtonDataDao.createOrUpdate(studyButton);
                        mIrButtonList.add(studyButton);
                        // The new button is drawn at once instead of rebuilding the whole panel.
                        addButton(studyButton);
                    }
                    // The button's old codes are deleted first, so it holds only the latest
                    // learned code.
                    mCodeDataDao.deleteCodeByButtonId(studyButton.getId());
                    CodeData codeData = new CodeData();
                    codeData.setButtonId(studyButton.getId());
                    codeData.setIrCode(resultData.data);
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(EditRmCustom2Activity.this, R.string.save_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(EditRmCustom2Activity.this, R.string.save_fail);
                }
            }
        });
    }

    private void deleteButton(final ButtonData buttonData) {
        BLAlert.showAlert(this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Only choice 0 of the alert deletes; any other choice leaves the button.
                if (whichButton == 0) {
                    try {
                        // The record is deleted using the device MAC, then dropped from the list,
                        // and the panel is rebuilt from the list.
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
}
