/*
 * Shows a grid of learned custom buttons for one sub remote and keeps it in step with the
 * database. onCreate fixes the device, the sub remote, the sender and the image loader and builds
 * the long-press menu. Each onResume re-queries the buttons into mButtonDataList and rebuilds the
 * grid from that list. Grid positions and view tags both follow mButtonDataList, so a tap at
 * position p and a long press on tag p refer to the same button, and the position one past the end
 * is the add cell. Adding, deleting and sending all go through DAOs created on first use.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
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
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.DraggableGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom panel of a sub remote (type 6): its custom buttons in a grid, as SelectRmCustom1Activity
 * shows them, followed by an add cell. A tap sends the button's codes; the add cell learns a new
 * code, stores it as a new button and opens the button editor for its name and image; a long
 * press offers edit, timer and delete.
 */
public class RmCustom1Actity extends BaseActivity {

    private DraggableGridView     mCustomGridView;
    /**
     * Cache of this panel's buttons in grid order; onResume refills it, deleteButton shrinks it,
     * and taps, long presses and addButton's index search read it.
     */
    private ArrayList<ButtonData> mButtonDataList = new ArrayList<ButtonData>();
    private List<BLGrildAlert.BLGrildItem> mDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
    private ButtonDataDao         mButtonDataDao;
    private CodeDataDao           mCodeDataDao;
    private ManageDevice          mControlDevice;
    private SubIRTableData        mSubIRTableData;
    private BitmapUtils           mBitmapUtils;
    private RmUnit                mRmUnit;
    /** True while a code is being sent; taps meanwhile are dropped. */
    private boolean               mInSendCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_layout);
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mRmUnit = new RmUnit(mControlDevice, this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        findView();
        setOnListener();
        initDialogArray();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor may have renamed a button or changed its image.
        queryAllButton();
        initView();
    }

    private void findView() {
        mCustomGridView = (DraggableGridView) findViewById(R.id.custom_griadview);
    }

    private void setOnListener() {
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTap(position);
            }
        });
    }

    /** Edit, timer, delete: the order sets the whichButton values in the long-press menu. */
    private void initDialogArray() {
        BLGrildAlert.BLGrildItem itemEdit = new BLGrildAlert.BLGrildItem();
        itemEdit.setIconResId(R.drawable.btn_edit_selector);
        itemEdit.setNameResId(R.string.edit);

        BLGrildAlert.BLGrildItem itemTimer = new BLGrildAlert.BLGrildItem();
        itemTimer.setIconResId(R.drawable.btn_timer_selector);
        itemTimer.setNameResId(R.string.timer_start);

        BLGrildAlert.BLGrildItem itemDelete = new BLGrildAlert.BLGrildItem();
        itemDelete.setIconResId(R.drawable.btn_delete_selector);
        itemDelete.setNameResId(R.string.delete);

        mDialogItemList.add(itemEdit);
        mDialogItemList.add(itemTimer);
        mDialogItemList.add(itemDelete);
    }

    private void queryAllButton() {
        // Cleared first, so a failed query leaves only the add cell instead of stale buttons; the
        // error is just printed.
        mButtonDataList.clear();
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mButtonDataList.addAll(mButtonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** One cell per button, in list order, then the add cell. */
    private void initView() {
        // Images sit in a folder per device MAC under IR_DATA_PATH; a button whose background is
        // icon_12.png is read from that folder.
        String buttonBasePath = Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac() + File.separator;

        // The grid is rebuilt from scratch on every call, so repeated onResume calls never stack
        // duplicate cells.
        mCustomGridView.removeAllViews();

        for (int i = 0; i < mButtonDataList.size(); i++) {
            TextView itemButton = createItemView(i);
            // Only type 0 buttons get an image and a label here; a button of any other type still
            // gets a cell and the long-press menu but stays blank.
            if (mButtonDataList.get(i).getType() == 0) {
                mBitmapUtils.display(itemButton, buttonBasePath + mButtonDataList.get(i).getBackground(), new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // A loaded image is cut to a circle; if the file cannot be loaded, the
                        // cell falls back to the standard round-button background.
                        view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
                    }

                    @Override
                    public void onLoadFailed(View view, String url, Drawable drawable) {
                        view.setBackgroundResource(R.drawable.btn_rm_selector);
                    }
                });
                itemButton.setText(mButtonDataList.get(i).getName());
            }
            itemButton.setOnLongClickListener(mOnLongClickListener);
            mCustomGridView.addView(itemButton);
        }

        // The add cell takes position size(), e.g. 3 with three buttons, which onItemTap treats as
        // add. It has no long-press listener.
        TextView addButton = createItemView(mButtonDataList.size());
        addButton.setBackgroundResource(R.drawable.btn_rm_selector);
        addButton.setText("+");
        mCustomGridView.addView(addButton);
    }

    private TextView createItemView(int position) {
        TextView itemButton = new TextView(RmCustom1Actity.this);
        itemButton.setPadding(5, 35, 5, 5);
        itemButton.setTextColor(Color.WHITE);
        itemButton.setMaxLines(2);
        itemButton.setGravity(Gravity.CENTER);
        itemButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The long press finds the button by this position; the grid reports taps itself.
        itemButton.setTag(position);
        return itemButton;
    }

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The tag set in createItemView indexes mButtonDataList; this holds because the list
            // and the grid are always rebuilt together.
            final ButtonData buttonData = mButtonDataList.get((Integer) v.getTag());
            BLGrildAlert.showAlert(RmCustom1Actity.this, null, mDialogItemList, new BLGrildAlert.OnAlertSelectId() {

                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                    case 0:
                        // Edit passes the button's panel index, not its id, the same way addButton
                        // opens the editor for a new button.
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
            return true;
        }
    };

    private void onItemTap(int position) {
        // Example: with buttons at positions 0 to 2, a tap at 3 is the add cell and starts adding
        // a button.
        if (position < mButtonDataList.size()) {
            sendRmCode(mButtonDataList.get(position));
        } else {
            addButton();
        }
    }

    private void sendRmCode(ButtonData buttonData) {
        // Taps during a send are dropped rather than queued; the flag is raised in onPreExecute
        // and lowered in onPostExecute whatever the result.
        if (mInSendCode) {
            return;
        }
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            // A button without codes shows button_unstudy instead of sending.
            if (codeList == null || codeList.isEmpty()) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {

                @Override
                public void onPreExecute() {
                    mInSendCode = true;
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    mInSendCode = false;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Learns a code and stores it as a new button: the next id, the index after the highest of
     * this panel, the default name and the image name icon_<id>.png. The editor then opens for it.
     */
    private void addButton() {
        // The result's data becomes the new button's code, so all storing happens in
        // onPostExecute.
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                try {
                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(getHelper());
                    }
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    // Example: indexes 0, 3 and 1 give index 4, and an empty panel gives 0, so
                    // indexes stay unique within the panel.
                    int index = 0;
                    for (ButtonData data : mButtonDataList) {
                        if (data.getIndex() >= index) {
                            index = data.getIndex() + 1;
                        }
                    }
                    ButtonData buttonData = new ButtonData();
                    // The id follows the last row of all buttons across every sub remote, as
                    // queryForAll returns them; an empty table starts at 1.
                    List<ButtonData> list = mButtonDataDao.queryForAll();
                    if (list == null || list.isEmpty()) {
                        buttonData.setId(1L);
                    } else {
                        buttonData.setId(list.get(list.size() - 1).getId() + 1L);
                    }
                    buttonData.setName(getString(R.string.custom));
                    buttonData.setIndex(index);
                    buttonData.setSubIRId(mSubIRTableData.getId());
                    // The image name reuses the id, e.g. id 12 gives icon_12.png, which initView
                    // reads from the device's folder.
                    buttonData.setBackground("icon_" + buttonData.getId() + ".png");
                    mButtonDataDao.createOrUpdate(buttonData);

                    CodeData codeData = new CodeData();
                    codeData.setButtonId(buttonData.getId());
                    codeData.setIrCode(resultData.data);
                    // Button and code rows are written separately; any exception in these steps is
                    // printed and shown as save_fail.
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(RmCustom1Actity.this, R.string.save_success);

                    // The editor opens by the new index; onResume reloads the grid on return, so
                    // the new button appears.
                    toEditCoustomButtonActivity(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmCustom1Actity.this, R.string.save_fail);
                }
            }
        });
    }

    private void toEditCoustomButtonActivity(int index) {
        Intent intent = new Intent(RmCustom1Actity.this, RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        // The transition is set on the parent activity that hosts this panel.
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void toAddTimerActivity(ButtonData buttonData) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            List<CodeData> list = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            if (list == null || list.isEmpty()) {
                CommonUnit.toastShow(RmCustom1Actity.this, R.string.button_unstudy);
                return;
            }
            // The same limit of 15 that RmAddTimerTaskActivity uses, checked here only against the
            // current list.
            if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                Intent intent = new Intent(RmCustom1Actity.this, RmAddTimerTaskActivity.class);
                intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
            } else {
                CommonUnit.toastShow(RmCustom1Actity.this, R.string.err_timer_max_size);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteButton(final ButtonData buttonData) {
        BLAlert.showAlert(RmCustom1Actity.this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // whichButton 0 is the confirming choice; any other choice leaves the button as it
                // is.
                if (whichButton == 0) {
                    try {
                        if (mButtonDataDao == null) {
                            mButtonDataDao = new ButtonDataDao(getHelper());
                        }
                        // The device MAC goes with the button into deleteButtonById; the cached
                        // list and the grid are then updated in memory without querying again.
                        mButtonDataDao.deleteButtonById(mControlDevice.getDeviceMac(), buttonData);
                        mButtonDataList.remove(buttonData);
                        initView();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
