/*
 * Loads the button row once through initView, shows its name and a round copy of its stored icon,
 * and holds a newly picked image in memory until Save. onActivityResult decodes the gallery pick
 * from the app's assets and scales it. saveButton is the only step that writes: it builds a
 * missing row, names the icon file after the row id, writes the image file, drops the cached
 * copies of that path, then creates or updates the row. saveButton uses the DAO that initView
 * creates, so initView must run first.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * Edits the name and image of one custom button, the ButtonData of the sub remote "INTENT_SUB_RM"
 * with index "INTENT_INDEX". The image is picked in GalleryActivity and saved as
 * IR_DATA_PATH/<mac>/icon_<id>.png. A missing row (edit before any study) is created on Save.
 * The callers redraw the button in their onResume.
 */
public class RmEditCoustomButtonActivity extends TitleActivity {

    /**
     * Request code matched in onActivityResult; results with any other code are ignored.
     */
    private static final int REQUEST_GALLERY = 1;

    private EditText       mNameText;
    private ImageView      mIconView;
    private RelativeLayout mEditIconLayout;

    /**
     * Its MAC names the folder that holds this device's icon files.
     */
    private ManageDevice   mControlDevice;
    private SubIRTableData mSubIRTableData;
    private ButtonDataDao  mButtonDataDao;
    /**
     * The stored row, or null until Save creates one when no row exists for this sub remote and
     * index.
     */
    private ButtonData     mButtonData;
    /**
     * Loads the stored icon, and Save clears its caches for the path it rewrites.
     */
    private BitmapUtils    mBitmapUtils;
    /**
     * Button index within the sub remote; 0 when the intent carries none.
     */
    private int            mIndex;
    /** The newly picked image, saved on Save; null keeps the stored one. */
    private Bitmap         mNewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_edit_custom_button_layout);
        setBackVisible();
        setTitle(R.string.edit);
        // Read from the application static, so it must be set before this screen opens;
        // getIconPath and saveButton both use its MAC.
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mIndex = getIntent().getIntExtra("INTENT_INDEX", 0);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // Views must be found before setListener and initView use them.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mNameText = (EditText) findViewById(R.id.button_name);
        mIconView = (ImageView) findViewById(R.id.button_icon);
        mEditIconLayout = (RelativeLayout) findViewById(R.id.edit_icon_layout);
    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only emptiness is checked, so a name of spaces passes.
                if (TextUtils.isEmpty(mNameText.getText().toString())) {
                    CommonUnit.toastShow(RmEditCoustomButtonActivity.this, R.string.err_null_name);
                } else {
                    saveButton();
                }
            }
        });

        mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(RmEditCoustomButtonActivity.this, GalleryActivity.class);
                startActivityForResult(intent, REQUEST_GALLERY);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    private void initView() {
        try {
            // The DAO kept here is reused by saveButton.
            mButtonDataDao = new ButtonDataDao(getHelper());
            // Looks the row up by sub remote id and index; null when the button has never been
            // stored.
            mButtonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), mIndex);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no row there is no icon file to load, so the default name and drawable are shown.
        if (mButtonData == null) {
            mNameText.setText(R.string.custom);
            mIconView.setImageResource(R.drawable.btn_rm_selector);
            return;
        }
        mNameText.setText(mButtonData.getName());
        // Loads the file asynchronously; on completion the bitmap is cut to a circle, and on
        // failure, for example when no file was ever written, the default drawable is shown.
        mBitmapUtils.display(mIconView, getIconPath(mButtonData), new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                ((ImageView) container).setImageBitmap(BitmapUtil.toImageCircle(bitmap));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                ((ImageView) container).setImageResource(R.drawable.btn_rm_selector);
            }
        });
    }

    private String getIconPath(ButtonData buttonData) {
        // The background field holds only the file name: "icon_12.png" gives
        // IR_DATA_PATH/<mac>/icon_12.png.
        return Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac() + File.separator + buttonData.getBackground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the current image untouched.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            // GalleryActivity returns "assets/<folder>/<file>".
            String imagePath = data.getStringExtra("INTENT_IMAGE_PATH");
            // Drops "assets" and the separator after it (7 characters): "assets/a/b.png" becomes
            // "a/b.png", the form AssetManager.open takes.
            Bitmap bitmap = loadAssetBitmap(imagePath.substring("assets".length() + 1));
            if (bitmap != null) {
                // Scaled to 160 by 160, so the stored file has this size whatever the source size.
                mNewBitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
                // Only the preview is round; Save writes the square scaled bitmap.
                mIconView.setImageBitmap(BitmapUtil.toImageCircle(mNewBitmap));
            }
        }
    }

    private Bitmap loadAssetBitmap(String assetPath) {
        try {
            // A missing asset or a read error returns null, and the caller then keeps the old
            // image.
            InputStream inputStream = getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                // Closed in finally so the stream is released even when decoding throws.
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveButton() {
        try {
            // First save of a button with no row: build it with the next free id.
            if (mButtonData == null) {
                mButtonData = new ButtonData();
                List<ButtonData> list = mButtonDataDao.queryForAll();
                if (list == null || list.isEmpty()) {
                    mButtonData.setId(1L);
                } else {
                    // Next id is the id of the last row queryForAll returns plus one: a last id of
                    // 7 gives 8; an empty table starts at 1.
                    mButtonData.setId(list.get(list.size() - 1).getId() + 1L);
                }
                mButtonData.setIndex(mIndex);
                mButtonData.setSubIRId(mSubIRTableData.getId());
            }
            // The icon name is set once and then kept, so later images overwrite the same file.
            if (TextUtils.isEmpty(mButtonData.getBackground())) {
                mButtonData.setBackground("icon_" + mButtonData.getId() + ".png");
            }
            mButtonData.setName(mNameText.getText().toString());
            if (mNewBitmap != null) {
                // The device folder may not exist before its first icon is saved.
                File folder = new File(Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac());
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String iconPath = getIconPath(mButtonData);
                FileUtils.saveBitmapToFile(mNewBitmap, iconPath);
                // The path stays the same across edits, so both caches are cleared; otherwise the
                // old image would still be shown from cache.
                mBitmapUtils.clearCache(iconPath);
                mBitmapUtils.clearMemoryCache(iconPath);
            }
            // When no image was picked, the background may name a file that does not exist;
            // display then falls back to the default drawable.
            mButtonDataDao.createOrUpdate(mButtonData);
            CommonUnit.toastShow(this, R.string.save_success);
            // Leaves only after a successful write; on SQLException the screen stays open with the
            // typed name.
            back();
        } catch (SQLException e) {
            e.printStackTrace();
            CommonUnit.toastShow(this, R.string.save_fail);
        }
    }
}
