/*
 * Builds the home tab shown inside MainActivity: a grid of feature shortcuts, an image carousel
 * loaded from the server, and the chat and push hookups for the logged-in doctor. onCreate wires
 * the views, sends the push registration id, shows a loading HUD that the carousel request later
 * dismisses, then connects to RongIM and installs a user-info provider. Once connected, unread
 * private-chat counts drive both the launcher badge and MainActivity's message counter.
 * Pull-to-refresh reruns only the carousel request, and grid cell 13 opens a QR scanner whose
 * result is parsed for a patient id.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;
import cn.jpush.android.api.JPushInterface;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selbevo.doctor.adapter.GridViewAdapterHome1;
import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.HomeSlide;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.RongPatientInfo;
import com.selbevo.doctor.myview.FlyBanner;
import com.selbevo.doctor.myview.MyGridView;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_home_first)
	private MyGridView gv_home_first;
	private GridViewAdapterHome1 mGridViewAdapter1;
	/**
	 * Cast from getParent() in onCreate; the unread listener calls setMsgNumber on it, so this
	 * activity expects to be embedded in MainActivity.
	 */
	private MainActivity mainActivity;
	private SwipeRefreshLayout mSwipeLayout; 

	/**
	 * Shown once in onCreate; getSlideData's callbacks dismiss it on success and failure alike,
	 * including on pull-to-refresh when it is already hidden.
	 */
	private SVProgressHUD progressbar; 

	/**
	 * Guards the one-time scroll to the top; it only turns false inside the posted runnable, after
	 * layout has run.
	 */
	private boolean isFirstTime = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_home);
		ViewUtils.inject(this);
		// 获取到嵌入的主界面
		mainActivity = (MainActivity) this.getParent();
		title.setText("首页");
		initGvData();
		initEvent();
		String registration_id = JPushInterface.getRegistrationID(this);//获取极光推送的注册id
		if( !TextUtils.isEmpty( registration_id ) ){
			submitJPushid(registration_id);
		}
		progressbar = new SVProgressHUD(this); 
		progressbar.showWithStatus("正在加载..."); 
		// initEvent must have run before this, because both callbacks of getSlideData call
		// mSwipeLayout.setRefreshing(false).
		getSlideData();
		
		connect();
		setRongUserInfo();
	}
	/**
	 * 连接融云服务器
	 */
	private void connect() {
		String token =  SPUtil.getStringValue(getApplicationContext(), "rongyun_token");
		// Connects only in the app's main process, where the process name equals the package name;
		// any other process running the same Application skips the connection.
		if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {//token过期的时候
				}
				@Override
				public void onSuccess(String s) {
					RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
					RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
					// The unread listener is registered only after a successful connect, so the
					// badge is never updated when the token is rejected or the connection fails.
					initRongyunUnreadCountListener();
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}
	/**
	 * 初始化监听未读消息条目变化
	 */
	protected void initRongyunUnreadCountListener() {
		if(RongIM.getInstance()!=null){
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener(), Conversation.ConversationType.PRIVATE);
		}
	}
	/**
	 * Maps the private-conversation unread total onto the launcher badge and the host's bottom
	 * tab; a count of 0 or less clears both instead of showing zero.
	 */
	private class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener{
		@Override
		public void onMessageIncreased(int count) {
			if(count>0){
				ShortcutBadger.applyCount(HomeActivity.this, count);
				mainActivity.setMsgNumber(count);//改变底部消息
			}else{
				ShortcutBadger.removeCount(HomeActivity.this);
				mainActivity.setMsgNumberGone();
			}
		}
	}
	// 设置融云的监听
	private void setRongUserInfo() {
		// The second argument true lets RongIM cache the user info it obtains, so the provider is
		// not asked again for ids already cached.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {//在聊天界面每个消息的时候都会去调用这个方法
				return findUserById(userId);
			}
		}, true);
	}
	/**
	 * 根据Id刷新融云的cache
	 * @param targetId
	 * @return
	 */
	public UserInfo findUserById(final String targetId) {
		// Starts an asynchronous lookup and returns null at once, so RongIM has no name at first;
		// when the server replies with code "0", the name and avatar are pushed into RongIM's
		// cache through refreshUserInfoCache, and the chat screens pick them up from there.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "http://203.0.113.1:8080/online/comm/getUserInfoByRongYun";
		// id is the chat peer being looked up, and did is the logged-in doctor's uid from shared
		// preferences.
		params.addQueryStringParameter("id", targetId);
		params.addQueryStringParameter("did", SPUtil.getStringValue(getApplicationContext(), "uid"));
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
					// JsonUtils.getType builds the generic type ModelC<RongPatientInfo>, so Gson
					// fills the result field with a RongPatientInfo instead of a map.
					Type type = JsonUtils.getType(ModelC.class,RongPatientInfo.class);
					ModelC<RongPatientInfo> rongPatientInfoC = new Gson().fromJson(result,type);
					if(null != rongPatientInfoC && "0".equals(rongPatientInfoC.getCode())){
						RongPatientInfo rongPatientInfo = rongPatientInfoC.getResult();
						// A null image string becomes a null Uri rather than being passed to
						// Uri.parse.
						if(rongPatientInfo!=null){
							//刷新用户信息
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, rongPatientInfo.getName(), rongPatientInfo.getImg() == null ? null : Uri.parse(rongPatientInfo.getImg())));
						}
					}
				}
			}
		});
		// The provider's synchronous answer is therefore always empty; real data arrives only
		// through the cache refresh above.
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void getSlideData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("type", "3");
		String url = "http://203.0.113.1:8080/eshop/shop/getCarousel";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressbar.dismiss();
				// Stops the pull-to-refresh spinner on failure too, so a failed refresh does not
				// leave it spinning.
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***************************得到的结果是result="+result);
				// Only a JSON array body is accepted; an object body or an empty list leaves the
				// banner as it was, and the HUD and spinner are still cleared below.
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)&&result.trim().startsWith("[")) { 
					Type type = new TypeToken<ArrayList<HomeSlide>>() {}.getType();
					List<HomeSlide> listHomeSlide = new Gson().fromJson(result,type); 
					if(null != listHomeSlide&&listHomeSlide.size()>0){
						initSlideView(listHomeSlide);
					}
				} 
				progressbar.dismiss();
				mSwipeLayout.setRefreshing(false);
			}
		});
	}
	/**
	 * Image URLs are collected in server order, so the position given to the click callback
	 * indexes the same listHomeSlide entry.
	 */
	private void initSlideView(final List<HomeSlide> listHomeSlide) {
		FlyBanner flybanner = (FlyBanner) findViewById(R.id.flybanner);
		List<String> imgesUrl = new ArrayList<String>();
		for(int i=0;i<listHomeSlide.size();i++){
			HomeSlide homeSlide = listHomeSlide.get(i);
			imgesUrl.add(homeSlide.getImg());
		}
		flybanner.setImagesUrl(imgesUrl);		
		flybanner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String web_content = listHomeSlide.get(position).getIntroduction();
				// A slide with no introduction text does nothing when tapped; otherwise that text
				// is passed to AboutUsActivity as web_content with type "5".
				if(!TextUtils.isEmpty(web_content)){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), AboutUsActivity.class);
					intent.putExtra("type", "5");
					intent.putExtra("web_content", web_content);
					startActivity(intent);
				}
			}
		});
	}
	private void initGvData() {
		mGridViewAdapter1 = new GridViewAdapterHome1(this);
		gv_home_first.setAdapter(mGridViewAdapter1);
		if(isFirstTime){
			// Posting defers the scroll until after the first layout pass, when the grid inside
			// the ScrollView has been measured.
			scrollView.post(new Runnable(){ 
				@Override
				public void run() { 
					scrollView.fullScroll(ScrollView.FOCUS_UP);
					isFirstTime = false;
				}
			});
		}
	}
	@Override
	public void onRefresh() {
		getSlideData();
	}
	private void initEvent() {
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.all_green,R.color.all_green, 
				R.color.all_green,R.color.all_green);  

		// Positions are fixed cell indices in the adapter's order, so reordering
		// GridViewAdapterHome1 requires updating this switch. Several cells open
		// PatientSearchActivity with different flag values, position 8 only shows a placeholder
		// toast, and positions above 15 do nothing.
		gv_home_first.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent();
					intent.setClass(getApplicationContext(), PatientSearchActivity.class);
					intent.putExtra("flag", "0");
					startActivity(intent);
					break;
				case 1:
					intent  = new Intent(); 
					intent.setClass(getApplicationContext(), MyContractActivity.class);
					startActivity(intent);
					break;				
				case 2:
					intent = new Intent();
					intent.setClass(getApplicationContext(), PatientSearchActivity.class);
					intent.putExtra("flag", "4");
					startActivity(intent);
					break;				
				case 3:
					intent = new Intent();
					intent.setClass(getApplicationContext(), PatientSearchActivity.class);
					intent.putExtra("flag", "2");
					startActivity(intent);
					break;				
				case 4:
					intent = new Intent();
					intent.setClass(getApplicationContext(), PatientSearchActivity.class);
					intent.putExtra("flag", "3");
					startActivity(intent);
					break;				
				case 5:
					intent = new Intent();
					intent.setClass(getApplicationContext(), PatientSearchActivity.class);
					intent.putExtra("flag", "5");
					startActivity(intent);
					break;				
				case 6:
					intent = new Intent();
					intent.setClass(getApplicationContext(), PatientSearchActivity.class);
					intent.putExtra("flag", "6");
					startActivity(intent);
					break;				
				case 7:
					intent = new Intent();
					intent.setClass(getApplicationContext(), GroupPatientActivity.class);
					startActivity(intent);
					break;
				case 8:
					ToastUtil.showToast(getApplicationContext(), "敬请期待！");
					break;
				case 9:
					intent = new Intent();
					intent.setClass(getApplicationContext(), MyEquipmentActivity.class);
					startActivity(intent);
					break;
				case 10:
					intent = new Intent();
					intent.setClass(getApplicationContext(), KnowlegeMainListActivity.class);
					startActivity(intent);
					break;
				case 11:
					intent = new Intent();
					intent.setClass(getApplicationContext(), SearchMedicineActivity.class);
					intent.putExtra("isSelectMedicine", "0");
					startActivity(intent);
					break;
				case 12:
					intent = new Intent();
					intent.setClass(getApplicationContext(), AboutUsActivity.class);
					intent.putExtra("type", "3");
					startActivity(intent);
					break;
				case 13: 
					if (isCameraAvailable()){
						Intent openCameraIntent = new Intent(HomeActivity.this,CaptureActivity.class);
						// Request code 10 is matched in onActivityResult to read the scanned text.
						startActivityForResult(openCameraIntent, 10);
					}else{
						ToastUtil.showToast(getApplicationContext(), "相机不可用！");
					}
					break;
				case 14:
					intent = new Intent();
					intent.setClass(getApplicationContext(), BBSActivity.class);
					startActivity(intent);
					break;
				case 15:
					intent = new Intent();
					intent.setClass(getApplicationContext(), AnnounceActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}
	/* 
	 * 判断相机是否可用
	 */
	public boolean isCameraAvailable() {
	    PackageManager pm = getPackageManager();
	    // Checks only that the device declares the FEATURE_CAMERA (rear camera) feature.
	    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed: only a scan that completes with RESULT_OK and request code 10 is
		// read.
		if (resultCode == RESULT_OK&&requestCode == 10) {
			Bundle bundle = data.getExtras();
			String dimensioncode_info = bundle.getString("dimensioncode_info");
			Log.i("BaseActivity", "*******************得到患者的二维码信息是"+dimensioncode_info);
			intentToPatientDetail(dimensioncode_info);
		}
	}
	/**
	 * 这里取出url的参数id为患者id
	 * @param dimensioncode_info
	 */
	private void intentToPatientDetail(String dimensioncode_info) {
		// Example: a scanned string ending in "patient_info.html?id=123" contains the prefix and
		// splits on "=" into two parts, so "123" is sent as searchid; one ending in "?id=" splits
		// into a single part, because split drops trailing empty strings, and shows the no-patient
		// toast.
		if(dimensioncode_info.contains("http://www.clinic.example/other/patient_info.html?id=")){
			String  arr[]= dimensioncode_info.split("=");
			if(arr.length>1){ 
				String patientid = arr[1];
				if(!TextUtils.isEmpty(patientid)){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), PatientDetailsActivity.class);
					intent.putExtra("searchid", patientid);
					startActivity(intent);
				}else{
					ToastUtil.showToast(getApplicationContext(), "无患者信息");}
			}else{
				ToastUtil.showToast(getApplicationContext(), "无患者信息");}
		}else{
			ToastUtil.showToast(getApplicationContext(), "此患者二维码无效"); 
		}
	}  
	/**
	 * 提交极光的注册id
	 * @param registration_id
	 */
	private void submitJPushid(String registration_id) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "http://203.0.113.1:8080/online/kang/updatePush"; 
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		// The registration id is bound to the logged-in uid from shared preferences and to the
		// token from getToken.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("registration_id", registration_id);
		// The reply is parsed, but no outcome, failure included, changes anything on screen; the
		// id is sent again on every onCreate.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)&& JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					commonC.getDescription();
					if (null != commonC&&"0".equals(commonC.getCode())) {}
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false; 
		// Back is consumed and the home screen is launched instead of finishing, so the host and
		// this tab stay alive in the background; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("BaseActivity", "******************************调用返回键");
			Intent i= new Intent(Intent.ACTION_MAIN);//android.intent.action.MAIN
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//为 Activity 指定运行模式
			i.addCategory(Intent.CATEGORY_HOME);//android.intent.category.HOME
			startActivity(i);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
