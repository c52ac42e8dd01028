/*
 * Shows a smart plug's energy use per day for a chosen week, together with use time, cost, total
 * energy and standby share. onCreate fills a gallery with one label per week up to the current
 * week and selects the last one. Each gallery selection is debounced through mTimeHandler and
 * mTimeRunnerTask, which call queryTodayData with mSelectedWeek; that is the only path that sends
 * a request. A successful reply replaces mEnergyInfoList, pads it to seven days and calls
 * initView, which redraws both graphs and the weekly figures. Tapping a point shows one day's
 * figures through initSingDayView; clicking the standby circle switches graphs, and long-pressing
 * it opens Sp2SetAutoSaveActivity.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyList;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.adapter.TimeAdapter;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.Bar;
import com.norvidor.commonapp.view.BarGraph;
import com.norvidor.commonapp.view.CircleProgress;
import com.norvidor.commonapp.view.Line;
import com.norvidor.commonapp.view.LineGraph;
import com.norvidor.commonapp.view.LinePoint;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Date;

public class Sp2EnergyWeekActivity extends BaseActivity {

    private TextView            mUserTime;
    private TextView            mExpenditureMoney;
    private TextView            mTotalPower;
    private TextView            mStandbyPercent;
    private TextView            mStandbyValue;

    private LineGraph           mEnergyGraph;
    private BarGraph            mStadbyGraph;

    private Gallery             mTimeGallery;
    private CircleProgress      mStandbyProgress;

    private ArrayList<String>   mTimeList   = new ArrayList<String>();

    private TimeAdapter         mTimeAdapter;
    private SettingUnit         mSettingUnit;
    
    /**
     * Per-day records for the selected week; index i matches point i of the line graph and week[i]
     * of the labels. The list keeps the last successful reply and is padded to at least seven
     * entries.
     */
    private ArrayList<BLSP2EnergyInfo> mEnergyInfoList = new ArrayList<BLSP2EnergyInfo>();

    /**
     * 1-based week number, set from the gallery position plus one and read by mTimeRunnerTask when
     * it runs.
     */
    private int mSelectedWeek;
    private BLNetworkDataParse mBlNetworkDataParse;
    private ManageDevice        mControlDevice;

    /**
     * True while the line graph is shown and false while the bar graph is; clicks on
     * mStandbyProgress flip it.
     */
    private boolean             mInLineGragh = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_energy_content_layout);

        mControlDevice     = RmtApplaction.mControlDevice;
        mBlNetworkDataParse       = new BLNetworkDataParse();
        mSettingUnit        = new SettingUnit(this);
        findView();
        setListener();

        mSelectedWeek = CommonUnit.getWeek(new Date());
        // Labels run from week 1 up to the current week number, so gallery position p stands for
        // week p+1.
        for (int i = 1; i <= mSelectedWeek; i++) {
            mTimeList.add(getString(R.string.format_week,i));
        }

        mTimeAdapter    = new TimeAdapter(this, mTimeList);
        mTimeGallery.setAdapter(mTimeAdapter);
        // Selecting the last entry shows the current week. No request is sent from onCreate
        // itself; data loads only through onItemSelected.
        mTimeGallery.setSelection(mSelectedWeek-1);
        mSelectedWeek = CommonUnit.getWeek(new Date());

        mEnergyGraph.setUnit("kwh");
    }

    private void findView() {
        mUserTime           = (TextView)findViewById(R.id.use_time);
        mExpenditureMoney   = (TextView)findViewById(R.id.expenditure_money);
        mTotalPower         = (TextView)findViewById(R.id.total_power);
        mStandbyPercent          = (TextView)findViewById(R.id.auto_save_percent);
        mStandbyValue       = (TextView)findViewById(R.id.standby_power);

        mEnergyGraph        = (LineGraph) findViewById(R.id.energy_graph);
        mStadbyGraph        = (BarGraph) findViewById(R.id.auto_save_bar);

        mTimeGallery        = (Gallery) findViewById(R.id.time_gallery);
        mStandbyProgress    = (CircleProgress)findViewById(R.id.standby_power_progress);
    }

    private void setListener() {
        mEnergyGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
            
            @Override
            public void onClick(int lineIndex, int pointIndex, String pointStr) {
                Log.e("point", lineIndex + " : " + pointIndex);
                // pointIndex matches the list index because initView adds one point per
                // mEnergyInfoList entry, in order. The day's figures replace the weekly ones until
                // initView runs again.
                initSingDayView(mEnergyInfoList.get(pointIndex));
            }
        });
        mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Gallery positions start at 0 while week numbers start at 1.
                mSelectedWeek = position + 1;
                // debounce: query only after the selection has settled
                mTimeHandler.removeCallbacks(mTimeRunnerTask);
                // Each new selection cancels the pending task and restarts the one-second wait.
                // Because the task reads mSelectedWeek when it runs, only the last week chosen is
                // queried.
                mTimeHandler.postDelayed(mTimeRunnerTask, 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mStandbyProgress.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Only the switch to the bar graph calls the line graph's init() here. Either way
                // initView then redraws from the current mEnergyInfoList without sending a new
                // request.
                if(mInLineGragh){
                    mEnergyGraph.init();
                    mInLineGragh = false;
                    mEnergyGraph.setVisibility(View.GONE);
                    mStadbyGraph.setVisibility(View.VISIBLE);
                }else{
                    mInLineGragh = true;
                    mEnergyGraph.setVisibility(View.VISIBLE);
                    mStadbyGraph.setVisibility(View.GONE);
                    
                }
                initView();
            }
        });
        mStandbyProgress.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Sp2EnergyWeekActivity.this, Sp2SetAutoSaveActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    private void queryTodayData(final int mSelectWeek) {
        Log.i("query_weeks", mSelectWeek + "");
        final NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        newModuleNetUnit.setTimeOut(5, 10);
        newModuleNetUnit.sendData(mControlDevice
                , mBlNetworkDataParse.BLSP2GetWeekEnergyBytes(mSelectWeek),
                new AsyncTaskCallBack() {
                    
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2EnergyWeekActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();

                if(RmtApplaction.INFO){
                    Log.i("queryWeekData", "-----------------------------");
                }
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if (resultData != null) {
                    if(resultData.resultCode==0){
                        Log.d("query_success", "-----------------------------");
                        BLSP2EnergyList mWeekEnergy =  mBlNetworkDataParse.BLSP2GetEnergyListResultParse(resultData.data);
                        // If parsing gives null, the previous days are kept and only padded.
                        if(mWeekEnergy!=null){
                            mEnergyInfoList.clear();
                            mEnergyInfoList.addAll(mWeekEnergy.energyList);
                        }
                        // pad to a full week with empty days
                        for(int i=mEnergyInfoList.size()+1;i<=7;i++){
                            mEnergyInfoList.add(new BLSP2EnergyInfo());
                        }
                        
                        initView();
                        if(RmtApplaction.INFO){
                            // The raw reply is logged as hex only when RmtApplaction.INFO is set.
                            StringBuffer pub = new StringBuffer();
                            for(Byte a: resultData.data){
                                pub.append(String.format("%02x", a));
                            }
                            Log.i("fata", pub + "");
                            if (mWeekEnergy != null)
                                Log.i("energy_size", mWeekEnergy.energyList.size() + "");
                        }
                    }else{
                        CommonUnit.toastShow(Sp2EnergyWeekActivity.this, ErrCodeParseUnit.parser(Sp2EnergyWeekActivity.this, resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp2EnergyWeekActivity.this, R.string.err_network);
                }
            }
        });
    }

    private void initView() {
        int stanbyTime = 0;
        float totalEnergy =0,stanbyEnergy = 0,lowEnergy = 0,peakEnergy = 0;
        ArrayList<Float> fl = new ArrayList<Float>();
        ArrayList<Float> standbyList = new ArrayList<Float>();
        ArrayList<Bar> totalList    = new ArrayList<Bar>();
        ArrayList<Bar> standByList  = new ArrayList<Bar>();
        
        // Raw energy fields are divided by 100000 to match the graph's kwh unit. For example,
        // lowEnergy 150000 and peakEnergy 250000 give 1.5 + 2.5 = 4.0 for that day. onTime is
        // summed into stanbyTime, which feeds the use-time text.
        for(BLSP2EnergyInfo mInfo:mEnergyInfoList){
            lowEnergy +=mInfo.lowEnergy/100000.0f;
            peakEnergy+=mInfo.peakEnergy/100000.0f;
            float dailyEnergy = mInfo.lowEnergy/100000.0f+mInfo.peakEnergy/100000.0f;
            totalEnergy += dailyEnergy;
            stanbyTime += mInfo.onTime;
            stanbyEnergy += mInfo.stanbyEnergy/100000.0f;
            fl.add(dailyEnergy);
            // Each day's upper bar is its total minus its standby energy.
            standbyList.add(dailyEnergy - mInfo.stanbyEnergy/100000.0f);
        }
        mEnergyGraph.init();
        mEnergyGraph.setLineToFill(0);
        ViewGroup.LayoutParams mP = mEnergyGraph.getLayoutParams();
        // P_WIDTH / 7 is an integer division done before the multiply, giving one seventh of
        // P_WIDTH per day. The same params object is later applied to the bar graph, so both
        // graphs share this width.
        mP.width = Settings.P_WIDTH / 7 * mEnergyInfoList.size();
        mEnergyGraph.setLayoutParams(mP);
        
        String[] week = getResources().getStringArray(R.array.week_array);
        Line mPowerChartLine = new Line();

        for (int i = 0; i < fl.size(); i++) {
            LinePoint point = new LinePoint();
            point.setX(i);
            if (i < week.length)
                point.setName(week[i]);
            point.setY(fl.get(i));
            mPowerChartLine.addPoint(point);
            Bar mBar = new Bar();
            // Unlike the point name, the bar name is not bounds-checked, so week_array must have
            // at least as many entries as mEnergyInfoList.
            mBar.setName(week[i]);
            mBar.setValue(fl.get(i));
            totalList.add(mBar);
        }
        mEnergyGraph.addLine(mPowerChartLine);
        
        for(int i = 0;i<standbyList.size();i++) {
            Bar mBar = new Bar();
            mBar.setValue(standbyList.get(i));
            standByList.add(mBar);
        }
        mStadbyGraph.setLayoutParams(mP);
        mStadbyGraph.removeAllBar();
        mStadbyGraph.setBaseBars(totalList);
        mStadbyGraph.setUpBars(standByList);

        // The onTime total is split by 60, e.g. 135 shows as 2 and 15.
        mUserTime.setText(getString(R.string.format_user_time, stanbyTime/60,stanbyTime%60));
        // Cost is peak energy times the peak price plus low energy times the low price, both
        // prices taken from SettingUnit.
        mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(mSettingUnit.getElectricityPeak() * peakEnergy + mSettingUnit.getElectricityLow() * lowEnergy)));
        mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat(totalEnergy)));
        int mStandbySpower = 0;
        // A zero total skips the division and shows 0%. Otherwise the share is truncated, e.g. 0.3
        // standby of a 4.0 total gives 7.5 and shows 7.
        if(totalEnergy!=0){
            mStandbySpower =(int) (stanbyEnergy/totalEnergy*100);
        }
        mStandbyProgress.setMainProgress(mStandbySpower);
        mStandbyPercent.setText(String.valueOf(mStandbySpower)+"%");
        mStandbyValue.setText(getString(R.string.format_standby_power, CommonUnit.decimalFormat(stanbyEnergy)));
    }
    
    /**
     * Fills the same views as initView from one day's record, using the same divide-by-100000 and
     * price rules. Unlike initView, it computes the percentage from the raw fields before any
     * scaling.
     */
    private void initSingDayView(BLSP2EnergyInfo mEnergyInfo) {
        
        mUserTime.setText(getString(R.string.format_user_time, mEnergyInfo.onTime/60,mEnergyInfo.onTime%60));
        mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(mEnergyInfo.peakEnergy/100000.0f * mSettingUnit.getElectricityPeak() + mEnergyInfo.lowEnergy/100000.0f * mSettingUnit.getElectricityLow())));
        mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat( (mEnergyInfo.lowEnergy+mEnergyInfo.peakEnergy) /100000.0f)));
        int mStandbySpower = 0;
        try{
            // Example: standby 20000 with low 150000 and peak 250000 gives 2000000 / 400000 = 5%.
            // Any exception in the division is caught and leaves the percent at 0.
            mStandbySpower =(int) ( (mEnergyInfo.stanbyEnergy) * 100L / (mEnergyInfo.lowEnergy+mEnergyInfo.peakEnergy));
        }catch (Exception e) {
        }

        mStandbyProgress.setMainProgress(mStandbySpower);
        mStandbyPercent.setText(String.valueOf(mStandbySpower)+"%");
        mStandbyValue.setText(getString(R.string.format_standby_power, CommonUnit.decimalFormat((mEnergyInfo.stanbyEnergy)/100000.0f)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task keeps a query from starting after the activity is destroyed.
        mTimeHandler.removeCallbacks(mTimeRunnerTask);
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, so
     * mTimeRunnerTask runs on that thread.
     */
    Handler  mTimeHandler = new Handler();
    Runnable mTimeRunnerTask = new Runnable() {

        @Override
        public void run() {
            // Sends the week-energy request for whatever mSelectedWeek holds when the delay ends.
            queryTodayData(mSelectedWeek);
        }
    };
}
