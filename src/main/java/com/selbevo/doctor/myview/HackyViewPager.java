/*
 * Lets touch handling go on past an IllegalArgumentException thrown by ViewPager's own handling.
 * The exception is caught and the event is reported as not handled, so that one gesture is dropped
 * and the app does not crash.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片(PhotoView)的ViewPager：多指缩放时ViewPager会抛出IllegalArgumentException，这里吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// pointerIndex out of range
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same guard as interception: an event that throws returns false.
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
