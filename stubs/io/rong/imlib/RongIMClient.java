// Stand-in for the RongCloud IM SDK's RongIMClient: the connect callback and its error codes (not the real service).
package io.rong.imlib;

public class RongIMClient {

	/** 连接结果, 在主线程回调 */
	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public enum ErrorCode {
		UNKNOWN, RC_NET_UNAVAILABLE, RC_CONN_USER_BLOCKED
	}
}
