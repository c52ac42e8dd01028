/*
 * Binds a list of ShortcutData to rows that show a square icon, a name and an optional switched-on
 * marker. Each getView call resolves the shortcut's device through ManageDeviceDao and then takes
 * one of two paths. Devices of type 10000 or 10002 use a SubIRTableData entry for the label and
 * icon. Other devices show their stored name and a per-device icon file, which is created from a
 * bundled drawable whenever it is missing. Icons load asynchronously through xUtils BitmapUtils,
 * and row views are recycled through a ViewHolder kept in the view tag.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.ShortcutData;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class ShortcutListAdapter extends ArrayAdapter<ShortcutData> {

	private LayoutInflater mInflater;
	private BitmapUtils	mBitmapUtils;
	/**
	 * Side length in pixels of each row's square icon frame, fixed at construction from the screen
	 * width.
	 */
	private int photoHeight;
	private Context mContext;
	private SubIRTableDataDao mSubIRTableDataDao;
	private ManageDeviceDao manageDeviceDao;

	public ShortcutListAdapter(Context context, int textViewResourceId, List<ShortcutData> objects, DatabaseHelper databaseHelper) {
		super(context, 0, objects);
		mContext = context;
		int photoWidth = 0;
		// The margin subtracted grows with the screen-width bracket, and the rest is divided by
		// four: 320 gives 245 / 4 = 61, 480 gives 360 / 4 = 90, and 720 gives 540 / 4 = 135.
		if (Settings.P_WIDTH <= 320) {
			photoWidth = Settings.P_WIDTH - 75;
			photoHeight = photoWidth / 4;
		} else if (Settings.P_WIDTH <= 480) {
			photoWidth = Settings.P_WIDTH - 120;
			photoHeight = photoWidth / 4;
		} else {
			photoWidth = Settings.P_WIDTH - 180;
			photoHeight = photoWidth / 4;
		}

		mInflater = LayoutInflater.from(context);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		// If either DAO cannot be created, the error is only printed and the field stays null.
		// Later lookups in getView then throw, and getView's catch-all absorbs the exception.
		try {
			mSubIRTableDataDao = new SubIRTableDataDao(databaseHelper);
			manageDeviceDao = new ManageDeviceDao(databaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an item's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered; a recycled view brings its
		// holder back through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shortcut_list_item_layout, parent, false);
			viewHolder.shortcutName = (TextView) convertView.findViewById(R.id.shortcut_name);
			viewHolder.shortcutBg = (FrameLayout) convertView.findViewById(R.id.shortcut_layout);
			viewHolder.shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
			viewHolder.switchOnIcon = (ImageView) convertView.findViewById(R.id.switch_on_circle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {

			// The frame is made square by using photoHeight for both sides.
			ViewGroup.LayoutParams param = viewHolder.shortcutBg.getLayoutParams();
			param.height = photoHeight;
			param.width = photoHeight;
			viewHolder.shortcutBg.setLayoutParams(param);
			// Hidden on every bind so a recycled row does not keep the marker from an earlier
			// item; it is shown again further down only when switchState is 1.
			viewHolder.switchOnIcon.setVisibility(View.GONE);
			// The shortcut's deviceId selects the device row. When no row matches, neither branch
			// below runs, and only the size and marker updates above apply.
			ManageDevice device = manageDeviceDao.queryForId(getItem(position).getDeviceId());

			// Types 10000 and 10002 take their icon and label from the IR table row whose id is
			// the shortcut's action. The icon file sits in a folder named by the device MAC.
			if (device != null && (device.getDeviceType() == 10000 || device.getDeviceType() == 10002)) {
				SubIRTableData irTable = mSubIRTableDataDao.queryForId(getItem(position).getAction());
				if (irTable != null && device != null) {
					mBitmapUtils.display(viewHolder.shortcutIcon, Settings.IR_DATA_PATH + File.separator + device.getDeviceMac() + File.separator
					        + irTable.getIcon(), new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
							((ImageView) arg0).setImageBitmap(arg2);
						}

						@Override
						public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
							((ImageView) arg0).setImageResource(R.drawable.err_no_device);
						}
					});

					viewHolder.shortcutName.setText(irTable.getName());

				}

			} else if (device != null) {
				// Other devices use a PNG named by their MAC. When that file does not exist yet,
				// one is written from a bundled drawable chosen by type: 0; 10001 or 10016; 10004;
				// or any other type. Later binds then read the saved file.
				File iconFile = new File(Settings.DEVICE_ICON_PATH + File.separator + device.getDeviceMac() + ".png");
				if (!iconFile.exists()) {
					if (device.getDeviceType() == 0) {
						FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sp1),
						        Settings.DEVICE_ICON_PATH + File.separator + device.getDeviceMac() + ".png");
					} else if (device.getDeviceType() == 10001 || device.getDeviceType() == 10016) {
						FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sp2),
						        Settings.DEVICE_ICON_PATH + File.separator + device.getDeviceMac() + ".png");
					} else if (device.getDeviceType() == 10004) {
						FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_a1), Settings.DEVICE_ICON_PATH
						        + File.separator + device.getDeviceMac() + ".png");
					} else {
						FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_dna), Settings.DEVICE_ICON_PATH
						        + File.separator + device.getDeviceMac() + ".png");
					}
				}
				
					// A failed load falls back to err_no_device, the same fallback the type
					// 10000/10002 branch uses.
					mBitmapUtils.display(viewHolder.shortcutIcon, Settings.DEVICE_ICON_PATH + File.separator + device.getDeviceMac() + ".png", new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
							((ImageView) arg0).setImageBitmap(arg2);
						}
	
						@Override
						public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
							((ImageView) arg0).setImageResource(R.drawable.err_no_device);
						}
					});

				viewHolder.shortcutName.setText(device.getDeviceName());
				// The switch marker is only considered for devices outside types 10000 and 10002.
				if (getItem(position).switchState == 1) {
					viewHolder.switchOnIcon.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception ex) {
		}
		// Returned even when binding threw, so the list still gets a row view.
		return convertView;

	}

	class ViewHolder {
		TextView  shortcutName;
		FrameLayout shortcutBg;
		ImageView shortcutIcon;
		ImageView switchOnIcon;
	}

}
