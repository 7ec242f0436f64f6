/*
 * A FrameLayout holding one ViewPager that pages through images loaded from URLs by xUtils
 * BitmapUtils and reports the tapped page's position. setImagesUrl copies the list into a new
 * BannerAdapter, so later changes to the caller's list show only after another call. onMeasure
 * makes the height half the width unless an exact height is given.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：按网址加载图片，左右滑动翻页，点击当前图片回调其位置
 */
public class FlyBanner extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private final ViewPager mViewPager;
	private final BitmapUtils mBitmapUtils;
	private OnItemClickListener mOnItemClickListener;

	public FlyBanner(Context context) {
		this(context, null);
	}

	public FlyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapUtils = new BitmapUtils(context);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置要轮播的图片网址，可重复调用
	 */
	public void setImagesUrl(List<String> urls) {
		List<String> copy = new ArrayList<String>();
		if (urls != null) {
			// A null list gives an empty pager.
			copy.addAll(urls);
		}
		mViewPager.setAdapter(new BannerAdapter(copy));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 没有给定高度时按宽:高 = 2:1
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// Example: 1080px wide under an AT_MOST 400 height gives min(540, 400) = 400, while
			// UNSPECIFIED height gives 540; with an UNSPECIFIED width there is nothing to halve,
			// so the ratio is skipped.
			int height = MeasureSpec.getSize(widthMeasureSpec) / 2;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class BannerAdapter extends PagerAdapter {
		private final List<String> mUrls;

		BannerAdapter(List<String> urls) {
			mUrls = urls;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after pages exist still gets
					// clicks; position is fixed when the page is made.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mBitmapUtils.display(imageView, mUrls.get(position));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page the pager dropped; instantiateItem builds a fresh ImageView if it
			// returns.
			container.removeView((View) object);
		}
	}
}
