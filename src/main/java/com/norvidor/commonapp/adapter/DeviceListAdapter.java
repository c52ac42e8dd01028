/*
 * Builds the rows of a device list. Each row shows a device icon cached as a PNG named by the
 * device's MAC, the device name, the MAC in colon form, a network-state badge and a lock marker.
 * getView reads the device from the caller's list and asks the application's shared network unit
 * for its live state. It also insets the divider on every row except the last.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context                  mContext;
    /**
     * This empty list is replaced by the constructor's argument, which is kept as the same object,
     * not copied, so the caller's changes are what the adapter counts.
     */
    private List<ManageDevice>       mDeviceList         = new ArrayList<ManageDevice>();

    private LayoutInflater           mInflater;
    private BitmapUtils              mBitmapUtils;
    private int                      mMarginLeft;

    public DeviceListAdapter(Context context, List<ManageDevice> deviceList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDeviceList = deviceList;
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mContext);
        // 65 dp is converted to pixels once and used as the divider's left inset on every row
        // except the last.
        mMarginLeft = CommonUnit.dip2px(context, 65);
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public ManageDevice getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder mMyHolder = null;
        // Child views are inflated and cached once per new row; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            mMyHolder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.subdevice_list_item_layout, null);

            mMyHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            mMyHolder.mDeviceState = (ImageView) convertView.findViewById(R.id.device_state);
            mMyHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
            mMyHolder.mMac = (TextView) convertView.findViewById(R.id.device_mac);
            mMyHolder.mDeviceLock = (ImageView) convertView.findViewById(R.id.device_lock);
            mMyHolder.bottomLineView = convertView.findViewById(R.id.bottom_line);

            convertView.setTag(mMyHolder);
        } else {
            mMyHolder = (ChildViewHolder) convertView.getTag();
        }

        // The icon file is named by the raw MAC inside the device icon directory.
        File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + mDeviceList.get(position).getDeviceMac() + ".png");
        // When the cached file exists, it is loaded asynchronously into the icon view.
        if (fileIcon.exists()) {
            mBitmapUtils.display(mMyHolder.mDeviceIcon, Settings.DEVICE_ICON_PATH + File.separator
                    + mDeviceList.get(position).getDeviceMac() + ".png");
        } else {
            // With no cached file, a bundled drawable is chosen by device type (10000 or 10002; 0;
            // 10001 or 10016; 10004; else a default) and saved under that file name. This pass
            // only writes the file and doesn't set the icon view, so the icon appears on a later
            // getView that finds the file.
            if (mDeviceList.get(position).getDeviceType() == 10000 || mDeviceList.get(position).getDeviceType() == 10002) {
                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_rm);
                FileUtils.saveBitmapToFile(icon, Settings.DEVICE_ICON_PATH + File.separator
                        + mDeviceList.get(position).getDeviceMac() + ".png");
            } else {
                if (mDeviceList.get(position).getDeviceType() == 0) {
                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sp1);
                    FileUtils.saveBitmapToFile(icon, Settings.DEVICE_ICON_PATH + File.separator
                            + mDeviceList.get(position).getDeviceMac() + ".png");
                } else if (mDeviceList.get(position).getDeviceType() == 10001 || mDeviceList.get(position).getDeviceType() == 10016) {
                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sp2);
                    FileUtils.saveBitmapToFile(icon, Settings.DEVICE_ICON_PATH + File.separator
                            + mDeviceList.get(position).getDeviceMac() + ".png");
                } else if (mDeviceList.get(position).getDeviceType() == 10004) {
                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_a1);
                    FileUtils.saveBitmapToFile(icon, Settings.DEVICE_ICON_PATH + File.separator
                            + mDeviceList.get(position).getDeviceMac() + ".png");
                } else {
                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_dna);
                    FileUtils.saveBitmapToFile(icon, Settings.DEVICE_ICON_PATH + File.separator
                            + mDeviceList.get(position).getDeviceMac() + ".png");
                }
            }
        }

        mMyHolder.mDeviceName.setText(mDeviceList.get(position).getDeviceName());
        // Shows the MAC with colons via toMacFormat; for example, a1b2c3d4e5f6 becomes
        // a1:b2:c3:d4:e5:f6.
        mMyHolder.mMac.setText(toMacFormat(mDeviceList.get(position).getDeviceMac()));

        // The state and lock markers are updated only while the application's network unit exists;
        // otherwise a recycled row keeps its previous markers.
        if (RmtApplaction.mBlNetworkUnit != null) {
            int module = RmtApplaction.mBlNetworkUnit.getDeviceNetState(mDeviceList.get(position).getDeviceMac());

            // Net states 3, 1 and 0 map to the offline, local and initializing badges; any other
            // value shows the remote badge.
            if (module == 3) {
                mMyHolder.mDeviceState.setImageResource(R.drawable.s_off_line);
            } else if (module == 1) {
                mMyHolder.mDeviceState.setImageResource(R.drawable.s_local);
            } else if (module == 0) {
                mMyHolder.mDeviceState.setImageResource(R.drawable.s_init);
            } else {
                mMyHolder.mDeviceState.setImageResource(R.drawable.s_remote);
            }

            // A lock value of 0 hides the lock marker, and any nonzero value shows it.
            if (mDeviceList.get(position).getDeviceLock() == 0) {
                mMyHolder.mDeviceLock.setVisibility(View.GONE);
            } else {
                mMyHolder.mDeviceLock.setVisibility(View.VISIBLE);
            }

        }

        // For a new device, the new badge replaces the state badge chosen above.
        if (mDeviceList.get(position).isNews()) {
            mMyHolder.mDeviceState.setImageResource(R.drawable.s_new);
        } else {
            // For rows that aren't new, a click on the state badge re-reads the net state at click
            // time, not when the row was drawn.
            mMyHolder.mDeviceState.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    // The remote text is the fallback for any state other than 0, 1 or 3, matching
                    // the badge mapping above.
                    String module = mContext.getString(R.string.new_off_remote);
                    // Without the network unit, the click does nothing and no toast appears.
                    if (RmtApplaction.mBlNetworkUnit == null) {
                        return;
                    }

                    switch (RmtApplaction.mBlNetworkUnit.getDeviceNetState(mDeviceList.get(position).getDeviceMac())) {
                        case 0:
                            module = mContext.getString(R.string.initing);
                            break;
                        case 1:
                            module = mContext.getString(R.string.new_off_local);
                            break;
                        case 3:
                            module = mContext.getString(R.string.new_off_line);
                            break;
                    }

                    CommonUnit.toastShow(mContext, module);
                }
            });
        }

        // The divider's layout params are edited in place: the last row spans the full width, and
        // every other row is inset by mMarginLeft.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMyHolder.bottomLineView.getLayoutParams();
        if (position == getCount() - 1) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(mMarginLeft, 0, 0, 0);
        }

        return convertView;
    }

    // Inserts ':' between each pair of characters of a plain MAC string
    public String toMacFormat(String str) {
        String re = "";
        // Loops over str.length()/2 pairs and adds ':' after every pair except the last. For
        // example, "a1b2c3" gives a1:, b2:, then c3, so a1:b2:c3. An odd trailing character is
        // dropped, and an empty string returns empty.
        for (int i = 0; i < str.length() / 2; i++) {
            if (i == str.length() / 2 - 1) {
                re += str.substring(i * 2, i * 2 + 2);
            } else {
                re += str.substring(i * 2, i * 2 + 2) + ":";
            }
        }
        return re;
    }

    /**
     * Holds the child views of one row, stored as the row's tag.
     */
    class ChildViewHolder {
        ImageView mDeviceIcon;
        ImageView mDeviceState;
        TextView  mDeviceName;
        TextView  mMac;
        ImageView mDeviceLock;
        View      bottomLineView;
    }

}
