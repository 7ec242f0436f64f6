/*
 * Loads a patient's own case record for the patient id passed in the extras and shows it as an
 * expandable list with a pinned group header. getOriginalCase posts the patient id and the session
 * token. On a code "0" reply, CaseDataService turns the returned groups into a list of group names
 * and a per-group map of key/value pairs, and both feed MyexpandableListAdapter. showview expands
 * every group and then installs the pinned-header listener, which reads group names from the
 * adapter it has just set.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.MyexpandableListAdapter;
import com.selbevo.doctor.bean.CaseDetailsC;
import com.selbevo.doctor.bean.CaseDetailsItem;
import com.selbevo.doctor.myview.PinnedHeaderExpandableListView;
import com.selbevo.doctor.service.CaseDataService;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 患者自病例
 */
public class SelfCaseDetailsActivity extends BaseActivity {
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;
	
	@ViewInject(R.id.ll_head)
	private LinearLayout ll_head;
	
	/**
	 * Stays empty when the intent has no extras, and is sent as the uid query parameter.
	 */
	private String patientid = "";
	private SVProgressHUD progressbar;
	/**
	 * Set only in showview; the header listener reads group names from it.
	 */
	private MyexpandableListAdapter adapter=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.casenotes_details);
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			patientid=bundle.getString("patientid");
		}
		
		ViewUtils.inject(this);
		
		title.setText("患者自病例");
		back_button.setImageResource(R.drawable.icon_back);
		
		progressbar=new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		
		// The ll_head section of the layout is hidden on this screen.
		ll_head.setVisibility(View.GONE);
		getOriginalCase();
	}
	
	
	/**获取患者自病例
	 */
	private void getOriginalCase() {
		
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		
		// uid and token travel in the query string even though the request is a POST.
		params.addQueryStringParameter("uid", patientid);
		params.addQueryStringParameter("token",getToken());
		String url="http://203.0.113.11:8080/online/pcweb/ucenter/getOralCaseInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),"获取血压数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result))
				{
					CaseDetailsC caseDetailsC=new Gson().fromJson(result, CaseDetailsC.class);
					caseDetailsC.getDescription();
					// A code other than "0" or an empty group list ends with only the dismiss; a
					// toast is shown only for an empty or malformed body.
					if(caseDetailsC!=null&&"0".equals(caseDetailsC.getCode()))
					{
						List<CaseDetailsItem> listcasedtail = caseDetailsC.getResult().getpGroups();
						if(listcasedtail!=null&&listcasedtail.size()>0){
							showview(listcasedtail);
						}
					}
					
				}else
				{
					ToastUtil.showToast(getApplicationContext(),"获取病历信息失败");
				}
				progressbar.dismiss();
				
			}
		});
	}


	private void showview(List<CaseDetailsItem> listcasedtail) {
		// Group names and the detail map both come from the same item list and are handed to the
		// adapter together.
		final List<String> listGroupName=CaseDataService.getkey(listcasedtail);
		final Map<String,Map<String,String>> detailsmap=CaseDataService.getDetailsData(listcasedtail);
		adapter=new MyexpandableListAdapter(SelfCaseDetailsActivity.this,listGroupName,detailsmap);
		
		expandablelist.setAdapter(adapter);
		
		// Before any group is expanded, the item count equals the group count, so the loop opens
		// every group. For example, with 3 groups the count is 3 and groups 0 to 2 are expanded.
		int count=expandablelist.getCount();
		for(int i=0;i<count;i++){
			expandablelist.expandGroup(i);
		}
		
		// The header listener is attached only after the adapter exists, because
		// updatePinnedHeader reads group names from it.
		initEvent();
	}


	private void initEvent() {
		expandablelist.setOnHeaderUpdateListener(new  PinnedHeaderExpandableListView.OnHeaderUpdateListener() {
			
			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
				// firstVisibleGroupPos indexes the adapter's groups, so the pinned header shows
				// the name of the group currently at the top.
				String groupname=(String) adapter.getGroup(firstVisibleGroupPos);
				TextView textView=(TextView) headerView.findViewById(R.id.tv_group);
				textView.setText(groupname);
			}
			
			@Override
			public View getPinnedHeader() {
				 // Inflates the group row layout with no parent, so the header looks like a group
				 // row; it is then given full-width, wrap-content list layout params.
				 ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);  
	             headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));  
				return headerView;
			}
		});
		
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}
	
	
	
}
