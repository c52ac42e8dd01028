/*
 * Lists IR templates as rows with an icon and a name, and insets each row's divider except the
 * last. The icon path needs the owning device's MAC, so getView looks up the device by the
 * template's device id. It does this through a DAO built in the constructor, then loads the icon
 * from the IR data directory under that MAC.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmTempAdapter extends BaseAdapter {

    private List<SubIRTableData> mRmTempList = new ArrayList<SubIRTableData>();

    private LayoutInflater       mInflater;
    private BitmapUtils          mBitmapUtil;
    private int                  mMarginLeft;
    private ManageDeviceDao      mManageDeviceDao;

    public RmTempAdapter(Context context, List<SubIRTableData> rmTempList, DatabaseHelper mDatabaseHelper) {
        // The caller's list is kept by reference, not copied.
        mRmTempList = rmTempList;
        mBitmapUtil = BitMapHelpUnit.getBitmapUtils(context);
        mInflater = LayoutInflater.from(context);
        mMarginLeft = CommonUnit.dip2px(context, 65);
        try {
            // If the DAO can't be built, the exception is printed and the field stays null; the
            // adapter is still constructed.
            mManageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mRmTempList.size();
    }

    @Override
    public SubIRTableData getItem(int position) {
        return mRmTempList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated once and their views are cached in the tag holder; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.rm_temp_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.temp_icon);
            holder.name = (TextView) convertView.findViewById(R.id.temp_name);
            holder.bottomLineView = convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // One database query per row render fetches the device that owns this template.
            ManageDevice mDevice = mManageDeviceDao.queryForId(getItem(position).getDeviceId());

            // The icon path is IR data dir / device MAC / template icon file name, loaded
            // asynchronously. A SQLException skips the load, and the row keeps any icon left from
            // reuse.
            mBitmapUtil.display(holder.icon, Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator
                    + getItem(position).getIcon());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        holder.name.setText(getItem(position).getName());

        // The last row's divider runs full width; the others are inset by 65 dp converted to
        // pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomLineView.getLayoutParams();
        if (position == getCount() - 1) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(mMarginLeft, 0, 0, 0);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView  name;
        View      bottomLineView;
    }

}
