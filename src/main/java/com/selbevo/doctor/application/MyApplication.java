/*
 * Starts the push service and builds one QavsdkControl when the Application is created, then
 * tracks the resumed activity through lifecycle callbacks. The tracked activity is set on resume
 * and cleared on pause or destroy only when it is that same instance, so a late callback from an
 * older activity cannot clear a newer one. getCurProcessName is static and needs only a Context.
 */
package com.selbevo.doctor.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import cn.jpush.android.api.JPushInterface;

import com.selbevo.doctor.tencent.control.QavsdkControl;

import java.util.List;

/**
 * 应用: 初始化推送和视频, 记录当前显示的activity
 */
public class MyApplication extends Application {

	private QavsdkControl mQavsdkControl;
	// 当前在前台的activity
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		mQavsdkControl = new QavsdkControl(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Compares by reference: if B resumed after A, a pause from A leaves
				// currentActivity as B, and only B's own pause sets it to null.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Same reference check as on pause, so the field never holds an activity after its
				// destroy callback has run.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 当前进程名, 找不到时为包名
	 */
	public static String getCurProcessName(Context context) {
		// Matches this process's pid against the running process list. If the service, the list or
		// a matching pid is missing, it falls back to the package name, which is the default
		// process name.
		int pid = Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
					if (appProcess.pid == pid) {
						return appProcess.processName;
					}
				}
			}
		}
		return context.getPackageName();
	}

	/**
	 * 当前显示的activity, 没有时为null
	 */
	public Activity getCurrentActivity() {
		// Null between a pause and the next resume, so callers must check it before use.
		return currentActivity;
	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}
}
