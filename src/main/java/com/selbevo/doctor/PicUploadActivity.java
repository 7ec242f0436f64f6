/*
 * Lets the user attach up to six photos, pick a photo category and enter a remark, then uploads
 * them for a patient as one form POST. Photo paths live in listitem, which always ends with a
 * "tianjia" sentinel that the grid shows as the add cell; every add or remove keeps that sentinel
 * last. Photos come either from PhotoSelectFragAty in multi-select mode or from the system camera
 * writing to a file on external storage, and both return through onActivityResult. On upload,
 * every path before the sentinel is Base64-encoded and joined, and the activity closes only when
 * the server replies with code "0".
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.PicAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.util.Base64Utils;

/**
 * 上传图片
 */
public class PicUploadActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.sp_type)
	private Spinner sp_type;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	@ViewInject(R.id.gridView)
	private GridView gridView;
	/**
	 * Built once over listitem; after each list change, notifyDataSetChanged refreshes the grid.
	 */
	private PicAdapter picAdapter;
	/**
	 * Photo paths followed by the "tianjia" add sentinel, so a size of 7 means six photos and no
	 * room for more.
	 */
	private List<String> listitem = new ArrayList<String>();
	private SVProgressHUD progressbar;
	private String content = "";
	/**
	 * Spinner index as text; "0" is the placeholder first entry of arr and is rejected on submit.
	 */
	private String type = "";
	private String[] arr = { "照片类型", "门诊病历", "住院病历", "处方", "化验检查单", "体检报告",
			"舌象", "其他" };
	private String[] items=new String[]{"选择本地图片","拍照"};
	 /**
	  * Request codes for startActivityForResult; onActivityResult acts only on
	  * PHOTO_PICKED_WITH_DATA and CAMERA_WITH_DATA.
	  */
	 private static final int CAMERA_CROP_DATA=3022;
	 private static final int CAMERA_WITH_DATA=3023;
	 private static final int PHOTO_PICKED_WITH_DATA=3021;
	 /**
	  * File the camera writes into; set by doTakePhoto and read back when the CAMERA_WITH_DATA
	  * result arrives.
	  */
	 private File mCurrentPhotoFile;
	 /**
	  * Set by initImageFile each time the source dialog opens, before doTakePhoto builds a file
	  * inside it.
	  */
	 private File PHOTO_DIR=null;

	private String patientid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restores the pending camera target so the CAMERA_WITH_DATA result can still find the
		// photo after the activity was recreated.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_upload);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// Sent as the uid query parameter on upload; it stays empty when no extras arrive.
			patientid = b.getString("patientid");
		}
		// Injection must run before any injected view is used below, or title and the other fields
		// would still be null.
		ViewUtils.inject(this);
		title.setText("上传照片");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		tv_topright.setText("上传");
		initEvent();
		initView();
		// Seeds the list with the add sentinel, so the grid starts with a single add cell and
		// position size-1 is always that cell.
		listitem.add("tianjia");

	}

	// 拍照时本界面可能被系统回收，照片文件要随状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_file", mCurrentPhotoFile);
	}

	private void initView() {
		if (picAdapter == null) {
			picAdapter = new PicAdapter(this, listitem);
			gridView.setAdapter(picAdapter);
		} else {
			picAdapter.notifyDataSetChanged();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(adapter);
	}

	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the last cell opens the photo source dialog while fewer than six photos
				// exist (size below 7 counting the sentinel); tapping any other cell removes that
				// photo at once.
				int currentsize = listitem.size();
				if (position == listitem.size() - 1) {// 点击添加
					if (currentsize < 7) {
						readyShowDialog();
					} else {
						ToastUtil.showToast(getApplicationContext(), "最多选取六张图片");
					}
				} else {
					listitem.remove(position);
					picAdapter.notifyDataSetChanged();
				}
			}
		});
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Stores the index, not the label, so the server receives 1 for the first real
				// category through 7 for the last.
				type = position + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void readyShowDialog() {
		// Both photo sources depend on external storage, because the camera file and its folder
		// are placed there.
		String sdState = Environment.getExternalStorageState();
		boolean sdExist = sdState.equals(Environment.MEDIA_MOUNTED);
		if (sdExist) {
			showDialog();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
		}
	}

	private void showDialog() {
		// Creates the folder before either choice, so doTakePhoto always has PHOTO_DIR set.
		initImageFile();
		new AlertDialog.Builder(this).setTitle("上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(PicUploadActivity.this,
									PhotoSelectFragAty.class);
							// Asks the picker for several images, which come back as the "paths"
							// string list.
							intent.putExtra("isMultiSelect", true);
							startActivityForResult(intent,
									PHOTO_PICKED_WITH_DATA);
							// 选择图片
							break;
						case 1:
							doTakePhoto();
							// 拍照
							break;

						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	
	 protected void doTakePhoto() {
			try {
				// A millisecond timestamp keeps each capture's file name distinct within the
				// folder.
				String mFileName = String.valueOf(System.currentTimeMillis())+".jpg";
				
				mCurrentPhotoFile=new File(PHOTO_DIR, mFileName);
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
				// The camera writes the full image to this file, so the result intent carries no
				// image and the path is taken from mCurrentPhotoFile.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
			}
		}
	 private void initImageFile() {
		PHOTO_DIR=new File(Environment.getExternalStorageDirectory()+File.separator+"zjkimage");
			 
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
	}
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent mIntent) {
		// Cancelled or failed results leave the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				if (mIntent!=null) {
					
					ArrayList<String>  paths= mIntent.getStringArrayListExtra("paths");
					if (paths!=null&&paths.size()>0) {
						
						// The sentinel is removed, at most leftsize = 7 - currentsize paths are
						// appended, and then the sentinel is added back. For example, two photos
						// give size 3 and leftsize 4, so picking six paths adds only the first
						// four, leaving six photos plus the sentinel.
						int currentsize = listitem.size();
						if (currentsize < 7) {
							listitem.remove(listitem.size() - 1);// 移除加号
							int leftsize=7-currentsize;
							if(paths.size()>leftsize){
								for (int i = 0; i < leftsize; i++) {
									listitem.add(paths.get(i));
								}
							}else{
								listitem.addAll(paths);
							}
							listitem.add("tianjia");// 再加上加号
							picAdapter.notifyDataSetChanged();
						}				
					}
				}
				break;
			case CAMERA_WITH_DATA:
				// The saved target's path is inserted before the sentinel, but only while fewer
				// than six photos exist.
				String currentFilePath = mCurrentPhotoFile.getPath();
				
				if (!TextUtils.isEmpty(currentFilePath)) {
					int currentsize = listitem.size();
					if (currentsize < 7) {
						listitem.remove(listitem.size() - 1);// 移除加号
						listitem.add(currentFilePath);
						listitem.add("tianjia");// 再加上加号
						picAdapter.notifyDataSetChanged();
					}
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Encodes every entry except the trailing sentinel and puts a comma after each one, so two
	 * photos give "A,B," with a trailing comma. The server receives that whole string as imgdata.
	 */
	private String switchToBase64() {
		String result = "";
		int lenght = listitem.size() - 1;
		for (int i = 0; i < lenght; i++) {
			result = result + Base64Utils.imgToBase64(listitem.get(i), null)
					+ ",";
		}

		return result;
	}


	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
		content = et_content.getText().toString();
		// Checks run in the order type, remark, photos; the first failure shows its toast and
		// stops the upload.
		if (TextUtils.isEmpty(type) || type.equals("0")) {
			ToastUtil.showToast(getApplicationContext(), "请选择照片类型");
		} else {
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast(getApplicationContext(), "请填写备注");
			} else {
				// 列表末尾总有一个加号项
				if (listitem != null && listitem.size() > 1) {
					submit(content);
				} else {
					ToastUtil.showToast(getApplicationContext(), "请选择图片");
				}
			}
		}
	}

	private void submit(String content) {
		// The progress HUD stays up until a failure path dismisses it or the activity finishes on
		// success.
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String base64imgdata = switchToBase64();
		// uid, type and token go in the query string, while the large image data and the remark go
		// in the form body.
		params.addQueryStringParameter("uid", patientid);
		params.addBodyParameter("imgdata", base64imgdata);
		params.addQueryStringParameter("type", type);
		params.addBodyParameter("remark", content);
		params.addQueryStringParameter("token", getToken());
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.11:8080/online/pcweb/ucenter/uploadImages";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"上传失败，请检测网络");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						Log.i("BaseActivity", "********************上传图片返回result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC data = gson.fromJson(result, CommonC.class);
							// Only a JSON reply whose code is "0" counts as success and closes the
							// screen. An empty or malformed reply, or any other code, keeps the
							// screen open so the user can retry.
							if (data != null && "0".equals(data.getCode())) {
								finish();
								ToastUtil.showToast(getApplicationContext(),
										"上传成功");
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"上传失败");
								progressbar.dismiss();
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"上传失败");
							progressbar.dismiss();
						}

					}
				});
	}
}
