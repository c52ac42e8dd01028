/*
 * Lets the user name a learned IR code, choose an AC mode and a temperature, then saves a button
 * record and its code to the database on a background task before closing the screen. Intent
 * extras supply the button being edited (or none for a new one), the sub-remote, a position index
 * and the learned code bytes. The two pickers store their choices in fields and call initView to
 * redraw the selector buttons. SaveCodeTask reads those fields and the on-screen texts, writes the
 * ButtonData first so its id exists, then replaces any code rows for that id.
 */
package com.norvidor.commonapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.BLWheelAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

public class RmCustomAcSaveActivity extends TitleActivity {
    /**
     * Selected mode, drawn by the switch in initView and stored as the button's type on save; the
     * default of 1 shows the cool label and icon.
     */
    private int        mCurrentMode = 1;
    /**
     * Upper bound of the temperature wheel; with MIN_TEM it limits picks to 16 through 33.
     */
    private final int  MAX_TEM      = 33;
    private final int  MIN_TEM      = 16;
    /**
     * Shown through format_tem_unit on the temperature button, and that text is appended to the
     * saved name.
     */
    private int        mCurrentTem  = 28;
    /**
     * Stays null when a new button is being created; the save task then builds one and assigns its
     * id, index and sub-remote.
     */
    private ButtonData mButtonData;
    /**
     * Falls back to 1 when the extra is absent, and is only written into newly created buttons.
     */
    private int        mIndex;
    /**
     * Learned code bytes that are stored unchanged as the CodeData's IR code.
     */
    private byte[]     mStudyCode;
    private SubIRTableData mSubIRTableData;

    private EditText   mItemNameText;

    private Button     mSelectModeButton;
    private Button     mSelectTemButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_custom_button_save_layout);
        setBackVisible();
        setTitle(R.string.naming_pattern);

        mButtonData = (ButtonData) getIntent().getSerializableExtra("INTENT_EDIT_BUTTON");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mIndex = getIntent().getIntExtra("INTENT_POSITION", 1);
        mStudyCode = getIntent().getByteArrayExtra("INTENT_CODE_DATA");

        findView();
        setListener();
        // Must run after findView because it sets text and icons on the looked-up buttons.
        initView();
    }

    private void findView() {
        mItemNameText = (EditText) findViewById(R.id.item_name);
        mSelectModeButton = (Button) findViewById(R.id.btn_select_mode);
        mSelectTemButton = (Button) findViewById(R.id.btn_select_tem);
    }

    private void setListener() {

        mSelectModeButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                final String[] modes = getResources().getStringArray(R.array.ac_mode_array);
                BLListAlert.showAlert(RmCustomAcSaveActivity.this, getString(R.string.select_ac_mode), modes, null, new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // The chosen list position becomes the mode directly, so the order of
                        // ac_mode_array decides which label initView shows for each pick.
                        mCurrentMode = whichButton;
                        initView();
                    }
                }, null);
            }
        });

        mSelectTemButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                BLWheelAlert.showAlert(RmCustomAcSaveActivity.this, R.string.select_ac_mode_tem, mCurrentTem, MIN_TEM, MAX_TEM, new BLWheelAlert.OnAlertClick() {

                    @Override
                    public void onClick(int value) {
                        mCurrentTem = value;
                        initView();
                    }
                });
            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A new task is created on each tap because an AsyncTask instance can run only
                // once.
                new SaveCodeTask().execute();
            }
        });
    }

    private void initView() {
        // Values outside 0 to 4 reach the default branch and leave the previous label and icon in
        // place.
        switch (mCurrentMode) {
        case 1:
            mSelectModeButton.setText(R.string.ac_mode_cool);
            mSelectModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cold2, 0, R.drawable.arrow_small_right, 0);

            break;
        case 0:
            mSelectModeButton.setText(R.string.ac_mode_hot);
            mSelectModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_sun2, 0, R.drawable.arrow_small_right, 0);

            break;
        case 3:
            mSelectModeButton.setText(R.string.ac_mode_ventilate);
            mSelectModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_wind2, 0, R.drawable.arrow_small_right, 0);

            break;
        case 2:
            mSelectModeButton.setText(R.string.ac_mode_arefaction);
            mSelectModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_rain2, 0, R.drawable.arrow_small_right, 0);

            break;
        case 4:
            mSelectModeButton.setText(R.string.ac_mode_auto);
            mSelectModeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto2, 0, R.drawable.arrow_small_right, 0);

            break;

        default:
            break;
        }

        mSelectTemButton.setText(getString(R.string.format_tem_unit, mCurrentTem));
    }

    class SaveCodeTask extends AsyncTask<Void, Void, Void> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = MyProgressDialog.createDialog(RmCustomAcSaveActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                if (mButtonData == null) {
                    mButtonData = new ButtonData();
                    List<ButtonData> list = buttonDataDao.queryForAll();
                    if (list != null && !list.isEmpty()) {
                        // A new id is the last listed row's id plus one, so a last id of 7 gives
                        // 8; an empty table starts at 1.
                        mButtonData.setId(list.get(list.size() - 1).getId() + 1L);
                    } else {
                        mButtonData.setId(1L);
                    }
                    mButtonData.setIndex(mIndex);
                    // New buttons need the INTENT_SUB_RM extra, because its id links the button to
                    // its sub-remote.
                    mButtonData.setSubIRId(mSubIRTableData.getId());
                }
                // The stored name joins the typed text with the temperature label, so "Bed" with
                // 28 selected gives "Bed" followed by the format_tem_unit text for 28.
                mButtonData.setName(mItemNameText.getText().toString() + mSelectTemButton.getText().toString());
                mButtonData.setType(mCurrentMode);

                // The button row is written before the code row so that getId returns the id the
                // code will reference.
                buttonDataDao.createOrUpdate(mButtonData);

                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                // Removing earlier codes first keeps a single code row per button when an existing
                // button is re-saved.
                codeDataDao.deleteCodeByButtonId(mButtonData.getId());

                CodeData data = new CodeData();
                data.setButtonId(mButtonData.getId());
                data.setIrCode(mStudyCode);

                codeDataDao.createOrUpdate(data);

            } catch (SQLException e) {
                // A database error is only logged; onPostExecute still dismisses the dialog and
                // leaves the screen.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            // Runs after the dialog is dismissed so the progress dialog does not outlive the
            // activity.
            back();
        }

    }
}
