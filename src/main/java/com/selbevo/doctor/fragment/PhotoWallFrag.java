/*
 * Shows a grid of image paths, either the newest images up to MAX_COUNT or the images directly
 * inside one folder, picked by the "currentCode" and "path" arguments, with single or multi
 * selection from "isMultiSelect". onCreateView resets all state from the arguments, loads
 * imagePaths through queryImages and wires taps: in multi mode a tap toggles selectedPaths and
 * refreshes checkboxes and the right button, in single mode it reports the one path at once. All
 * events go to the hosting activity, which must implement OnPhotoWallEventListerner.
 */
package com.selbevo.doctor.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片墙：显示最近照片或某个文件夹中的照片，可单选或多选
 */
public class PhotoWallFrag extends Fragment {

	/**
	 * 照片墙的事件回调，由PhotoSelectFragAty实现
	 */
	public interface OnPhotoWallEventListerner {
		//点击左侧按钮（相册），带回最近照片的路径
		void onLeftButtonClicked(ArrayList<String> latestImagePaths);

		//多选时点击确定，带回所有选中的照片路径
		void onRightButtonConfirmClicked(ArrayList<String> paths);

		//点击取消
		void onRightButtonCancleClicked();

		//单选时点击某张照片
		void onGvItemClicked(ArrayList<String> paths);
	}

	/**
	 * MAX_COUNT caps the recent list, while ELSE_CODE and LATEST_CODE are the "currentCode" values
	 * that choose folder or recent mode.
	 */
	private static final int MAX_COUNT = 100;
	private static final int ELSE_CODE = 100;
	private static final int LATEST_CODE = 200;

	@ViewInject(R.id.tv_left)
	private TextView tv_left;//相册
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;//确定或取消
	@ViewInject(R.id.gv_photo)
	private GridView gv_photo;

	private OnPhotoWallEventListerner listener;
	private boolean isMultiSelect = true;
	private int currentCode = LATEST_CODE;
	private String folder = "";
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private PhotoWallAdapter adapter;
	private BitmapUtils bitmapUtils;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnPhotoWallEventListerner) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_wall, container, false);
		ViewUtils.inject(this, view);
		bitmapUtils = new BitmapUtils(getActivity());

		// 同一个对象会被重新添加，每次按新的参数初始化
		Bundle args = getArguments();
		// Resetting before reading the arguments makes a missing argument fall back to
		// multi-select recent photos instead of keeping values from an earlier view.
		isMultiSelect = true;
		currentCode = LATEST_CODE;
		folder = "";
		if (args != null) {
			isMultiSelect = args.getBoolean("isMultiSelect", true);
			currentCode = args.getInt("currentCode", LATEST_CODE);
			folder = args.getString("path");
		}
		selectedPaths.clear();
		imagePaths.clear();
		// Folder mode needs ELSE_CODE and a non-empty path; e.g. currentCode 100 with no "path"
		// still lists recent images.
		if (currentCode == ELSE_CODE && !TextUtils.isEmpty(folder)) {
			imagePaths.addAll(getFolderImagePaths(folder));
			title.setText(new File(folder).getName());
		} else {
			imagePaths.addAll(getLatestImagePaths(MAX_COUNT));
			title.setText("最近照片");
		}
		updateRightButton();

		adapter = new PhotoWallAdapter();
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String path = imagePaths.get(position);
				if (isMultiSelect) {
					// Selection is keyed by path and kept in tap order; notifyDataSetChanged
					// rebinds every visible checkbox from it.
					if (selectedPaths.contains(path)) {
						selectedPaths.remove(path);
					} else {
						selectedPaths.add(path);
					}
					adapter.notifyDataSetChanged();
					updateRightButton();
				} else {
					// Single mode sends a fresh one-element list and keeps no selection.
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(path);
					listener.onGvItemClicked(paths);
				}
			}
		});
		return view;
	}

	/**
	 * 多选且已选中照片时显示确定，否则显示取消
	 */
	private void updateRightButton() {
		// Example: three selected paths show the confirm label with "(3)"; with none, or in single
		// mode, it shows cancel, matching what tv_right() sends.
		if (isMultiSelect && selectedPaths.size() > 0) {
			tv_right.setText("确定(" + selectedPaths.size() + ")");
		} else {
			tv_right.setText("取消");
		}
	}

	@OnClick(R.id.tv_left)
	private void tv_left(View v) {
		ArrayList<String> latest;
		// In recent mode a copy of the loaded list is reused; from a folder the recent list is
		// queried again, so the album screen gets up to MAX_COUNT recent paths either way.
		if (currentCode == LATEST_CODE) {
			latest = new ArrayList<String>(imagePaths);
		} else {
			latest = getLatestImagePaths(MAX_COUNT);
		}
		listener.onLeftButtonClicked(latest);
	}

	@OnClick(R.id.tv_right)
	private void tv_right(View v) {
		if (isMultiSelect && selectedPaths.size() > 0) {
			listener.onRightButtonConfirmClicked(new ArrayList<String>(selectedPaths));
		} else {
			listener.onRightButtonCancleClicked();
		}
	}

	/**
	 * 最近的照片，按添加时间倒序，最多maxCount张
	 */
	private ArrayList<String> getLatestImagePaths(int maxCount) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = queryImages(null, null);
		if (cursor == null) {
			return paths;
		}
		try {
			// Missing files are skipped without counting, so the loop stops after maxCount
			// existing files or at the cursor's end.
			while (cursor.moveToNext() && paths.size() < maxCount) {
				String path = cursor.getString(0);
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					paths.add(path);
				}
			}
		} finally {
			cursor.close();
		}
		return paths;
	}

	/**
	 * 某个文件夹中的照片，按添加时间倒序
	 */
	private ArrayList<String> getFolderImagePaths(String dir) {
		ArrayList<String> paths = new ArrayList<String>();
		// The LIKE pattern also matches subfolders, hence the parent check below: for dir /a,
		// /a/x.jpg and /a/b/y.jpg both match but only /a/x.jpg is kept.
		Cursor cursor = queryImages(MediaStore.Images.Media.DATA + " like ?", new String[] { dir + "/%" });
		if (cursor == null) {
			return paths;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				File file = new File(path);
				// 只要这个文件夹下的，不要子文件夹里的
				if (dir.equals(file.getParent()) && file.exists()) {
					paths.add(path);
				}
			}
		} finally {
			cursor.close();
		}
		return paths;
	}

	private Cursor queryImages(String selection, String[] selectionArgs) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getActivity().getContentResolver();
		String mime = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?)";
		// The three MIME values fill the first placeholders, so caller arguments are copied from
		// index 3 to line up with the added selection; one folder argument gives a 4-element
		// array.
		String where = selection == null ? mime : mime + " and " + selection;
		String[] args;
		if (selectionArgs == null) {
			args = new String[] { "image/jpeg", "image/jpg", "image/png" };
		} else {
			args = new String[3 + selectionArgs.length];
			args[0] = "image/jpeg";
			args[1] = "image/jpg";
			args[2] = "image/png";
			System.arraycopy(selectionArgs, 0, args, 3, selectionArgs.length);
		}
		try {
			return resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, where, args,
					MediaStore.Images.Media.DATE_ADDED + " desc");
		} catch (Exception e) {
			// Any query failure returns null, which both callers turn into an empty list.
			return null;
		}
	}

	/**
	 * 照片墙适配器
	 */
	private class PhotoWallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_wall_item, parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_photo = (CheckBox) convertView.findViewById(R.id.cb_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePaths.get(position);
			holder.iv_photo.setImageDrawable(null);
			bitmapUtils.display(holder.iv_photo, path);
			// The checkbox is recomputed from selectedPaths on every bind, so a recycled cell
			// never keeps a stale tick; single mode hides it.
			if (isMultiSelect) {
				holder.cb_photo.setVisibility(View.VISIBLE);
				holder.cb_photo.setChecked(selectedPaths.contains(path));
			} else {
				holder.cb_photo.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv_photo;
		CheckBox cb_photo;
	}
}
