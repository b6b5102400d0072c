/*
 * Shows the stored admin name, user id and avatar, and lets the user replace the avatar from the
 * gallery or the camera. Both sources feed a system crop step, and onActivityResult chains them by
 * request code: 101 for camera, 102 for gallery, 103 for crop. The 150x150 crop comes back as a
 * bitmap in the "data" extra, is written to tempFile, shown in the image view and uploaded. The
 * handler stores the first entry of the reply's "dat" array in photo. One tempFile serves as
 * camera output, saved crop and upload source.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.ImageDownloadTask;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmininfoAct extends Activity{
	private Context context;
	private RelativeLayout back_lay;
	private ImageView admin_imv;
	private EditText name_edt,ID_edt;
	private LinearLayout buttom_lay;
	private Button select_tuku,paizhao,cancel,savebtn;
	private File tempFile = new File(Utils.savePath + "touxiang.jpg");
	/**
	 * Set by uploadImg; the handler recognises the upload reply by this string's hashCode.
	 */
	private String uploadimg;
	private String photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adminmin_main);
		initview();
	}
	private void initview() {
		back_lay = (RelativeLayout)findViewById(R.id.back_lay);
		context = this;
		admin_imv = (ImageView)findViewById(R.id.admin_imv);
		name_edt = (EditText)findViewById(R.id.name_det);
		savebtn = (Button) findViewById(R.id.savebtn);
		ID_edt = (EditText)findViewById(R.id.ID_edt);
		select_tuku = (Button)findViewById(R.id.select_tuku);
		paizhao = (Button)findViewById(R.id.paizhao);
		cancel = (Button)findViewById(R.id.cancel);
		buttom_lay = (LinearLayout)findViewById(R.id.buttom_lay);
		String name = SharedPreferencesUtils.getData(context, "admin");
		String id = SharedPreferencesUtils.getData(context, "userid");
		String photoath = SharedPreferencesUtils.getData(context, "photopath");
		
		ImageDownloadTask task = new ImageDownloadTask(context);
		// Each stored value is applied only when non-null, so otherwise the views keep what the
		// layout gives them.
		if(photoath != null){
			admin_imv.setTag(photoath);
			task.execute(photoath, admin_imv,R.drawable.admin);
		}
		if(name != null){
			name_edt.setText(name);
		}
		if(id != null){
			ID_edt.setText(id);
		}
		setonclik();
	}
	private void setonclik() {
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		admin_imv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the avatar shows the picker panel, and every panel button hides it again
				// before acting.
				buttom_lay.setVisibility(View.VISIBLE);
			}
		});
		select_tuku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttom_lay.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// 开启一个带有返回值的Activity，请求码为102
				startActivityForResult(intent, 102);
				AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out);
			}
		});
		paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttom_lay.setVisibility(View.INVISIBLE);
				if (!getPackageManager().hasSystemFeature(  
                        PackageManager.FEATURE_CAMERA)) {
					Utils.showToast(context,"");
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its image into tempFile instead of returning it, so result 101
				// reads that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, 101);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttom_lay.setVisibility(View.INVISIBLE);
			}
		});
		
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
	}
	
	private void uploadImg() {
		String venderUrl = "&action=img&thumbnail=1";
		uploadimg = Utils.fomaturl(context,venderUrl);
		// Uploads tempFile's current content, so it must run after Utils.save has written the
		// cropped bitmap.
		NetWorkUtil.getInstance().uploadFile(context, uploadimg, handler, tempFile.getAbsolutePath(), true, getString(R.string.Processing));
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				// The body is parsed before the what check, so each message must carry JSON.
				// Before any upload, uploadimg is null and the resulting exception is caught
				// below, just like a parse error.
				if(msg.what == uploadimg.hashCode()){
					JSONArray jsarry = json.getJSONArray("dat");
					photo = jsarry.optString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候

		// 点击相机，返回请求码
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// Captured file and picked gallery URI both go through the same crop step.
			startPhotoZoom(Uri.fromFile(tempFile));
			
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// 接收相册返回的图片数据,并跳转到裁剪照片界面
			startPhotoZoom(data.getData());
		} else if (requestCode == 103 && resultCode == RESULT_OK) {
			// The crop result arrives only in the "data" extra because return-data was requested
			// in startPhotoZoom.
			if (data != null) {
				savePicToView(data);
			}
		}
	}

	// 保存照片并上传
	private void savePicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");// 获得照片数据
			if ((photo != null)) {
				try {
					// A failed save is only printed; the upload and the preview below still run.
					Utils.save(photo, tempFile);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				uploadImg();
				admin_imv.setImageBitmap(photo);
			}
		}

	}

	// 照片裁剪
	public void startPhotoZoom(Uri uri) {
		// Needs an activity that handles the com.android.camera.action.CROP action. The extras
		// request a 1:1 crop scaled to 150x150.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop等于true是设置在开启的裁剪中可以进行缩放，可以移动
		intent.putExtra("crop", "true");
		
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片的宽和高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		
		// return-data true puts the bitmap in the result Intent, which savePicToView reads back
		// under request code 103.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 103);
	}
}
