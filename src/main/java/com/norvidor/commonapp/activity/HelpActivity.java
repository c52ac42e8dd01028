/*
 * Shows three help pages in a ViewPager with a tab-like header above them. Each header text jumps
 * the pager to its page. On every page change, the listener colors the selected header blue and
 * shows its indicator view, while the other two turn black and hidden. TabFragmentPagerAdapter
 * serves the fragments from mPageList, so the list's order sets both the page order and the
 * indices the header code relies on. The back button just finishes the activity.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.fragment.BaseFragment;
import com.norvidor.commonapp.fragment.FAQFragment;
import com.norvidor.commonapp.fragment.OnLineVcrFragment;
import com.norvidor.commonapp.fragment.UserBookFragment;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends FragmentActivity {

    private ViewPager mViewPager;

    private TextView mFaqText;

    private TextView mNoteBookText;

    private TextView mVcrText;

    private View mFaqView;

    private View mNoteBookView;

    private View mVcrView;

    private Button mBackButton;

    /**
     * Holds the page fragments, and the pager adapter hands out these same instances by index.
     */
    private List<BaseFragment> mPageList = new ArrayList<BaseFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        findView();
        // Insertion order sets the page indices: FAQ is 0, the user book 1 and the videos 2, matching
        // the header clicks and the checks in onPageSelected.
        mPageList.add(new FAQFragment());
        mPageList.add(new UserBookFragment());
        mPageList.add(new OnLineVcrFragment());
        // The adapter must be set after the list is filled, because getCount reads the list size.
        mViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager()));
        setOnListener();
    }

    private void findView() {
        mBackButton = (Button)findViewById(R.id.btn_return);
        mViewPager = (ViewPager)findViewById(R.id.view_page);
        mFaqText = (TextView)findViewById(R.id.faq_text);
        mNoteBookText = (TextView)findViewById(R.id.notebook_text);
        mVcrText = (TextView)findViewById(R.id.vcr_text);
        mFaqView = findViewById(R.id.faq_view);
        mNoteBookView = findViewById(R.id.notebook_view);
        mVcrView = findViewById(R.id.vcr_view);
    }

    private void setOnListener() {
        mFaqText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A header tap only moves the pager; the header styling changes in onPageSelected.
                mViewPager.setCurrentItem(0);
            }
        });
        mNoteBookText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        mVcrText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        // Closes only this activity, with no result set.
        mBackButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each of the three headers is checked on its own, so exactly the one matching the
                // selected index turns blue with its indicator visible.
                if (position == 0) {
                    mFaqText.setTextColor(getResources().getColor(R.color.eair_title_blue_normal));
                    mFaqView.setVisibility(View.VISIBLE);
                } else {
                    mFaqText.setTextColor(getResources().getColor(R.color.eair_text_black));
                    mFaqView.setVisibility(View.GONE);
                }
                if (position == 1) {
                    mNoteBookText.setTextColor(getResources().getColor(
                            R.color.eair_title_blue_normal));
                    mNoteBookView.setVisibility(View.VISIBLE);
                } else {
                    mNoteBookText.setTextColor(getResources().getColor(R.color.eair_text_black));
                    mNoteBookView.setVisibility(View.GONE);
                }
                if (position == 2) {
                    mVcrText.setTextColor(getResources().getColor(R.color.eair_title_blue_normal));
                    mVcrView.setVisibility(View.VISIBLE);
                } else {
                    mVcrText.setTextColor(getResources().getColor(R.color.eair_text_black));
                    mVcrView.setVisibility(View.GONE);
                }
            }

            // Scroll progress is ignored; only a settled selection restyles the headers.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for that index. Adding a page to mPageList also needs
            // a header view and its own check in onPageSelected.
            return mPageList.get(position);
        }

        @Override
        public int getCount() {
            return mPageList.size();
        }
    }

}
