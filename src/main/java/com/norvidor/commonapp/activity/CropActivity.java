/*
 * Lets the user crop, and optionally rotate, an image at a fixed aspect ratio, and returns the
 * crop as a PNG file path. onCreate reads the source image and ratio from intent extras and loads
 * the picture into CropImageView. The confirm button writes the cropped bitmap to the cache folder
 * and hands the path back through setResult before finishing.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends BaseActivity {

	private static final int ROTATE_NINETY_DEGREES = 90;

	private CropImageView mCropImageView;

	private Button mRotateButton;
	private Button mCancelButton;
	private Button mConfimButton;

	private int mAspectRatioX;
	private int mAspectRatioY;

	private Uri mImageUri;
	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop_layout);

		mImageUri = (Uri) getIntent().getParcelableExtra(
				"INTENT_IMAGE_URI");
		mImagePath = getIntent().getStringExtra(
				"INTENT_IMAGE_PATH");
		// Missing ratio extras default to 0 for both sides, and the fixed ratio is applied from
		// these values as given.
		mAspectRatioX = getIntent().getIntExtra("INTENT_CROP_X", 0);
		mAspectRatioY = getIntent().getIntExtra("INTENT_CROP_Y", 0);

		mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);

		// A file path extra wins over a URI, and the URI is first resolved to a file path. Either
		// one is decoded within half of Settings.P_WIDTH and Settings.P_HEIGHT. With neither
		// extra, no image is set.
		if(mImagePath != null){
			mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(mImagePath),
					Settings.P_WIDTH / 2, Settings.P_HEIGHT / 2));
		}else if (mImageUri != null) {
			mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(BitmapUtil.getPath(this, mImageUri)),
					Settings.P_WIDTH / 2, Settings.P_HEIGHT / 2));
		}

		findView();

		setListener();

	}

	private void findView() {

		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mRotateButton = (Button) findViewById(R.id.btn_rotate);
		mConfimButton = (Button) findViewById(R.id.btn_save);

	}

	private void setListener() {

		mCancelButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mRotateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				try {

					// The file name is the current time in milliseconds, so each confirm writes a
					// new file in Settings.CACHE_PATH.
					String path = Settings.CACHE_PATH + File.separator
							+ System.currentTimeMillis() + ".png";

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// PNG is lossless, so the quality argument 0 does not lower the output
					// quality.
					mCropImageView.getCroppedImage().compress(
							Bitmap.CompressFormat.PNG, 0, baos);

					File file = new File(path);

					byte[] buffer = baos.toByteArray();
					FileUtils.saveBytesToFile(buffer,file);

					Intent i = new Intent();
					// The caller reads the saved path from the data extra.
					i.putExtra("data", path);
					setResult(RESULT_OK, i);

				} catch (Exception e) {
				}

				// finish runs whether or not saving succeeded; if an exception skipped setResult,
				// the caller receives the default RESULT_CANCELED.
				finish();

			}
		});

	}

}
