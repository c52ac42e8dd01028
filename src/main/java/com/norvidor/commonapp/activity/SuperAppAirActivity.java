/*
 * Screen for controlling a device that has power, wind, mode and on/off feature toggles, and that
 * reports air quality, temperature and humidity. onCreate takes the device from
 * RmtApplaction.mControlDevice, and init loads its JSON description files and control-code file
 * from a directory per device type. Every user action edits mSuperAirCurrentInfo in place and then
 * calls controlDevice. controlDevice turns the whole state into a key with getKey, looks up a code
 * string, converts it to bytes and sends it with command 101. A successful reply is parsed into a
 * new state object, and initView redraws everything from it.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blsuperappparse.BLSuperAppParse;
import com.norvidor.blsuperappparse.data.SuperAirCurrentInfo;
import com.norvidor.blsuperappparse.data.SuperAirInfo;
import com.norvidor.blsuperappparse.data.SuperAirOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAirRealData;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.OldModuleNetUnit;
import com.norvidor.commonapp.view.BLWheelAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuperAppAirActivity extends BaseActivity {
    
    private Button mBackButton;
    private Button mWindButton;
    private Button mModeButton;
    private Button mPowerOffButton;
    private Button mPowerOnButton;
    private RelativeLayout mAirStateLayout;
    private TextView mTitileView;
    private TextView mAirView;
    private TextView mTemView;
    private TextView mHumView;
    private FrameLayout mCloseLayout;
    private View mAiryout;
    private GridView mMoreGridView;
    private MoreAdapter mMoreAdapter;
    
    private BLSuperAppParse mBlSuperAppParse;
    private OldModuleNetUnit mOldModuleNetUnit;
    /**
     * Read from the application's static mControlDevice, so that field must be set before this
     * activity starts.
     */
    private ManageDevice mDevice;
    private Animation mRotateAnimation;
    private List<MoreInfo> mMoreList = new ArrayList<MoreInfo>();
    private Vibrator mVibrator;
    private SettingUnit mSettingUnit;
    /**
     * Live device state; its mode and wind values are indices into the mSuperAirInfo tables, and
     * its air value indexes the mSuperAirRealData air table. Replaced wholesale after each
     * successful send.
     */
    private SuperAirCurrentInfo mSuperAirCurrentInfo;
    /**
     * Capabilities from the dnaInfo file: a mode table that may be null, a wind table, and a
     * "more" flag array whose first six entries getKey reads.
     */
    private SuperAirInfo mSuperAirInfo;
    /**
     * From the dnaRealInfo file; its air table maps the state's air index to a quality level 0 to
     * 3 in initView.
     */
    private SuperAirRealData mSuperAirRealData;
    /**
     * Labels parallel to mSuperAirInfo.getWind(), so the current wind index selects both the label
     * and the table value.
     */
    private String[] mWindSpeeds;
    /**
     * Left null when the device has no mode table; the mode button and its picker are only used in
     * that case.
     */
    private String[] mModes;
    /**
     * Maps a key string built by getKey to a code string that is converted to bytes for sending.
     */
    private HashMap<String, String> mControlMap;
    /**
     * True from onPreExecute until onPostExecute of a send. controlDevice sends nothing while it
     * is set, although the click has already changed mSuperAirCurrentInfo.
     */
    private boolean mInSendData = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_app_air_layout);
        
        mBlSuperAppParse = BLSuperAppParse.getInstance();
        mOldModuleNetUnit = new OldModuleNetUnit();
        mSettingUnit = new SettingUnit(this);
        mDevice = RmtApplaction.mControlDevice;
        // Initial state comes from the stored device record until the first reply replaces it.
        mSuperAirCurrentInfo = mDevice.getSuperAirCurrentInfo();
        findView();
        setListener();
        // The adapter reads mMoreList directly, so it can be created before init fills the list.
        mMoreAdapter = new MoreAdapter();
        mMoreGridView.setAdapter(mMoreAdapter);
        loadAnim();
        
        // init fails when any of the three description files is missing or the control map is
        // null, and the activity closes without drawing.
        if (!init()) {
            finish();
            return;
        }
        // Must follow init, because it indexes mModes, mWindSpeeds and the description tables that
        // init builds.
        initView();
        mTitileView.setText(mDevice.getDeviceName());
        initVibrator();
    }
    
    private void findView() {
        mAirStateLayout = (RelativeLayout) findViewById(R.id.air_state_layout);
        mCloseLayout = (FrameLayout) findViewById(R.id.close_layout);
        mAiryout = findViewById(R.id.circle_view);
        mBackButton = (Button) findViewById(R.id.btn_return);
        mPowerOffButton = (Button) findViewById(R.id.btn_power);
        mWindButton = (Button) findViewById(R.id.btn_wind);
        mModeButton = (Button) findViewById(R.id.btn_mode);
        mPowerOnButton = (Button) findViewById(R.id.btn_power_on);
        mTitileView = (TextView) findViewById(R.id.title);
        
        mAirView = (TextView) findViewById(R.id.eair_value);
        mTemView = (TextView) findViewById(R.id.air_tem);
        mHumView = (TextView) findViewById(R.id.air_hum);
        
        mMoreGridView = (GridView) findViewById(R.id.more_gridview);

    }
    
    private void loadAnim() {
        mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.air_speed_rotate);
    }

    private void initVibrator() {
        // The vibrator is fetched only when the vibrate setting is on; a null mVibrator means
        // controlDevice skips vibration.
        if (this.mSettingUnit.sendCodeVibrate()) {
            this.mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
    }

    private void setListener() {
        mBackButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
        
        mWindButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // The picker opens only while power is not 0. It starts at the current wind index,
                // and the chosen index is stored back as the new wind index.
                if (mSuperAirCurrentInfo.getAirSwitch() != 0) {
                    BLWheelAlert.showTextAlert(SuperAppAirActivity.this, R.string.super_ac_speed, mSuperAirCurrentInfo.getWind(), mWindSpeeds, new BLWheelAlert.OnAlertClick() {
                        
                        @Override
                        public void onClick(int value) {
                            mSuperAirCurrentInfo.setWind(value);
                            controlDevice();
                        }
                    });
                }
            }
        });
        
        mModeButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Also needs a mode table, since mModes only exists when one was loaded.
                if (mSuperAirCurrentInfo.getAirSwitch() != 0 && mSuperAirInfo.getMode() != null) {
                    BLWheelAlert.showTextAlert(SuperAppAirActivity.this, R.string.mode, mSuperAirCurrentInfo.getMode(), mModes, new BLWheelAlert.OnAlertClick() {
                        
                        @Override
                        public void onClick(int value) {
                            mSuperAirCurrentInfo.setMode(value);
                            controlDevice();
                        }
                    });
                }
            }
        });
        
        mPowerOffButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Power off and power on only set the switch value; getKey puts it first in the
                // key.
                mSuperAirCurrentInfo.setAirSwitch(0);
                controlDevice();
            }
        });
        
        mPowerOnButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                mSuperAirCurrentInfo.setAirSwitch(1);
                controlDevice();
            }
        });
        
        mMoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid shows only supported features, so the grid position differs from the
                // feature index. For example, with more = {0,1,0,1,0,0} the grid has two items,
                // and tapping grid item 1 yields feature index 3, which toggles Uv.
                MoreInfo moeInfo = mMoreList.get(position);
                switch (moeInfo.getPosition()) {
                    case 2:
                        // Each case flips a flag: 1 becomes 0, and any other value becomes 1.
                        mSuperAirCurrentInfo.setHumodify(mSuperAirCurrentInfo.getHumodify() == 1 ? 0 : 1);
                        break;
                    case 4:
                        mSuperAirCurrentInfo.setChidLock(mSuperAirCurrentInfo.getChidLock() == 1 ? 0 : 1);
                        break;
                    case 3:
                        mSuperAirCurrentInfo.setUv(mSuperAirCurrentInfo.getUv() == 1 ? 0 : 1);
                        break;
                    case 1:
                        mSuperAirCurrentInfo.setAnoion(mSuperAirCurrentInfo.getAnoion() == 1 ? 0 : 1);
                        break;
                    case 0:
                        mSuperAirCurrentInfo.setPan(mSuperAirCurrentInfo.getPan() == 1 ? 0 : 1);
                        break;
                    case 5:
                        mSuperAirCurrentInfo.setSleep(mSuperAirCurrentInfo.getSleep() == 1 ? 0 : 1);
                        break;
                }
                controlDevice();
            }
        });
    }

    private void controlDevice() {
        // The vibration happens before the checks, so it also occurs when nothing is sent.
        if (mVibrator != null) {
            mVibrator.vibrate(50);
        }
        if (!mInSendData) {
            // If the current state has no entry in the map, nothing is sent, and the locally
            // edited state stays as it is until the next reply.
            String code = mControlMap.get(getKey());
            if(code != null){
                byte[] sendData = CommonUnit.parseStringToByte(code);
                sendData(sendData);
            }
        }
    }
    
    private void sendData(byte[] data) {
        Log.i(">>>>>>>>>send data", String.valueOf(CommonUnit.parseData(data, data.length)));
        // The device command is passed as the short 101; the callback flags the send in progress
        // and handles the reply.
        mOldModuleNetUnit.sendData(SuperAppAirActivity.this.mDevice, (short) 101, data, new AsyncTaskCallBack() {
            
            @Override
            public void onPreExecute() {
                mInSendData = true;
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo sendDataResultInfo) {
                // Cleared before the result is checked, so a failed send does not block later
                // ones.
                mInSendData = false;
                if (sendDataResultInfo != null) {
                    if (sendDataResultInfo.resultCode == 0) {
                        Log.i(">>>>>>>>>receive data", String.valueOf(CommonUnit.parseData(sendDataResultInfo.data, sendDataResultInfo.data.length)));
                        // Parsing uses the offsets and real data that init registered on the
                        // shared parser. initView then redraws from the new state, including the
                        // grid toggles.
                        mSuperAirCurrentInfo = mBlSuperAppParse.parseSuperAirInfo(sendDataResultInfo.data);
                        initView();
                    } else {
                        // A nonzero result code is turned into a message; the locally edited state
                        // is kept.
                        CommonUnit.toastShow(SuperAppAirActivity.this, ErrCodeParseUnit.parser(SuperAppAirActivity.this, sendDataResultInfo.resultCode));
                    }
                } else {
                    // A null result is treated as a network error.
                    CommonUnit.toastShow(SuperAppAirActivity.this, R.string.err_network);
                }
            }
        });
    }

    // Builds the lookup key into the control code map from the current state;
    // unsupported features contribute 0.
    private String getKey(){
        // Values are appended as decimal text in a fixed order: switch, mode value, wind value,
        // then six feature flags. Mode and wind add the table value, not the index. Example:
        // switch 1, mode table {0,1,2} with index 2, wind table {0,1,2,3} with index 1, more
        // {1,1,0,0,1,0}, pan 1, anoion 0 and chidLock 1 give "121100010".
        StringBuffer controlCodeKey = new StringBuffer();
        controlCodeKey.append(mSuperAirCurrentInfo.getAirSwitch());
        if(mSuperAirInfo.getMode() != null){
            controlCodeKey.append(mSuperAirInfo.getMode()[mSuperAirCurrentInfo.getMode()]);
        }else{
            controlCodeKey.append(0);
        }
        // Requires a wind table, and a more array of at least six entries for the following
        // checks.
        controlCodeKey.append(mSuperAirInfo.getWind()[mSuperAirCurrentInfo.getWind()]);
        if(mSuperAirInfo.getMore()[0] == 1){
            controlCodeKey.append(mSuperAirCurrentInfo.getPan());
        }else{
            controlCodeKey.append(0);
        }
        if(mSuperAirInfo.getMore()[1] == 1){
            controlCodeKey.append(mSuperAirCurrentInfo.getAnoion());
        }else{
            controlCodeKey.append(0);
        }
        if(mSuperAirInfo.getMore()[2] == 1){
            controlCodeKey.append(mSuperAirCurrentInfo.getHumodify());
        }else{
            controlCodeKey.append(0);
        }
        if(mSuperAirInfo.getMore()[3] == 1){
            controlCodeKey.append(mSuperAirCurrentInfo.getUv());
        }else{
            controlCodeKey.append(0);
        }
        if(mSuperAirInfo.getMore()[4] == 1){
            controlCodeKey.append(mSuperAirCurrentInfo.getChidLock());
        }else{
            controlCodeKey.append(0);
        }
        if(mSuperAirInfo.getMore()[5] == 1){
            controlCodeKey.append(mSuperAirCurrentInfo.getSleep());
        }else{
            controlCodeKey.append(0);
        }
        return controlCodeKey.toString();
    }
    
    private boolean init() {
        // Clearing first keeps repeated calls from adding duplicate grid items.
        mMoreList.clear();
        Gson gson = new Gson();
        // All three files are read from Settings.DNA_PATA, then the device type, then a fixed file
        // name.
        String acInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaInfo");
        String realInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaRealInfo");
        String postionInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaPositionInfo");
        
        // Any missing file stops init before anything is parsed.
        if(acInfoString == null || realInfoString == null || postionInfoString == null){
            return false;
        }
        SuperAirOffsetInfo superAirOffsetInfo = gson.fromJson(postionInfoString, SuperAirOffsetInfo.class);
        mSuperAirRealData = gson.fromJson(realInfoString, SuperAirRealData.class);
        // Registers the offset and real data on the shared parser instance that sendData later
        // uses for replies.
        mBlSuperAppParse.initAicInfo(superAirOffsetInfo, mSuperAirRealData);
        mSuperAirInfo = gson.fromJson(acInfoString, SuperAirInfo.class);
        // May return null. That only fails init at the end, after the other fields are already
        // filled.
        mControlMap = FileUtils.readControlCodeFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaControlInfo");
        
        // The resource array is indexed by feature index, so it needs at least as many entries as
        // the more array.
        String[] more = getResources().getStringArray(R.array.air_more_array);
        for (int i = 0; i < mSuperAirInfo.getMore().length; i++) {
            // Only flags equal to 1 become grid items, and each item keeps its original feature
            // index for click handling and drawing.
            if (mSuperAirInfo.getMore()[i] == 1) {
                MoreInfo moreInfo = new MoreInfo();
                moreInfo.setName(more[i]);
                moreInfo.setPosition(i);
                mMoreList.add(moreInfo);
            }
        }
        
        
        // Table values 0 to 4 get labels; any other value leaves a null entry at that index.
        mWindSpeeds = new String[mSuperAirInfo.getWind().length];
        for (int i = 0; i < mSuperAirInfo.getWind().length; i++) {
            switch (mSuperAirInfo.getWind()[i]) {
                case 0:
                    mWindSpeeds[i] = getString(R.string.auto);
                    break;
                case 1:
                    mWindSpeeds[i] = getString(R.string.wind_1);
                    break;
                case 2:
                    mWindSpeeds[i] = getString(R.string.wind_2);
                    break;
                case 3:
                    mWindSpeeds[i] = getString(R.string.wind_3);
                    break;
                case 4:
                    mWindSpeeds[i] = getString(R.string.wind_4);
                    break;
            }
        }
        
        
        // Mode labels likewise cover values 0 to 4, and mModes stays null when the device has no
        // mode table.
        if (mSuperAirInfo.getMode() != null) {
            mModes = new String[mSuperAirInfo.getMode().length];
            mModes = new String[mSuperAirInfo.getMode().length];
            for (int i = 0; i < mSuperAirInfo.getMode().length; i++) {
                switch (mSuperAirInfo.getMode()[i]) {
                    case 0:
                        mModes[i] = getString(R.string.auto);
                        break;
                    case 4:
                        mModes[i] = getString(R.string.mode_silence);
                        break;
                    case 1:
                        mModes[i] = getString(R.string.mode_dust);
                        break;
                    case 3:
                        mModes[i] = getString(R.string.mode_sleep);
                        break;
                    case 2:
                        mModes[i] = getString(R.string.mode_remove_sapor);
                        break;
                }
            }
        } 
        // Success depends only on the control map, since the file checks above returned early.
        return mControlMap != null;
    }
    
    private void initView(){
        // The mode button is hidden when the real data or the device info has no mode table.
        if (mSuperAirRealData.getMode() == null || mSuperAirInfo.getMode() == null) {
            mModeButton.setVisibility(View.GONE);
        } else {
            // The current mode index selects the label from mModes.
            mModeButton.setText(mModes[mSuperAirCurrentInfo.getMode()]);
        }
        if (mMoreList.isEmpty()) {
            mMoreGridView.setVisibility(View.GONE);
        } else {
            mMoreGridView.setVisibility(View.VISIBLE);
        }
        // Makes the grid re-read each feature flag after a state change.
        mMoreAdapter.notifyDataSetChanged();
        // Only a switch value of 1 counts as on; any other value shows the closed overlay and
        // stops the rotation.
        if (mSuperAirCurrentInfo.getAirSwitch() == 1) {
            mCloseLayout.setVisibility(View.GONE);
            // Starts the rotation only when none is attached, so repeated redraws while on do not
            // restart it.
            if (mAiryout.getAnimation() == null) {
                mAiryout.startAnimation(mRotateAnimation);
            }
        } else {
            mCloseLayout.setVisibility(View.VISIBLE);
            mAiryout.clearAnimation();
        }
        if (mSuperAirRealData.getAir() == null) {
            mAirView.setText(R.string.oem_eair);
        } else {
            // The air index maps through the real-data table to a level. Levels 0 and 1 share the
            // good background; a level outside 0 to 3 leaves the previous text and background.
            switch (mSuperAirRealData.getAir()[mSuperAirCurrentInfo.getAir()]) {
                case 0:
                    mAirView.setText(R.string.air_best);
                    mAirStateLayout.setBackgroundResource(R.drawable.air_good_bg);
                    break;
                case 1:
                    mAirView.setText(R.string.air_good);
                    mAirStateLayout.setBackgroundResource(R.drawable.air_good_bg);
                    break;
                case 2:
                    mAirView.setText(R.string.air_normal);
                    mAirStateLayout.setBackgroundResource(R.drawable.air_normal_bg);
                    break;
                case 3:
                    mAirView.setText(R.string.air_bad);
                    mAirStateLayout.setBackgroundResource(R.drawable.air_bad_bg);
                    break;
            }
        }
        // -1 marks a missing humidity reading, and the view is hidden; temperature below follows
        // the same rule.
        if (mSuperAirCurrentInfo.getHum() == -1) {
            mHumView.setVisibility(View.GONE);
        } else {
            mHumView.setText(getString(R.string.format_tem_percent, mSuperAirCurrentInfo.getHum()));
            mHumView.setVisibility(View.VISIBLE);
        }
        if (mSuperAirCurrentInfo.getTem() == -1) {
            mTemView.setVisibility(View.GONE);
        } else {
            mTemView.setText(getString(R.string.format_tem_unit, mSuperAirCurrentInfo.getTem()));
            mTemView.setVisibility(View.VISIBLE);
        }
        
        if(mSuperAirInfo.getWind() != null){
            // The current wind index selects its label from mWindSpeeds.
            mWindButton.setText(mWindSpeeds[mSuperAirCurrentInfo.getWind()]);
        }
    }
    
    /**
     * Grid adapter over mMoreList; getItem returns the position itself rather than the MoreInfo.
     */
    class MoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMoreList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View conVertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; a recycled one keeps its
            // holder in the view tag.
            if (conVertView == null) {
                viewHolder = new ViewHolder();
                conVertView = getLayoutInflater().inflate(R.layout.air_more_item_layout, null);
                viewHolder.moreItem = (TextView) conVertView.findViewById(R.id.more_item);
                conVertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) conVertView.getTag();
            }
            viewHolder.moreItem.setText(mMoreList.get(position).getName());

            // Switches on the original feature index, and the background shows whether that
            // feature's flag in the current state is 1.
            switch (mMoreList.get(position).getPosition()) {
                case 0:
                    if (mSuperAirCurrentInfo.getPan() == 1) {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_on_press);
                    } else {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_off_press);
                    }
                    break;
                case 5:
                    if (mSuperAirCurrentInfo.getSleep() == 1) {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_on_press);
                    } else {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_off_press);
                    }
                    break;
                case 1:
                    if (mSuperAirCurrentInfo.getAnoion() == 1) {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_on_press);
                    } else {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_off_press);
                    }
                    break;
                case 2:
                    if (mSuperAirCurrentInfo.getHumodify() == 1) {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_on_press);
                    } else {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_off_press);
                    }
                    break;
                case 3:
                    if (mSuperAirCurrentInfo.getUv() == 1) {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_on_press);
                    } else {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_off_press);
                    }
                    break;
                case 4:
                    if (mSuperAirCurrentInfo.getChidLock() == 1) {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_on_press);
                    } else {
                        viewHolder.moreItem.setBackgroundResource(R.drawable.air_more_btn_off_press);
                    }
                    break;
            }
            return conVertView;
        }

        class ViewHolder {
            TextView moreItem;
        }
    }
    
    /**
     * A grid entry: the label taken from air_more_array, and the feature index (0 to 5) that
     * getKey, the click handler and the adapter switch on.
     */
    class MoreInfo {
        private String name;
        private int position;
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPosition() {
            return position;
        }
        public void setPosition(int position) {
            this.position = position;
        }

    }
}
