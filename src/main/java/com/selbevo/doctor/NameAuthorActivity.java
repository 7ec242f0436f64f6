/*
 * A real-name verification screen where a doctor enters a name and ID number and uploads four
 * images: a qualification certificate, the ID front, the ID back and a hand-held ID photo. Tapping
 * an image slot sets `type`, then a dialog leads to a picker or the camera, then to a crop screen,
 * and the cropped file is uploaded. The image name the server returns is stored in the field for
 * that slot. `type` and `path` carry the current slot and file across these asynchronous steps.
 * Submitting checks every field and slot, then posts the text fields together with the stored
 * image names.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.UploadAvatarC;
import com.selbevo.doctor.utils.FileUtils;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 实名认证
 */
public class NameAuthorActivity extends BaseActivity {

	/**
	 * Request codes that tell apart the three results handled in onActivityResult; both the picker
	 * and the camera lead on to the crop request.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.iv_certificates)
	private ImageView iv_certificates;
	@ViewInject(R.id.iv_sfz_front)
	private ImageView iv_sfz_front;
	@ViewInject(R.id.iv_sfz_hand)
	private ImageView iv_sfz_hand;
	@ViewInject(R.id.iv_sfz_other)
	private ImageView iv_sfz_other;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_cardno)
	private EditText et_cardno;
	private BitmapUtils bitmapUtils;
	private SVProgressHUD progressbar;
	/**
	 * Slot of the image being picked or uploaded, set by the click handlers: "3" certificate, "0"
	 * ID front, "1" ID back, "2" hand-held. It is also sent to the server as the type query
	 * parameter.
	 */
	private String type = "";
	/**
	 * Image names returned by the upload endpoint, one per slot; an empty value means that slot is
	 * not uploaded yet, which bt_submit rejects.
	 */
	private String certificates_imagename = "";
	private String sfz_front_imagename = "";
	private String sfz_other_imagename = "";
	private String sfz_hand_imagename = "";
	
	/**
	 * The order of these items matches cases 0 and 1 of the dialog's switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 拍照文件 */
	private File mCurrentPhotoFile;

	/**
	 * Set by initImageFile just before the dialog opens; doTakePhoto builds the photo file inside
	 * it.
	 */
	private File PHOTO_DIR = null;// 拍照图片目录
	/**
	 * Path of the last cropped image, written when the crop returns and read by the upload and its
	 * callbacks.
	 */
	private String path = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file and slot, so a camera result that arrives after the
		// activity was recreated still reaches the right file and view.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
			type = savedInstanceState.getString("type");
		}
		// requestWindowFeature must run before setContentView, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.name_author);
	    // Fills the ViewInject fields and binds the OnClick methods; the view fields are null
	    // until this runs.
	    ViewUtils.inject(this);
	    title.setText("实名认证");
	    back_button.setImageResource(R.drawable.icon_back);
	    bitmapUtils = new BitmapUtils(this);
	    progressbar = new SVProgressHUD(this);
	}

	// 拍照时本界面可能被系统回收，照片文件要随状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_file", mCurrentPhotoFile);
		outState.putString("type", type);
	}

	//选择图片
	@OnClick(R.id.iv_certificates)
	private void iv_certificates(View view) {
		type = "3";
		readyShowDialog();
	}
	//选择图片
	@OnClick(R.id.iv_sfz_front)
	private void iv_sfz_front(View view) {
		type = "0";
		readyShowDialog();
	}
	//选择图片
	@OnClick(R.id.iv_sfz_other)
	private void iv_sfz_other(View view) {
		type = "1";
		readyShowDialog();
	}
	//选择图片
	@OnClick(R.id.iv_sfz_hand)
	private void iv_sfz_hand(View view) {
		type = "2";
		readyShowDialog();
	}
	
	
	/**
	 * 准备显示对话框
	 */
	private void readyShowDialog() {
		// The photo directory and camera output live on external storage, so the dialog is shown
		// only when it is mounted.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			showDialog();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
		}
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Creates the directory first, so PHOTO_DIR is ready if the camera option is chosen.
		initImageFile();
		new AlertDialog.Builder(this).setTitle("上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(NameAuthorActivity.this,
									PhotoSelectFragAty.class);// 图片选择页面
							intent.putExtra("isMultiSelect", false);//是否多选
							startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
							break;

						case 1:
							doTakePhoto();
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		try {
			// A millisecond timestamp gives each capture its own file name.
			String fileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, fileName);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT tells the camera where to write the photo, so the result is read from
			// mCurrentPhotoFile rather than from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));

			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {
			// Any exception while building or launching the capture intent, such as having no
			// camera app, ends here with only a toast.
			ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
		}
	}

	/**
	 * 初始化图片文件夹
	 */
	private void initImageFile() {
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "zjkimage");

		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results are ignored, which leaves the slot and the stored names unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 图片选择页面返回的
				if (data != null) {
					// The picker returns its selection under "paths"; since multi-select is off,
					// only the first entry is used.
					ArrayList<String> paths = data
							.getStringArrayListExtra("paths");
					if (paths != null) {
						data.getData();
						String currentFilePath = paths.get(0);
						if (!TextUtils.isEmpty(currentFilePath)) {
							Intent newintent = new Intent(NameAuthorActivity.this,
									CropImageActivity.class);
							newintent.putExtra("PATH", currentFilePath);
							startActivityForResult(newintent, CAMERA_CROP_DATA);
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"未在存储卡中找到这个文件");
						}

					}
				}
				break;

			case CAMERA_CROP_DATA:// 裁剪图片后操作
				// The crop screen returns the cropped file's path under "PATH"; the upload starts
				// only when the path is non-empty.
				path = data.getStringExtra("PATH");
				Log.i("BaseActivity", "********************路径path=" + path);

				if (!TextUtils.isEmpty(path)) {
					progressbar.showWithStatus("正在上传...");
				    uploadCertificateImage();
				}
				break;
				
			case CAMERA_WITH_DATA:// 照相后跳转裁剪

				// This is the file the camera was told to write to in doTakePhoto; it is passed on
				// to the crop screen.
				String currentFilePath = mCurrentPhotoFile.getPath();
				Intent intent = new Intent(NameAuthorActivity.this,
						CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
				
			default:
				break;
			}

		}
	}
	
	//上传证件图片
	private void uploadCertificateImage() {
		RequestParams params = new RequestParams();
		// The token and slot go in the query string, and the image goes as the multipart file body
		// part.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("type", type);
		params.addBodyParameter("file", new File(path));
		HttpUtils http = new HttpUtils();
		// Connection and socket timeouts of 60000 ms each, so a large image can take up to a
		// minute per phase.
		http.configTimeout(60000);
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/pcweb/ucenter/uploadImage",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							UploadAvatarC uploadAvatarC = new Gson().fromJson(result, UploadAvatarC.class);
							// A code of "0" counts as success; any other code, an unparseable body
							// or an empty result shows the failure toast.
							if (uploadAvatarC!= null && "0".equals(uploadAvatarC.getCode())) {
								//获取图片名字
								String imageName = uploadAvatarC.getResult();
								if (!TextUtils.isEmpty(imageName)) {
									ToastUtil.showToast(getApplicationContext(), "上传成功！");
									//显示上传的图片
									if (type.equals("3")) {
										certificates_imagename = imageName;
										bitmapUtils.display(iv_certificates, path);
									}else if (type.equals("0")) {
										sfz_front_imagename = imageName;
										bitmapUtils.display(iv_sfz_front, path);
									}else if (type.equals("1")) {
										sfz_other_imagename = imageName;
										bitmapUtils.display(iv_sfz_other, path);
									}else if (type.equals("2")) {
										sfz_hand_imagename = imageName;
										bitmapUtils.display(iv_sfz_hand, path);
									}
									
								}else {
									ToastUtil.showToast(getApplicationContext(), "上传失败！");
								}
							}else {
								ToastUtil.showToast(getApplicationContext(), "上传失败！");
							}
						}else {
							ToastUtil.showToast(getApplicationContext(), "上传失败！");
						}
						// Dismissed after every branch above, so the progress indicator never
						// stays up after a response.
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "上传失败！");
						progressbar.dismiss();
						// Deletes the cropped file on a network failure, so the user has to pick
						// or shoot the image again.
						FileUtils.delete(path);
					}
				});
	}
	
	//身份证号码验证
	public static boolean isIDCard(String idCard) {
		// The whole string must match: a non-zero digit, then 13 to 16 digits, then one letter or
		// digit, giving 15 to 18 characters. For example, a 15-character string starting with 0
		// fails because of the leading zero, and 18 digits starting with 1 passes.
		String regex = "[1-9]\\d{13,16}[a-zA-Z0-9]{1}";
		return Pattern.matches(regex, idCard);
	}
	
	@OnClick(R.id.bt_submit)
	private void bt_submit(View view) {
		String name = et_name.getText().toString();
		String cardno = et_cardno.getText().toString();
		// The checks run in order and only the first failing one is reported, so the user fixes
		// one problem per tap.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(getApplicationContext(), "请输入姓名");
		}else if (TextUtils.isEmpty(cardno)) {
			ToastUtil.showToast(getApplicationContext(), "请输入身份证号");
		}else if (!isIDCard(cardno)) {
			ToastUtil.showToast(getApplicationContext(), "身份证号码格式不正确！");
		}else if (TextUtils.isEmpty(certificates_imagename)) {
			ToastUtil.showToast(getApplicationContext(), "请上传执业医师资格证书");
		}else if (TextUtils.isEmpty(sfz_front_imagename)) {
			ToastUtil.showToast(getApplicationContext(), "请上传身份证正面");
		}else if (TextUtils.isEmpty(sfz_other_imagename)) {
			ToastUtil.showToast(getApplicationContext(), "请上传身份证反面");
		}else if (TextUtils.isEmpty(sfz_hand_imagename)) {
			ToastUtil.showToast(getApplicationContext(), "请上传手持身份证照片");
		}else {
			submit(name,cardno);
		}
	}
	//提交信息
	private void submit(String name, String cardno) {
		progressbar.showWithStatus("正在提交...");
		// uid and name go as body parameters, while cardno, imgurl, certificate and token go in
		// the query string. imgurl joins the three ID image names as front|back|hand, for example
		// "a.jpg|b.jpg|c.jpg".
		RequestParams params = new RequestParams();
		//获得该医生的id
		params.addBodyParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		//身份证号
		params.addQueryStringParameter("cardno", cardno);
		//图片url（身份证正面|身份证反面|手持照）
		params.addQueryStringParameter("imgurl", sfz_front_imagename+"|"+sfz_other_imagename+"|"+sfz_hand_imagename);
		//资格证照片
		params.addQueryStringParameter("certificate", certificates_imagename);
		//姓名
		params.addBodyParameter("name", name);
		// Form-urlencoded content type for the body parameters uid and name.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/pcweb/ucenter/submitDoctorCertificates",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("BaseActivity", "上传成功******************"+responseInfo.result);
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result, CommonC.class);
							if (commonC!= null && "0".equals(commonC.getCode())) {
								ToastUtil.showToast(getApplicationContext(), "提交成功");
								// The screen closes only when the code is "0"; on any other
								// outcome it stays open so the user can submit again.
								finish();
							}else {
								ToastUtil.showToast(getApplicationContext(), "提交失败！");
							}
						}else {
							ToastUtil.showToast(getApplicationContext(), "提交失败！");
						}
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "提交失败！");
						progressbar.dismiss();
					}
				});
	}
	
	
	//返回键
	@OnClick(R.id.back_button)
	private void click_back_button (View view) {
		// Closes the screen without submitting; uploaded image names are kept only in this
		// activity's fields.
		finish();
	}
	
}
