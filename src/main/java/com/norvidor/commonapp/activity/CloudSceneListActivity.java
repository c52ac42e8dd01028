/*
 * Lists the user's cloud scenes; a tap opens a scene's timer list and a confirmed long press
 * deletes a scene. onCreate binds CloudSceneAdapter to mCloudSceneList and then starts
 * GetCloudSceneTask, which fetches the list over HTTP and refills that same list in place.
 * DeleteSceneTask removes an entry on the server and then from the list. The adapter and both
 * tasks share one list, and each change is followed by notifyDataSetChanged.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.adapter.CloudSceneAdapter;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.net.BLHttpGetAccessor;
import com.norvidor.commonapp.net.data.BaseParam;
import com.norvidor.commonapp.net.data.DeleteSceneParam;
import com.norvidor.commonapp.net.data.GetCloudSceneResult;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class CloudSceneListActivity extends TitleActivity {

	private ListView mSeceneListView;
	private CloudSceneAdapter mSceneAdapter;
	/**
	 * Backing list shared with the adapter; it is changed in place rather than replaced, so the
	 * adapter always sees the current contents.
	 */
	private List<GetCloudSceneResult.CloudSceneInfo> mCloudSceneList = new ArrayList<GetCloudSceneResult.CloudSceneInfo>();
	private BLHttpGetAccessor mBLHttpGetAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_scene_list_layout);

		setTitle(R.string.cloud_scene_list);
		setBackVisible();

		mBLHttpGetAccessor = new BLHttpGetAccessor(this);

		findView();

		setListener();

		mSceneAdapter = new CloudSceneAdapter(this, mCloudSceneList);
		mSeceneListView.setAdapter(mSceneAdapter);

		new GetCloudSceneTask().execute();
	}

	private void findView() {
		mSeceneListView = (ListView) findViewById(R.id.cloud_scene_list);
	}

	private void setListener() {
		mSeceneListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the scene's cloud timers
						SceneData sceneData = new SceneData();
						// The cloud scene ID is held as a string and must be a decimal number for
						// Long.parseLong to accept it.
						sceneData.setId(Long.parseLong(mCloudSceneList.get(position).getSceneID()));
						sceneData.setName(mCloudSceneList.get(position).getSceneName());
						Intent intent = new Intent(CloudSceneListActivity.this, SceneTimerListActivity.class);
						// SceneTimerListActivity receives the scene under the INTENT_SCENE key,
						// with only its id and name filled.
						intent.putExtra("INTENT_SCENE", sceneData);
						startActivity(intent);
					}
				});

		mSeceneListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						BLAlert.showAlert(CloudSceneListActivity.this,
								R.string.delete_cloud_scene_hint,
								new BLAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										switch (whichButton) {
										// Only alert button index 0 starts the delete; any other
										// index just closes the dialog. The position is captured
										// as final so the task deletes the row that was
										// long-pressed.
										case 0:
											new DeleteSceneTask()
													.execute(position);
											break;
										default:
											break;
										}
									}
								});
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}
				});

	}

	class GetCloudSceneTask extends
			AsyncTask<Void, Void, GetCloudSceneResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected GetCloudSceneResult doInBackground(Void... params) {

			// The request carries only the user's openid and the current time in milliseconds as a
			// string.
			BaseParam getCloudSceneParam = new BaseParam();
			getCloudSceneParam.setOpenid(mApplication.mUserInfoUnit
					.getOpenId());
			getCloudSceneParam
					.setTimestamp(String.valueOf(System.currentTimeMillis()));

			return mBLHttpGetAccessor.execute("http://cloud.example/scene/scenelist",
					getCloudSceneParam, null, GetCloudSceneResult.class);
		}

		@Override
		protected void onPostExecute(GetCloudSceneResult data) {
			super.onPostExecute(data);

			// A null result leaves the list untouched, and any code other than 200 is ignored the
			// same way.
			if (data == null)
				return;

			if (data.getCode() == 200) {
				// Clearing and then adding keeps the list object the adapter holds, so a refresh
				// replaces every row instead of appending to them.
				mCloudSceneList.clear();
				mCloudSceneList.addAll(data.getList());
				mSceneAdapter.notifyDataSetChanged();
			}

		}

	}

	class DeleteSceneTask extends
			AsyncTask<Integer, Void, HttpBaseResult> {

		MyProgressDialog myProgressDialog;
		int position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(CloudSceneListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected HttpBaseResult doInBackground(Integer... params) {

			// The position is stored on the task so onPostExecute removes the same index that was
			// sent to the server.
			position = params[0];

			DeleteSceneParam deleteSceneParam = new DeleteSceneParam();
			deleteSceneParam.setOpenid(mApplication.mUserInfoUnit
					.getOpenId());
			deleteSceneParam
					.setTimestamp(String.valueOf(System.currentTimeMillis()));
			deleteSceneParam.setSceneid(mCloudSceneList.get(position)
					.getSceneID());

			return mBLHttpGetAccessor.execute("http://cloud.example/scene/scdelete",
					deleteSceneParam, null, HttpBaseResult.class);
		}

		@Override
		protected void onPostExecute(HttpBaseResult data) {
			super.onPostExecute(data);

			// The progress dialog is dismissed before the result checks, so it closes on failure
			// as well as on success.
			myProgressDialog.dismiss();

			if (data == null)
				return;

			// The local row is removed only when the server answers 200; otherwise the list stays
			// as it was.
			if (data.getCode() == 200) {
				mCloudSceneList.remove(position);
				mSceneAdapter.notifyDataSetChanged();
			}

		}

	}

}
