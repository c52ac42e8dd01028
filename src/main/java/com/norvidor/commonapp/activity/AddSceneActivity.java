/*
 * Lets the user create or edit a scene: a name, an icon and an ordered list of device actions,
 * each with a delay before it runs. The scene comes from the "INTENT_SCENE" extra, or is built in
 * memory when that extra is absent. Picking or editing a step goes through SelectDeviceActivity.
 * Its result, or a new intent, passes through addScenItem, which uses mEditPosition and
 * mInsertScene to decide where the step lands. The icon flows from the camera or gallery through
 * CropActivity onto the image button. SaveSceneTask writes the scene, its icon file and every step
 * in list order, then leaves the screen.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.SceneContentDataDao;
import com.norvidor.commonapp.db.dao.SceneDataDao;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.BLTimerAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddSceneActivity extends TitleActivity {
	/**
	 * Marker for "append at the end" held in mEditPosition; it can never clash with a real list
	 * index.
	 */
	private static final int ADD_TAG = Integer.MAX_VALUE;
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照	
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3; 
	private static final int ADD_SCENE = 4;

	private SceneData       mSceneData;
	/**
	 * File name under Settings.CACHE_PATH where the camera writes its photo before the photo is
	 * cropped.
	 */
	private String          mTempImage  = "temp_image.png";

	private Button          mSceneImage;
	private LinearLayout    mSceneLayout;
	private EditText        mEditSceneName;
	private ListView        mSceneListView;
	private Button          mAddSceneButton;
	private ScrollView      mScrollView;
	
	private TextView		mAddSceneHintView;
	
	private BitmapUtils     mBitmapUtils;
	
	/**
	 * Backs the adapter directly, so edits here show up after notifyDataSetChanged; it is also the
	 * order SaveSceneTask persists.
	 */
	private List<SceneContentData> mSceneContentDataList = new ArrayList<SceneContentData>();
	
	private SceneContentAdapter mSceneContentAdapter ;
	
	// 编辑插入位置
	private int    mEditPosition   = 0;
	private boolean mInsertScene   = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_scene_layout);
		setBackVisible();
		setTitle(R.string.edit_scene);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		// A null extra means a new scene; initView then builds one through createScene.
		mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
		findView();
		setListener();
		initView();
		// Must run before the adapter is made so the stored steps are already in the list on first
		// display.
		querySceneContent();
		
		mSceneContentAdapter = new SceneContentAdapter(this, 0, mSceneContentDataList);
		mSceneListView.setAdapter(mSceneContentAdapter);
	}

	 

	/**
	 * find view
	 */
	private void findView() {
		mSceneLayout    = (LinearLayout) findViewById(R.id.scene_layout);
		mSceneListView  = (ListView) findViewById(R.id.scene_listview);
		mScrollView     = (ScrollView) findViewById(R.id.scrollview);
		mEditSceneName  = (EditText) findViewById(R.id.edit_sence_name);
		mAddSceneHintView = (TextView) findViewById(R.id.add_scene_hint);
		
		mSceneImage     = (Button) findViewById(R.id.sence_image);
		mAddSceneButton = (Button) findViewById(R.id.btn_add_scene_content);
	}

	/**
	 * listener
	 */
	private void setListener() {
		mSceneImage.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				popShow();
			}
		});
		mAddSceneButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// ADD_TAG makes the returned device action go to the end of the list.
				toDeviceActivity(ADD_TAG);
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// An empty name is refused with a toast; otherwise saving runs off the UI thread.
				if (TextUtils.isEmpty(mEditSceneName.getText().toString())) {
					CommonUnit.toastShow(AddSceneActivity.this,
							R.string.err_null_name);
				} else {
					new SaveSceneTask().execute();
				}
			}
		});
	}

	private void toDeviceActivity(int position) {
		// Remembered so the result in onActivityResult or onNewIntent knows which row it targets.
		this.mEditPosition = position;
		Intent intent = new Intent();
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.setClass(AddSceneActivity.this, SelectDeviceActivity.class);
		startActivityForResult(intent, ADD_SCENE);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void initView() {
		// scene is first create
		if (mSceneData == null) {
			// A new scene is only built in memory here; nothing is stored until SaveSceneTask
			// runs. The step list stays hidden behind the hint until the first step is added.
			createScene();
			mSceneLayout.setVisibility(View.GONE);
			mAddSceneHintView.setVisibility(View.VISIBLE);
		} else {
			mSceneLayout.setVisibility(View.VISIBLE);
			mAddSceneHintView.setVisibility(View.GONE);
			mEditSceneName.setText(mSceneData.getName());
			// The icon file name is the scene's background value, looked up under SCENE_ICON_PATH;
			// if it can't be loaded, a bundled default is shown instead.
			mBitmapUtils.display(mSceneImage, Settings.SCENE_ICON_PATH+ File.separator+ mSceneData.getBackground(), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							mSceneImage.setBackgroundResource(R.drawable.default_scene5);
						}

						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							mSceneImage.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						}

					});
		}
	}

	private void querySceneContent() {
		// Runs only for existing scenes, because a new scene has no stored steps; a query error is
		// only logged and leaves the list empty.
		if (mSceneData != null) {
			try {
				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
				mSceneContentDataList.addAll(sceneContentDataDao.querySceneContentBySceneId(mSceneData.getId()));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * create a scene
	 */
	private void createScene() {
		try {
			if (mSceneData == null) {
				mSceneData = new SceneData();
				SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
				List<SceneData> list = new ArrayList<SceneData>();
				list.addAll(sceneDataDao.queryForAll());
				if (list.isEmpty()) {
					mSceneData.setId(1L);
				} else {
					// The new id is one more than the id of the last row in queryForAll's result.
					// For example, if that last row has id 5, the new scene gets id 6 and the icon
					// file "scene_6.png"; an empty table gives id 1.
					mSceneData.setId(list.get(list.size() - 1).getId() + 1L);
				}
				mSceneData.setBackground("scene_" + mSceneData.getId() + ".png");
			}
		} catch (Exception e) {}
	}
 
	
	/**
	 * popShow
	 */
	private void popShow() {
		BLListAlert.showAlert(AddSceneActivity.this, "", getResources()
				.getStringArray(R.array.chose_picture_array), null,
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Choice 0 opens the camera and choice 1 opens the gallery; any other
						// choice does nothing.
						switch (whichButton) {
						case 0:
							initCamera();
							break;
						case 1:
							starrtToImage();
							break;
						default:
							break;
						}
					}
				}, null).show();
	}

	/**
	 * Camera
	 */
	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera writes the full photo to this file rather than returning it in the result
		// intent, so the PHOTOHRAPH branch reads the photo from that path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 相册
	 */
	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE is 0, the same value as RESULT_CANCELED, so a cancelled camera, gallery, crop or
		// device pick changes nothing.
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径
			startPhotoZoom(
					null,
					new StringBuilder(String.valueOf(Settings.CACHE_PATH)).append(
							File.separator).append(mTempImage).toString());
		}
		// The camera result may carry no intent because the photo went to a file, so that branch
		// runs before this null check; every branch below needs data.
		if (data == null) {
			return;
		}
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData(), null);
		}
		// 处理结果
		if (requestCode == PHOTO_CODE) {

			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				// CropActivity returns the path of the cropped file under the "data" extra; the
				// image is scaled to 180 by 120, the same size asked for in startPhotoZoom.
				String imagePath = data
						.getStringExtra("data");
				bitmap = BitmapUtil.getBitmapFromFile(new File(imagePath));
				bitmap = BitmapUtil.changBitmapSize(bitmap,
						180, 120);
				mSceneImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
		if (resultCode == RESULT_OK && requestCode == ADD_SCENE) {
			// Missing extras give 0 for action and device id, and null for the name.
			long action = data.getLongExtra("INTENT_ACTION", 0);
			long deviceId = data.getLongExtra("INTENT_DEVICE_ID", 0);
			String itemName = data.getStringExtra("INTENT_NAME");
			addScenItem(action, deviceId, itemName);
			mSceneContentAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * crop image
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, String filePath) {
		// Exactly one of uri (gallery) or filePath (camera) is given; the other is null.
		Intent intent = new Intent();
		intent.putExtra("INTENT_CROP_X", 180);
		intent.putExtra("INTENT_CROP_Y", 120);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);
		intent.setClass(this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Takes the same extras as the ADD_SCENE result and applies them at the position stored in
		// mEditPosition.
		long action = intent.getLongExtra("INTENT_ACTION", 0);
		long deviceId = intent.getLongExtra("INTENT_DEVICE_ID", 0);
		String itemName = intent.getStringExtra("INTENT_NAME");
		// action button
		addScenItem(action, deviceId, itemName);
	}

	/**
	 * add scene item to the local list
	 */
	private void addScenItem(long action, long deviceId, String itemName) {
		SceneContentData sceneContentData;
		// add last
		if ((mEditPosition == ADD_TAG)) {
			sceneContentData = new SceneContentData();
			sceneContentData.setAction(action);
			sceneContentData.setDeviceId(deviceId);
			sceneContentData.setSceneId(mSceneData.getId());
			sceneContentData.setName(itemName);
			mSceneContentDataList.add(sceneContentData);
		} else if (mInsertScene) {
			// insert
			sceneContentData = new SceneContentData();
			sceneContentData.setAction(action);
			sceneContentData.setDeviceId(deviceId);
			sceneContentData.setSceneId(mSceneData.getId());
			sceneContentData.setName(itemName);
			// Inserting shifts the current row and everything after it down by one. For example,
			// with three steps and position 1, the new step becomes index 1 and the old steps 1
			// and 2 become 2 and 3.
			mSceneContentDataList.add(mEditPosition, sceneContentData);
		} else {
			// Editing overwrites action, name and device in place and keeps the step's delay and
			// scene id.
			sceneContentData = mSceneContentDataList.get(mEditPosition);
			sceneContentData.setAction(action);
			sceneContentData.setName(itemName);
			sceneContentData.setDeviceId(deviceId);
		}
		
		mSceneContentAdapter.notifyDataSetChanged();
		
		// The first added step to a new scene swaps the hint for the step list.
		if (mSceneLayout.getVisibility() == View.GONE) {
			mSceneLayout.setVisibility(View.VISIBLE);
			mAddSceneHintView.setVisibility(View.GONE);
		}
	}

	class SaveSceneTask extends AsyncTask<Void, Void, Void> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(AddSceneActivity.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				mSceneData.setName(mEditSceneName.getText().toString());
				// The scene's order is set to its id, so scenes sort in the order they were
				// created.
				mSceneData.setOrder(mSceneData.getId());
				
				SceneDataDao     sceneDataDao = new SceneDataDao(getHelper());
				sceneDataDao.createOrUpdate(mSceneData);
				//save scene icon
				FileUtils.saveBitmapToFile(
						((BitmapDrawable) mSceneImage.getBackground()).getBitmap(), 
						Settings.SCENE_ICON_PATH+ File.separator+ mSceneData.getBackground());
				// Clears both the disk cache and the memory cache for this path so later screens
				// load the new icon, not a cached old one.
				mBitmapUtils.clearCache(Settings.SCENE_ICON_PATH+ File.separator+ mSceneData.getBackground());
				mBitmapUtils.clearMemoryCache(Settings.SCENE_ICON_PATH+ File.separator+ mSceneData.getBackground());
				
				SceneContentDataDao  sceneContentDataDao = new SceneContentDataDao(getHelper());
				//delete
				sceneContentDataDao.deleteSceneContentBySceneId(mSceneData.getId());
				//add
				SceneContentData  scenContentData;
				for (int i = 0; i < mSceneContentDataList.size() ; i++) {
					scenContentData = mSceneContentDataList.get(i);
					scenContentData.setOrder(i);
					sceneContentDataDao.createOrUpdate(scenContentData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Runs after the database work, so the screen leaves only once saving has ended.
			back();
		}
	}

	/**
	 * scene item adapter 
	 */
	class SceneContentAdapter extends ArrayAdapter<SceneContentData>{
		
		private final int LEFT  = 1;
		private final int RIGHT = 0;  
		
		public SceneContentAdapter(Context context, int resource,
				List<SceneContentData> objects) {
			super(context, 0, objects);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Rows alternate layouts: even positions use the right layout and odd positions the
			// left one. For example, 0 is right, 1 is left and 2 is right.
			return (position%2==0)?RIGHT:LEFT;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types make the list recycle only views of the same layout, so the holder
			// casts from getTag below match.
			return 2;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch(type) {
			case RIGHT: {
				ViewRightHolder viewHolder;
				if (convertView == null) {
					viewHolder   =  new ViewRightHolder();
					convertView  =  getLayoutInflater().inflate(R.layout.scene_right_item_layout, parent, false);
					
					viewHolder.sceneItemName   =  (TextView) convertView.findViewById(R.id.scene_item_name);
					viewHolder.sceneItemTime   =  (TextView) convertView.findViewById(R.id.scene_item_time);
					viewHolder.topPoint   	=  (ImageView) convertView.findViewById(R.id.point_top);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewRightHolder) convertView.getTag();
				}
				
				// The first step always has its delay set to 0 and its time hidden, so it runs at
				// once; this change is kept when the list is saved.
				if (position == 0) {
					viewHolder.topPoint.setVisibility(View.VISIBLE);
					getItem(position).setDelay(0);
					viewHolder.sceneItemTime.setVisibility(View.GONE);
				} else {
					viewHolder.topPoint.setVisibility(View.GONE);
					viewHolder.sceneItemTime.setVisibility(View.VISIBLE);
				}
				
				// Delay is held in milliseconds and shown in seconds: 1500 displays as 1.5.
				viewHolder.sceneItemTime.setText(getString(R.string.format_scene_time,(getItem(position).getDelay()/1000F)));
				viewHolder.sceneItemName.setText(getItem(position).getName());
				viewHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtItem(position);
					}
				});
				viewHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtTimeAlert(position);
					}
				});
				break;
			}
				
			case LEFT:{
				ViewLeftHolder viewHolder;
				if (convertView == null) {
					viewHolder  =  new ViewLeftHolder();
					convertView = AddSceneActivity.this.getLayoutInflater().inflate(R.layout.scene_left_item_layout, parent,false);
					
					viewHolder.sceneItemName  =  (TextView) convertView.findViewById(R.id.scene_item_name);
					viewHolder.sceneItemTime  =  (TextView) convertView.findViewById(R.id.scene_item_time);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewLeftHolder) convertView.getTag();
				}
				viewHolder.sceneItemTime.setText(getString(R.string.format_scene_time,(getItem(position).getDelay()/1000F)));
				viewHolder.sceneItemName.setText(getItem(position).getName());
				viewHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtItem(position);
					}
				});
				viewHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtTimeAlert(position);
					}
				});
				
				break;
			}
			
			}
			return convertView;
		}
		
	
		/**
		 * show eidt timer
		 */
		private void showEidtTimeAlert(final int position) {
			// The picker spans 0 to 60.5 seconds in steps of 0.5 and starts at the step's current
			// delay.
			BLTimerAlert.showAlert(AddSceneActivity.this, R.drawable.dialog_timer_icon,
					getItem(position).getDelay()/1000F, 0F, 60.5F, 0.5F,
					R.string.select_scene_space_time, R.string.format_second,
					new BLTimerAlert.OnAlertClick() {
						@Override
						public void onClick(String value) {
							// The chosen seconds are stored as whole milliseconds: "2.5" becomes
							// 2500.
							getItem(position).setDelay((int) (Float.parseFloat(value) * 1000));
							notifyDataSetChanged();
						}
					});
		}
		
		/**
		 * show eidt item
		 */
		private void showEidtItem(final int position) {
			BLListAlert.showAlert(AddSceneActivity.this, getString(R.string.scene_edit_hint),
					getResources().getStringArray(R.array.scene_edit_array), null, new BLListAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					// Choices 0 and 1 both open device selection for this row and differ only in
					// mInsertScene; choice 2 deletes the row at once.
					switch (whichButton) {
					case 0:
						// insert item
						mInsertScene = true;
						 toDeviceActivity(position);
						break;
					case 1:
						// edit item
						mInsertScene = false;
						toDeviceActivity(position);
						break;
					case 2:
						// delete
						mSceneContentDataList.remove(position);
						mSceneContentAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}, null);
		}
		
		class ViewRightHolder{
			TextView   sceneItemName;
			TextView   sceneItemTime;
			ImageView   topPoint;
		}
		
		class ViewLeftHolder{
			TextView   sceneItemName;
			TextView   sceneItemTime;
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// scroll to the bottom
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

}
