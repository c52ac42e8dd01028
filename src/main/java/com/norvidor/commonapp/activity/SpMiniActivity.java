/*
 * Shows one device's control, delay-task and period-task pages in a ViewPager, with three
 * text-view tabs above it. Tapping a tab jumps the pager to that tab's page index. The page-change
 * listener restyles the tabs so the selected one is highlighted. The title button on the right
 * opens Sp2SettingActivity. On each resume the screen reads the device held in
 * RmtApplaction.mControlDevice and shows its name as the title.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.fragment.BaseFragment;
import com.norvidor.commonapp.fragment.SpMiniControlFragment;
import com.norvidor.commonapp.fragment.SpMiniDelayTaskFragment;
import com.norvidor.commonapp.fragment.SpMiniPeriodTaskFragment;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SpMiniActivity extends TitleFrameActivity {

    /**
     * The order of this list fixes the page indices: 0 is control, 1 is delay and 2 is period. The
     * tab clicks and onPageSelected rely on these same indices.
     */
    private List<BaseFragment> mPageList = new ArrayList<BaseFragment>();
    private ViewPager          mContentView;
    private TextView           mControlView;
    private TextView           mPeriodView;
    private TextView           mDelayView;
    private ManageDevice       mDevice;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.spmini_layout );
        setTitleColor( Color.WHITE );
        setTitleBackgroundColor( getResources().getColor( R.color.sp_mini_title_bg ) );
        findView();
        setListener();

        // The list is filled before the adapter is attached below, because the adapter reads its
        // page count and its pages from this list.
        mPageList.add( new SpMiniControlFragment() );
        mPageList.add( new SpMiniDelayTaskFragment() );
        mPageList.add( new SpMiniPeriodTaskFragment() );

        mContentView.setAdapter( new TabFragmentPagerAdapter( getSupportFragmentManager() ) );
    }

    private void findView() {
        mControlView = (TextView) findViewById( R.id.control_view );
        mDelayView = (TextView) findViewById( R.id.delay_view );
        // The view with id timer_view is the period-task tab, which is page index 2.
        mPeriodView = (TextView) findViewById( R.id.timer_view );
        mContentView = (ViewPager) findViewById( R.id.view_page );
    }

    private void setListener() {
        mControlView.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                mContentView.setCurrentItem( 0 );
            }
        } );

        mDelayView.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                mContentView.setCurrentItem( 1 );
            }
        } );

        mPeriodView.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                mContentView.setCurrentItem( 2 );
            }
        } );

        // Each tab is styled on its own. The selected index gets blue text and the "_2" icon, and
        // every other tab gets gray text and the plain icon, so for a page index of 0, 1 or 2
        // exactly one tab is highlighted.
        mContentView.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected( int arg0 ) {
                if ( arg0 == 0 ) {
                    mControlView.setTextColor( getResources().getColor( R.color.sp_mini_bar_text_blue ) );
                    mControlView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.mini_control_2, 0, 0 );
                } else {
                    mControlView.setTextColor( getResources().getColor( R.color.sp_mini_bar_text_gray ) );
                    mControlView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.mini_control_1, 0, 0 );
                }

                if ( arg0 == 1 ) {
                    mDelayView.setTextColor( getResources().getColor( R.color.sp_mini_bar_text_blue ) );
                    mDelayView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.mini_delay_2, 0, 0 );
                } else {
                    mDelayView.setTextColor( getResources().getColor( R.color.sp_mini_bar_text_gray ) );
                    mDelayView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.mini_delay_1, 0, 0 );
                }

                if ( arg0 == 2 ) {
                    mPeriodView.setTextColor( getResources().getColor( R.color.sp_mini_bar_text_blue ) );
                    mPeriodView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.mini_time_2, 0, 0 );
                } else {
                    mPeriodView.setTextColor( getResources().getColor( R.color.sp_mini_bar_text_gray ) );
                    mPeriodView.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.mini_time, 0, 0 );
                }
            }

            @Override
            public void onPageScrolled( int arg0, float arg1, int arg2 ) {
            }

            @Override
            public void onPageScrollStateChanged( int arg0 ) {

            }
        } );

        // Opens the settings screen with a roll-up animation. overridePendingTransition has to
        // come right after startActivity for the animation to apply to that transition.
        setRightImageButtonClick( R.drawable.more, new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                Intent intent = new Intent();
                intent.setClass( SpMiniActivity.this, Sp2SettingActivity.class );
                startActivity( intent );
                overridePendingTransition( R.anim.roll_up, R.anim.roll );
            }
        } );
    }

    /**
     * getItem hands back the fragment instances already built in mPageList instead of creating new
     * ones, and getCount is the list size, three here.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int location ) {
            return mPageList.get( location );
        }

        @Override
        public int getCount() {
            return mPageList.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared device is read again on every resume, so the title follows whatever
        // RmtApplaction.mControlDevice holds at that moment. The field must be non-null by this
        // point, or the name lookup below fails.
        mDevice = RmtApplaction.mControlDevice;
        setTitle( mDevice.getDeviceName() );
    }

}
