/*
 * Shows cloud scenes as list rows, each with a name and a circular icon loaded from local storage.
 * getView reuses rows through a tagged ViewHolder and sets the name. It then asks the shared
 * xUtils BitmapUtils instance to load the icon file asynchronously. The load callback crops the
 * bitmap into a circle and sets it as the icon view's background.
 */
package com.norvidor.commonapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.net.data.GetCloudSceneResult;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.List;

public class CloudSceneAdapter extends ArrayAdapter<GetCloudSceneResult.CloudSceneInfo> {

    private LayoutInflater mInflater;

    private BitmapUtils mBitmapUtils;

    public CloudSceneAdapter(Context context, List<GetCloudSceneResult.CloudSceneInfo> objects) {
        super(context, 0, 0, objects);
        mInflater = LayoutInflater.from(context);
        // Obtained once per adapter and used for every row's icon load.
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cloud_scene_list_item_layout, null);
            mViewHolder.sceneIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
            mViewHolder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
            mViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.icon_select);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.sceneName.setText(getItem(position).getSceneName());
        // Clears any background left from a recycled row, so the previous scene's icon doesn't
        // show while the new one loads.
        mViewHolder.sceneIcon.setBackgroundDrawable(null);

        // The path is the scene icon directory plus "scene_<id>.png"; for example, id 7 gives
        // .../scene_7.png. The bitmap goes to the callback instead of being set on the view
        // directly.
        mBitmapUtils.display(mViewHolder.sceneIcon, Settings.SCENE_ICON_PATH + File.separator + "scene_" + getItem(position).getSceneID()
                + ".png", new BitmapLoadCallBack<View>() {

            // A failed load leaves the icon cleared above.
            @Override
            public void onLoadFailed(View container, String arg1, Drawable d) {

            }

            @Override
            public void onLoadCompleted(View container, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
                    BitmapLoadFrom arg4) {
                // Crops the loaded bitmap to a circle and sets it as the background, the same
                // property cleared above, rather than as the image source.
                Bitmap newIcon = BitmapUtil.toImageCircle(bitmap);
                container.setBackgroundDrawable(new BitmapDrawable(newIcon));
            }

        });

        return convertView;
    }

    class ViewHolder {
        ImageView sceneIcon;
        TextView sceneName;
        ImageView selectIcon;
    }

}
