/*
 * Runs the video SDK's context and room steps as asynchronous calls. Each call sets its
 * in-progress flag and posts a task to the main looper; the task clears the flag, updates the
 * state and broadcasts the matching action with the result code in av_error_result. startContext
 * creates the AVContext. enterRoom reports DEMO_ERROR_NULL_POINTER unless that context exists when
 * its task runs. exitRoom always reports 0 and resets the room id to 0.
 */
package com.selbevo.doctor.tencent.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbevo.doctor.tencent.DemoConstants;
import com.tencent.av.sdk.AVContext;

/**
 * 视频SDK的控制: 启动上下文, 进出房间; 结果用广播通知 (av_error_result, 0为成功)
 */
public class QavsdkControl {
	public static final String ACTION_START_CONTEXT_COMPLETE = "com.selbevo.doctor.ACTION_START_CONTEXT_COMPLETE";
	public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.selbevo.doctor.ACTION_CLOSE_CONTEXT_COMPLETE";
	public static final String ACTION_ROOM_CREATE_COMPLETE = "com.selbevo.doctor.ACTION_ROOM_CREATE_COMPLETE";
	public static final String ACTION_CLOSE_ROOM_COMPLETE = "com.selbevo.doctor.ACTION_CLOSE_ROOM_COMPLETE";
	public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";

	private final Context mContext;
	/**
	 * Tasks on one looper run in the order they were posted, so enterRoom called right after
	 * startContext already sees the new context.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AVContext mAVContext;
	private boolean mIsInStartContext;
	private boolean mIsInStopContext;
	private boolean mIsInCreateRoom;
	private boolean mIsInCloseRoom;
	// 当前房间号, 0为不在房间
	private int mRoomId;

	public QavsdkControl(Context context) {
		// Holds the application context, so keeping this object pins no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * 启动上下文, 完成后广播ACTION_START_CONTEXT_COMPLETE
	 * @return 0为开始启动
	 */
	public int startContext(String identifier, String userSig) {
		// An empty identifier fails at once, with no broadcast.
		if (TextUtils.isEmpty(identifier)) {
			return DemoConstants.DEMO_ERROR_NULL_POINTER;
		}
		mIsInStartContext = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAVContext = new AVContext();
				mIsInStartContext = false;
				send(ACTION_START_CONTEXT_COMPLETE, 0);
			}
		});
		// 0 only means the task was posted; completion arrives later as the broadcast.
		return 0;
	}

	public boolean hasAVContext() {
		return mAVContext != null;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	/**
	 * 进入房间, 完成后广播ACTION_ROOM_CREATE_COMPLETE
	 * @param relationId 房间号
	 * @param role 随机数(1-2000)
	 */
	public void enterRoom(final int relationId, String role) {
		mIsInCreateRoom = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mIsInCreateRoom = false;
				if (mAVContext == null) {
					send(ACTION_ROOM_CREATE_COMPLETE, DemoConstants.DEMO_ERROR_NULL_POINTER);
				} else {
					mRoomId = relationId;
					send(ACTION_ROOM_CREATE_COMPLETE, 0);
				}
			}
		});
	}

	/**
	 * 退出房间, 完成后广播ACTION_CLOSE_ROOM_COMPLETE
	 */
	public void exitRoom() {
		mIsInCloseRoom = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mIsInCloseRoom = false;
				mRoomId = 0;
				send(ACTION_CLOSE_ROOM_COMPLETE, 0);
			}
		});
	}

	/** 当前房间号, 0为不在房间 */
	public int getRoomId() {
		return mRoomId;
	}

	public void setCreateRoomStatus(boolean status) {
		mIsInCreateRoom = status;
	}

	public void setCloseRoomStatus(boolean status) {
		mIsInCloseRoom = status;
	}

	public void setIsInStopContext(boolean isInStopContext) {
		mIsInStopContext = isInStopContext;
	}

	public boolean getIsInStartContext() {
		return mIsInStartContext;
	}

	public boolean getIsInStopContext() {
		return mIsInStopContext;
	}

	/**
	 * Receivers tell the steps apart by action and read the code from EXTRA_AV_ERROR_RESULT, where
	 * 0 means success.
	 */
	private void send(String action, int result) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_AV_ERROR_RESULT, result);
		mContext.sendBroadcast(intent);
	}
}
