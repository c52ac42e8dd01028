/*
 * Shows one smart plug's power use over the last day as a line graph of 48 half-hour points.
 * onCreate takes the device from RmtApplaction.mControlDevice and sends a day-energy request
 * through NewModuleNetUnit. On success, onPostExecute fills mTodayDataList from the reply and
 * calls initView, which gives each point a clock-time label and sizes the graph. Tapping a point
 * reads the same list by index to show that slot's value.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2DetailEnergy;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.Line;
import com.norvidor.commonapp.view.LineGraph;
import com.norvidor.commonapp.view.LinePoint;
import com.norvidor.commonapp.view.MyProgressDialog;

import java.util.ArrayList;

public class Sp2EnergyTodayActivity extends BaseActivity {

    private LinearLayout    mCurrentPower;
    private LinearLayout    mStatisticsLayout;

    private TextView        mTimePowerText;
    private TextView        mCurrentPowerText;

    private Gallery         mTimeGallery;
    private LineGraph       mEnergyGraph;

    /**
     * Averaged power per half-hour slot, filled only on a successful reply. Points are added in
     * list order in initView, so a point index is also an index into this list.
     */
    private ArrayList<Float> mTodayDataList = new ArrayList<Float>();

    private BLNetworkDataParse mBlNetworkDataParse;
    private ManageDevice    mControlDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_energy_content_layout);

        mControlDevice     = RmtApplaction.mControlDevice;
        mBlNetworkDataParse       = new BLNetworkDataParse();

        findView();
        setListener();

        // This layout is shared with Sp2EnergyWeekActivity. Here the week gallery is removed and
        // the statistics panel is hidden but keeps its space, leaving the current-power panel in
        // view.
        mTimeGallery.setVisibility(View.GONE);
        mCurrentPower.setVisibility(View.VISIBLE);
        mStatisticsLayout.setVisibility(View.INVISIBLE);

        queryTodayData();

        mEnergyGraph.setUnit("W");
    }

    private void findView() {
        mEnergyGraph        = (LineGraph) findViewById(R.id.energy_graph);
        mCurrentPower       = (LinearLayout)findViewById(R.id.power_layout);
        mStatisticsLayout   = (LinearLayout)findViewById(R.id.statistics_layout);

        mTimePowerText      = (TextView) findViewById(R.id.time_power);
        mCurrentPowerText   = (TextView) findViewById(R.id.power_value);

        mTimeGallery        = (Gallery) findViewById(R.id.time_gallery);
    }

    private void setListener() {
        mEnergyGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {

            @Override
            public void onClick(int lineIndex, int pointIndex, String pointStr) {
                mTimePowerText.setVisibility(View.VISIBLE);
                // pointStr is the HH:mm name set in initView; the value comes from mTodayDataList
                // at the same index.
                mTimePowerText.setText(getString(R.string.format_hour_power, 
                        pointStr, mTodayDataList.get(pointIndex)));
            }
        });
    }

    private void queryTodayData() {
        final NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        newModuleNetUnit.setTimeOut(5, 10);
        newModuleNetUnit.sendData(mControlDevice
                , mBlNetworkDataParse.BLSP2GetDayEnergyBytes(),
                new AsyncTaskCallBack() {
                    
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2EnergyTodayActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();

                if(RmtApplaction.INFO){
                    Log.i("queryTodayData", "-----------------------------");
                }
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // The dialog is dismissed before any branch so it closes on every outcome: a null
                // result is reported as a network error, and a nonzero resultCode as its parsed
                // error message.
                myProgressDialog.dismiss();
                if (resultData != null) {
                    if(resultData.resultCode==0){
                        Log.d("query_success", "-----------------------------");
                        BLSP2DetailEnergy mDayEnery =  mBlNetworkDataParse.BLSP2GetDayEnergyResultParse(resultData.data);
                        
                        mTodayDataList.clear();
                        // 48 half-hour slots, each averaged from 6 samples
                        for (int i = 0; i < 48; i++) {
                            int m[] = new int[6];
                            
                            // Slot i takes samples i*6 to i*6+5, so the energy array must hold at
                            // least 288 values or arraycopy throws.
                            System.arraycopy(mDayEnery.energy, i * 6, m, 0, 6);
                            float f = 0;
                            for (int j = 0; j < m.length; j++) {
                                f += m[j] / ( 1000.0f);
                            }
                            // Example: samples 1234 and five zeros give 1.234, then 1.234 / 6 =
                            // 0.205666, which rounds to three decimals as 0.206.
                            mTodayDataList.add((float) (Math.round( (f / 6) * 1000) / 1000.0));
                        }
                        // The current power is also divided by 1000 before it is shown with a W
                        // suffix.
                        mCurrentPowerText.setText(CommonUnit.decimalFormat(mDayEnery.power / 1000.0f) + "W");
                        initView();
                    }else{
                        CommonUnit.toastShow(Sp2EnergyTodayActivity.this, ErrCodeParseUnit.parser(Sp2EnergyTodayActivity.this, resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp2EnergyTodayActivity.this, R.string.err_network);
                }
            }
        });
    }

    private void initView() {
        Line mPowerChartLine = new Line();
        int hour = CommonUnit.getPhoneHour();
        // The phone time is rounded down to the half hour, e.g. 14:47 gives hour 14 and min 30.
        int min = CommonUnit.getPhoneMin() < 30 ? 0 : 30;
        int subValue = -1;
        for (int i = 0; i < mTodayDataList.size(); i++) {
            LinePoint point = new LinePoint();
            point.setX(i);
            // min is advanced before labelling, so the first point is the next half hour: from
            // 14:30 the labels run 15:00, 15:30 and so on. They wrap from 23:30 to 00:00, because
            // hour only ever steps from 23 to 24.
            min += 30;
            if (min == 60) {
                min = 0;
                hour += 1;
            }
            hour = hour < 24 ? hour : hour - 24;
            // subValue keeps the index of the first point whose hour is 0 and stays -1 if no label
            // reaches hour 0. It is passed to the graph through setSubValue.
            if (hour == 0 && subValue == -1) {
                subValue = i;
            }
            point.setName(String.format("%02d:%02d", hour, min));
            point.setY(mTodayDataList.get(i));
            mPowerChartLine.addPoint(point);
        }
        
        ViewGroup.LayoutParams mP = mEnergyGraph.getLayoutParams();
        // Each point gets 50dp of width, so 48 points make the graph 2400dp wide.
        mP.width = mTodayDataList.size() * CommonUnit.dip2px(this, 50);
        
        mEnergyGraph.setLayoutParams(mP);
        mEnergyGraph.setSubValue(subValue);
        mEnergyGraph.setLineToFill(0);
        mEnergyGraph.addLine(mPowerChartLine);
    }
}
