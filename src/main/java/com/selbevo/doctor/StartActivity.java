/*
 * Runs the app's start screen: it shows the start image, warns when there is no network, and sends
 * the installed versionCode to the server to learn whether a newer version exists. If the server
 * reports a new version, UpdateAlertActivity is opened for a result, and result code 88 starts a
 * background download of the APK. The downloaded file is checked against this app's package name
 * and signatures, then handed back through the handler, which either opens the installer or falls
 * back. Every other path ends in toNextScreen, which opens the login screen when no token is
 * stored or signs in again with the stored credentials and opens MainActivity on success.
 */
package com.selbevo.doctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selbevo.doctor.bean.MemberLogin;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.Update;
import com.selbevo.doctor.myview.CommonProgressDialog;
import com.selbevo.doctor.utils.DownLoadUtil;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.MD5Util;
import com.selbevo.doctor.utils.NetworkKinds;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;

public class StartActivity extends BaseActivity {
	/**
	 * Message codes the download thread posts to the handler: 15 means a verified APK is in
	 * msg.obj, and 16 means the download or the check failed.
	 */
	public static final int DOWNLOAD_SUCCESS = 0X0f;
	public static final int DOWNLOAD_ERROR = 0X10;
	/**
	 * Built in update() on the main thread, then passed to DownLoadUtil and dismissed by the
	 * download thread once its message is sent.
	 */
	private CommonProgressDialog pd;
	
	@ViewInject(R.id.start_image) private ImageView start_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		ViewUtils.inject(this);		
		String netflag = NetworkKinds.networkType(getApplicationContext(),false);
		// Only "noNetwork" shows the toast, and startup goes on regardless, so with no network the
		// update request fails and its failure callback moves on.
		if (netflag.equals("noNetwork")) {
			ToastUtil.showToast(getApplicationContext(), "亲，当前无网络，请检测你的网络是否畅通！");
		} 
		Log.i("BaseActivity", "当前网络状态**************************netflag="+netflag);
		start_image.setImageResource(R.drawable.start_img);	
		getUpdateInfo();
	}
	

	/**     获取更新信息 
	 */
	private void getUpdateInfo() {
		HttpUtils http = new HttpUtils();
		RequestParams params=new RequestParams();		
		// An empty string is sent if getVersion could not read the package info.
		params.addQueryStringParameter("version_code", getVersion());
		params.addQueryStringParameter("app_type", "3");
		
		String url = "http://203.0.113.11:8080/online/comm/getMobileVersion";
		// Each outcome of this request ends in either showUpdateDialog or toNextScreen, so the
		// start screen always leads somewhere.
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String message) {
				toNextScreen();//跳转到下一个界面去
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取更新信息************************************"+result);
				
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelC.class, Update.class);
					Gson gson=new Gson();
					ModelC<Update> updateC = gson.fromJson(result, objectType);
					// Code "0" marks a good response and up_type "1" marks a newer version; a null
					// result, any other value, or a non-JSON body counts as "no update".
					if (updateC!=null&&"0".equals(updateC.getCode())) {
						Update update = updateC.getResult();
						if (update!=null&&"1".equals(update.getUp_type())) {
							//有新版本
							String updateMsg = update.getInfo();
							showUpdateDialog(updateMsg);							
						}else{
							//不需要更新
							toNextScreen();
						}
					}else{
						toNextScreen();
					}
					
				}else{
					toNextScreen();
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not the request code 11. Only 88 (download) and 44 (continue)
		// act; any other code does nothing here.
		switch(resultCode){
		case 88://下载新版本
			update();
			break;
		case 44:
			toNextScreen();
			break;
		}
	}
	
	/* 显示更新提示界面
	 */
	private void showUpdateDialog(String updateMsg) {
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), UpdateAlertActivity.class);
		intent.putExtra("updateMsg", updateMsg);	
		startActivityForResult(intent, 11);
	}
	/**   升级版本
	 * 
	 */
	protected void update() {		
		// The APK is saved in the external storage root, so it needs mounted storage; otherwise
		// startup continues without updating.
		if((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
			pd = new CommonProgressDialog(StartActivity.this);
            pd.setMessage("正在下载");
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.show();
            
            final String apkUrl = "http://download.example/download/app/doctor/android/Doctor.apk";
            final File file = new File(Environment.getExternalStorageDirectory(),
            		DownLoadUtil.getFileName(apkUrl));
            new Thread(){
            	@Override
            	public void run() {
            		// A null return is treated as a failed download; pd lets the download report
            		// its progress.
            		File downloadfile = DownLoadUtil.downLoad(apkUrl,file.getAbsolutePath(),pd);
            		// A file whose package name or signing certificates differ from the installed
            		// app is deleted, so only a matching APK can reach the installer.
            		if(downloadfile != null && !hasSameSignature(downloadfile)){
            			downloadfile.delete();
            			downloadfile = null;
            		}
            		// The result is sent to the handler because the install intent and the
            		// fallback navigation run on the main thread.
            		Message msg = Message.obtain();
            		if(downloadfile != null){
            			msg.what = DOWNLOAD_SUCCESS;
            			msg.obj = downloadfile;
            		}else{
            			msg.what = DOWNLOAD_ERROR;
            		}
            		handler.sendMessage(msg);
        			pd.dismiss();
            	}
            }.start();
			
		} else {
			ToastUtil.showToast(getApplicationContext(),"sd卡不可用");
			//跳转进入下一界面
			toNextScreen();
		}
	}	
	
	/* 跳转进入下一界面  (登陆界面)
	 */
	private void toNextScreen() {
		// The token is read once, before the delay, and the runnable uses that value.
		final String token = SPUtil.getStringValue(getApplicationContext(), "token");
		// Waits one second so the start image stays visible; an empty or missing token opens the
		// login screen, anything else tries to sign in automatically.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}else{
					//自动登陆
					login();
				}
			}
		}, 1000);
	}
	//自动登录
	private void login() {
		String username = SPUtil.getStringValue(getApplicationContext(), "username");
		String password = SPUtil.getStringValue(getApplicationContext(), "password");
		// The stored plain password is hashed with MD5 before it is sent; the server is sent only
		// the hash.
		String md5password = MD5Util.MD5(password);
		
		HttpUtils http = new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("password", md5password);
		params.addQueryStringParameter("app", "1");
		
		String url = "http://203.0.113.11:8080/online/pcweb/user/login";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpException, String message) {
				intentTologin();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// the response carries tokens, so it is not logged
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************");
				
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelC.class, MemberLogin.class);
					Gson gson=new Gson();
					ModelC<MemberLogin> memberLoginC = gson.fromJson(result, objectType);
					memberLoginC.getDescription();
					// On code "0" the four session values from the response replace the stored
					// ones, so the fresh token drives the next automatic login.
					if (memberLoginC!=null&&"0".equals(memberLoginC.getCode())) {
						MemberLogin memberLogin = memberLoginC.getResult();
						SPUtil.setStringValue(getApplicationContext(), "rongyun_token", memberLogin.getRong_token());
						SPUtil.setStringValue(getApplicationContext(), "token", memberLogin.getToken());
						SPUtil.setStringValue(getApplicationContext(), "user_sig", memberLogin.getSigKey());
						SPUtil.setStringValue(getApplicationContext(), "a_status", memberLogin.getA_status());
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}else{
						intentTologin();
					}
					
				}else{
					intentTologin();
				}
			
			}
		});
		
	}
	/**    跳转到登陆界面
	 * 
	 */
	protected void intentTologin() {
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}


	/**      处理下载结果：成功则安装，失败则进入下一界面
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case DOWNLOAD_SUCCESS://下载文件成功,安装
				File file = (File) msg.obj;
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				// A VIEW intent with the APK MIME type hands the file to the system installer;
				// this activity then finishes instead of moving on.
				intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				break;
			case DOWNLOAD_ERROR://下载文件错误
				ToastUtil.showToast(getApplicationContext(), "下载文件错误");
			    //下载文件错误,跳转到下一界面
				toNextScreen();
				break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
		// Lets the push library track when this screen is in the foreground; onPause pairs with it
		// below.
		JPushInterface.onResume(this);
	};
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};
	/*    检查安装包的包名和签名是否与当前软件一致
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Fails when the archive cannot be read, has no signatures, or belongs to another package.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures pair by pair, so both sets must hold the same
			// certificates in the same order; one certificate against two gives false.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/*    获取当前软件版本
	 */
	private String getVersion() {
		// Stays empty when the package lookup fails, and getUpdateInfo sends it as it is.
		String version = "";
		PackageManager pm = this.getPackageManager();// 获得包管理器
		try {
			// 通过当前的包名获取包的信息
			PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),	0);
			version = packageInfo.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
