/*
 * Hosts four energy statistics screens as embedded child activities below a row of four tab
 * buttons numbered 1 to 4. A tab click passes its number to toMenuActivity, which builds the
 * Intent and hands it to switchActivity. switchActivity animates an arrow from the old tab to the
 * new one, records the new number in mSelectEnergyTag, recolours the body and buttons, and swaps
 * the child activity's window into the ViewFlipper. onCreate must run findView before setListener
 * and toMenuActivity(1), because both use the looked-up views.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class Sp2EnergyMenuActitivty extends TitleActivity{

	private Button mEnergyTodayButton;
	private Button mEnergyWeeksButton;
	private Button mEnergyMonthButton;
	private Button mEnergyYearButton;
	private LinearLayout mBodyLayout;
	private ViewFlipper mBoadyFlipper;
	private View mMoveArrowUpView;
	private View mTodayArrow,mWeeksArrow,mMonthArrow,mYearArrow;
	/**
	 * Number of the tab now shown: 1 today, 2 week, 3 month, 4 year. It starts at 1, so the first
	 * switch in onCreate animates from tab 1 to tab 1.
	 */
	private int mSelectEnergyTag = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_energy_layout);
		
		setTitle(R.string.electricity_statistics);
		setBackVisible();
		findView();
		setListener();
		toMenuActivity(1);
	}
	
	private void findView(){

		mEnergyTodayButton = (Button) findViewById(R.id.btn_energy_today);
		mEnergyWeeksButton = (Button) findViewById(R.id.btn_energy_weeks);
		mEnergyMonthButton = (Button) findViewById(R.id.btn_energy_month);
		mEnergyYearButton = (Button) findViewById(R.id.btn_energy_year);
		mBoadyFlipper = (ViewFlipper) findViewById(R.id.energy_boady);

		mBodyLayout = (LinearLayout) findViewById(R.id.body_layout);
		mMoveArrowUpView = findViewById(R.id.move_arrow_up);
		mTodayArrow = findViewById(R.id.today_arrow);
		mWeeksArrow = findViewById(R.id.weeks_arrow);
		mMonthArrow = findViewById(R.id.month_arrow);
		mYearArrow = findViewById(R.id.year_arrow);
	
	}
	
	private void setListener(){
		mEnergyTodayButton.setOnClickListener(new OnSingleClickListener() {	
			@Override
			public void doOnClick(View v) {
				// Each listener ignores a click on the tab already selected, so the shown child
				// activity is not rebuilt and the arrow does not animate in place.
				if(mSelectEnergyTag != 1)toMenuActivity(1);
			}
		});
		mEnergyWeeksButton.setOnClickListener(new OnSingleClickListener() {	
			@Override
			public void doOnClick(View v) {
				if(mSelectEnergyTag != 2)toMenuActivity(2);
			}
		});
		mEnergyMonthButton.setOnClickListener(new OnSingleClickListener() {	
			@Override
			public void doOnClick(View v) {
				if(mSelectEnergyTag != 3)toMenuActivity(3);
			}
		});
		mEnergyYearButton.setOnClickListener(new OnSingleClickListener() {	
			@Override
			public void doOnClick(View v) {
				if(mSelectEnergyTag != 4)toMenuActivity(4);
			}
		});
		
	}
	

	/**
	 * Slides the moving arrow between the centres of two of four equal slots of Settings.P_WIDTH,
	 * using 1-based tab numbers. With P_WIDTH 800 and an arrow 20 wide, baseWidth is 200, so tab 1
	 * gives 0+100-10=90 and tab 3 gives 400+100-10=490. These are TranslateAnimation X deltas,
	 * that is, offsets from where the arrow view is laid out.
	 */
	private void moveArrowUpAnmin(final int lastPosition,final int toMoveTag){

		int baseWidth = Settings.P_WIDTH/4;
		int mStartPosition= (lastPosition-1)*baseWidth+baseWidth/2-mMoveArrowUpView.getWidth()/2;
		int mEndPosition= (toMoveTag-1)*baseWidth+baseWidth/2-mMoveArrowUpView.getWidth()/2;
		TranslateAnimation translateAnimation = new TranslateAnimation
				(mStartPosition,mEndPosition, 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					// While it moves, only the moving arrow is visible: the fixed arrow under the
					// old tab is hidden.
					public void onAnimationStart(Animation animation) {
						mMoveArrowUpView.setVisibility(View.VISIBLE);
						switch (lastPosition) {
						case 1:
							mTodayArrow.setVisibility(View.INVISIBLE);
							break;
						case 2:
							mWeeksArrow.setVisibility(View.INVISIBLE);
							break;
						case 3:
							mMonthArrow.setVisibility(View.INVISIBLE);
							break;
						case 4:
							mYearArrow.setVisibility(View.INVISIBLE);
							break;

						default:
							break;
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}

					// At the end the moving arrow leaves the layout and the fixed arrow under the
					// target tab takes its place.
					public void onAnimationEnd(Animation animation) {
						mMoveArrowUpView.setVisibility(View.GONE);
						switch (toMoveTag) {
						case 1:
							mTodayArrow.setVisibility(View.VISIBLE);
							break;
						case 2:
							mWeeksArrow.setVisibility(View.VISIBLE);
							break;
						case 3:
							mMonthArrow.setVisibility(View.VISIBLE);
							break;
						case 4:
							mYearArrow.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					}
				});
		mMoveArrowUpView.startAnimation(translateAnimation);
	
	}
	
	/**
	 * Maps a tab number to its child activity class; a number outside 1 to 4 does nothing.
	 */
	private void toMenuActivity(int selectMenu){
		Intent intent = new Intent();
		switch (selectMenu) {
		case 1:
			intent.setClass(this, Sp2EnergyTodayActivity.class);
			switchActivity(intent,selectMenu);
			break;
		case 2:
			intent.setClass(this, Sp2EnergyWeekActivity.class);
			switchActivity(intent,selectMenu);
			break;
		case 3:
			intent.setClass(this, Sp2EnergyMonthActivity.class);
			switchActivity(intent,selectMenu);
			break;
		case 4:
			intent.setClass(this, Sp2EnergyYearActivity.class);
			switchActivity(intent,selectMenu);
			break;

		default:
			break;
		}
	}
	
	private void switchActivity(Intent intent,int selectMenu){
		// The animation must start before mSelectEnergyTag is updated, because it reads the old
		// value as its start tab.
		moveArrowUpAnmin(mSelectEnergyTag,selectMenu);
		if(mSelectEnergyTag != selectMenu)mSelectEnergyTag = selectMenu ;
		setSelectedMenu(mSelectEnergyTag);
		// The child is started under its tab number as id. After removeAllViews, its decor view
		// becomes the flipper's only child, so showNext lands on it.
		View view = getLocalActivityManager().startActivity(String.valueOf(selectMenu), intent).getDecorView();
		mBoadyFlipper.removeAllViews();
		mBoadyFlipper.addView(view);
		mBoadyFlipper.showNext();

	}
	
	/**
	 * Gives the body the selected tab's colour, the selected button its pressed drawable and the
	 * others their normal one. For a value outside 1 to 4, the body colour is left as is and every
	 * button goes normal.
	 */
	private void setSelectedMenu(int selectMenu){
		if (1== selectMenu )mBodyLayout.setBackgroundColor(getResources().getColor(R.color.energy_day_bg));
		if (2== selectMenu )mBodyLayout.setBackgroundColor(getResources().getColor(R.color.energy_week_bg));
		if (3== selectMenu )mBodyLayout.setBackgroundColor(getResources().getColor(R.color.energy_month_bg));
		if (4== selectMenu )mBodyLayout.setBackgroundColor(getResources().getColor(R.color.energy_year_bg));
		if (1== selectMenu )mEnergyTodayButton.setBackgroundResource(R.drawable.btn_energy_today_press);
		else mEnergyTodayButton.setBackgroundResource(R.drawable.btn_energy_today_normal);
		if (2== selectMenu )mEnergyWeeksButton.setBackgroundResource(R.drawable.btn_energy_weeks_press);
		else mEnergyWeeksButton.setBackgroundResource(R.drawable.btn_energy_weeks_normal);
		if (3== selectMenu )mEnergyMonthButton.setBackgroundResource(R.drawable.btn_energy_month_press);
		else mEnergyMonthButton.setBackgroundResource(R.drawable.btn_energy_month_normal);
		if (4== selectMenu )mEnergyYearButton.setBackgroundResource(R.drawable.btn_energy_year_press);
		else mEnergyYearButton.setBackgroundResource(R.drawable.btn_energy_year_normal);
	}
}
