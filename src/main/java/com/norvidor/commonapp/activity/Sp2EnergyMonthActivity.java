/*
 * Shows daily energy figures for a chosen month of the current year for
 * RmtApplaction.mControlDevice. Selecting a month in the gallery schedules mTimeRunnerTask one
 * second later. That task calls queryMonthData, which sends a request built by BLNetworkDataParse
 * and, on success, replaces mEnergyInfoList and calls initView. initView sums the list into totals
 * and draws a line graph and a stacked bar graph from it. Clicking a line point shows that one
 * record through initSingMonthView, because point indexes follow the list's order.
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
import java.util.Calendar;

public class Sp2EnergyMonthActivity extends BaseActivity{
	
	private TextView	mUserTime,
						mExpenditureMoney,
						mTotalPower,
						mStandbyPercent,
						mStandbyValue;
	
	private CircleProgress 	mStandbyProgress;
	private LineGraph 		mEnergyGraph;
	private BarGraph		mAutoSaveGraph;
	private Gallery			mTimeGallery;
	/**
	 * Month labels from the first month up to the current one, so a gallery position plus one is
	 * the month number.
	 */
	private ArrayList<String>	mTimeList					= new ArrayList<String>();
	/**
	 * Records from the last successful query, in plotted order; the list is emptied before each
	 * refill.
	 */
	private ArrayList<BLSP2EnergyInfo>	mEnergyInfoList		= new ArrayList<BLSP2EnergyInfo>();
	private TimeAdapter			mTimeAdapter;	
	private int					mSelectedMonth;
	/**
	 * True while the line graph is shown and false while the bar graph is; clicking the standby
	 * progress toggles it.
	 */
	private boolean				mInLineGragh				= true;
	private SettingUnit			mSettingUnit;
	private ManageDevice		mControlDevice;
	private BLNetworkDataParse	mBlNetworkDataParse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_energy_content_layout);
		mSettingUnit					= new SettingUnit(this);
		mControlDevice					= RmtApplaction.mControlDevice;
		mBlNetworkDataParse				= new BLNetworkDataParse();
		
		findView();
		setListener();
		
		mSelectedMonth					= CommonUnit.getMonthByDate();
		String[] months = getResources().getStringArray(R.array.month_array);
		// Lists only months up to the current one; for example, in the fifth month the gallery
		// holds months[0] to months[4].
		for (int i= 0; i<mSelectedMonth;i++) {
			mTimeList.add(months[i]);
		}
		mTimeAdapter					= new TimeAdapter(this, mTimeList);
		mTimeGallery.setAdapter(mTimeAdapter);
		
		// Selects the current month. Queries are issued only from the selection listener, not
		// directly from here.
		mTimeGallery.setSelection(mSelectedMonth-1);
		mEnergyGraph.setUnit("kwh");
	}
	
	private void findView(){
		mUserTime					= (TextView) findViewById(R.id.use_time);
		mExpenditureMoney			= (TextView) findViewById(R.id.expenditure_money);
		mTotalPower					= (TextView) findViewById(R.id.total_power);
		mStandbyPercent				= (TextView) findViewById(R.id.auto_save_percent);
		mStandbyValue				= (TextView) findViewById(R.id.standby_power);
		mEnergyGraph				= (LineGraph) findViewById(R.id.energy_graph);
		mAutoSaveGraph				= (BarGraph) findViewById(R.id.auto_save_bar);		
		mTimeGallery				= (Gallery) findViewById(R.id.time_gallery);
		
		mStandbyProgress			= (CircleProgress) findViewById(R.id.standby_power_progress);
		
	}
	
	private void setListener(){
		mEnergyGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
			
			@Override
			public void onClick(int line_index, int point_index, String value) {
				Log.e("point", line_index +" : "+point_index);
				// point_index indexes mEnergyInfoList directly, since initView adds one point per
				// record in list order.
				initSingMonthView(mEnergyInfoList.get(point_index));
			}
		});
		
		mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Restarting the delay means a fast scroll through the gallery sends one query,
				// for the month selected last, one second after scrolling stops.
				mSelectedMonth = position + 1;
				mTimeHandler.removeCallbacks(mTimeRunnerTask);
				mTimeHandler.postDelayed(mTimeRunnerTask, 1000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mStandbyProgress.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mInLineGragh){
					// The line graph is reset before it is hidden, and initView then rebuilds both
					// graphs from the current list.
					mEnergyGraph.init();
					mInLineGragh				= false;
					mEnergyGraph.setVisibility(View.GONE);
					mAutoSaveGraph.setVisibility(View.VISIBLE);
				}else{
					mInLineGragh				= true;
					mEnergyGraph.setVisibility(View.VISIBLE);
					mAutoSaveGraph.setVisibility(View.GONE);
				}
				initView();
			}
		});
		
		mStandbyProgress.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Sp2EnergyMonthActivity.this, Sp2SetAutoSaveActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				return true;
			}
		});
		
	}
	
	/**
	 * Handler used to delay month queries; onDestroy clears its pending task.
	 */
	Handler	mTimeHandler = new Handler();
	Runnable mTimeRunnerTask = new Runnable() {
		public void run() { 
			queryMonthData(mSelectedMonth);
		} 
	}; 
	
	/**
	 * The year always comes from the current calendar, so only months of the current year are
	 * requested.
	 */
	private void queryMonthData(final int moth){
		if(RmtApplaction.INFO)Log.i("select_moth", String.valueOf(moth));
		NewModuleNetUnit newModuleNetUnit	= new NewModuleNetUnit();
		final Calendar calendar				= Calendar.getInstance();
		byte[] requestData 					= mBlNetworkDataParse.BLSP2GetMonthEnergyBytes(calendar.get(Calendar.YEAR), moth);
		newModuleNetUnit.sendData(mControlDevice,
				requestData,
				new AsyncTaskCallBack() {

					// The dialog is created in onPreExecute, so onPostExecute depends on that
					// callback having run first.
					MyProgressDialog	myProgressDialog;
					
					@Override
					public void onPreExecute() {
						myProgressDialog	= MyProgressDialog.createDialog(Sp2EnergyMonthActivity.this);
						myProgressDialog.setMessage(R.string.querying);
						myProgressDialog.show();
						if(RmtApplaction.INFO)Log.i("queryMonthData", "-----------------------------");
					}
					
					@Override
					public void onPostExecute(SendDataResultInfo result) {
						myProgressDialog.dismiss();
						if(result != null){
							if(result.resultCode == 0){
								Log.d("query_success", "-----------------------------");
								BLSP2EnergyList blsp2EnergyList 		= mBlNetworkDataParse.BLSP2GetEnergyListResultParse(result.data);
								// Cleared before refilling, so a parse returning null leaves the
								// list empty and initView shows zero totals.
								mEnergyInfoList.clear();
								if(blsp2EnergyList != null){
									mEnergyInfoList.addAll(blsp2EnergyList.energyList);
								}
								// The current month is padded with blank records up to its day
								// count, so its graph spans the whole month; for example, 12
								// records in a 30-day month get 18 blank ones. Other months show
								// only the returned records.
								if(moth == calendar.get(Calendar.MONTH)+1){
									for (int i= mEnergyInfoList.size()+1;i<=getDayOfMonth();i++) {
										mEnergyInfoList.add(new BLSP2EnergyInfo());
									}
								}
								initView();
							}else{
								// A nonzero result code is turned into a message by
								// ErrCodeParseUnit; a null result is treated as a network error.
								CommonUnit.toastShow(Sp2EnergyMonthActivity.this, ErrCodeParseUnit.parser(Sp2EnergyMonthActivity.this, result.getResultCode()));
							}
						}else{
							CommonUnit.toastShow(Sp2EnergyMonthActivity.this, R.string.err_network);
						}
					}
				});
		
	}
	
	/**
	 * Counts the days of the current calendar month, not the queried one; it is used only to pad
	 * the current month.
	 */
	private int getDayOfMonth(){
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	
	private void initView(){
		float lowEnergy			= 0;
		float peakEnergy		= 0;
		float allPower			= 0;
		int	onTime				= 0;
		float standbyPower		= 0;
		ArrayList<Float>	pointList	= new ArrayList<Float>();
		ArrayList<Float>	autoSavePointList	= new ArrayList<Float>();
		ArrayList<Bar>	autoSaveBarList		= new ArrayList<Bar>();
		ArrayList<Bar>	barList				= new ArrayList<Bar>();
		for (BLSP2EnergyInfo eInfo : mEnergyInfoList) {
			// Raw values are divided by 100000 for display. For example, lowEnergy 150000 and
			// peakEnergy 50000 give a point of 1.5+0.5=2.0.
			lowEnergy 			+= (float)(eInfo.lowEnergy)/100000;
			peakEnergy			+= (float)(eInfo.peakEnergy)/100000;
			float fv 			= (float)(eInfo.lowEnergy)/100000 + (float)(eInfo.peakEnergy)/100000;
			allPower				+= fv ;
			onTime				+= eInfo.onTime;
			standbyPower	 	+= (float)(eInfo.stanbyEnergy)/100000;
			pointList.add(fv);
			// Upper bars hold each total minus its standby energy and are drawn over base bars of
			// the full total.
			autoSavePointList.add(fv-(float)(eInfo.stanbyEnergy)/100000);
		}
		mEnergyGraph.init();
		mEnergyGraph.setLineToFill(0);
		ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
		// Each point gets 40dp of width, so 31 points make the graph 31*40dp wide. The same
		// LayoutParams object is later given to the bar graph, so both share this width.
		layoutParams.width					= pointList.size()*CommonUnit.dip2px(this, 40);
		mEnergyGraph.setLayoutParams(layoutParams);
		String[] dayArray = getResources().getStringArray(R.array.day_array);
		Line aqiLine 		= new Line();
		for(int i=0;i<pointList.size();i++){
			LinePoint p1	= new LinePoint();
			p1.setX(i);
			p1.setY(pointList.get(i));
			if(i<dayArray.length)p1.setName(dayArray[i]);
			aqiLine.addPoint(p1);
			Bar bar 		= new Bar();
			bar.setName(dayArray[i]);
			bar.setValue(pointList.get(i));
			barList.add(bar);
		}
		mEnergyGraph.addLine(aqiLine);
		for(int i=0;i<autoSavePointList.size();i++){
			Bar bar 		= new Bar();
			bar.setValue(autoSavePointList.get(i));
			autoSaveBarList.add(bar);
		}
		
		mAutoSaveGraph.setLayoutParams(layoutParams);
		mAutoSaveGraph.removeAllBar();
		mAutoSaveGraph.setBaseBars(barList);
		mAutoSaveGraph.setUpBars(autoSaveBarList);
		
		// onTime is split by 60 into the two format arguments; for example, 135 gives 2 and 15.
		mUserTime.setText(getString(R.string.format_user_time,onTime/60,onTime%60));
		mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(
				peakEnergy*mSettingUnit.getElectricityPeak()+lowEnergy*mSettingUnit.getElectricityLow())));
		mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat(allPower)));
		// Standby share of the total, as a truncated whole percent, or 0 when nothing was used;
		// for example, 0.5 standby of 2.0 gives 25.
		int autoPercent = allPower==0?0:(int)(standbyPower/allPower*100);
		mStandbyProgress.setMainProgress(autoPercent);
		mStandbyPercent.setText(autoPercent+"%");
		mStandbyValue.setText(getString(R.string.format_standby_power,CommonUnit.decimalFormat(standbyPower)));
	}
	
	/**
	 * Shows the same figures as initView for a single record and leaves both graphs unchanged.
	 */
	private void initSingMonthView(BLSP2EnergyInfo eInfo){

		mUserTime.setText(getString(R.string.format_user_time,eInfo.onTime/60,eInfo.onTime%60));
		mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(
				(float)eInfo.peakEnergy/100000*mSettingUnit.getElectricityPeak()+(float)eInfo.lowEnergy/100000*mSettingUnit.getElectricityLow())));
		mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat((float)(eInfo.lowEnergy + eInfo.peakEnergy)/100000)));
		
		int autoPercent = 0;
		// The percentage uses raw values, since the 100000 divisor cancels; for example,
		// stanbyEnergy 20000 over a total of 200000 gives 10.
		int totalEnergy = eInfo.lowEnergy + eInfo.peakEnergy;
		if (totalEnergy != 0) {
			autoPercent = (int)((float)eInfo.stanbyEnergy/totalEnergy*100);
		}
		mStandbyProgress.setMainProgress(autoPercent);
		mStandbyPercent.setText(autoPercent+"%");
		mStandbyValue.setText(getString(
				R.string.format_standby_power,CommonUnit.decimalFormat((float)eInfo.stanbyEnergy/100000)));

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending delayed query so it cannot start after the activity is destroyed.
		mTimeHandler.removeCallbacks(mTimeRunnerTask);
	}
}
