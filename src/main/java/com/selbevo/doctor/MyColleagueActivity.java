/*
 * Shows a paged grid of the doctor's colleagues fetched from a server and starts a video call with
 * whichever colleague is tapped. getData posts the doctor id, page number and token, parses the
 * reply with Gson, appends the items to listitem and lets showview bind or refresh the adapter;
 * pull-down reloads from page 1 and pull-up fetches the next page. A tap runs callingRequest for a
 * room id, then login, which either starts an AV context (its completion arrives as a broadcast
 * that calls createRoom) or calls createRoom directly. createRoom enters the room and arms a
 * timeout, and the room-complete broadcast cancels it and opens AvActivity. The progressbar HUD is
 * shown on first load and on each tap, and each outcome of a request or call dismisses it.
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
import com.selbevo.doctor.adapter.MyMateAdapter;
import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.bean.Calling;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.MyMate;
import com.selbevo.doctor.bean.MyMateItem;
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

/**
 * 我的同事列表
 */
public class MyColleagueActivity extends BaseActivity
{
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * One-based page number sent as page_nums; pull-down resets it to 1 and pull-up increments it
	 * before each request.
	 */
	private int page = 1;
	private MyMateAdapter myMateAdapter = null;
	/**
	 * Items gathered across all loaded pages; this list is passed to the adapter when it is
	 * created, and showview refreshes the adapter after appends.
	 */
	private List<MyMateItem> listitem = new ArrayList<MyMateItem>();
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	private Context ctx = null;
	private int mLoginErrorCode = 0;
	private QavsdkControl mQavsdkControl;
	private static final int REQUEST_CODE_CREATE_ACTIVITY = 0;
	private ProgressDialog mDialogLogin = null;
	private ProgressDialog mDialogLogout = null;
	private static final int DIALOG_LOGIN = 0;
	private static final int DIALOG_LOGOUT = 1;
	private static final int DIALOG_LOGIN_ERROR = 2;
	/**
	 * Caller uid stored at call time and handed to AvActivity as selfIdentifier.
	 */
	private String intent_uid;
	private SVProgressHUD progressbar;
	/**
	 * Id and display name read from the tapped grid row, forwarded to AvActivity once the room is
	 * created.
	 */
	private String mateid;
	private String facetimeName = "";
	private static final int DIALOG_CREATE_ROOM = 0;
	private static final int DIALOG_CLOSE_ROOM = 1;
	private static final int DIALOG_CREATE_ROOM_ERROR = 2;
	private static final int DIALOG_CLOSE_ROOM_ERROR = 3;
	private int mCreateRoomErrorCode = 0;
	private int mCloseRoomErrorCode = 0;
	public static final int MSG_CREATEROOM_TIMEOUT = 1;
	/**
	 * Delay in milliseconds before an unanswered room creation is reported as a timeout.
	 */
	public static final int MAX_TIMEOUT = 5000;
	private TLSService tlsService; // 腾讯第三方帐号sdk接口
	/**
	 * Room id for the call; it starts at 10, is overwritten by the server's roomid before login,
	 * and createRoom skips entering the room when it is 0.
	 */
	private int relationId = 10;
	/**
	 * Handles only MSG_CREATEROOM_TIMEOUT: it clears the control's create and close room flags,
	 * shows a timeout toast and dismisses the HUD; other messages are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_CREATEROOM_TIMEOUT:
					if (mQavsdkControl != null)
					{
						mQavsdkControl.setCreateRoomStatus(false);
						mQavsdkControl.setCloseRoomStatus(false);
						ToastUtil.showToast(getApplicationContext(), "创建会话超时！");
						progressbar.dismiss();
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Receives the outcome of enterRoom and either opens the call screen or shows an error.
	 */
	private BroadcastReceiver mBroadcastReceiverDelegateRoom = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.d("BaseActivity", "WL_DEBUG onReceive action = " + action);
			if (action.equals("com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE"))
			{
				// The pending timeout is removed first so the timeout toast cannot fire after a
				// real result has arrived.
				handler.removeMessages(MSG_CREATEROOM_TIMEOUT);
				// A missing extra defaults to 0, which is read as success.
				mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mCreateRoomErrorCode == 0)
				{
					progressbar.dismiss();
					startActivity(new Intent(MyColleagueActivity.this, AvActivity.class).putExtra("relationId", relationId)
					.putExtra("isCalling", "1")
					.putExtra("mateid", mateid)
					.putExtra("facetimeName", facetimeName)
					.putExtra("identifier", "")
					.putExtra("selfIdentifier", intent_uid)
					);
				}
				else
				{
					// Stops the audio service that createRoom started, each link checked for null.
					if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null)
					{
						mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
					}
					// DIALOG_CREATE_ROOM_ERROR equals 2, the same value as DIALOG_LOGIN_ERROR, so
					// onCreateDialog builds the login-failed dialog for it.
					showDialog(DIALOG_CREATE_ROOM_ERROR);
				}
			}
			else if (action.equals("com.selbevo.doctor.ACTION_CLOSE_ROOM_COMPLETE"))
			{
				// 关闭会话完成时无需处理
			}
			// Runs for either action, so the HUD is dismissed whatever the room result.
			progressbar.dismiss();
		}
	};

	/**
	 * Receives the result of starting or stopping the AV context begun by login.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.e("BaseActivity", "WL_DEBUG onReceive action = " + action);
			Log.e("BaseActivity", "WL_DEBUG ANR StartContextActivity onReceive action = " + action + " In");
			if (action.equals("com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE"))
			{
				mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mLoginErrorCode == 0)
				{
					// Context started with code 0, so the call flow continues with room creation.
					createRoom();
				}
				else
				{
					showDialog(DIALOG_LOGIN_ERROR);
				}
			}
			else if (action.equals("com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE"))
			{
				mQavsdkControl.setIsInStopContext(false);
			}
			Log.e("BaseActivity", "WL_DEBUG ANR StartContextActivity onReceive action = " + action + " Out");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_myhospital);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.my_hospital));
		ctx = this;
		// Shared control object from the application, so context and room state outlive this
		// screen.
		mQavsdkControl = ((MyApplication) getApplication()).getQavsdkControl();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE");
		intentFilter.addAction("com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE");
		registerReceiver(mBroadcastReceiver, intentFilter);
		// 腾讯第三方帐号sdk接口
		TLSConfiguration.setSdkAppid(0L);// AppId设置（占位，需替换为实际值）
		TLSConfiguration.setAccountType(0);// 帐号类型（占位，需替换为实际值）
		TLSConfiguration.setAppVersion("1.0");// 版本号
		TLSConfiguration.setTimeout(8000); // 设置超时时间
		// Both receivers registered in onCreate are unregistered in onDestroy.
		initCreateRoom();
		initEvent();
		getData();
		// The list request's callbacks dismiss this HUD; it is shown here to cover the first page
		// load.
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
	}

	private void initCreateRoom()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE");
		intentFilter.addAction("com.selbevo.doctor.ACTION_CLOSE_ROOM_COMPLETE");
		registerReceiver(mBroadcastReceiverDelegateRoom, intentFilter);
	}

	/**
	 * Title:getRadomNum Description:获取随机数
	 * 
	 * @return
	 */
	private int getRadomNum()
	{
		Random random = new Random();
		// nextInt(2000) yields 0 to 1999, the modulo leaves that unchanged, and adding 1 gives 1
		// to 2000; for example 1999 becomes 2000, sent to enterRoom as the role string.
		return (random.nextInt(2000) % 2000) + 1;
	}

	/**
	 * Title:createRoom Description:创建会话
	 */
	private void createRoom()
	{
		// Auth bits are reset to -1 before each room entry.
		Util.auth_bits = -1l;
		if (Util.isNetworkAvailable(getApplicationContext()))
		{
			int roleNum = getRadomNum();
			if (relationId != 0)
			{
				if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null)
				{
					mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
				}
				mQavsdkControl.enterRoom(relationId, roleNum + "");
				// Armed after enterRoom; if no create-complete broadcast removes it within 5000
				// ms, the handler reports a timeout.
				handler.sendEmptyMessageDelayed(MSG_CREATEROOM_TIMEOUT, MAX_TIMEOUT);
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e("BaseActivity", "WL_DEBUG onResume");
	}

	/**
	 * Title:login Description:登陆
	 * 
	 * @param id
	 */
	private void login(String id, String usersig)
	{
		// Without a context, startContext begins it and its completion arrives through
		// mBroadcastReceiver; a nonzero immediate return shows the login error dialog. With a
		// context already present, the room is created directly.
		boolean isHasAvContext = mQavsdkControl.hasAVContext();
		if (!isHasAvContext)
		{
			Log.i("BaseActivity", "没有av上下文**************************************");
			mLoginErrorCode = mQavsdkControl.startContext(id, usersig);
			if (0 != mLoginErrorCode)
			{
				showDialog(DIALOG_LOGIN_ERROR);
			}
		}
		else
		{
			Log.i("BaseActivity", "有av上下文**************************************");
			createRoom();
		}
	}

	/**
	 * Title:refreshWaitingDialog Description: 更新等待dialog
	 */
	private void refreshWaitingDialog()
	{
		// Posted to the UI thread so the login and logout waiting dialogs are shown or hidden from
		// any thread, following the control's start and stop flags.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Util.switchWaitingDialog(ctx, mDialogLogin, DIALOG_LOGIN, mQavsdkControl.getIsInStartContext());
				Util.switchWaitingDialog(ctx, mDialogLogout, DIALOG_LOGOUT, mQavsdkControl.getIsInStopContext());
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Builds dialogs for showDialog ids; login and logout dialogs are kept in fields so
		// refreshWaitingDialog can switch them, and unknown ids return null.
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_LOGIN:
				mDialogLogin = Util.newProgressDialog(this, R.string.at_login);
				dialog = mDialogLogin;
				break;
			case DIALOG_LOGOUT:
				mDialogLogout = Util.newProgressDialog(this, R.string.at_logout);
				dialog = mDialogLogout;
				break;
			case DIALOG_LOGIN_ERROR:
				dialog = Util.newErrorDialog(this, R.string.login_failed);
				break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both receivers were registered in onCreate; the HUD is dismissed too so it does not
		// outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiverDelegateRoom);
		if (progressbar != null)
		{
			progressbar.dismiss();
		}
		Log.e("BaseActivity", "WL_DEBUG onDestroy");
	}

	/**
	 * 
	 * 获取数据
	 */
	private void getData()
	{
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The logged-in doctor's uid from shared preferences identifies whose colleagues are
		// listed.
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("doc_id", uid);
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/other/getDoctorMateList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message)
			{
				progressbar.dismiss();
				gv_list.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "获取信息失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				// An empty or malformed body shows no message, but the refresh indicator and HUD
				// are still cleared below.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result))
				{
					Type objectType = JsonUtils.getType(ModelC.class, MyMate.class);
					ModelC<MyMate> myMateC = new Gson().fromJson(result, objectType);
					String description = myMateC.getDescription();
					// Code "0" means success; any other code shows the server's description as a
					// toast.
					if (myMateC != null && ("0").equals(myMateC.getCode()))
					{
						List<MyMateItem> temptmymateList = myMateC.getResult().getList();
						// Appending lets pull-up pages accumulate; pull-down clears the list
						// before requesting page 1.
						listitem.addAll(temptmymateList);
						if (listitem != null && listitem.size() > 0)
						{
							showview();
						}
					}
					else
					{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}

	private void showview()
	{
		// After a pull-down sets the adapter to null, a new adapter is created and bound;
		// otherwise the existing one is told the list changed.
		if (myMateAdapter == null)
		{
			myMateAdapter = new MyMateAdapter(this, listitem);
			gv_list.setAdapter(myMateAdapter);
		}
		else
		{
			myMateAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view)
	{
		this.finish();
	}

	private void initEvent()
	{
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Id and name come from the row's tv_id and tv_name views, so the row layout must
				// contain both as text views.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				mateid = (String) tv_id.getText();
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				facetimeName = (String) tv_name.getText();
				progressbar.showWithStatus("正在处理...");
				callingRequest(mateid);
			}
		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// Restart from page 1 with an empty list and a fresh adapter.
				page = 1;
				listitem.clear();
				myMateAdapter = null;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// The next page's items are appended by getData.
				page++;
				getData();
			}
		});
	}

	private void initIndicator()
	{
		// (true, false) addresses the pull-down header labels and (false, true) the pull-up footer
		// labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * 呼叫详情
	 * @param mateid 
	 */
	private void callingRequest(String mateid)
	{
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		// The caller is this doctor's uid and the callee is the tapped colleague's id.
		params.addQueryStringParameter("calling", uid);
		params.addQueryStringParameter("called", mateid);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/video/askViedo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String message)
			{
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "呼叫失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result))
				{
					Type objectType = JsonUtils.getType(ModelC.class, Calling.class);
					ModelC<Calling> callingC = new Gson().fromJson(result, objectType);
					String description = callingC.getDescription();
					if (callingC != null && ("0").equals(callingC.getCode()))
					{
						String roomid = callingC.getResult().getRoomid();
						if (!TextUtils.isEmpty(roomid))
						{
							// roomid must be decimal integer text for parseInt; it becomes the
							// room entered by createRoom.
							relationId = Integer.parseInt(roomid);
							// The stored user signature and uid are the credentials login passes
							// to startContext.
							final String usersig = SPUtil.getStringValue(getApplicationContext(), "user_sig");
							Log.i("BaseActivity", "*******************************用户id=" + uid);
							intent_uid = uid;
							login(uid, usersig);
						}
						else
						{
							ToastUtil.showToast(getApplicationContext(), "呼叫对方失败,请重新呼叫！");
							progressbar.dismiss();
						}
					}
					else
					{
						ToastUtil.showToast(getApplicationContext(), description);
						progressbar.dismiss();
					}
				}
				else
				{
					// An empty or malformed body is treated as a failed call and the HUD is
					// dismissed.
					ToastUtil.showToast(getApplicationContext(), "呼叫对方失败");
					progressbar.dismiss();
				}
			}
		});
	}
}
