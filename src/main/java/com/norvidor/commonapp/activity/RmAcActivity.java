/*
 * Drives an infrared air conditioner from a stored code file and keeps its last sent state in the
 * database. onCreate reads the sub-remote record from the intent, queryAcInfo loads its
 * CloudCodeData, initData reads the product's capabilities from the code file and builds the mode
 * and wind choices, and initHasTemView renders the state. That order matters: initData needs
 * mCloudCodeData, and initHasTemView reads mBLIrdaConProduct. Each button edits mCloudCodeData and
 * sets mPressKeyNum, then sendCode encodes the state with BLIrdaConLib, sends it through RmUnit
 * and saves the record in the callback. A long press on power builds the same bytes and passes
 * them to the timer screen instead of sending them.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConProduct;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.data.TypeValue;
import com.norvidor.commonapp.db.dao.CloudCodeDataDao;
import com.norvidor.commonapp.db.data.CloudCodeData;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class RmAcActivity extends BaseActivity {

    private TextView     mRoomTemText;
    private TextView     mTemView;
    private TextView     mModeView;
    private TextView     mWindView;
    private TextView     mAcNumText;
    private LinearLayout mTemLayout;
    private Button       mCloseButton;
    private Button       mAddTemButton;
    private Button       mRedTemButton;
    private Button       mWindButton;
    private Button       mModeButton;

    private SubIRTableData mSubIRTableData;
    /**
     * Key argument for irda_low_data_output, set by each handler to one of the constants below
     * just before encoding.
     */
    private int            mPressKeyNum;
    private CloudCodeData  mCloudCodeData;
    private BLIrdaConLib   mBLIrdaConLib;
    private BLIrdaConProduct mBLIrdaConProduct;
    private CloudCodeDataDao mCloudCodeDataDao;

    /**
     * Key identifiers passed to the code library together with the full state, so the encoded
     * frame knows which button was pressed.
     */
    private final int SWITCH    = 0;
    private final int MODE      = 1;
    private final int TEM_ADD   = 2;
    private final int TEM_RED   = 3;
    private final int WIN_SPEED = 4;

    /**
     * mModes and mWinds hold list labels parallel to mModeIconList and mWindIconList, so the index
     * picked in an alert selects the value at the same index.
     */
    private String[]            mModes             = null;
    private String[]            mWinds             = null;
    private ArrayList<TypeValue> mModeIconList      = new ArrayList<TypeValue>();
    private ArrayList<TypeValue> mWindIconList      = new ArrayList<TypeValue>();

    /**
     * True when the code file lists any mode, status, wind direction or wind speed option; false
     * makes this a plain remote with no temperature controls.
     */
    private boolean mHasTemAc = false;

    private RmUnit mRmUnit;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.rm_fix_ac_layout );

        // The same extra is forwarded unchanged to the timer screen in toAddTimerActivity.
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra( "INTENT_SUB_RM" );

        // RmUnit is bound to the application-wide control device, which also supplies the room
        // temperature and the timer task list.
        mRmUnit = new RmUnit( RmtApplaction.mControlDevice, this );

        mBLIrdaConLib = new BLIrdaConLib();
        
        findView();
        setListener();
        queryAcInfo();
        // initData returns false when no database record exists, the code file is missing, or the
        // file yields no product info; the screen then cannot work.
        if ( initData() ) {
            initHasTemView();
        } else {
            // The alert is not cancelable, so the only way out is its button, which closes the
            // activity.
            BLAlert.showAlert( this, R.string.err_super_app_data_miss, new BLAlert.OnAlertSelectId() {

                @Override
                public void onClick( int whichButton ) {
                    finish();
                }
            } ).setCancelable( false );
        }
    }

    private void findView() {
        mAcNumText = (TextView) findViewById( R.id.ac_num );
        mWindView = (TextView) findViewById( R.id.wind_view );
        mTemView = (TextView) findViewById( R.id.tem_view );
        mRoomTemText = (TextView) findViewById( R.id.room_tem );
        mModeView = (TextView) findViewById( R.id.mode_view );
        mTemLayout = (LinearLayout) findViewById( R.id.tem_layout );
        mCloseButton = (Button) findViewById( R.id.btn_close );
        mAddTemButton = (Button) findViewById( R.id.btn_ac_tem_add );
        mRedTemButton = (Button) findViewById( R.id.btn_ac_tem_red );
        mWindButton = (Button) findViewById( R.id.btn_ac_wind );
        mModeButton = (Button) findViewById( R.id.btn_ac_mode );
    }

    private void setListener() {
        mCloseButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Short press toggles power for a capable AC: with status_count 1 status is forced
                // to 1 (single power code), otherwise 0 becomes 1 and any other value becomes 0. A
                // plain remote always sends status 0.
                mPressKeyNum = SWITCH;
                if( mHasTemAc ) {

                    // 判断该空调是否只有一个开关状态
                    if( mBLIrdaConProduct.status_count == 1 ) {
                        mCloudCodeData.setStatus( 1 );
                    } else {
                        if( mCloudCodeData.getStatus() == 0 ) {
                            mCloudCodeData.setStatus( 1 );
                        } else {
                            mCloudCodeData.setStatus( 0 );
                        }
                    }
                } else {
                    mCloudCodeData.setStatus( 0 );
                }

                sendCode();
                initHasTemView();
            }
        } );

        // For a capable AC the temperature rises by one only below max_temperature, e.g. tem 29
        // with max 30 sends 30, while tem 30 sends nothing; a plain remote sends the key with
        // status 1.
        mAddTemButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                mPressKeyNum = TEM_ADD;
                int tem;
                if( mBLIrdaConProduct != null ) {
                    if( mHasTemAc ) {
                        tem = mCloudCodeData.getTem();
                        if( tem < mBLIrdaConProduct.max_temperature ) {
                            mCloudCodeData.setTem( tem + 1 );
                            sendCode();
                        }
                    } else {
                        mCloudCodeData.setStatus( 1 );
                        sendCode();
                    }

                }
                // The view refreshes even when nothing was sent, so a clamp done in initHasTemView
                // still shows.
                initHasTemView();
            }
        } );

        mRedTemButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                mPressKeyNum = TEM_RED;
                int tem;
                if( mBLIrdaConProduct != null ) {
                    if( mHasTemAc ) {
                        tem = mCloudCodeData.getTem();
                        // Mirrors the add button, stopping at min_temperature: tem 16 with min 16
                        // sends nothing.
                        if( tem > mBLIrdaConProduct.min_temperature ) {
                            mCloudCodeData.setTem( tem - 1 );
                            sendCode();
                        }
                    } else {
                        mCloudCodeData.setStatus( 1 );
                        sendCode();
                    }
                }
                initHasTemView();
            }
        } );

        mModeButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // For a capable AC nothing is sent here; showModeAlert sends after a choice, and
                // the refresh below runs before that choice.
                if( mHasTemAc ) {
                    showModeAlert();
                } else {
                    mCloudCodeData.setStatus( 1 );
                    mPressKeyNum = MODE;
                    sendCode();
                }

                initHasTemView();
            }
        } );

        mWindButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                if( mHasTemAc ) {
                    showWindAlert();
                } else {
                    mCloudCodeData.setStatus( 1 );
                    mPressKeyNum = WIN_SPEED;
                    sendCode();
                }
                initHasTemView();
            }
        } );

        // Returning true consumes the long press, so the short-press toggle does not also fire;
        // device type 10000 gets no timer action.
        mCloseButton.setOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick( View v ) {
                if( RmtApplaction.mControlDevice.getDeviceType() == 10000 ) {
                    return true;
                }
                mPressKeyNum = SWITCH;
                // Unlike the short press, status 0 stays 0 and any other value becomes 1, so the
                // timer stores the current power state instead of the toggled one.
                if( mHasTemAc ) {

                    // 判断该空调是否只有一个开关状态
                    if( mBLIrdaConProduct.status_count == 1 ) {
                        mCloudCodeData.setStatus( 1 );
                    } else {
                        if( mCloudCodeData.getStatus() == 0 ) {
                            mCloudCodeData.setStatus( 0 );
                        } else {
                            mCloudCodeData.setStatus( 1 );
                        }
                    }
                } else {
                    mCloudCodeData.setStatus( 0 );
                }

                toAddTimerActivity();
                return true;
            }
        } );
    }

    private void showModeAlert() {
        BLListAlert.showAlert( this, getString( R.string.select_mode ), mModes, null, new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick( int whichButton ) {
                mPressKeyNum = MODE;
                // whichButton indexes mModeIconList, built in the same order as mModes; an
                // unrecognised mode code leaves a null label at that index.
                mCloudCodeData.setMode( mModeIconList.get( whichButton ).typeVale );

                sendCode();
                initHasTemView();
            }
        }, null );
    }

    private void showWindAlert() {
        BLListAlert.showAlert( this, getString( R.string.select_wind ), mWinds, null, new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick( int selectValue ) {
                mPressKeyNum = WIN_SPEED;
                // selectValue indexes mWindIconList, which runs parallel to mWinds.
                mCloudCodeData.setWindSpeed( mWindIconList.get( selectValue ).typeVale );

                sendCode();
                initHasTemView();
            }
        }, null );
    }

    public void sendCode() {

        // Code files are looked up by name under Settings.CON_CODE; a missing file shows a toast,
        // sends nothing and saves nothing.
        String codePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
        if( FileUtils.checkFileExist( codePath ) ) {

            BLIrdaConState BLIrdaConState = new BLIrdaConState();
            BLIrdaConState.status = mCloudCodeData.getStatus();
            BLIrdaConState.temperature = mCloudCodeData.getTem();
            // The phone's current hour and minute are encoded along with the AC state.
            BLIrdaConState.hour = CommonUnit.getPhoneHour();
            BLIrdaConState.minute = CommonUnit.getPhoneMin();
            BLIrdaConState.mode = mCloudCodeData.getMode();
            BLIrdaConState.wind_speed = mCloudCodeData.getWindSpeed();

            // Encodes the whole state plus the pressed key into the raw bytes the remote device
            // transmits; 38 is passed as a fixed argument.
            byte[] data = mBLIrdaConLib.irda_low_data_output( codePath, mPressKeyNum, 38, BLIrdaConState );

            mRmUnit.sendRmCode( data, new AsyncTaskCallBack() {

                @Override
                public void onPreExecute() {

                }
                @Override
                public void onPostExecute( SendDataResultInfo resultData ) {
                    // The record is saved in onPostExecute without checking resultData, so the
                    // stored state follows every send attempt; the DAO is created lazily the first
                    // time.
                    try {
                        if( mCloudCodeDataDao == null ) {
                            mCloudCodeDataDao = new CloudCodeDataDao( getHelper() );
                        }

                        mCloudCodeDataDao.createOrUpdate( mCloudCodeData );

                    } catch ( SQLException e ) {
                        // A failed save is only logged; the in-memory state already holds the
                        // change.
                        e.printStackTrace();
                    }
                }
            } );
        } else {
            Toast.makeText( this, R.string.lose_cloud_code, Toast.LENGTH_SHORT ).show();
        }
    }

    // 初始化数据
    private boolean initData() {
        if( mCloudCodeData == null ) {
            return false;
        }

        // The path is built the same way as in sendCode, so both read the same code file.
        String mCodePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();

        if( FileUtils.checkFileExist( mCodePath ) ) {
            BLIrdaConLib BLIrdaConLib = new BLIrdaConLib();
            // A separate library instance is used just to read product info; a null result fails
            // initialisation.
            mBLIrdaConProduct = BLIrdaConLib.irda_con_get_info( mCodePath );
            if( mBLIrdaConProduct == null ) {
                return false;
            }

            try {
                // Shows the part of the product name after its last underscore, e.g. "AC_12" gives
                // "12"; a name with no underscore is shown whole, and any exception leaves the
                // label unchanged.
                mAcNumText.setText( getString( R.string.ac_num, mBLIrdaConProduct.name.substring( mBLIrdaConProduct.name.lastIndexOf( "_" ) + 1 ) ) );
            } catch ( Exception e ) {
            }

            // Only when all four option counts are zero is the AC treated as a plain remote with
            // the temperature, mode and wind views hidden.
            if( !( mBLIrdaConProduct.mode_count == 0 && mBLIrdaConProduct.status_count == 0 && mBLIrdaConProduct.windirect_count == 0 && mBLIrdaConProduct.windspeed_count == 0 ) ) {
                mHasTemAc = true;
                mTemLayout.setVisibility( View.VISIBLE );
                mModeView.setVisibility( View.VISIBLE );
                mWindView.setVisibility( View.VISIBLE );

                ArrayList<Integer> statusList = new ArrayList<Integer>();
                for( int i = 0; i < mBLIrdaConProduct.status_count; i++ ) {
                    switch( mBLIrdaConProduct.status[i] ) {
                    case 0:
                        statusList.add( 0 );
                        break;

                    case 1:
                        statusList.add( 1 );
                        break;

                    default:
                        break;
                    }
                }

                // 模式
                TypeValue typeValue;
                mModeIconList.clear();
                // Arrays are sized from the counts in the code file; codes 0 to 4 map to auto,
                // cool, dehumidify, ventilate and heat.
                mModes = new String[mBLIrdaConProduct.mode_count];
                for( int i = 0; i < mBLIrdaConProduct.mode_count; i++ ) {
                    typeValue = new TypeValue();
                    switch( mBLIrdaConProduct.mode[i] ) {
                    case 0:// 自动
                        mModes[i] = getString( R.string.ac_mode_auto );
                        typeValue.typeVale = 0;
                        break;

                    case 1:// 冷
                        mModes[i] = getString( R.string.ac_mode_cool );
                        typeValue.typeVale = 1;
                        break;

                    case 2:// 除湿
                        mModes[i] = getString( R.string.ac_mode_arefaction );
                        typeValue.typeVale = 2;
                        break;

                    case 3:// 通风
                        mModes[i] = getString( R.string.ac_mode_ventilate );
                        typeValue.typeVale = 3;
                        break;

                    case 4:// 热
                        mModes[i] = getString( R.string.ac_mode_hot );
                        typeValue.typeVale = 4;
                        break;

                    default:
                        break;
                    }
                    mModeIconList.add( typeValue );
                }

                // 风速
                mWindIconList.clear();
                // Wind codes 0 to 3 map to auto, low, mid and high, and code 0 reuses the auto
                // mode label.
                mWinds = new String[mBLIrdaConProduct.windspeed_count];
                for( int i = 0; i < mBLIrdaConProduct.windspeed_count; i++ ) {
                    typeValue = new TypeValue();

                    switch( mBLIrdaConProduct.windspeed[i] ) {
                    case 0:// 自动
                        mWinds[i] = getString( R.string.ac_mode_auto );
                        typeValue.typeVale = 0;
                        break;

                    case 1:// 低
                        mWinds[i] = getString( R.string.wind_low );
                        typeValue.typeVale = 1;
                        break;

                    case 2:// 中
                        mWinds[i] = getString( R.string.wind_mid );
                        typeValue.typeVale = 2;
                        break;

                    case 3:// 高
                        mWinds[i] = getString( R.string.wind_high );
                        typeValue.typeVale = 3;
                        break;

                    default:
                        break;
                    }
                    mWindIconList.add( typeValue );
                }
            } else {
                mHasTemAc = false;
                mTemLayout.setVisibility( View.GONE );
                mModeView.setVisibility( View.GONE );
                mWindView.setVisibility( View.GONE );
            }
            // True only after the code file exists and product info was read; a missing file also
            // shows a toast before returning false.
            return true;
        } else {
            CommonUnit.toastShow( this, R.string.lose_cloud_code );
        }
        return false;
    }

    private void initHasTemView() {
        // The room temperature comes from the control device, not the AC code file.
        mRoomTemText.setText( getString( R.string.format_room_tem, RmtApplaction.mControlDevice.getTemp() ) );
        if( mCloudCodeData != null ) {
            // An unknown mode value is displayed as auto, while an unknown wind value below leaves
            // the wind text as it was.
            switch( mCloudCodeData.getMode() ) {
            case 0:// 自动
                mModeView.setText( getString( R.string.fomat_mode, getString( R.string.ac_mode_auto ) ) );
                break;

            case 1:// 冷
                mModeView.setText( getString( R.string.fomat_mode, getString( R.string.ac_mode_cool ) ) );
                break;

            case 2:// 除湿
                mModeView.setText( getString( R.string.fomat_mode, getString( R.string.ac_mode_arefaction ) ) );
                break;

            case 3:// 通风
                mModeView.setText( getString( R.string.fomat_mode, getString( R.string.ac_mode_ventilate ) ) );
                break;

            case 4:// 热
                mModeView.setText( getString( R.string.fomat_mode, getString( R.string.ac_mode_hot ) ) );
                break;

            default:
                mModeView.setText( getString( R.string.fomat_mode, getString( R.string.ac_mode_auto ) ) );
                break;
            }
            switch( mCloudCodeData.getWindSpeed() ) {
            case 0:// 自动
                mWindView.setText( getString( R.string.fomat_wind, getString( R.string.ac_mode_auto ) ) );
                break;

            case 1:// 低
                mWindView.setText( getString( R.string.fomat_wind, getString( R.string.wind_low ) ) );
                break;

            case 2:// 中
                mWindView.setText( getString( R.string.fomat_wind, getString( R.string.wind_mid ) ) );
                break;

            case 3:// 高
                mWindView.setText( getString( R.string.fomat_wind, getString( R.string.wind_high ) ) );
                break;

            default:
                break;
            }

            // A stored temperature below the product minimum is raised to it, e.g. 0 with min 16
            // becomes 16; the change is shown at once but only saved on the next send.
            if( mCloudCodeData.getTem() < mBLIrdaConProduct.min_temperature ) {
                mCloudCodeData.setTem( mBLIrdaConProduct.min_temperature );
            }
            // A capable AC that is off has its other controls disabled and its detail views
            // hidden, so only power stays usable; a plain remote keeps every button enabled.
            if( mCloudCodeData.getStatus() == 0 && mHasTemAc ) {
                mAddTemButton.setEnabled( false );
                mRedTemButton.setEnabled( false );
                mModeButton.setEnabled( false );
                mWindButton.setEnabled( false );
            } else {
                mAddTemButton.setEnabled( true );
                mRedTemButton.setEnabled( true );
                mModeButton.setEnabled( true );
                mWindButton.setEnabled( true );
            }
            if( mHasTemAc ) {
                if( mCloudCodeData.getStatus() == 0 ) {
                    mTemLayout.setVisibility( View.GONE );
                    mWindView.setVisibility( View.GONE );
                    mModeView.setVisibility( View.GONE );
                } else {
                    mWindView.setVisibility( View.VISIBLE );
                    mModeView.setVisibility( View.VISIBLE );
                    mTemLayout.setVisibility( View.VISIBLE );
                }

            } else {
                mTemLayout.setVisibility( View.GONE );
                mWindView.setVisibility( View.GONE );
                mModeView.setVisibility( View.GONE );
            }
            // Shows the stored temperature even when its layout is hidden.
            mTemView.setText( String.valueOf( mCloudCodeData.getTem() ) );
        }
    }

    private void queryAcInfo() {
        try {
            if( mCloudCodeDataDao == null ) {
                mCloudCodeDataDao = new CloudCodeDataDao( getHelper() );
            }

            // The record is found by the sub-remote's id; a SQLException leaves mCloudCodeData
            // null, which initData reports as missing data.
            mCloudCodeData = mCloudCodeDataDao.queryCloudCodeByTemId( mSubIRTableData.getId() );
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
    }

    private void toAddTimerActivity() {
        // Builds the same frame as sendCode, including the current phone time, but hands the bytes
        // to the timer screen instead of transmitting them.
        String codePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
        if( FileUtils.checkFileExist( codePath ) ) {

            BLIrdaConState BLIrdaConState = new BLIrdaConState();
            BLIrdaConState.status = mCloudCodeData.getStatus();
            BLIrdaConState.temperature = mCloudCodeData.getTem();
            BLIrdaConState.hour = CommonUnit.getPhoneHour();
            BLIrdaConState.minute = CommonUnit.getPhoneMin();
            BLIrdaConState.mode = mCloudCodeData.getMode();
            BLIrdaConState.wind_speed = mCloudCodeData.getWindSpeed();
            byte[] data = mBLIrdaConLib.irda_low_data_output( codePath, mPressKeyNum, 38, BLIrdaConState );

            // A new timer opens only while the device has fewer than 15 timer tasks; otherwise a
            // toast shows the limit.
            if( RmtApplaction.mControlDevice.getRm2TimerTaskInfoList().size() < 15 ) {
                Intent intent = new Intent( this, RmAddTimerTaskActivity.class );
                intent.putExtra( "INTENT_CODE_DATA", data );
                intent.putExtra( "INTENT_SUB_RM", mSubIRTableData );
                startActivity( intent );
                // The transition is set on the parent activity hosting this screen, which
                // getParent() expects to exist.
                getParent().overridePendingTransition( R.anim.roll_up, R.anim.roll );
            } else {
                CommonUnit.toastShow( this, R.string.err_timer_max_size );
            }
        } else {
            Toast.makeText( this, R.string.lose_cloud_code, Toast.LENGTH_SHORT ).show();
        }
    }
}
