/*
 * Offers three buttons that each open an instruction page for one device type in WebActivity. The
 * company record is read from the local database while the view is built, and the first row found
 * is kept. Each button builds its page address from that record's company code and a fixed device
 * type. With no record, or after a failed query, the field stays null and the buttons do nothing.
 */
package com.norvidor.commonapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.activity.WebActivity;
import com.norvidor.commonapp.db.dao.CompanyInfoDao;
import com.norvidor.commonapp.db.data.CompanyInfo;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

/**
 * The type User book fragment.
 */
public class UserBookFragment extends BaseFragment {

    private Button mSPUserBook;
    private Button mRMUserBook;
    private Button mA1UserBook;
    private CompanyInfo mCompanyInfo;
     
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.user_book_layout, container, false);
         findView(view);
         setListener();
        try {
            // Only the first stored company is used; an empty table leaves mCompanyInfo null.
            CompanyInfoDao companyInfoDao = new CompanyInfoDao(getHelper());
            List<CompanyInfo> list = companyInfoDao.queryForAll();
            if(!list.isEmpty()){
                mCompanyInfo = list.get(0);
            }
            
        } catch (SQLException e) {
            // A query error is only logged, which leaves every button without effect.
            e.printStackTrace();
        }
        return view;
    }

    private void findView(View view){
        mSPUserBook = (Button) view.findViewById(R.id.sp_user_book);
        mRMUserBook = (Button) view.findViewById(R.id.rm_user_book);
        mA1UserBook = (Button) view.findViewById(R.id.a1_user_book);
    }

    private void setListener(){
        mSPUserBook.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // The three buttons differ only in the device type filled into the second
                // placeholder and the title string; the company code fills the first.
                if(mCompanyInfo!=null)
                toWebActivity(String.format("http://vendor.example/home/Neutral_Instructions.php?Company=%s&DeviceType=%s", mCompanyInfo.getCompanyCode(),"SP2"), getString(R.string.sp1_sp2));
            }
        });
        mRMUserBook.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                if(mCompanyInfo!=null)
                toWebActivity(String.format("http://vendor.example/home/Neutral_Instructions.php?Company=%s&DeviceType=%s", mCompanyInfo.getCompanyCode(),"RM2"), getString(R.string.rm1_rm2));
            }
        });
        mA1UserBook.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                if(mCompanyInfo!=null)
                toWebActivity(String.format("http://vendor.example/home/Neutral_Instructions.php?Company=%s&DeviceType=%s", mCompanyInfo.getCompanyCode(),"A1"), getString(R.string.a1));
            }
        });
    }

    /**
     * The page address goes in as INTENT_URL and the title as INTENT_ACTION; the transition is set
     * after startActivity so it applies to that launch.
     */
    private void toWebActivity(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("INTENT_ACTION", title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
    }
    
}
