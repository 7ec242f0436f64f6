/*
 * Hosts the main screen as four tabs in a TabHost, each showing its own activity: HomeActivity,
 * ConsultationActivity, ConversationListActivity and MyCenterActivity. onCreate creates the badge,
 * then initTabView builds the specs, gives each an indicator from createContent, adds them and
 * selects the first. setMsgNumber and setMsgNumberGone show or hide a count badge on the third
 * tab. RongIM is disconnected when the activity is destroyed.
 */
package com.selbevo.doctor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.selbevo.doctor.myview.BadgeView;

import io.rong.imkit.RongIM;

public class MainActivity extends TabActivity{

	/**
	 * One badge instance is reused for every count; setMsgNumber also needs mTabHost, which
	 * initTabView sets during onCreate.
	 */
	private BadgeView msgBadge;
	private TabSpec patientSerchTabSpec;
	private TabSpec myPatientTabSpec;
	private TabSpec myAlertTabSpec;
	private TabSpec myCenterTabSpec;
	public TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		msgBadge = new BadgeView(this);
		initTabView();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * 初始化
	 */
	private void initTabView() {
		mTabHost = getTabHost();
		// These tags are the ids onTabChanged later receives and tabChanged compares.
		patientSerchTabSpec = mTabHost.newTabSpec("patientSerchTabSpec");
		myPatientTabSpec = mTabHost.newTabSpec("myPatientTabSpec");
		myAlertTabSpec = mTabHost.newTabSpec("myAlertTabSpec");
		myCenterTabSpec = mTabHost.newTabSpec("myCenterTabSpec");

		patientSerchTabSpec.setIndicator(createContent(
				getResources().getString(R.string.tab1), R.drawable.tab_1));
		myPatientTabSpec.setIndicator(createContent(
				getResources().getString(R.string.tab2), R.drawable.tab_2));
		myAlertTabSpec.setIndicator(createContent(
				getResources().getString(R.string.tab3), R.drawable.tab_3));
		myCenterTabSpec.setIndicator(createContent(
				getResources().getString(R.string.tab4), R.drawable.tab_4));

		patientSerchTabSpec.setContent(new Intent(this,
				HomeActivity.class));
		myPatientTabSpec.setContent(new Intent(this,
				ConsultationActivity.class));
		myAlertTabSpec.setContent(new Intent(this,
				ConversationListActivity.class));
		myCenterTabSpec.setContent(new Intent(this,
				MyCenterActivity.class));
		
		// Add order fixes the indices: 0 home, 1 consultation, 2 conversation list, 3 personal
		// center; setMsgNumber depends on index 2.
		mTabHost.addTab(patientSerchTabSpec);
		mTabHost.addTab(myPatientTabSpec);
		mTabHost.addTab(myAlertTabSpec);
		mTabHost.addTab(myCenterTabSpec);

		mTabHost.setCurrentTab(0);
		// The listener is registered after the first tab is selected, so that initial selection
		// never reaches tabChanged.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				tabChanged(tabId);
			}
		});
	}
	
	public void setMsgNumberGone(){
		msgBadge.setVisibility(View.GONE);
	}
	
	public void setMsgNumber(int num) {

		// Child 2 of the tab widget is the indicator view of the ConversationListActivity tab.
		View view = mTabHost.getTabWidget().getChildAt(2);
		//  此处设置 BadgeView 到底部的距
		msgBadge.setBadgeMargin(0, 0, 15, 15);
		// Each call reattaches the same badge to that indicator and shows it; setMsgNumberGone
		// only hides it, leaving the count as set.
		msgBadge.setBadgeCount(num);
		msgBadge.setTargetView(view);
		msgBadge.setVisibility(View.VISIBLE);
	}

	/**
	 * 用来切换tab
	 */
	private void tabChanged(String tabId) {
		// Each known tag leads to setCurrentTabByTag with that tab's label string from resources;
		// any other tag does nothing.
		if (tabId.equals("patientSerchTabSpec")) {
			mTabHost.setCurrentTabByTag(getResources().getString(R.string.tab1));
		} else if (tabId.equals("myPatientTabSpec")) {
			mTabHost.setCurrentTabByTag(getResources().getString(R.string.tab2));
		} else if (tabId.equals("myAlertTabSpec")) {
			mTabHost.setCurrentTabByTag(getResources().getString(R.string.tab3));
		} else if (tabId.equals("myCenterTabSpec")) {
			mTabHost.setCurrentTabByTag(getResources().getString(R.string.tab4));
		}
	}

	/**
	 * 创建tab的指示视图（文字和图标）
	 */
	private View createContent(String tabName, int resid) {
		// Inflating with a null root and attachToRoot false returns an unattached view, which
		// setIndicator then places in the tab widget.
		View view = LayoutInflater.from(this).inflate(
				R.layout.main_tab_widget, null, false);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.img_name);
		tv_name.setText(tabName);
		iv_icon.setImageDrawable(getResources().getDrawable(resid));
		return view;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ties the RongIM disconnect to the lifetime of this tab host.
		RongIM.getInstance().disconnect();
	}


}
