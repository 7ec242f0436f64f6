/*
 * Runs a photo picker in one container, R.id.fl_frag_content, swapping between a photo wall
 * fragment and an album list fragment. It starts with the wall in recent-photos mode, using the
 * multi-select flag from the launching intent. Picking an album shows the wall again with a mode
 * code and folder path. The wall's left button shows the album list with the recent paths. Confirm
 * or a grid item click returns the chosen paths and finishes, while both cancel callbacks finish
 * with no data; both fragments are created once and reused, each swap giving them a fresh argument
 * Bundle.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.selbevo.doctor.fragment.PhotoAlbumFrag;
import com.selbevo.doctor.fragment.PhotoWallFrag;

import java.util.ArrayList;

public class PhotoSelectFragAty extends FragmentActivity implements PhotoAlbumFrag.OnPhotoAlbumEventListener,PhotoWallFrag.OnPhotoWallEventListerner
{	
	private static final int MAX_COUNT = 100;

	/**
	 * Mode codes sent to the wall under "currentCode": ELSE_CODE (100) means a chosen folder and
	 * LATEST_CODE (200) means recent photos.
	 */
	private static final int ELSE_CODE = 100;
	private static final int LATEST_CODE = 200;
	//是否允许多选
	private boolean isMultiSelect = true;
	/**
	 * Set in onCreate before initFrag; every swap below begins its transaction here.
	 */
	private FragmentManager fragmentManager;
	//两个需要填充的Fragment
	private PhotoAlbumFrag mPhotoAlbumFrag;
	private PhotoWallFrag mPhotoWallFrag;
	//标识当前填充的Fragment
	private int currentCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_photo_select_frag);
		Log.i("tag", getClass().getSimpleName());
		
		Intent intent = getIntent();
		Log.i("tag", "接收到的intent = " + intent);
		if (intent != null)
		{
			// Defaults to true when the extra is missing.
			isMultiSelect = intent.getBooleanExtra("isMultiSelect", true);
		}
		fragmentManager = getSupportFragmentManager();
		// Must be set before initFrag, which copies it into the wall's arguments.
		currentCode = LATEST_CODE;
		initFrag();
		
	}
	
	//初始化Fragment
	private void initFrag()
	{
		mPhotoAlbumFrag = new PhotoAlbumFrag();
		mPhotoWallFrag = new PhotoWallFrag();
		//获取FragmentTransaction对象
		FragmentTransaction trans = fragmentManager.beginTransaction();
		//要传递到Fragment中的数据
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMultiSelect", isMultiSelect);
		bundle.putInt("currentCode", currentCode);
		mPhotoWallFrag.setArguments(bundle);
		// The first fragment is added; later swaps use replace so the previous fragment leaves the
		// container.
		trans.add(R.id.fl_frag_content, mPhotoWallFrag);
		trans.commit();
	}
	/**
	 * 相册列表项被点击时的回调方法
	 * isLatest表示是最近的照片还是其他文件夹
	 * 如果是最近的照片，currentCode为LATEST_CODE，否则为ELSE_CODE
	 * 其他文件夹的情况下由floder确定是哪个文件夹，通过bundle传给PhotoWallFrag
	 */
	
	@Override
	public void onListItemClicked(String floder, boolean isLatest)
	{
		//初始化当前的状态,如果是最近的,那么currentCode就是200,否则就是100
		//这个只是PhotoWallFrag中根据currentCode的值来判断判断当前是哪个界面，最近用还是其他文件夹
		if (isLatest)
		{
			currentCode = LATEST_CODE;
		}else {
			currentCode = ELSE_CODE;
		}
		FragmentTransaction trans = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMultiSelect", isMultiSelect);
		bundle.putInt("currentCode", currentCode);
		//这个值只有在非最近照片文件夹的情况下才有用
		bundle.putString("path", floder);
		mPhotoWallFrag.setArguments(bundle);
		trans.replace(R.id.fl_frag_content, mPhotoWallFrag);
		trans.commit();
	}

	//点击取消按钮
	@Override
	public void onCancleClicked()
	{
		// No data Intent is attached, so the caller gets RESULT_OK with null data and no "paths"
		// extra.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * 当点击左侧按钮的时候的回调方法,当前只是显示相册列表
	 * @param latestImagePaths 最新图片路径
	 */
	@Override
	public void onLeftButtonClicked(ArrayList<String> latestImagePaths)
	{

		FragmentTransaction trans = fragmentManager.beginTransaction();
		//添加数据到Fragment中
		Bundle bundle = new Bundle();
		//重新创建相册选择对象的时候显示最新照片,所以直接添加相册状态
		bundle.putInt("currentCode", LATEST_CODE);
		bundle.putStringArrayList("latest", latestImagePaths);
		mPhotoAlbumFrag.setArguments(bundle);
		trans.replace(R.id.fl_frag_content, mPhotoAlbumFrag);
		trans.commit();
	}
	
	/**
	 * 右边的确定按钮被点击之后,参数中带回来所有被选中的图片的路径
	 * @param paths 所有被选中的图片的路径
	 */
	@Override
	public void onRightButtonConfirmClicked(ArrayList<String> paths)
	{
		Intent data = new Intent();
		// The caller reads the selection from the "paths" string-list extra.
		data.putStringArrayListExtra("paths", paths);
		//设置返回的结果
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onRightButtonCancleClicked()
	{
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onGvItemClicked(ArrayList<String> paths)
	{
		// Same result contract as onRightButtonConfirmClicked: the given paths go back under
		// "paths" and the picker closes at once.
		Intent data = new Intent();
		data.putStringArrayListExtra("paths", paths);
		//设置返回的结果
		setResult(RESULT_OK, data);
		finish();
	}
	
}
