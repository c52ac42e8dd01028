/*
 * Lets the user pick an icon from one of two asset folders and hands its path back to the calling
 * activity. AddDataTask lists both folders off the UI thread and then gives the grid an
 * IconAdapter for whichever set mZoosemy selects. The flat and zoosemy buttons in a pop-up menu
 * swap the adapter, and a touch outside the menu closes it. Tapping a cell returns the icon's
 * asset path as the activity result and finishes the activity.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class GalleryActivity extends TitleActivity {

    private final String ZOOSEMY_FILE = "zoosemy";

    private final String FLAT_FILE = "gallery";

    private GridView mWhiteIconGridView;

    private BitmapUtils mBitmapUtils;

    /**
     * These arrays start empty, so an adapter built before AddDataTask finishes shows no items.
     */
    private String[] mWhiteIcons = new String[] {};

    private String[] mZoosemyIcons = new String[] {};

    private LinearLayout mMoreLayout;

    private Button mFlatButton;

    private Button mZoosemyButton;

    /**
     * True while the zoosemy folder's icons fill the grid; the buttons and AddDataTask read it to
     * choose an adapter.
     */
    private boolean mZoosemy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gallery);
        setBackVisible();
        setContentView(R.layout.custom_button_gridview_layout);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        findView();
        // The column count comes from integer division: a width of 1080 with dip2px returning 210
        // gives 1080 / 210 = 5 columns.
        int screenWidth = Settings.P_WIDTH;
        int cellWidth = CommonUnit.dip2px(this, 70);
        int numColumn = screenWidth / cellWidth;
        mWhiteIconGridView.setNumColumns(numColumn);
        setListener();
        // The grid has no adapter until this listing task finishes.
        new AddDataTask().execute();
    }

    private void findView() {
        mWhiteIconGridView = (GridView) findViewById(R.id.icon_list_view);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
        mFlatButton = (Button) findViewById(R.id.btn_flat);
        mZoosemyButton = (Button) findViewById(R.id.btn_zoosemy);
    }

    private void setListener() {
        mWhiteIconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItem on the clicked adapter gives a path such as assets/gallery/<name>,
                // returned under INTENT_IMAGE_PATH with RESULT_OK.
                String imagePath = ((IconAdapter)parent.getAdapter()).getItem(position);
                intent.putExtra("INTENT_IMAGE_PATH", imagePath);
                GalleryActivity.this.setResult(RESULT_OK, intent);
                GalleryActivity.this.finish();
            }
        });
        setRightImageButtonClick(R.drawable.more_blue, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // This button only opens the menu; the flat and zoosemy buttons or
                // dispatchTouchEvent close it.
                if (mMoreLayout.getVisibility() == View.GONE) {
                    mMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mFlatButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A new adapter is set only when switching away from the zoosemy set, and the menu
                // closes in either case.
                if (mZoosemy) {
                    mWhiteIconGridView.setAdapter(new IconAdapter(FLAT_FILE, mWhiteIcons));
                    mZoosemy = false;
                }
                mMoreLayout.setVisibility(View.GONE);
            }
        });
        mZoosemyButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mZoosemy) {
                    mWhiteIconGridView.setAdapter(new IconAdapter(ZOOSEMY_FILE, mZoosemyIcons));
                    mZoosemy = true;
                }
                mMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the menu is open, a touch outside it closes the menu and is consumed by returning
        // true, so the touch never reaches the grid below.
        if (mMoreLayout.getVisibility() == View.VISIBLE) {
            if (!inRangeOfView(mMoreLayout, ev)) {
                mMoreLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The bounds are inclusive: with the view at (100, 200) and 300 wide, any x from 100 to 400
     * counts as inside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
                || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    class AddDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // If the first listing throws, both arrays stay empty; if only the second throws, the
            // flat names are already set.
            try {
                AssetManager mAssetManager = getAssets();
                mWhiteIcons = mAssetManager.list(FLAT_FILE);
                mZoosemyIcons = mAssetManager.list(ZOOSEMY_FILE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Chooses the set by mZoosemy because a menu button may have been pressed while the
            // listing ran.
            if (mZoosemy) {
                mWhiteIconGridView.setAdapter(new IconAdapter(ZOOSEMY_FILE, mZoosemyIcons));
            } else {
                mWhiteIconGridView.setAdapter(new IconAdapter(FLAT_FILE, mWhiteIcons));
            }
        }
    }

    class IconAdapter extends BaseAdapter {

        String[] iconList;

        String folder;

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
            // Builds the same path string that getView passes to BitmapUtils, so the returned
            // result names exactly the icon that was shown.
            return "assets" + File.separator + folder + File.separator + iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only new rows are inflated; a recycled row reuses the ImageView kept in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            mBitmapUtils.display(viewHolder.icon,
                    "assets" + File.separator + folder + File.separator + iconList[position]);

            return convertView;
        }

        class ViewHolder {

            ImageView icon;
        }

    }

}
