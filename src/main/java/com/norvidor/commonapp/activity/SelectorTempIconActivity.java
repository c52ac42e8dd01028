/*
 * Lists the files in the assets folder "temp_icon" in a grid and returns the chosen one to the
 * caller. Each cell is loaded through xUtils BitmapUtils with an "assets/temp_icon/<name>" path. A
 * tap returns "temp_icon/<name>" as "INTENT_ACTION" with RESULT_OK. The adapter and the click
 * listener index the same mWhiteIcons array, so grid positions match file names.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class SelectorTempIconActivity extends TitleActivity {

    private String      mIconFolder = "temp_icon";
    private BitmapUtils mBitmapUtils;
    private GridView    mGridView;
    private String[]    mWhiteIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_temp_icon_layout);
        setBackVisible();
        setTitle(R.string.template_images);

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        mGridView = (GridView) findViewById(R.id.icon_list_view);
        setListener();
        
        // If listing the folder throws, the grid gets no adapter and stays empty, and mWhiteIcons
        // stays null.
        try {
            AssetManager mAssetManager = getAssets();
            mWhiteIcons = mAssetManager.list(mIconFolder);
            mGridView.setAdapter(new IconAdapter(mIconFolder, mWhiteIcons));
        } catch (IOException e) {
        }

    }

    private void setListener() {

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The returned path is relative to the assets folder and has no "assets" prefix,
                // unlike the paths the adapter loads.
                intent.putExtra("INTENT_ACTION", mIconFolder + File.separator + mWhiteIcons[position]);
                setResult(RESULT_OK, intent);
                // The result is set before back() so that it travels with the closing screen.
                SelectorTempIconActivity.this.back();
            }
        });
    }

    class IconAdapter extends BaseAdapter {

        String   folder;
        String[] iconList;

        public IconAdapter(String folder, String[] iconList) {
            this.folder = folder;
            this.iconList = iconList;
        }

        @Override
        public int getCount() {
            return iconList.length;
        }

        @Override
        public String getItem(int position) {
            // Gives the same prefixed path that getView builds, but getView builds the string
            // itself rather than calling this method.
            return "assets" + File.separator + folder + File.separator + iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view. A recycled view reuses
            // the ImageView kept in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // BitmapUtils is given the path with the "assets" prefix.
            mBitmapUtils.display(viewHolder.icon, "assets" + File.separator + folder + File.separator + iconList[position]);

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
        }
    }
}
