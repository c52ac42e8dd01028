/*
 * Picking a year in the gallery starts a query one second later. queryYearData opens a progress
 * dialog and hands off to queryMonthData, which sends one request per month and sends the next
 * month's request only from the previous reply's callback, collecting the sums in a local list.
 * Only after the last month does that list replace mMonthEnergyList, and initView then redraws the
 * totals and both graphs. A tap on the circle swaps the line and bar graphs, a tap on a line point
 * shows that one month, and mDestroyed stops the request chain once the screen is gone.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Shows monthly energy for one year as a line graph, or as bars of total against total minus
 * standby; the yearly tab of Sp2EnergyMenuActitivty. The plug reports energy per day of a month,
 * so a year is read as its months one after another, each summed.
 */
public class Sp2EnergyYearActivity extends BaseActivity{

	/** Years offered in the gallery, the current one last. */
	private static final int	YEAR_COUNT					= 5;

	private TextView	mUserTime,
						mExpenditureMoney,
						mTotalPower,
						mStandbyPercent,
						mStandbyValue;

	private CircleProgress 	mStandbyProgress;
	private LineGraph 		mEnergyGraph;
	private BarGraph		mAutoSaveGraph;
	private Gallery			mTimeGallery;
	private ArrayList<String>	mTimeList					= new ArrayList<String>();
	/** One entry per month of the selected year, January first. */
	private ArrayList<MonthEnergy>	mMonthEnergyList		= new ArrayList<MonthEnergy>();
	private TimeAdapter			mTimeAdapter;
	/**
	 * Year at gallery position 0, so a position maps to a year by adding it, as onItemSelected
	 * does.
	 */
	private int					mFirstYear;
	private int					mSelectedYear;
	/**
	 * True while the line graph is the visible one; the circle's click handler flips it together
	 * with the two views' visibility.
	 */
	private boolean				mInLineGragh				= true;
	private SettingUnit			mSettingUnit;
	private ManageDevice		mControlDevice;
	private BLNetworkDataParse	mBlNetworkDataParse;
	/**
	 * The dialog of the latest query, kept so onDestroy can dismiss it.
	 */
	private MyProgressDialog	mProgressDialog;
	/**
	 * Set in onDestroy and checked first in every reply callback, so a reply arriving later
	 * neither sends the next month's request nor touches the views.
	 */
	private boolean				mDestroyed;

	/** The energy of one month, in kWh, and its minutes switched on. */
	class MonthEnergy {
		/**
		 * Each is the month's sum of the per-day device values divided by 100000.
		 */
		float lowEnergy;
		float peakEnergy;
		float stanbyEnergy;
		int onTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_energy_content_layout);
		mSettingUnit					= new SettingUnit(this);
		mControlDevice					= RmtApplaction.mControlDevice;
		mBlNetworkDataParse				= new BLNetworkDataParse();

		findView();
		setListener();

		// E.g. in 2024 this gives mFirstYear 2020 and the gallery entries 2020 to 2024.
		mSelectedYear					= Calendar.getInstance().get(Calendar.YEAR);
		mFirstYear						= mSelectedYear - YEAR_COUNT + 1;
		for (int i = mFirstYear; i <= mSelectedYear; i++) {
			mTimeList.add(String.valueOf(i));
		}
		mTimeAdapter					= new TimeAdapter(this, mTimeList);
		mTimeGallery.setAdapter(mTimeAdapter);

		// Only selects the current year; the query itself is started by the selection listener set
		// in setListener.
		mTimeGallery.setSelection(mTimeList.size() - 1);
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
				// The line's points are built from mMonthEnergyList in order, so point_index is
				// also the month's index in that list.
				initSingMonthView(mMonthEnergyList.get(point_index));
			}
		});

		mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The query waits 1 s after the last selection.
				mSelectedYear = mFirstYear + position;
				// Dropping the pending query first means that scrolling across several years
				// queries only the year the gallery stops on.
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
					// Clears the line graph before it is hidden; initView below refills both
					// graphs either way.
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
				intent.setClass(Sp2EnergyYearActivity.this, Sp2SetAutoSaveActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				// Returning true consumes the long press, so the single-click toggle does not run
				// as well.
				return true;
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so the delayed query and its dialog run on
	 * that thread.
	 */
	Handler	mTimeHandler = new Handler();
	Runnable mTimeRunnerTask = new Runnable() {
		public void run() {
			queryYearData(mSelectedYear);
		}
	};

	/**
	 * Reads the months of the year one by one: all twelve for a past year, up to the current
	 * month for this year.
	 */
	private void queryYearData(final int year){
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so in March (2) the current year reads 3 months, while a
		// past year reads all 12.
		final int monthCount = year == calendar.get(Calendar.YEAR) ? calendar.get(Calendar.MONTH) + 1 : 12;
		final ArrayList<MonthEnergy> monthList = new ArrayList<MonthEnergy>();
		final MyProgressDialog myProgressDialog = MyProgressDialog.createDialog(Sp2EnergyYearActivity.this);
		myProgressDialog.setMessage(R.string.querying);
		myProgressDialog.show();
		// One dialog covers the whole chain of month requests and is dismissed once, at its end or
		// at the first failure.
		mProgressDialog = myProgressDialog;
		// Months are numbered from 1 here, and month runs up to and including monthCount.
		queryMonthData(year, 1, monthCount, monthList, myProgressDialog);
	}

	private void queryMonthData(final int year, final int month, final int monthCount,
			final ArrayList<MonthEnergy> monthList, final MyProgressDialog myProgressDialog){
		NewModuleNetUnit newModuleNetUnit	= new NewModuleNetUnit();
		newModuleNetUnit.setTimeOut(5, 10);
		byte[] requestData 					= mBlNetworkDataParse.BLSP2GetMonthEnergyBytes(year, month);
		newModuleNetUnit.sendData(mControlDevice,
				requestData,
				new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(SendDataResultInfo result) {
						if(mDestroyed){
							return;
						}
						if(result != null && result.resultCode == 0){
							// A reply that parses to null still adds an all-zero month, so list
							// positions stay in step with months.
							BLSP2EnergyList blsp2EnergyList = mBlNetworkDataParse.BLSP2GetEnergyListResultParse(result.data);
							MonthEnergy monthEnergy = new MonthEnergy();
							if(blsp2EnergyList != null){
								for (BLSP2EnergyInfo eInfo : blsp2EnergyList.energyList) {
									// E.g. two days of raw lowEnergy 150000 and 250000 give a
									// lowEnergy of 1.5 + 2.5 = 4.0.
									monthEnergy.lowEnergy		+= (float)(eInfo.lowEnergy)/100000;
									monthEnergy.peakEnergy		+= (float)(eInfo.peakEnergy)/100000;
									monthEnergy.stanbyEnergy	+= (float)(eInfo.stanbyEnergy)/100000;
									monthEnergy.onTime			+= eInfo.onTime;
								}
							}
							monthList.add(monthEnergy);
							// The next month is requested only from inside this callback, so
							// requests go out one at a time, in order.
							if(month < monthCount){
								queryMonthData(year, month + 1, monthCount, monthList, myProgressDialog);
							}else{
								myProgressDialog.dismiss();
								// The shown list is replaced only when every month has arrived; a
								// partial year is never displayed.
								mMonthEnergyList.clear();
								mMonthEnergyList.addAll(monthList);
								initView();
							}
						}else{
							// Any failed month ends the whole read: the months gathered so far are
							// dropped and mMonthEnergyList keeps what it held.
							myProgressDialog.dismiss();
							if(result != null){
								CommonUnit.toastShow(Sp2EnergyYearActivity.this, ErrCodeParseUnit.parser(Sp2EnergyYearActivity.this, result.getResultCode()));
							}else{
								CommonUnit.toastShow(Sp2EnergyYearActivity.this, R.string.err_network);
							}
						}
					}
				});
	}

	/**
	 * Sums the months into totals for the text fields. For each month it builds one graph point
	 * and one base bar from low plus peak energy, and one upper bar from that value minus standby
	 * energy, so the bar graph shows the total against the total without standby.
	 */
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
		for (MonthEnergy eInfo : mMonthEnergyList) {
			lowEnergy 			+= eInfo.lowEnergy;
			peakEnergy			+= eInfo.peakEnergy;
			float fv 			= eInfo.lowEnergy + eInfo.peakEnergy;
			allPower			+= fv ;
			onTime				+= eInfo.onTime;
			standbyPower	 	+= eInfo.stanbyEnergy;
			pointList.add(fv);
			autoSavePointList.add(fv - eInfo.stanbyEnergy);
		}
		mEnergyGraph.init();
		mEnergyGraph.setLineToFill(0);
		ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
		// 40 dp per month, e.g. 12 months make the graph 480 dp wide, so a longer year scrolls
		// rather than squeezes.
		layoutParams.width					= pointList.size()*CommonUnit.dip2px(this, 40);
		mEnergyGraph.setLayoutParams(layoutParams);
		String[] monthArray = getResources().getStringArray(R.array.month_array);
		Line aqiLine 		= new Line();
		for(int i=0;i<pointList.size();i++){
			LinePoint p1	= new LinePoint();
			p1.setX(i);
			p1.setY(pointList.get(i));
			// Months beyond the names in month_array are left unnamed instead of failing.
			if(i<monthArray.length)p1.setName(monthArray[i]);
			aqiLine.addPoint(p1);
			Bar bar 		= new Bar();
			if(i<monthArray.length)bar.setName(monthArray[i]);
			bar.setValue(pointList.get(i));
			barList.add(bar);
		}
		mEnergyGraph.addLine(aqiLine);
		for(int i=0;i<autoSavePointList.size();i++){
			Bar bar 		= new Bar();
			bar.setValue(autoSavePointList.get(i));
			autoSaveBarList.add(bar);
		}

		// The same layout params object is reused, so the bar graph gets the same width as the
		// line graph.
		mAutoSaveGraph.setLayoutParams(layoutParams);
		mAutoSaveGraph.removeAllBar();
		mAutoSaveGraph.setBaseBars(barList);
		mAutoSaveGraph.setUpBars(autoSaveBarList);

		// onTime is in minutes, e.g. 135 minutes shows as 2 hours and 15 minutes.
		mUserTime.setText(getString(R.string.format_user_time,onTime/60,onTime%60));
		// Cost is peak energy at the peak price plus low energy at the low price, both prices read
		// from SettingUnit.
		mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(
				peakEnergy*mSettingUnit.getElectricityPeak()+lowEnergy*mSettingUnit.getElectricityLow())));
		mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat(allPower)));
		// Standby share of the total, truncated: e.g. 1.5 of 6.0 gives 25, and an empty or
		// all-zero year gives 0.
		int autoPercent = allPower==0?0:(int)(standbyPower/allPower*100);
		mStandbyProgress.setMainProgress(autoPercent);
		mStandbyPercent.setText(autoPercent+"%");
		mStandbyValue.setText(getString(R.string.format_standby_power,CommonUnit.decimalFormat(standbyPower)));
	}

	/**
	 * Shows the totals for one month of the year.
	 */
	private void initSingMonthView(MonthEnergy eInfo){
		mUserTime.setText(getString(R.string.format_user_time,eInfo.onTime/60,eInfo.onTime%60));
		mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(
				eInfo.peakEnergy*mSettingUnit.getElectricityPeak()+eInfo.lowEnergy*mSettingUnit.getElectricityLow())));
		float totalEnergy = eInfo.lowEnergy + eInfo.peakEnergy;
		mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat(totalEnergy)));

		int autoPercent = 0;
		if (totalEnergy != 0) {
			autoPercent = (int)(eInfo.stanbyEnergy/totalEnergy*100);
		}
		mStandbyProgress.setMainProgress(autoPercent);
		mStandbyPercent.setText(autoPercent+"%");
		mStandbyValue.setText(getString(
				R.string.format_standby_power,CommonUnit.decimalFormat(eInfo.stanbyEnergy)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending query is removed and mDestroyed is set, so neither a later delayed query nor
		// an in-flight reply runs against the destroyed views.
		mTimeHandler.removeCallbacks(mTimeRunnerTask);
		mDestroyed = true;
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
}
