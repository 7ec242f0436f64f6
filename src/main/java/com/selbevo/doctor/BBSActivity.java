/*
 * Hosts a BBSMainFragment in R.id.view and passes RefreshListener calls on to it, so code holding
 * the activity as a listener reaches the fragment.
 */
package com.selbevo.doctor;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.selbevo.doctor.fragment.BBSMainFragment;
import com.selbevo.doctor.inter.RefreshListener;

public class BBSActivity extends BaseActivity implements RefreshListener{

	private BBSMainFragment fragment;

	public SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs);
		// The HUD is created before the fragment is added.
		progressbar = new SVProgressHUD(this);
		initMainView();
	}


	@SuppressLint("NewApi")
	private void initMainView(){
		fragment = new BBSMainFragment();

		FragmentManager fm = getFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();

		// The fragment is added under the tag "BBSMainFragment".
		transaction.add(R.id.view, fragment, "BBSMainFragment");

		transaction.commit();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void refresh() {
		// The fragment is set in initMainView during onCreate, so a refresh that arrives before
		// then is dropped rather than failing.
		if(fragment!=null)
			fragment.refresh();
	}


	@Override
	public void addNum(int position,boolean attention) {
		// Passes the position and attention flag straight on to the fragment, with the same null
		// guard as refresh.
		if(fragment!=null)
			fragment.addNum(position,attention);
	}
}
