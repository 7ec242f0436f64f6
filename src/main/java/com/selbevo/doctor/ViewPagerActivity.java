/*
 * Full-screen image browser: the list of image addresses arrives as the "piclist" extra and the
 * starting page as the "item" extra. onCreate stores the list in a static field, builds a
 * HackyViewPager in code, adds it to the ll_viewpager container and attaches a SamplePagerAdapter.
 * The adapter reads that static list to count pages and creates a PhotoView for each page, filling
 * it through an ImageDownloadTask.
 */
package com.selbevo.doctor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.myview.HackyViewPager;
import com.selbevo.doctor.utils.ImageDownloadTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {

	/**
	 * Static so that the static nested adapter can read it; each onCreate replaces it with the
	 * incoming extra.
	 */
	private static List<String> piclist = new ArrayList<String>();
	private LinearLayout ll_viewpager;
	private ViewPager mViewPager;

	// 返回按钮
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title_tv;

	private BitmapUtils bitmapUtils;
	/**
	 * Starting page index; it stays 0 when the intent has no extras.
	 */
	int item = 0;
	int isbbs_item = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		ViewUtils.inject(this);
		back_button.setImageResource(R.drawable.icon_back);
		piclist = (ArrayList<String>) getIntent()
				.getSerializableExtra("piclist");
		bitmapUtils = new BitmapUtils(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			item = bundle.getInt("item");
		}
		title_tv.setText("图片");
		ll_viewpager = (LinearLayout) this.findViewById(R.id.ll_viewpager);
		// The pager is created in code rather than in the layout, and it fills the container in
		// both directions.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewPager = new HackyViewPager(this);
		ll_viewpager.addView(mViewPager, params);
		mViewPager.setAdapter(new SamplePagerAdapter(this));
		// Set after the adapter is attached, so the index is checked against the adapter's page
		// count.
		mViewPager.setCurrentItem(item);
	}

	// 返回上一页
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	static class SamplePagerAdapter extends PagerAdapter {
		private Context mContext;

		public SamplePagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return piclist.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new view is created for each page, and the task loads the image at this position
			// into it asynchronously.
			PhotoView photoView = new PhotoView(container.getContext());
			ImageDownloadTask imgtask = new ImageDownloadTask(mContext);
			imgtask.execute(piclist.get(position), photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned. That view also serves as the page
			// key, which is why isViewFromObject compares by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
