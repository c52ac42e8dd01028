/*
 * Shows the app version together with the network unit's version, then optional company details
 * and images. Company name, address, website and purchase link come from the first CompanyInfo
 * row. Each row is made visible only when its field is non-empty, and the purchase row opens its
 * link through a view intent. A custom icon and background are loaded from files in
 * Settings.COMPANY_INFO when those files exist, independently of the database read.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.CompanyInfoDao;
import com.norvidor.commonapp.db.data.CompanyInfo;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * 关于
 */
public class AboutActivity extends TitleActivity {
  private LinearLayout   mNameLayout;
  private LinearLayout   mNetLayout;
  private LinearLayout   mAddressLayout;
  private LinearLayout   mBuyNetLayout;
  private TextView       mVersion;
  private ImageView      mIconView;
  private TextView       mNameView;
  private TextView       mNetView;
  private TextView       mAddressView;
  private RelativeLayout mAboutBgLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_layout);
    setBackVisible();
    setTitle(R.string.more_about);
    findView();
    initView();
  }

  private void findView() {
    mVersion = (TextView) findViewById(R.id.version);
    mIconView = (ImageView) findViewById(R.id.icon);
    mNameView = (TextView) findViewById(R.id.company_name);
    mNetView = (TextView) findViewById(R.id.company_net);
    mAddressView = (TextView) findViewById(R.id.company_address);
    mNameLayout = (LinearLayout) findViewById(R.id.company_name_layout);
    mNetLayout = (LinearLayout) findViewById(R.id.company_net_layout);
    mAddressLayout = (LinearLayout) findViewById(R.id.company_address_layout);
    mBuyNetLayout = (LinearLayout) findViewById(R.id.company_buy_net_layout);
    mAboutBgLayout = (RelativeLayout) findViewById(R.id.about_bg);
  }

  private void initView() {
    // The version text is the formatted fixed string "1.1.1", a hyphen, then whatever
    // networkUnitVersion() returns.
    mVersion
        .setText(getString(R.string.format_version, "1.1.1") + "-" + RmtApplaction.mBlNetworkUnit.networkUnitVersion());
    try {
      final CompanyInfoDao companyInfoDao = new CompanyInfoDao(getHelper());
      // Only the first row is used. An empty table leaves every company row in its layout state.
      List<CompanyInfo> list = companyInfoDao.queryForAll();
      if (!list.isEmpty()) {
        final CompanyInfo companyInfo = list.get(0);
        // Each field toggles only its own row, so a row with a null or empty value keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(companyInfo.getCompanyName())) {
          mNameLayout.setVisibility(View.VISIBLE);
          mNameView.setText(companyInfo.getCompanyName());
        }
        if (!TextUtils.isEmpty(companyInfo.getAddress())) {
          mAddressLayout.setVisibility(View.VISIBLE);
          mAddressView.setText(companyInfo.getAddress());
        }
        if (!TextUtils.isEmpty(companyInfo.getNet())) {
          mNetLayout.setVisibility(View.VISIBLE);
          mNetView.setText(companyInfo.getNet());
        }
        if (!TextUtils.isEmpty(companyInfo.getBuynet())) {
          mBuyNetLayout.setVisibility(View.VISIBLE);
          // The listener is attached only when a purchase link exists. companyInfo is final so the
          // click handler can read it later.
          mBuyNetLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
              Intent intent = new Intent();
              intent.setAction("android.intent.action.VIEW");
              // The stored purchase link is parsed as a URI and passed with ACTION_VIEW, so the
              // system picks the activity that opens it.
              Uri content_url = Uri.parse(companyInfo.getBuynet());
              intent.setData(content_url);
              startActivity(intent);
            }
          });
        }

      }
    } catch (SQLException e) {
      // A database error skips the company fields but not the image loading below.
      e.printStackTrace();
    }
    File file = new File(Settings.COMPANY_INFO + File.separator + "aboutIcon.png");
    // The icon is replaced only when aboutIcon.png exists; otherwise the layout's icon stays.
    if (file.exists()) {
      mIconView.setImageBitmap(BitmapFactory.decodeFile(Settings.COMPANY_INFO + File.separator + "aboutIcon.png"));
    }

    File bgFile = new File(Settings.COMPANY_INFO + File.separator + "back_640x960.png");
    if (bgFile.exists()) {
      // The background file is decoded through BitmapUtil and wrapped as a drawable for the root
      // layout.
      mAboutBgLayout.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBitmapFromFile(bgFile)));
    }
  }
}
