/*
 * Shows the signed-in doctor's cached profile and routes each menu row to another screen. initview
 * fills the avatar, name, hospital, verification label and version text from values saved through
 * SPUtil. Changing the avatar is a chain of activity results handled in onActivityResult: an album
 * pick or a camera shot goes to CropImageActivity, and the cropped path is uploaded. A successful
 * upload stores the new image URL and shows it. mCurrentPhotoFile and path carry state between
 * these calls. Logout posts to the server, then each callback branch clears the stored login
 * fields and opens LoginActivity. The update check opens an info page when the server reports an
 * update.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.selbevo.doctor.bean.Logout;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.Update;
import com.selbevo.doctor.bean.UploadAvatarC;
import com.selbevo.doctor.myview.CircularImage;
import com.selbevo.doctor.utils.FileUtils;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyCenterActivity extends BaseActivity {
	@ViewInject(R.id.iv_head)
	private CircularImage iv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_hospitalname)
	private TextView tv_hospitalname;
	@ViewInject(R.id.tv_update)
	private TextView tv_update;
	
	//认证的状态
	private String a_status = "";
	//认证的状态，显示在名称显示栏下面
	@ViewInject(R.id.tv_name_author)
	private TextView tv_name_author;

	@ViewInject(R.id.titleText)
	private TextView title;
	private SVProgressHUD progressbar;
	/**
	 * One loader serves both the cached avatar in initview and the new URL after a successful
	 * upload.
	 */
	private BitmapUtils bitmapUtils;
	//拍照或相册选择
	private String[] items = new String[] { "选择本地图片", "拍照" };
	//相册
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	//照相
	private final static int CAMERA_WITH_DATA = 3023;
	/**
	 * Stays null until initImageFile runs from showDialog, so doTakePhoto depends on the dialog
	 * having been opened first.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Set in doTakePhoto and read back when the camera result arrives; it is also saved in the
	 * instance state so it survives the activity being recreated while the camera is open.
	 */
	private File mCurrentPhotoFile;
	//剪切后的requestCode
	private final static int CAMERA_CROP_DATA = 3022;
	/**
	 * Holds the cropped image path from the crop result; uploadAvatar sends it and both upload
	 * callbacks delete the file.
	 */
	private String path = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file saved by onSaveInstanceState, so a camera result after
		// recreation can still find its file.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
		}
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.main_mycenter);
		// Fills the @ViewInject fields and binds the @OnClick methods, so title and the other
		// views are only usable after this call.
		ViewUtils.inject(this);
		title.setText( getResources().getString(R.string.mycenter_me) );
		progressbar = new SVProgressHUD(this);
		bitmapUtils = new BitmapUtils(this);
		
		initview();
	}

	// 拍照时本界面可能被系统回收，照片文件要随状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_file", mCurrentPhotoFile);
	}

	/**
	 * 初始化界面
	 */
	private void initview(){
		// Each value is shown only when non-empty; otherwise the view keeps whatever the layout
		// defines.
		String imageurl = SPUtil.getStringValue(getApplicationContext(), "avatarurl");
		if(!TextUtils.isEmpty(imageurl)){
			bitmapUtils.display(iv_head, imageurl);
		}
		
		String name = SPUtil.getStringValue(getApplicationContext(), "name");
		if(!TextUtils.isEmpty(name)){
			tv_name.setText(name);
		}
		
		String hospital_name = SPUtil.getStringValue(getApplicationContext(), "hospital_name");
		if(!TextUtils.isEmpty(hospital_name)){
			tv_hospitalname.setText(hospital_name);
		}
		
		// Shows versionName, for example "版本更新  v 1.2" when versionName is "1.2".
		tv_update.setText("版本更新  v "+getVersionName());
		
		
		//0--未认证 1--已认证 2--审核中 3--认证不通过
		//认证状态
		a_status = SPUtil.getStringValue(getApplicationContext(), "a_status");
		// Any stored value other than "0" to "3" leaves tv_name_author unchanged. a_status is also
		// kept in the field because ll_nameauthor branches on it.
		if(a_status.equals("0")){
			tv_name_author.setText("未认证 ");
		}else if(a_status.equals("1")){
			tv_name_author.setText("已认证 ");
		}else if(a_status.equals("2")){
			tv_name_author.setText("审核中 ");
		}else if(a_status.equals("3")){
			tv_name_author.setText("认证不通过 ");
		}
	}
	
	
	/**
	 * 更换头像
	 * @param view
	 */
	@OnClick(R.id.iv_head)
	private void iv_head(View view){
		// The dialog opens only when external storage is mounted, because both the album and
		// camera paths work with files under the external storage directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showDialog();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
		}
	}
	
	/**
	 * 生成二维码界面
	 * @param view
	 */
	@OnClick(R.id.iv_two_dimention)
	private void iv_two_dimention(View view){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Create2DimentionActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 意见反馈
	 * @param view
	 */
	@OnClick(R.id.ll_feedback)
	private void ll_feedback(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FeedbackActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 使用介绍
	 * @param view
	 */
	@OnClick(R.id.ll_welcome)
	private void ll_welcome(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AboutUsActivity.class);
		// AboutUsActivity has two modes: "1" here for the introduction, and "2" from
		// getUpdateInfo, which also passes web_content.
		intent.putExtra("type", "1");
		startActivity(intent);
	}
	
	

	/**
	 * 联系我们
	 * @param view
	 */
	@OnClick(R.id.ll_contact_us)
	private void ll_contact_us(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ContactUsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 查看我的资料界面
	 * @param view
	 */
	@OnClick(R.id.ll_mycount)
	private void ll_mycount(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyInfosActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 我的同事
	 * @param view
	 */
	@OnClick(R.id.ll_mycolleage)
	private void ll_mycolleage(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyColleagueActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 姓名认证
	 * @param view
	 */
	@OnClick(R.id.ll_nameauthor)
	private void ll_nameauthor(View view) {
		// Only status "2" goes to AuditingActivity; every other value, including an empty one,
		// opens NameAuthorActivity.
		if(a_status.equals("2")){
			ToastUtil.showToast(getApplicationContext(), "正在审核中");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AuditingActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NameAuthorActivity.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 我的钱包
	 * @param view
	 */
	@OnClick(R.id.ll_mywallet)
	private void ll_mywallet(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyWalletActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 待咨询患者
	 * @param view
	 */
	@OnClick(R.id.ll_tobeconsuldoctor)
	private void ll_tobeconsuldoctor(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), TobeConsulDoctorActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 签约价格
	 * @param view
	 */
	@OnClick(R.id.ll_contract_cost)
	private void ll_contract_cost(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ContractCostActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 修改密码
	 * @param view
	 */
	@OnClick(R.id.ll_changepwd)
	private void ll_changepwd(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangePasswordActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 检查更新
	 * @param view
	 */
	@OnClick(R.id.ll_update)
	private void ll_update(View view) {
		getUpdateInfo();
	}
	
	
	/**
	 * 退出
	 * @param view
	 */
	@OnClick(R.id.bt_logout)
	private void bt_logout(View view) {
		// Only the positive button starts logout(); the negative button just closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.exit_note))
				.setMessage(getResources().getString(R.string.exit_confire))
				.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								logout();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
	
	
	/**
	 * 退出登录
	 */
	private void logout(){
		progressbar.showWithStatus("正在退出...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/user/logout";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				progressbar.dismiss();
				// A network failure still clears local login data, so the user is signed out even
				// when the server cannot be reached.
				clearUserInfoAndLogout();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "*************************result="+result);
				// Every branch here ends in clearUserInfoAndLogout, so the server's answer does
				// not change the outcome; it is only parsed.
				if(TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)){
					clearUserInfoAndLogout();
				}else{
					Gson gson = new Gson();
					Logout logout = gson.fromJson(result, Logout.class);
					logout.getDescription();
					if(logout == null || !"0".equals(logout.getCode())){
						clearUserInfoAndLogout();
					}else{
						clearUserInfoAndLogout();
					}
				}
				// Runs after clearUserInfoAndLogout has called finish; onDestroy also dismisses
				// the HUD.
				progressbar.dismiss();
			}
		});
	}
	
	/**
	 * 清除用户信息，然后就是退出
	 */
	private void clearUserInfoAndLogout(){
		// The keys are overwritten with empty strings, which the TextUtils.isEmpty checks in
		// initview treat as missing.
		SPUtil.setStringValue(getApplicationContext(), "token", "");
		SPUtil.setStringValue(getApplicationContext(), "uid", "");
		SPUtil.setStringValue(getApplicationContext(), "name", "");
		SPUtil.setStringValue(getApplicationContext(), "hospital_id", "");
		SPUtil.setStringValue(getApplicationContext(), "hospital_name", "");
		SPUtil.setStringValue(getApplicationContext(), "avatarurl", "");
		SPUtil.setStringValue(getApplicationContext(), "user_sig", "");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		// finish() after starting LoginActivity removes this screen, so Back from the login screen
		// cannot return to it.
		startActivity(intent);
		finish();
	}
	
	/**
	 * 选择头像dialog
	 */
	private void showDialog() {
		// Prepares PHOTO_DIR before any choice is made, because the camera option builds its
		// output file inside it.
		initImageFile();
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the order of items: 0 is the local album, 1 is the
						// camera.
						switch (which) {
						case 0:
							Intent intent = new Intent(
									MyCenterActivity.this,
									PhotoSelectFragAty.class);
							// Single selection; the picker returns its choice as a "paths" string
							// list, read in onActivityResult.
							intent.putExtra("isMultiSelect", false);
							startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
							break;
						case 1:
							doTakePhoto();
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
	
	/***
	* 拍照
	*/
	protected void doTakePhoto() {
		try {
		// A millisecond timestamp name keeps separate shots from overwriting each other.
		String fileName = System.currentTimeMillis() + ".jpg";

		mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write the image to this file, so the result is later read
		// from mCurrentPhotoFile, not from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
		ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
		}
	}
	   
	
	private void initImageFile() {
		// 图片路径
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "zjkimage");
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped at this point, so backing out of the crop screen never
		// starts an upload.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// With multi-select off, only the first entry of the returned list is used. It goes to the
		// crop screen, whose result comes back as CAMERA_CROP_DATA.
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				ArrayList<String> photos = data.getStringArrayListExtra("paths");
				if (photos != null) {
					data.getData();
					String currentFilePath = photos.get(0);
					if (!TextUtils.isEmpty(currentFilePath)) {
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("PATH", currentFilePath);
						startActivityForResult(intent, CAMERA_CROP_DATA);
					} else {
						ToastUtil.showToast(getApplicationContext(), "未在存储卡中找到这个文件");
					}
				}
			}
			break;
		case CAMERA_CROP_DATA:
			// The crop screen returns the cropped file's path under the same "PATH" key used to
			// send it the source image.
			path = data.getStringExtra("PATH");
			Log.i("BaseActivity", "********************路径path="+path);
			if (!TextUtils.isEmpty(path)) {
				//到这里去上传数据
				progressbar.showWithStatus("正在上传...");
				// The HUD shown here is dismissed in whichever upload callback runs.
				uploadAvatar();
			}
			break;
		case CAMERA_WITH_DATA:
			// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
			String currentFilePath2 = mCurrentPhotoFile.getPath();
			Log.i("BaseActivity", "********************路径currentFilePath2="+currentFilePath2);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("PATH", currentFilePath2);
			startActivityForResult(intent, CAMERA_CROP_DATA);
			break;
		}
	}
	
	/**
	 * 上传头像
	 */
	private void uploadAvatar(){
		// The token and doctor id go in the query string, and the image file goes in the request
		// body as "userlogo".
		RequestParams params = new RequestParams();
		String doctorid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("id", doctorid);
		params.addBodyParameter("userlogo", new File(path));
		
		HttpUtils http = new HttpUtils();
		// Allows up to 60000 ms both to connect and to wait for response data while the image
		// uploads.
		http.configTimeout(60000);
		http.configSoTimeout(60000);
		
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/pcweb/knowledgeShow/uploadImage", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("BaseActivity", "上传成功******************"+responseInfo.result);
				String result = responseInfo.result;
				if(TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)){
					ToastUtil.showToast(getApplicationContext(), "上传失败！");
				}else{
					Gson gson = new Gson();
					UploadAvatarC uploadAvatarC = gson.fromJson(result, UploadAvatarC.class);
					if(uploadAvatarC == null || !"0".equals(uploadAvatarC.getCode())){
						ToastUtil.showToast(getApplicationContext(), "上传失败！");
					}else{
						// The server's result is the new image URL. Saving it under "avatarurl"
						// lets initview show it the next time the screen is built.
						String imageurl = uploadAvatarC.getResult();
						SPUtil.setStringValue(getApplicationContext(), "avatarurl", imageurl);
						ToastUtil.showToast(getApplicationContext(), "上传成功！");
						bitmapUtils.display(iv_head, imageurl);
					}
				}
				progressbar.dismiss();
				
				//删除path文件 防止没用的照片占内存
				FileUtils.delete(path);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "上传失败！");
				progressbar.dismiss();
				//删除path文件 防止没用的照片占内存
				FileUtils.delete(path);
			}
		});
	}
	
	/**
	 * 获取更新信息
	 */
	private void getUpdateInfo(){
		progressbar.showWithStatus("获取更新信息...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		// Sends the numeric versionCode, not the display name, along with app_type "3".
		params.addQueryStringParameter("version_code", getVersion());
		params.addQueryStringParameter("app_type", "3");
		String url = "http://203.0.113.10:8080/online/comm/getMobileVersion";
		Log.i("BaseActivity", "更新信息* *************************************"+url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取更新信息失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取更新信息************************************"+result);
				if(TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)){
					progressbar.dismiss();
					ToastUtil.showToast(getApplicationContext(), "已经是最新版本啦！");
				}else{
					Gson gson = new Gson();
					// Builds the parameterized type ModelC<Update> so Gson can fill the generic
					// result field with an Update.
					Type objectType = JsonUtils.getType(ModelC.class,Update.class) ;
					ModelC<Update> updateC = gson.fromJson(result,objectType);
					if(updateC == null || !"0".equals(updateC.getCode())){
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "已经是最新版本啦！");
					}else{
						Update update = updateC.getResult();
						//判断是否有更新
						if(update != null && "1".equals(update.getUp_type())){
							String info = update.getInfo();
							progressbar.dismiss();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), AboutUsActivity.class);
							intent.putExtra("type", "2");
							intent.putExtra("web_content", info);
							startActivity(intent);
						}else{
							progressbar.dismiss();
							ToastUtil.showToast(getApplicationContext(), "已经是最新版本啦！");
						}
						
					}
				}
			}
		});
	}
	
	/**
	 * Returns versionCode as a string, for example "12". It returns an empty string if the package
	 * lookup fails.
	 */
	private String getVersion() {
		String version = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm
					.getPackageInfo(getPackageName(), 0);
			version = packinfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	/**
	 * 获取当前程序的版本名称
	 * @return
	 */
	private String getVersionName(){
		 //获取软件版本号，对应AndroidManifest.xml下android:versionName
		String version = "";
	    PackageManager pm = getPackageManager();
	    try {
	        PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
	        // String concatenation turns a null versionName into the text "null" rather than
	        // leaving it null.
	        version = packinfo.versionName+"";
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the HUD when the screen is destroyed while a request is still pending, such as
		// after logout's finish().
		if(progressbar != null){
			progressbar.dismiss();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        // 监听返回键
        case KeyEvent.KEYCODE_BACK:
        	Log.i("BaseActivity", "******************************调用返回键");
        	//主界面的返回键；返回后退到后台
        	Intent i= new Intent(Intent.ACTION_MAIN);
           	// ACTION_MAIN with CATEGORY_HOME opens the home screen; NEW_TASK lets it start as a
           	// separate task.
           	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        	// Returning true consumes the Back key, so the default handling that would finish this
        	// activity never runs and the screen stays alive in the background.
        	return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
