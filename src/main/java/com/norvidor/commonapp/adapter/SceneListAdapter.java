/*
 * Feeds a ViewPager pages that each show two scenes side by side, built from the SceneData list
 * passed in and kept by reference. The constructor fixes one image size from the screen width.
 * getCount pairs the list into pages, and instantiateItem inflates a new page, sizes both image
 * slots and loads each scene's background picture asynchronously through the xUtils BitmapUtils
 * loader. After the list changes, callers must use notifyDataSetChanged: together with
 * getItemPosition, it makes the pager throw away and recreate every page instead of keeping stale
 * ones.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.SceneData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.List;

public class SceneListAdapter extends PagerAdapter {

	private List<SceneData> mSceneDataList;
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	private int photoWidth;
	private int photoHeight;
	/**
	 * Number of upcoming getItemPosition calls that still report POSITION_NONE.
	 * notifyDataSetChanged sets it to the page count, so every existing page is discarded and
	 * rebuilt once after a data change.
	 */
	private int mChildCount = 0;

	public SceneListAdapter(Context context, List<SceneData> dataList) {
		super();
		this.mSceneDataList = dataList;
		mInflater = LayoutInflater.from(context);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		// Each image takes half the screen width minus three 8dp gaps converted to pixels; for a
		// P_WIDTH of 720 and a dip2px result of 16, that is 360 - 48 = 312.
		photoWidth = (Settings.P_WIDTH / 2 - CommonUnit.dip2px(context, 8) * 3);
		// Height keeps a fixed ratio to the width; for example, 312 * 0.6611111 truncates to 206.
		photoHeight = (int) (photoWidth * 0.6611111f);
	}

	@Override
	public int getCount() {
		// Two scenes per page, rounded up: 5 scenes give 2 + 1 = 3 pages, 4 give 2, and an empty
		// list gives 0.
		return mSceneDataList.size() / 2 + mSceneDataList.size() % 2;
	}

	@Override
	public void notifyDataSetChanged() {
		// This must be set before the super call, because the super call is what makes the
		// ViewPager ask getItemPosition about each live page.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Counts down so only the pages present at the last refresh are forced out; after that the
		// default POSITION_UNCHANGED applies.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are identified by their root view, which instantiateItem returns as the page
		// object.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// A new holder and view are inflated for every page and nothing is recycled; the holder
		// mainly gives the load callbacks below access to the image views.
		final ViewHolder viewHolder = new ViewHolder();
		View view = mInflater.inflate(R.layout.scene_list_item_layout, null);
		viewHolder.sceneImage = (ImageView) view.findViewById(R.id.scene_image);
		viewHolder.sceneName = (TextView) view.findViewById(R.id.scene_name);
		viewHolder.scene2Image = (ImageView) view.findViewById(R.id.scene2_image);
		viewHolder.scene2Name = (TextView) view.findViewById(R.id.scene2_name);
		viewHolder.sceneLayout = (LinearLayout) view.findViewById(R.id.scene_layout);
		viewHolder.scene2Layout = (LinearLayout) view.findViewById(R.id.scene2_layout);
		viewHolder.sceneBody = (LinearLayout) view.findViewById(R.id.scene_body_layout);
		view.setTag(viewHolder);
		container.addView(view);

		// The same params object is applied to both image slots, so both are photoWidth by
		// photoHeight.
		ViewGroup.LayoutParams param = viewHolder.sceneImage.getLayoutParams();
		param.width = photoWidth;
		param.height = photoHeight;
		viewHolder.sceneImage.setLayoutParams(param);
		viewHolder.scene2Image.setLayoutParams(param);

		// The left slot holds scene position * 2, which exists for every page index below
		// getCount. The loaded bitmap is set as a rounded-corner background rather than as the
		// image content, and a failed load shows break_short_cut.
		mBitmapUtils.display(viewHolder.sceneImage, Settings.SCENE_ICON_PATH + File.separator + mSceneDataList.get(position * 2).getBackground(),
		        new BitmapLoadCallBack<View>() {

			        @Override
			        public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				        BitmapDrawable mDrawable = new BitmapDrawable(BitmapUtil.toRoundCorner(arg2));
				        viewHolder.sceneImage.setBackgroundDrawable(mDrawable);
			        }

			        @Override
			        public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				        viewHolder.sceneImage.setBackgroundResource(R.drawable.break_short_cut);
			        }
		        });

		viewHolder.sceneName.setText(mSceneDataList.get(position * 2).getName());

		// The right slot holds scene position * 2 + 1. On the last page of an odd-sized list, for
		// example page 2 of 5 scenes, index 5 is out of range, so the slot is made invisible but
		// still keeps its space.
		if ((position * 2 + 1) < mSceneDataList.size()) {
			viewHolder.scene2Layout.setVisibility(View.VISIBLE);
			mBitmapUtils.display(viewHolder.scene2Image, Settings.SCENE_ICON_PATH + File.separator + mSceneDataList.get(position * 2 + 1).getBackground(),
			        new BitmapLoadCallBack<View>() {

				        @Override
				        public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					        BitmapDrawable mDrawable = new BitmapDrawable(BitmapUtil.toRoundCorner(arg2));
					        viewHolder.scene2Image.setBackgroundDrawable(mDrawable);
				        }

				        @Override
				        public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					        viewHolder.scene2Image.setBackgroundResource(R.drawable.break_short_cut);
				        }
			        });

			viewHolder.scene2Name.setText(mSceneDataList.get(position * 2 + 1).getName());

		} else {
			viewHolder.scene2Layout.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	class ViewHolder {
		ImageView sceneImage;
		TextView  sceneName;
		ImageView scene2Image;
		TextView  scene2Name;
		LinearLayout sceneLayout;
		LinearLayout scene2Layout;
		LinearLayout sceneBody;
	}

}
