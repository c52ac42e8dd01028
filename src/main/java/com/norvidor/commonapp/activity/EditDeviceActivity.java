/*
 * Lets the user rename the device in RmtApplaction.mControlDevice and replace its icon. The icon
 * on mDeviceIconButton is loaded from <mac>.png under Settings.DEVICE_ICON_PATH; a new one is
 * taken with the camera or picked from the gallery, passed through CropActivity, then scaled to
 * 160 by 160 and made circular. Saving encodes the typed name, packs it with the current lock flag
 * into a BLDeviceInfo and sends it through OldModuleNetUnit or NewModuleNetUnit depending on
 * device type. Only after the device accepts it are the icon file, the database row and the bitmap
 * caches updated and the screen closed.
 */
package com.norvidor.commonapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.udp.OldModuleNetUnit;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class EditDeviceActivity extends TitleActivity {

    private EditText mEditNameText;
    private BitmapUtils mBitmapUtils;
    private Button mDeviceIconButton;
    // 更改设备图片
    private RelativeLayout mEditDeviceIconLayout;

    /**
     * Request codes routed by onActivityResult: PHOTOHRAPH for the camera, PHOTOZOOM for the
     * gallery, PHOTO_CODE for the crop screen.
     */
    private static final int PHOTOHRAPH = 1;// 拍照
    private static final int PHOTOZOOM = 2; // 缩放
    private static final int PHOTO_CODE = 3; // 结果
    /**
     * Compared with resultCode; 0 is Activity.RESULT_CANCELED, so any cancelled step returns
     * early.
     */
    private static final int NONE = 0;

    /**
     * The same object as RmtApplaction.mControlDevice, so setDeviceName after a successful save
     * also changes the shared instance.
     */
    private ManageDevice mDeviceData;
    /**
     * 临时图片,保存仅截取没有裁剪的图片
     */
    private String mTempImage = "temp_image.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_layout);
        setTitle(R.string.edit_device);
        setBackVisible();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mDeviceData = RmtApplaction.mControlDevice;
        findView();
        initView();
        setListener();
    }

    private void findView() {
        mEditNameText = (EditText) findViewById(R.id.device_name);
        mDeviceIconButton = (Button) findViewById(R.id.device_image);
        mEditDeviceIconLayout = (RelativeLayout) findViewById(R.id.edit_device_icon_layout);
    }

    private void setListener() {
        // 点击保存按钮
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Save always goes through oldModlueEdit, which itself chooses the old or new
                // module path.
                oldModlueEdit();
            }
        });
        // 点击更新图标
        mEditDeviceIconLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                BLListAlert.showAlert(EditDeviceActivity.this, "", EditDeviceActivity.this.getResources().getStringArray(
                        R.array.chose_picture_array), null, new BLListAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Index 0 of chose_picture_array opens the camera and index 1 the gallery;
                        // any other index does nothing.
                        switch (whichButton) {
                        case 0:
                            initCamera();
                            break;
                        case 1:
                            starrtToImage();
                            break;
                        }
                    }
                }, null).show();
            }
        });
    }

    private void initView() {
        mEditNameText.setText(mDeviceData.getDeviceName());
        // Loads this device's saved icon; if the file is missing or loading fails the default
        // icon_sp is used instead.
        mBitmapUtils.display(mDeviceIconButton, Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac() + ".png",
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                            BitmapLoadFrom from) {
                        mDeviceIconButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {
                        mDeviceIconButton.setBackgroundResource(R.drawable.icon_sp);
                    }
                });
    }

    private void initCamera() {
        // 拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera writes the full photo to this file rather than returning it, which is why
        // onActivityResult hands the file path to the crop screen for PHOTOHRAPH.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        // 图库
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // Handled before the null check because the photo was written to the EXTRA_OUTPUT file
            // and the returned intent is not needed.
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
        }
        if (data == null) {
            return;
        }
        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // The gallery returns the picked image as a content URI, so only the uri argument is
            // passed.
            startPhotoZoom(data.getData(), null);
        }
        if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop screen returns the path of its output file in the "data" extra.
                Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
                // Fixed at 160 by 160 before circling, so the saved icon has the same size
                // whatever the crop produced.
                bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
                mDeviceIconButton.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
            }
            // 处理结果
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        // Callers pass either a uri (gallery) or a filePath (camera) and leave the other null; a
        // crop size of 100 by 100 goes under INTENT_CROP_X and INTENT_CROP_Y.
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 100);
        intent.putExtra("INTENT_CROP_Y", 100);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", filePath);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void oldModlueEdit() {
        BLNetworkDataParse broadLinkNetworkData = new BLNetworkDataParse();
        byte[] nameByte = null;
        try {
            // Types up to 10000 take the old-module path with a gb2312 name; higher types use
            // utf-8. If the encoding is unavailable nameByte stays null.
            if (mDeviceData.getDeviceType() <= 10000) {
                nameByte = mEditNameText.getText().toString().getBytes("gb2312");
            } else {
                nameByte = mEditNameText.getText().toString().getBytes("utf-8");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
        // The lock flag is copied unchanged so renaming does not alter it.
        blDeviceInfo.deviceLock = mDeviceData.getDeviceLock();
        blDeviceInfo.deviceName = nameByte;
        if (mDeviceData.getDeviceType() <= 10000) {
            // Old modules get the V1 info layout, passed to sendData together with 0x0008.
            byte[] sendData = broadLinkNetworkData.BLSetV1DeviceInfoBytes(blDeviceInfo);
            OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
            oldModuleNetUnit.sendData(mDeviceData, (short) 0x0008, sendData, new AsyncTaskCallBack() {

                // Created in onPreExecute and dismissed in onPostExecute, so it relies on
                // onPreExecute running first.
                MyProgressDialog myProgressDialog;

                @Override
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
                    myProgressDialog.setMessage(R.string.saving);
                    myProgressDialog.show();
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    if (resultData != null && resultData.resultCode == 0) {
                        // Writes whatever bitmap the button currently shows, the freshly cropped
                        // one or the previously loaded icon, to <mac>.png.
                        FileUtils.saveBitmapToFile(((BitmapDrawable) mDeviceIconButton.getBackground()).getBitmap(),
                                Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac() + ".png");
                        // The name is stored only after the device accepted it, so a failed send
                        // leaves the database row unchanged.
                        mDeviceData.setDeviceName(mEditNameText.getText().toString());
                        try {
                            ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                            dao.createOrUpdate(mDeviceData);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Both the disk and memory entries for this path are dropped so later
                        // displays load the new file instead of a cached copy.
                        mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac() + ".png");
                        mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac()
                                + ".png");
                        back();

                    } else if (resultData != null) {
                        // 返回错误码
                        CommonUnit.toastShow(EditDeviceActivity.this, ErrCodeParseUnit.parser(EditDeviceActivity.this, resultData.resultCode));
                    } else {
                        // 网络异常
                        CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
                    }
                    // Reached on success, error code and network failure alike.
                    myProgressDialog.dismiss();
                }
            });
        } else {
            // Newer types get the V2 info layout through NewModuleNetUnit; the result handling
            // below matches the old-module branch step for step.
            byte[] sendData = broadLinkNetworkData.BLSetV2DeviceInfoBytes(blDeviceInfo);
            NewModuleNetUnit netUnit = new NewModuleNetUnit();
            netUnit.sendData(mDeviceData, sendData, new AsyncTaskCallBack() {

                MyProgressDialog myProgressDialog;

                @Override
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
                    myProgressDialog.setMessage(R.string.saving);
                    myProgressDialog.show();
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    if (resultData != null && resultData.resultCode == 0) {
                        FileUtils.saveBitmapToFile(((BitmapDrawable) mDeviceIconButton.getBackground()).getBitmap(),
                                Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac() + ".png");
                        mDeviceData.setDeviceName(mEditNameText.getText().toString());
                        try {
                            ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                            dao.createOrUpdate(mDeviceData);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac() + ".png");
                        mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDeviceData.getDeviceMac()
                                + ".png");
                        back();

                    } else if (resultData != null) {
                        // 返回错误码
                        CommonUnit.toastShow(EditDeviceActivity.this, ErrCodeParseUnit.parser(EditDeviceActivity.this, resultData.resultCode));
                    } else {
                        // 网络异常
                        CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
                    }
                    myProgressDialog.dismiss();
                }
            });
        }

    }

}
