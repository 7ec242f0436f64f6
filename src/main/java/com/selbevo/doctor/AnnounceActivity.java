/*
 * Hosts a single AnnounceFragment in the R.id.view container and exposes a progress HUD through a
 * public field. As a RefreshListener it forwards refresh to the fragment, and its addNum does
 * nothing.
 */
package com.selbevo.doctor;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.selbevo.doctor.fragment.AnnounceFragment;
import com.selbevo.doctor.inter.RefreshListener;

public class AnnounceActivity extends BaseActivity implements RefreshListener{
	private AnnounceFragment fragment;
	public SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs);
		progressbar = new SVProgressHUD(this);
		initMainView();
        
	}

	@SuppressLint("NewApi")
	private void initMainView() {
		
		fragment = new AnnounceFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The tag lets the fragment manager look the fragment up by name.
		fragmentTransaction.add(R.id.view, fragment, "AnnounceFragment");
		fragmentTransaction.commit();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void refresh() {
		// fragment is assigned in onCreate, so this check only matters if refresh is called before
		// that.
		if(fragment!=null){
			fragment.refresh();			
		}
		// onResume is invoked directly, outside the normal lifecycle, after the fragment has
		// refreshed.
		onResume();
	}

	@Override
	public void addNum(int position, boolean isadd) {
		
	}

}
