/*
 * Shows an incoming video call that rings and vibrates, and lets the user accept or refuse it.
 * Accepting stops the alerts and logs in to the AV SDK through QavsdkControl when no AV context
 * exists. The result of starting the context arrives as a broadcast, which then enters the room
 * given by relationId. A second broadcast reports room creation and opens AvActivity on success,
 * while a 5-second handler message closes the screen if that report never comes. Refusing posts
 * the call details to a server and closes the screen whatever the reply; a 60-second countdown
 * also closes it.
 */
package com.selbevo.doctor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tencent.tls.TLSConfiguration;
import com.tencent.tls.TLSService;
import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.tencent.Util;
import com.selbevo.doctor.tencent.activity.AvActivity;
import com.selbevo.doctor.tencent.control.QavsdkControl;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.Random;

/**
 * 来电视频通话请求页面
 */

public class CallRequestActivity extends BaseActivity {
	private SoundPool soundpool_ring;
	private int ringSoundId;
	private Vibrator vibrator;
	/**
	 * Becomes true only once the ringtone starts playing; until then both the accept and refuse
	 * taps are ignored.
	 */
	private boolean soundIsOk;
	
	private SVProgressHUD progressbar;
	@ViewInject(R.id.tv_callingname)
	private TextView tv_callingname;
	private TimeCount time;
	private String callingname = "";
	private TLSService tlsService;
	// 来电用户ID
	private String callingid = "";

	// 被叫用户
	private String intent_uid;
	/**
	 * Guards tv_accept so that repeated taps start only one login.
	 */
	private boolean haveAccepted ;
	//房间号
	private int relationId=0;

	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_request);
		ViewUtils.inject(this);
		/**
		 * 初始化振动和铃声
		 */
		initVibrate();
		initRing();
		/**
		 * 开始倒计时
		 */
		time = new TimeCount(60000, 1000);
		// Counts down 60000 ms in 1000 ms ticks, and TimeCount.onFinish closes the screen when the
		// 60 seconds are up.
		time.start();

		Bundle bundle = getIntent().getExtras();
		
		// Without extras, relationId stays 0 and the ids stay empty, so a later accept fails the
		// relationId check and closes the screen.
		if(bundle!=null){
			relationId=bundle.getInt("relationId");
			callingid=bundle.getString("callingid");
			callingname=bundle.getString("callingname");
		}
		
		tv_callingname.setText(callingname + "向您发起视频通话...");

		progressbar = new SVProgressHUD(this);

		// Fetched before the receivers are registered, because both receivers and the timeout
		// handler call into it.
		mQavsdkControl = ((MyApplication) getApplication()).getQavsdkControl();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE");
		intentFilter
				.addAction("com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE");

		// Receives the outcome of startContext, which login calls, and the notice that the AV
		// context has closed.
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		// Tencent TLS app id and account type
		TLSConfiguration.setSdkAppid(0L);
		TLSConfiguration
				.setAccountType(0);
		TLSConfiguration
				.setAppVersion("1.0");
		TLSConfiguration
				.setTimeout(8000);
		
		// Registers the second receiver, for room results; these only follow once createRoom has
		// called enterRoom.
		initCreateRoom();
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.e("BaseActivity", "WL_DEBUG onReceive action = " + action);
			Log.e("BaseActivity", "WL_DEBUG ANR StartContextActivity onReceive action = "
					+ action + " In");
			// handle login completed
			if (action.equals("com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE")) {
				// A missing extra reads as 0, which counts as success and goes straight on to
				// createRoom.
				mLoginErrorCode = intent.getIntExtra(
						"av_error_result", 0);

				if (mLoginErrorCode == 0) {
					createRoom();
				}else {
					showDialog(DIALOG_LOGIN_ERROR);
				}
			} else if (action.equals("com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE")) {
				// Clears the controller's stopping-context flag once the close has completed.
				mQavsdkControl.setIsInStopContext(false);				
			}
			
			Log.e("BaseActivity", "WL_DEBUG ANR StartContextActivity onReceive action = "
					+ action + " Out");
		}
	};
	public static final int MSG_CREATEROOM_TIMEOUT = 1;
	/**
	 * Time allowed for a room-creation reply, in milliseconds: 5 * 1000 = 5000.
	 */
	public static final int MAX_TIMEOUT = 5 * 1000;
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initCreateRoom() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE");
		intentFilter.addAction("com.selbevo.doctor.ACTION_CLOSE_ROOM_COMPLETE");
		registerReceiver(mBroadcastReceiverDelegateRoom, intentFilter);
	}
	
	private int getRadomNum() {//获取1到2000之间的随机数
		int max = 2000;
		int min = 1;
		Random random = new Random();

		// nextInt(2000) gives 0 to 1999, the % 2000 leaves that range unchanged, and adding 1
		// moves it to 1 to 2000; for example, 1999 becomes 2000.
		return random.nextInt(max) % max + min;

	}
	
	private void createRoom() {
		Util.auth_bits = -1;
		// With no network, only a toast is shown and no room is entered.
		if (Util.isNetworkAvailable(getApplicationContext())) {
			int radomNum = getRadomNum();
			// When relationId is 0, no room is entered and no timeout is scheduled.
			if (relationId != 0){
				//TRAE进程启动
        		if ((mQavsdkControl != null) && (mQavsdkControl.getAVContext() != null) && (mQavsdkControl.getAVContext().getAudioCtrl() != null)) {
        			// The audio service is started before entering the room, and only when the
        			// whole chain from context to audio control exists.
        			mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
        		}
				// The random number goes along as a string with the room id, and
				// mBroadcastReceiverDelegateRoom waits for the outcome as
				// ACTION_ROOM_CREATE_COMPLETE.
				mQavsdkControl.enterRoom(relationId,radomNum+"");
				// Armed after enterRoom; the create-complete broadcast removes it, and otherwise
				// it fires after 5000 ms.
				handler.sendEmptyMessageDelayed(MSG_CREATEROOM_TIMEOUT, MAX_TIMEOUT);
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_CREATEROOM_TIMEOUT:
				if (mQavsdkControl != null) {
					// Resets the controller's room-creation and room-closing status flags before
					// the toast and finish.
					mQavsdkControl.setCreateRoomStatus(false);
					mQavsdkControl.setCloseRoomStatus(false);
					Toast.makeText(getApplicationContext(), R.string.notify_network_error, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				break;
			default:
				break;
			}
			return false;
		}

	});
	private BroadcastReceiver mBroadcastReceiverDelegateRoom = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The HUD is dismissed for either action, before checking which one arrived.
			progressbar.dismiss();
			String action = intent.getAction();
			Log.d("BaseActivity", "WL_DEBUG onReceive action = " + action);

			if (action.equals("com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE")) {
				// Cancels the 5-second timeout, so that it cannot close the screen after the room
				// has been created.
				handler.removeMessages(MSG_CREATEROOM_TIMEOUT);
				mCreateRoomErrorCode = intent.getIntExtra(
						"av_error_result", 0);
				if(mCreateRoomErrorCode == 0){
					// Gives AvActivity the room, the caller's id and name, and the logged-in uid
					// as selfIdentifier; this screen then finishes.
					startActivity(new Intent(CallRequestActivity.this,AvActivity.class).putExtra("relationId", relationId)
							.putExtra("isCalling", "0")
							.putExtra("mateid", callingid)
							.putExtra("facetimeName", callingname)
							.putExtra("identifier", "").putExtra("selfIdentifier", intent_uid)
							);
					finish();
				}else {
	        		if ((mQavsdkControl != null) && (mQavsdkControl.getAVContext() != null) && (mQavsdkControl.getAVContext().getAudioCtrl() != null)) {
	        			// On failure, the audio service started in createRoom is stopped before
	        			// the error dialog is shown.
	        			mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
	        		}					
					showDialog(DIALOG_CREATE_ROOM_ERROR);
				}
				
				
			} else if (action.equals("com.selbevo.doctor.ACTION_CLOSE_ROOM_COMPLETE")) {
			}
			
		}
	};
	
	private Context ctx = null;
	private int mLoginErrorCode = 0;

	private ProgressDialog mDialogLogin = null;
	private ProgressDialog mDialogLogout = null;
    

    private static final int REQUEST_CODE_CREATE_ACTIVITY = 0;
    private static final int DIALOG_LOGIN = 0;
	private static final int DIALOG_LOGIN_ERROR = 2;
	private static final int DIALOG_LOGOUT = 1;
	private static final int DIALOG_CREATE_ROOM = 0;
	private static final int DIALOG_CREATE_ROOM_ERROR = 2;
	private static final int DIALOG_CLOSE_ROOM = 1;
	private static final int DIALOG_CLOSE_ROOM_ERROR = 3;
	private int mCreateRoomErrorCode = 0;
	private int mCloseRoomErrorCode = 0;
	private QavsdkControl mQavsdkControl;
	//初始化小铃铛
	private void initRing() {
		// Allows up to 10 streams on the system audio stream; load returns an id before the sample
		// is ready.
		soundpool_ring = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		ringSoundId = soundpool_ring.load(getApplicationContext(), R.raw.ring, 0);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// A loop value of -1 repeats the ring until the pool is released, and play waits
				// 500 ms after load was called.
				soundpool_ring.play(ringSoundId, 1, 1, 0, -1, 1);
				soundIsOk = true;
			}
		}, 500);
	}
	//初始化振动
	private void initVibrate() {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = { 100, 400, 100, 400 };// 停止开启停止开启
		// Waits 100 ms, vibrates 400 ms, waits 100 ms, vibrates 400 ms; repeat index 2 restarts at
		// the third element, so the last off/on pair repeats until cancel.
		vibrator.vibrate(pattern, 2);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops vibration however the screen closes; the sound pool may already be null if
		// tv_accept released it.
		vibrator.cancel();
		if (soundpool_ring != null) {
			soundpool_ring.release();
			soundpool_ring = null;
		}
		// Both receivers were registered in onCreate, so each is unregistered once here.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiverDelegateRoom);
		if (progressbar != null) {
			progressbar.dismiss();
		}
	}

	/**
	 * 点击接听按钮
	 */
	@OnClick(R.id.tv_accept)
	private void tv_accept(View view) {
		if (soundIsOk&&!haveAccepted) {
			haveAccepted=true;
			// 关闭铃声和振动
			vibrator.cancel();
			if (soundpool_ring != null) {
				soundpool_ring.release();
				// Set to null so that onDestroy skips a second release.
				soundpool_ring = null;
			}
			
			// A missing or zero room number closes the screen before any login is tried.
			if (relationId<=0) {
				ToastUtil.showToast(getApplicationContext(),
						"会话编号不能为空！请重新拨打！");
				CallRequestActivity.this.finish();
				return;
			}
			// An empty stored uid closes the screen, while userSig is passed on without a check.
			String uid=SPUtil.getStringValue(getApplicationContext(), "uid");
			if (TextUtils.isEmpty(uid)) {
				ToastUtil.showToast(getApplicationContext(),
						"用户没有登录，没有接听权限！");
				CallRequestActivity.this.finish();
				return;
			}
			String userSig=SPUtil.getStringValue(getApplicationContext(), "user_sig");
			Log.i("BaseActivity", "*******************************用户id="+uid);
			// Kept for the selfIdentifier extra given to AvActivity after the room is created.
			intent_uid=uid;
			login(uid, userSig);
		}
	}
	
	private void login(String id,String userSig) {
		progressbar.showWithStatus("正在处理...");
        // Without an AV context, startContext runs and a zero code lets mBroadcastReceiver
        // continue later; with a context already present, the room is entered directly.
        if (!mQavsdkControl.hasAVContext()) {
    		Log.i("BaseActivity", "没有av上下文**************************************");

        	mLoginErrorCode=mQavsdkControl.startContext(id, userSig);

			// A non-zero return shows the error dialog at once, without waiting for the broadcast.
			if (mLoginErrorCode != 0) {
				showDialog(DIALOG_LOGIN_ERROR);
			}
		} else {
			Log.i("BaseActivity", "有av上下文**************************************");
			createRoom();
		}
	}
	
	@OnClick(R.id.tv_refuse)
	private void tv_refuse(View view) {
		// Refusing is only allowed after the ringtone has started.
		if (soundIsOk) {
			refuse();
		}
	}
	//拒绝方法
	private void refuse() {
		
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid=SPUtil.getStringValue(getApplicationContext(), "uid");
		// With no stored uid, no request is sent and the screen closes.
		if(TextUtils.isEmpty(uid)){
			ToastUtil.showToast(getApplicationContext(),
					"用户没有登录，没有权限操作！");
			CallRequestActivity.this.finish();
		} else {
			// The caller, the callee, the room number and the token go as query parameters on a
			// POST.
			params.addQueryStringParameter("calling", callingid);// 主叫
			params.addQueryStringParameter("called", uid);// 被叫
			params.addQueryStringParameter("room_id", relationId+"");// 房间号
			params.addQueryStringParameter("token", getToken());
			String url = "http://203.0.113.11:8080/online/video/refuseVideo";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException httpException, String message) {
							// A failed request also dismisses the HUD and closes the screen.
							CallRequestActivity.this.progressbar.dismiss();
							CallRequestActivity.this.finish();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Log.i("BaseActivity", "获取结果是**************************************result="+result);
							// The body is parsed into CommonC only when it is non-empty and valid
							// JSON; either way the HUD is dismissed and the screen closes.
							if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
								Gson gson = new Gson();
								CommonC c = gson.fromJson(result,
										CommonC.class);
								c.getDescription();
							}
							CallRequestActivity.this.progressbar.dismiss();
							CallRequestActivity.this.finish();
						}
					});
		}
	}
	
	/**
	 * The ring timeout: onTick does nothing, and onFinish closes the screen.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			
			CallRequestActivity.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
	

}
