package com.selbevo.doctor.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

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
}
