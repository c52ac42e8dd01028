/*
 * Shows the local scenes as a single-choice list with circular icons and uploads the chosen one
 * through UpLoadSceneUnit when the title bar's save button is pressed. Tapping a row stores its
 * position in mSelectPosition and redraws the list so that only that row shows the check icon.
 * Scenes are read once in onCreate, and the uploader is built with the user's open id and the
 * database helper. xUtils BitmapUtils loads each row's icon in the background from the scene icon
 * folder and crops it to a circle when it arrives.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.common.UpLoadSceneUnit;
import com.norvidor.commonapp.db.dao.SceneDataDao;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UpLoadSceneToCloudActivity extends TitleActivity {

    private ListView mSceneListView;
    /**
     * -1 means nothing is selected; save does nothing until a row is tapped.
     */
    private int mSelectPosition = -1;
    private SceneAdapter mSceneAdapter;
    private List<SceneData> mSceneList=new ArrayList<SceneData>();
    private UpLoadSceneUnit mUpLoadSceneUnit;
    private BitmapUtils     mBitmapUtils;
   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_scene_to_cloud_layout);
        setTitle(R.string.upload_scene_to_cloud);
        setBackVisible();
        // Fills mSceneList before the adapter is created; the adapter wraps this same list.
        queryScene();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mUpLoadSceneUnit = new UpLoadSceneUnit(this, 
                            mApplication.mUserInfoUnit.getOpenId(),getHelper());
        findView();
        // setListener also reveals the title bar's right button, labelled with the save string.
        setListener();
        mSceneAdapter = new SceneAdapter(this, mSceneList);
        mSceneListView.setAdapter(mSceneAdapter);
    }

    private void findView() {
        mSceneListView = (ListView)findViewById(R.id.local_scene_list);
    }

    private void setListener() {
        mSceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                mSelectPosition = position;
                // Redraws visible rows so the check moves: after tapping row 2 with row 0
                // selected, row 0 hides its check and row 2 shows it.
                mSceneAdapter.notifyDataSetChanged();
            }
        });
        
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                if (mSelectPosition!=-1) {
                    // The position indexes mSceneList directly because the adapter shows that same
                    // list in order.
                    mUpLoadSceneUnit.uploadScene(mSceneList.get(mSelectPosition));
                }
            }
        });
    }

    private void queryScene(){
        try {
            SceneDataDao sceneDataDao= new SceneDataDao(getHelper());
            mSceneList.addAll(sceneDataDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    class SceneAdapter extends ArrayAdapter<SceneData>{
        
        public SceneAdapter(Context context, List<SceneData> objects) {
            // The resource ids are 0 because getView inflates its own row layout, so
            // ArrayAdapter's default row creation is never used.
            super(context, 0,0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
            // reused row reads them back.
            if (convertView==null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.cloud_scene_list_item_layout, null);
                viewHolder.sceneIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
                viewHolder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
                viewHolder.selectIcon= (ImageView) convertView.findViewById(R.id.icon_select);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.sceneName.setText(getItem(position).getName());
            // Clears the icon a recycled row may still show for another scene, so that image is
            // not shown until the new load finishes.
            viewHolder.sceneIcon.setBackgroundDrawable(null);
            
            // Sets the check icon both ways because a recycled row may keep VISIBLE from a
            // previously selected position.
            if (mSelectPosition==position) {
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
            }else {
                viewHolder.selectIcon.setVisibility(View.GONE);
            }
            
            // The path is SCENE_ICON_PATH, a separator and the scene's background file name; for
            // example, background a.png gives SCENE_ICON_PATH/a.png.
            mBitmapUtils.display(viewHolder.sceneIcon, Settings.SCENE_ICON_PATH
                    +File.separator+getItem(position).getBackground(), new BitmapLoadCallBack<View>(){
                
                @Override
                public void onLoadCompleted(View container, String uri,
                                            Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    container.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
                }
                
                // On failure the background stays cleared, so the row shows no icon.
                @Override
                public void onLoadFailed(View arg0, String arg1,
                                         Drawable arg2) {
                    
                }
            });
            
            return convertView;
        }
        
        /**
         * Caches the three child views of a row so that findViewById runs only when a row is first
         * inflated.
         */
        class ViewHolder{
            ImageView sceneIcon;
            TextView sceneName;
            ImageView selectIcon;
        }
        
    }
}
