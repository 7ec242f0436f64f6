/*
 * Runs the in-call screen. onCreate reads the room id, the caller flag, both user ids and the
 * remote name from the intent extras, and records the start time. Hanging up by button or Back
 * leaves the room and reports the call with caller and callee ordered by the flag. onDestroy also
 * leaves the room, and the two flags make each step happen at most once.
 */
package com.selbevo.doctor.tencent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.BaseActivity;
import com.selbevo.doctor.R;
import com.selbevo.doctor.application.MyApplication;
import com.selbevo.doctor.service.NetWorkingService;
import com.selbevo.doctor.tencent.control.QavsdkControl;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频通话界面
 */
public class AvActivity extends BaseActivity {
	@ViewInject(R.id.tv_facetime_name)
	private TextView tv_facetime_name;

	private SVProgressHUD progressbar;
	private QavsdkControl mQavsdkControl;
	// 房间号
	private int relationId;
	// "1"为主叫, "0"为被叫
	private String isCalling = "";
	// 对方id
	private String mateid = "";
	// 自己id
	private String selfIdentifier = "";
	private String beginTime;
	/**
	 * Blocks a second report when both the button and Back are used.
	 */
	private boolean hangingUp;
	/**
	 * Lets both hangUp and onDestroy call leaveRoom while the room is exited only once.
	 */
	private boolean leftRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.av_activity);
		ViewUtils.inject(this);

		Bundle bundle = getIntent().getExtras();
		String facetimeName = "";
		if (bundle != null) {
			relationId = bundle.getInt("relationId");
			isCalling = nz(bundle.getString("isCalling"));
			mateid = nz(bundle.getString("mateid"));
			facetimeName = nz(bundle.getString("facetimeName"));
			selfIdentifier = nz(bundle.getString("selfIdentifier"));
		}
		tv_facetime_name.setText(facetimeName);

		progressbar = new SVProgressHUD(this);
		mQavsdkControl = ((MyApplication) getApplication()).getQavsdkControl();
		// 与结束时间同样的格式
		beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 挂断: 退出房间, 提交通话时间后关闭界面
	 */
	@OnClick(R.id.tv_hangup)
	private void tv_hangup(View view) {
		hangUp();
	}

	@Override
	public void onBackPressed() {
		hangUp();
	}

	private void hangUp() {
		if (hangingUp) {
			return;
		}
		hangingUp = true;
		leaveRoom();
		String callingId;
		String calledId;
		// Any flag other than "1" treats this user as the called side; for example, flag "0" with
		// self a and mate b gives caller b and callee a.
		if ("1".equals(isCalling)) {
			callingId = selfIdentifier;
			calledId = mateid;
		} else {
			callingId = mateid;
			calledId = selfIdentifier;
		}
		NetWorkingService.videoCallingOver(this, progressbar, callingId, calledId, relationId + "", beginTime);
	}

	private void leaveRoom() {
		if (leftRoom) {
			return;
		}
		leftRoom = true;
		if (mQavsdkControl != null) {
			// The audio service is stopped before exiting, but only when the SDK context and its
			// audio control exist.
			if (mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null) {
				mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
			}
			mQavsdkControl.exitRoom();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 被对方拒绝时直接关闭
		leaveRoom();
		if (progressbar != null) {
			progressbar.dismiss();
		}
	}

	private static String nz(String s) {
		// Null and empty both become the empty string.
		return TextUtils.isEmpty(s) ? "" : s;
	}
}
