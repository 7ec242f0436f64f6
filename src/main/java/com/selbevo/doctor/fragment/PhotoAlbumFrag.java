/*
 * Lists photo albums: a first "recent photos" row built from the path list in the "latest"
 * argument, then one row per folder holding JPEG or PNG images found through MediaStore.
 * onCreateView rebuilds albumList each time it runs, PhotoAlbumAdapter draws each row with a cover
 * from firstPath and a count, and a row tap hands the folder path and isLatest flag to the hosting
 * activity. The activity must implement OnPhotoAlbumEventListener, since onAttach casts it and
 * both taps and cancel go through it.
 */
package com.selbevo.doctor.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：最近照片和各个图片文件夹
 */
public class PhotoAlbumFrag extends Fragment {

	/**
	 * 相册列表的事件回调，由PhotoSelectFragAty实现
	 */
	public interface OnPhotoAlbumEventListener {
		//点击相册，isLatest表示是否是最近照片，floder为文件夹路径
		void onListItemClicked(String floder, boolean isLatest);

		//点击取消
		void onCancleClicked();
	}

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;//取消
	@ViewInject(R.id.lv_album)
	private ListView lv_album;

	private OnPhotoAlbumEventListener listener;
	private List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();
	private BitmapUtils bitmapUtils;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time if the activity lacks the interface,
		// which is why the later listener calls carry no null check.
		listener = (OnPhotoAlbumEventListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_album, container, false);
		ViewUtils.inject(this, view);
		bitmapUtils = new BitmapUtils(getActivity());
		title.setText("选择相册");
		tv_right.setText("取消");

		ArrayList<String> latest = null;
		Bundle args = getArguments();
		if (args != null) {
			latest = args.getStringArrayList("latest");
		}
		// Clearing first keeps rows from doubling when the view is created again for the same
		// fragment instance.
		albumList.clear();
		// 第一项为最近照片
		PhotoAlbum latestAlbum = new PhotoAlbum();
		latestAlbum.isLatest = true;
		latestAlbum.name = "最近照片";
		latestAlbum.count = latest == null ? 0 : latest.size();
		// With no argument or an empty list the recent row shows 0 and no cover; otherwise the
		// list's first entry becomes its cover.
		latestAlbum.firstPath = latest == null || latest.size() == 0 ? null : latest.get(0);
		albumList.add(latestAlbum);
		albumList.addAll(getImageFolders());

		lv_album.setAdapter(new PhotoAlbumAdapter());
		lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PhotoAlbum album = albumList.get(position);
				// The recent row never sets path, so the listener receives null together with
				// isLatest true.
				listener.onListItemClicked(album.path, album.isLatest);
			}
		});
		return view;
	}

	@OnClick(R.id.tv_right)
	private void tv_right(View v) {
		listener.onCancleClicked();
	}

	/**
	 * 所有包含图片的文件夹，带图片数量和最新的一张作封面
	 */
	private List<PhotoAlbum> getImageFolders() {
		// LinkedHashMap keeps folders in order of first appearance, and rows come newest first, so
		// folders are ordered by their newest image, which becomes firstPath. Example: rows
		// a/3.jpg, b/1.jpg, a/2.jpg give a (count 2, cover a/3.jpg) then b (count 1).
		Map<String, PhotoAlbum> folders = new LinkedHashMap<String, PhotoAlbum>();
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/jpg", "image/png" },
					MediaStore.Images.Media.DATE_ADDED + " desc");
		} catch (Exception e) {
			// A failing query leaves the map empty, so only the recent row is shown.
			cursor = null;
		}
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					File file = new File(path);
					String dir = file.getParent();
					// Paths without a parent and files deleted since MediaStore indexed them are
					// skipped, so counts match files on disk.
					if (dir == null || !file.exists()) {
						continue;
					}
					PhotoAlbum album = folders.get(dir);
					if (album == null) {
						album = new PhotoAlbum();
						album.path = dir;
						album.name = new File(dir).getName();
						album.firstPath = path;
						folders.put(dir, album);
					}
					album.count++;
				}
			} finally {
				// Closing in finally frees the cursor even if iteration throws.
				cursor.close();
			}
		}
		return new ArrayList<PhotoAlbum>(folders.values());
	}

	private static class PhotoAlbum {
		String path;
		String name;
		String firstPath;
		int count;
		boolean isLatest;
	}

	/**
	 * 相册列表适配器
	 */
	private class PhotoAlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_album_item, parent, false);
				holder = new ViewHolder();
				holder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
				holder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
				holder.tv_album_count = (TextView) convertView.findViewById(R.id.tv_album_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PhotoAlbum album = albumList.get(position);
			holder.tv_album_name.setText(album.name);
			holder.tv_album_count.setText(album.count + "张");
			// Clearing first stops a recycled row from showing the previous album's cover; a row
			// without firstPath stays blank.
			holder.iv_album.setImageDrawable(null);
			if (!TextUtils.isEmpty(album.firstPath)) {
				bitmapUtils.display(holder.iv_album, album.firstPath);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView iv_album;
		TextView tv_album_name;
		TextView tv_album_count;
	}
}
