/*
 * Bottom-anchored picker that lets the user take a photo or choose one from the gallery,
 * optionally sends it through the system crop activity, and passes the resulting file path to
 * upload. The steps chain through onActivityResult: a gallery or camera result goes to goCutImg
 * when the is_cut extra is true, or straight to upload otherwise. A crop result uploads
 * targetPath, which goCutImg set just before it launched the crop. Camera shots and crops are
 * written to a folder named after the package on external storage.
 */
package com.ixvira.ffhj.ui;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.utils.CommonUtil;

import java.io.File;

/**
 * 选择图片（相册或相机，可剪裁）
 */

public class ChoosePicActivity extends BaseActivity {
	/* 请求码 */
	private static final int PHOTO_REQUEST_CODE = 1;// 相册
	private static final int CRAEMA_REQUEST_CODE = 2;// 相机
	private static final int CUT_REQUEST_CODE = 3;// 剪裁
	/**
	 * External storage root plus the package name; stays null when getSDPath returns null.
	 */
	private String targetDir;
	/**
	 * A single fixed temp.jpg, so each camera capture overwrites the previous one.
	 */
	private String defaultPath;
	public static final String KEY_IS_CUT = "is_cut";
	/**
	 * Taken from the is_cut extra and defaults to false when the extra or the whole bundle is
	 * missing.
	 */
	public boolean isCut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.choose_upload_type);
		if (mExtras != null) {
			isCut = mExtras.getBoolean(KEY_IS_CUT, false);
		}

		targetDir = CommonUtil.getSDPath();
		// With no storage path, ViewUtils.inject is skipped, so the @OnClick handler is never
		// bound and the buttons do nothing.
		if (targetDir != null) {
			targetDir = targetDir + File.separator + mContext.packageName;
			File targetDirFile = new File(targetDir);
			if (!targetDirFile.exists()) {
				targetDirFile.mkdirs();
			}
			defaultPath = targetDir + File.separator + "temp" + ".jpg";
			ViewUtils.inject(this);
		}
	}

	@OnClick({ R.id.from_cam, R.id.from_photo, R.id.cancle })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.from_cam:
			Intent intent1 = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size image to defaultPath, which is why the camera branch
			// of onActivityResult reads that file instead of the returned data.
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(defaultPath)));
			startActivityForResult(intent1, CRAEMA_REQUEST_CODE);
			break;
		case R.id.from_photo:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PHOTO_REQUEST_CODE);
			// Removes a leftover camera temp file when the gallery is chosen instead.
			CommonUtil.deleteFile(defaultPath);
			break;
		case R.id.cancle:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored at every step.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			switch (requestCode) {
			case PHOTO_REQUEST_CODE:
				uri = data.getData();
				if (isCut) {
					goCutImg(uri);
				} else {
					upload(uri);
				}
				break;
			case CRAEMA_REQUEST_CODE:
				if (isCut) {
					uri = Uri.fromFile(new File(defaultPath));
					goCutImg(uri);
				} else {
					upload(defaultPath);
				}
				break;
			case CUT_REQUEST_CODE:
				// targetPath was set by goCutImg; the crop activity wrote its output to that file
				// through cutTargetUri.
				upload(targetPath);
				break;
			default:
				break;
			}

		}
	}

	String targetPath;
	private Uri cutTargetUri;

	private void goCutImg(Uri uri) {
		// A fresh 32-character UUID name gives each crop its own file rather than overwriting the
		// previous crop.
		targetPath = targetDir + File.separator + CommonUtil.getUUID32()
				+ ".jpg";
		cutTargetUri = Uri.fromFile(new File(targetPath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		// The crop is locked to a 1:1 square and scaled to 100 by 100 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutTargetUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CUT_REQUEST_CODE);
	}

	/*
	 * 上传 图片
	 */
	private void upload(String path) {// 上传Path
		// 替换这段代码，进行上传逻辑
		Log.e("UPLOAD", path);
	}

	/*
	 * 上传 图片
	 */
	private void upload(Uri uri) {// 上传Uri
		// Resolves a content URI to a file path by reading its DATA column.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor;
		String path;
		if (Build.VERSION.SDK_INT >= 11) {
			CursorLoader loader = new CursorLoader(this, uri, proj, null, null,
					null);
			// loadInBackground is called directly here, so the query runs synchronously on the
			// calling thread.
			actualimagecursor = loader.loadInBackground();
		} else {
			actualimagecursor = managedQuery(uri, proj, null, null, null);
		}
		if (actualimagecursor != null) {
			getContentResolver();
			int actual_image_column_index = actualimagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// Nothing is uploaded when the provider has no DATA column (index -1) or returns no
			// rows.
			if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
				path = actualimagecursor.getString(actual_image_column_index);
				upload(path);
			}
			actualimagecursor.close();
		}
	}

}
