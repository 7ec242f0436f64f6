/*
 * Lists the signed-in doctor's appointments in a pull-to-refresh grid and starts outgoing video
 * calls from it. getData posts the stored uid, page number and token, appends each page to
 * listitem and hands that list to MyOrderAdapter; onResume and pull-down restart at page 1, and
 * pull-up fetches the next page. A call runs callingRequest, then login, then createRoom, and two
 * broadcast receivers carry the asynchronous results: a completed AV context triggers createRoom,
 * and a completed room launches AvActivity. The progress HUD stays up across these steps; the
 * receivers, the timeout handler and the failure paths dismiss it.
 */
package com.selbevo.doctor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import com.selbevo.doctor.adapter.MyOrderAdapter;
import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.bean.Calling;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.MyOrder;
import com.selbevo.doctor.bean.MyOrderItem;
import com.selbevo.doctor.tencent.Util;
import com.selbevo.doctor.tencent.activity.AvActivity;
import com.selbevo.doctor.tencent.control.QavsdkControl;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyOrderActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	public SVProgressHUD progressbar;
	private int mPosition;
	/**
	 * Callee id saved by callingRequest and forwarded to AvActivity as mateid once the room is
	 * created.
	 */
	private String mateid;
	private MyOrderAdapter myOrderAdapter = null;
	/**
	 * Accumulates every page fetched since the last reset; the adapter wraps this same list, so
	 * clearing or appending here changes what the grid shows after notifyDataSetChanged.
	 */
	private List<MyOrderItem> listitem = new ArrayList<MyOrderItem>();
	// 初始页1
	protected int page = 1;
	private Context ctx = null;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_LOGIN = 0;
	private static final int DIALOG_LOGOUT = 1;
	private static final int DIALOG_LOGIN_ERROR = 2;
	private int mLoginErrorCode = 0;
	private ProgressDialog mDialogLogin = null;
	private QavsdkControl mQavsdkControl;
	private ProgressDialog mDialogLogout = null;
	private TLSService tlsService;
	/**
	 * Public and empty by default; whatever it holds when the room is created is sent to
	 * AvActivity.
	 */
	public String facetimeName="";
	/**
	 * These room ids reuse the values 0 to 2 of the login ids, so DIALOG_CREATE_ROOM_ERROR is
	 * built by the DIALOG_LOGIN_ERROR case of onCreateDialog.
	 */
	private static final int DIALOG_CREATE_ROOM = 0;
	private static final int DIALOG_CLOSE_ROOM = 1;
	private static final int DIALOG_CREATE_ROOM_ERROR = 2;
	
	private static final int DIALOG_CLOSE_ROOM_ERROR = 3;
	
	private int mCreateRoomErrorCode = 0;
	private int mCloseRoomErrorCode = 0;
	/**
	 * Room number passed to enterRoom and AvActivity; starts at 10 and is replaced by the server's
	 * roomid in callingRequest. createRoom does nothing while it is 0.
	 */
	private int relationId =10;
	private static final int MSG_CREATEROOM_TIMEOUT = 1;
	 /**
	  * Milliseconds createRoom waits for the room-created broadcast before the handler reports a
	  * timeout.
	  */
	 private static final int MAX_TIMEOUT = 5000;
	 /**
	  * Runs only if MSG_CREATEROOM_TIMEOUT is still queued, meaning the room-created broadcast did
	  * not remove it within MAX_TIMEOUT; it clears the SDK's create and close room flags and hides
	  * the HUD. Returning false lets the Handler's own handleMessage run as well.
	  */
	 private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CREATEROOM_TIMEOUT:
					if (mQavsdkControl != null) {
						mQavsdkControl.setCreateRoomStatus(false);
						mQavsdkControl.setCloseRoomStatus(false);
						ToastUtil.showToast(getApplicationContext(), "创建会话超时！");
						progressbar.dismiss();
					}
					break;
				}
				return false;
			}
		});
	    /**
	     * Registered in initCreateRoom for room create and close completions; both hide the HUD,
	     * but only creation is acted on.
	     */
	    private BroadcastReceiver mBroadcastReceiverDelegateRoom =
	            new BroadcastReceiver(){
	            @Override
	            public void onReceive(Context context, Intent intent){
	                String action = intent.getAction();
	                progressbar.dismiss();
	                Log.d("BaseActivity", "WL_DEBUG onReceive action = " + action);
	                if(action.equals("com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE"))
	                {
	                 // Cancels the pending timeout so the handler cannot also report a timeout for
	                 // this attempt.
	                 handler.removeMessages(MSG_CREATEROOM_TIMEOUT);
	                 
	                // A code of 0, also the default when the extra is absent, means the room was
	                // entered.
	                mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
	               
	                if(mCreateRoomErrorCode == 0)
	                {
	                	Log.i("BaseActivity", "****************************传递过去的被呼叫的名字是="+facetimeName);
	                	 // selfIdentifier is the uid saved in callingRequest; identifier is sent
	                	 // empty.
	                	 startActivity(new Intent(MyOrderActivity.this, AvActivity.class)
	                 		.putExtra("relationId", relationId)
	                 		.putExtra("isCalling", "1")
	                         .putExtra("mateid",mateid)
	                 		.putExtra("facetimeName", facetimeName)
	                 		.putExtra("identifier", "")
	                 		.putExtra("selfIdentifier", intent_uid)
	                         );
	                	
	                }
	                else
	                {
	                	
	                	// Undoes the startTRAEService call made in createRoom, with the same guard
	                	// against a missing context or audio control.
	                	if(mQavsdkControl != null && mQavsdkControl.getAVContext() != null
	                            && mQavsdkControl.getAVContext().getAudioCtrl() != null)
	                       mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
	                	showDialog(DIALOG_CREATE_ROOM_ERROR);
	                }
	                   
	                }
	            }
	        };  


	/**
	 * Receives the result of the startContext issued by login: success continues the call with
	 * createRoom, failure shows the login error dialog. A close-context completion only clears the
	 * SDK's in-stop-context flag.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("BaseActivity", "WL_DEBUG onReceive action = " + action);
			Log.e("BaseActivity", "WL_DEBUG ANR StartContextActivity onReceive action = " + action
					+ " In");
			if (action.equals("com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE")) {
				mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mLoginErrorCode == 0) {
					createRoom();
				} else
					showDialog(DIALOG_LOGIN_ERROR);
			}else if(action.equals("com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE")) {
				mQavsdkControl.setIsInStopContext(false);
			}
			Log.e("BaseActivity", "WL_DEBUG ANR StartContextActivity onReceive action = " + action
					+ " Out");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_myorder);
		// 加载注解
		ViewUtils.inject(this);
		ctx = this;
		
		// Taken from the application object rather than created here; the receivers, timeout
		// handler, login and createRoom all use this instance.
		mQavsdkControl = ((MyApplication)getApplication()).getQavsdkControl();		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE");
		intentFilter.addAction("com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE");
		// Registered before any call can start and unregistered in onDestroy; the room receiver is
		// registered by initCreateRoom and paired the same way.
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		
		// SDK app id of the TLS service
		TLSConfiguration.setSdkAppid(0L);
		TLSConfiguration.setAccountType(4659);
		TLSConfiguration.setAppVersion("1.0");
		TLSConfiguration.setTimeout(8000);
		
		initCreateRoom();
		
		

		title.setText(getResources().getString(R.string.my_order));
		back_button.setImageResource(R.drawable.icon_back);
		
		// Created before onResume's getData runs, since both HTTP callbacks dismiss it.
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	private void initCreateRoom() {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("com.selbevo.doctor.ACTION_CLOSE_ROOM_COMPLETE");
        registerReceiver(mBroadcastReceiverDelegateRoom,intentFilter);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始数据
		page = 1;
		listitem.clear();
		getData();
	}

	/**
	 * Fetches one page for the doctor whose uid is stored in shared preferences, using the current
	 * page value. Results are appended and never replace listitem, so callers wanting a fresh list
	 * clear it first. Both callbacks end the pull-to-refresh animation and hide the HUD.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("doc_id", uid);
		params.addQueryStringParameter("page_nums",page + "");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/pcweb/appointment/DoctorsAppointmentList";
		Log.i("BaseActivity", "获取设备信息     *************************************url=" + url + "&");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						progressbar.dismiss();
						gv_list.onRefreshComplete();
						ToastUtil
								.showToast(getApplicationContext(), "获取信息失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// An empty body or invalid JSON is ignored without a message; only the
						// refresh state and HUD are reset below.
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// 解析json
								Type objectType = JsonUtils.getType(ModelC.class,
										MyOrder.class);
								ModelC<MyOrder> myOrderC = new Gson()
										.fromJson(result, objectType);
								String description = myOrderC.getDescription();
								// Code "0" is success; any other code shows the server's
								// description as a toast.
								if (myOrderC != null&& "0".equals(myOrderC.getCode())) {
									List<MyOrderItem> temptmyOrderList = myOrderC
											.getResult().getList();
									listitem.addAll(temptmyOrderList);
									// Checks the combined list, so a later page that returns
									// nothing still refreshes the grid when earlier pages had
									// items; an empty first page leaves the adapter unset.
									if (listitem != null && listitem.size() > 0) {
										showview();
									} 

								} else {
									ToastUtil.showToast(getApplicationContext(),
											description);
								}
							}
						}
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}
				});

	}

	/**
	 * Creates the adapter on the first data or after pull-down cleared it; otherwise the adapter
	 * already wraps listitem and only needs notifying.
	 */
	private void showview() {
		if (myOrderAdapter == null) {
			myOrderAdapter = new MyOrderAdapter(this, listitem);
			gv_list.setAdapter(myOrderAdapter);
		} else {
			myOrderAdapter.notifyDataSetChanged();
		}
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the patient id from the clicked cell's tv_user_id view rather than from
				// listitem, so it relies on the adapter having filled that view.
				TextView tv_user_id = (TextView) view
						.findViewById(R.id.tv_user_id);
				String searchid = (String) tv_user_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PatientDetailsActivity.class);
				intent.putExtra("searchid", searchid);
				startActivity(intent);

			}

		});

		initIndicator();

		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				// 初始化
				page = 1;
				listitem.clear();
				// Dropping the adapter makes showview build a new one for the refreshed list.
				myOrderAdapter = null;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 上拉刷新
				page++;
				getData();
			}
		});
	}

	/***
	 * 设置PullToRefreshGridView指示器
	 */
	private void initIndicator() {
		// The arguments true, false select the header labels shown when pulling down; false, true
		// below select the footer labels for pulling up.
		ILoadingLayout startLabels = gv_list
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
			finish();
	}
	
	/**
	 * Returns a value from 1 to 2000: nextInt(2000) yields 0 to 1999, the modulo by 2000 leaves it
	 * unchanged, and adding 1 shifts it, so 0 gives 1 and 1999 gives 2000.
	 */
	private int getRadomNum() {
		int Min = 1;
		int Max = 2000;
		Random r = new Random();
		return r.nextInt(Max) % (Max - Min + 1) + Min;

	}
	
	/**
	 * Enters room relationId with a random role number sent as a string, then arms the MAX_TIMEOUT
	 * timer; the outcome arrives as ACTION_ROOM_CREATE_COMPLETE. The audio service is started
	 * first and stopped by the room receiver if creation fails. Without network only a toast is
	 * shown.
	 */
	private void createRoom() {
		Util.auth_bits = -1;
		if(Util.isNetworkAvailable(getApplicationContext())){
			int roleNum =getRadomNum();
			if(relationId != 0)
			{
				
			if(mQavsdkControl != null && mQavsdkControl.getAVContext() != null
					&& mQavsdkControl.getAVContext().getAudioCtrl() != null)
				mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
			mQavsdkControl.enterRoom(relationId,roleNum+"");
			handler.sendEmptyMessageDelayed(MSG_CREATEROOM_TIMEOUT, MAX_TIMEOUT);
			}
		}else{
		 	Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network),
		 			Toast.LENGTH_SHORT).show();
		 }
	}
	
	/**
	 * Caller uid set in callingRequest just before login; sent to AvActivity as selfIdentifier.
	 */
	private String intent_uid;
	
	/**
	 * Without an AV context, startContext begins one; a nonzero immediate return shows the login
	 * error, while success waits for ACTION_START_CONTEXT_COMPLETE to call createRoom. With a
	 * context already present it goes straight to createRoom.
	 */
	private void login(String uid,String userSig) {
		if(!mQavsdkControl.hasAVContext()){		
			Log.i("BaseActivity", "没有av上下文**************************************");
			mLoginErrorCode = mQavsdkControl.startContext(uid,userSig);
			if(mLoginErrorCode != 0) {
				showDialog(DIALOG_LOGIN_ERROR);
			}
				
		}else{
			Log.i("BaseActivity", "有av上下文**************************************");
			createRoom();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id by showDialog; the two progress dialogs are also kept in fields. An
		// id without a case returns null.
		ProgressDialog loginDlg;
		
		Dialog dialog = null;
		switch (id) {

		case DIALOG_LOGIN:
			loginDlg = Util.newProgressDialog(this, R.string.at_login);
			dialog = loginDlg;
			mDialogLogin = loginDlg;
			break;

		case DIALOG_LOGOUT:
			loginDlg = Util.newProgressDialog(this, R.string.at_logout);
			dialog = loginDlg;
			mDialogLogout = loginDlg;
			break;

		case DIALOG_LOGIN_ERROR:
			dialog = Util.newErrorDialog(this, R.string.login_failed);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Matches both registerReceiver calls made during onCreate; the HUD is dismissed along
		// with the activity.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiverDelegateRoom);
		if (progressbar != null) {
			progressbar.dismiss();
		}
		Log.e("BaseActivity", "WL_DEBUG onDestroy");
		
	}
	
	/**
	 * Starts a video call to mateid by posting the caller uid, callee id and token. A success code
	 * with a non-empty roomid stores it as relationId and continues with login using the stored
	 * user_sig. Each rejection path shows a toast and hides the HUD, which otherwise stays up
	 * until the room outcome.
	 */
	public void callingRequest(String mateid) {
		this.mateid = mateid;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		
		params.addQueryStringParameter("calling", uid);
		params.addQueryStringParameter("called", mateid);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/video/askViedo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "呼叫失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// 解析json
								Type objectType = JsonUtils.getType(
										ModelC.class, Calling.class);
								ModelC<Calling> callingC = new Gson().fromJson(
										result, objectType);
								String description = callingC.getDescription();
								if (callingC != null
										&& "0".equals(callingC.getCode())) {
									String roomid = callingC.getResult()
											.getRoomid();
									if (!TextUtils.isEmpty(roomid)) {
										
									    // roomid must be a decimal integer, since Integer.parseInt
									    // throws NumberFormatException otherwise; for example
									    // "1234" gives room 1234.
									    relationId = Integer.parseInt(roomid);
										
										String userSig = SPUtil.getStringValue(
												getApplicationContext(), "user_sig");
										Log.i("BaseActivity","*******************************用户id=" + uid);

										intent_uid = uid;
										login(uid, userSig);
									} else {
										ToastUtil.showToast(
												getApplicationContext(),"呼叫对方失败,请重新呼叫！");
										progressbar.dismiss();
									}

								} else {
									ToastUtil.showToast(getApplicationContext(),
											description);
									progressbar.dismiss();
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),"呼叫对方失败");
								progressbar.dismiss();
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),"呼叫对方失败");
							progressbar.dismiss();
						}
					}
				});
	}
}
