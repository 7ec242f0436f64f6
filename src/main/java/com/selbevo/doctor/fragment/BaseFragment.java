/*
 * Shared helpers for fragments built on the platform Fragment: a transaction opener, the
 * application context, pull labels for a pull-to-refresh grid, and a confirm-before-delete dialog.
 * Each helper goes through getFragmentManager() or getActivity(), so call them only while the
 * fragment is attached.
 */
package com.selbevo.doctor.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selbevo.doctor.R;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

	/**
	 * 开启一个Fragment事务
	 */
	public FragmentTransaction getTransAction() {
		return getFragmentManager().beginTransaction();
	}

	public Context getAplicationContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * 下拉刷新、上拉加载的提示文字
	 */
	protected void initIndicator(PullToRefreshGridView gv_list) {
		// The proxy (true, false) reaches only the pull-down header, and (false, true) below
		// reaches only the pull-up footer, so each end gets its own three labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * 确认删除后执行
	 */
	protected void confirmDelete(final Runnable delete) {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The caller's Runnable runs only on the confirm button; the cancel button
						// just dismisses, so nothing is deleted.
						delete.run();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
