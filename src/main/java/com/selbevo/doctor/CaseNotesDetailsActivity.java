/*
 * Shows one medical case fetched by its id and lets the case's own doctor change single entries,
 * edit the title and description, save the whole record, or archive it. onCreate reads the case id
 * and calls getData. Its success callback fills the state fields, decides allowChange through
 * isAllowChangeCase, and only then builds the list through showview, which wires the listeners and
 * the submit footer. A tapped entry is posted at once by changeOneItem, and on success it is
 * stored in submitMapData and drawn by refreshView. submit and caseToFile finish the screen with
 * result 888 or 999, and text edits make back navigation ask first.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.selbevo.doctor.bean.BloodItem;
import com.selbevo.doctor.bean.CaseDetails;
import com.selbevo.doctor.bean.CaseDetailsC;
import com.selbevo.doctor.bean.CaseDetailsItem;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.Item;
import com.selbevo.doctor.myview.PinnedHeaderExpandableListView;
import com.selbevo.doctor.service.CaseDataService;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseNotesDetailsActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	
	@ViewInject(R.id.et_casetitle)
	private EditText et_casetitle;
	@ViewInject(R.id.et_casedescription)
	private EditText et_casedescription;
	@ViewInject(R.id.ll_head)
	private LinearLayout ll_head;

	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;
	
	/**
	 * Inflated and added as a list footer only when allowChange is true, so it stays null for
	 * read-only cases.
	 */
	private LinearLayout footersubmit;

	private MyexpandableListAdapter adapter = null;

	/**
	 * Case groups returned by the server, replaced on each load; a child's groupPosition indexes
	 * into this list here and into listGroupName in refreshView, so both are read by the same
	 * position.
	 */
	private List<CaseDetailsItem> listcasedtail = new ArrayList<CaseDetailsItem>();

	private List<BloodItem> listbloods = new ArrayList<BloodItem>();

	/**
	 * Maps an entry's English key to its submitted value; it is handed to CaseDataService in
	 * showview and overwritten after each successful single-entry change.
	 */
	private Map<String, String> submitMapData = new HashMap<String, String>();

	private List<String> listGroupName = new ArrayList<String>();
	/**
	 * Group name to a map of entry display name to shown value; refreshView writes the newly
	 * chosen value into it and the adapter reads from it.
	 */
	private Map<String, Map<String, String>> detailsmap = new HashMap<String, Map<String, String>>();

	/**
	 * Set true only in isAllowChangeCase when status is "0" and the case doctor id equals the
	 * stored uid; it gates the choice dialog, the footer and whether the text fields stay
	 * focusable.
	 */
	private boolean allowChange=false;//是否允许修改控制
	/**
	 * Any text change in the title or description sets this, even one that restores the original
	 * text; it is never reset.
	 */
	private boolean caseIsChange=false;//病例是否发生改变控制
	private String caseid = "";
	private String patientid = "";      //病例所属病人ID
	private String primary_des="";        //病例标题
	private String patients_des="";       //病例描述
	private String doctor_treat_msg="";   //此病例的处方
	public String currentCaseDoctorId = "";
	public String currentCaseDoctorName = "";
	/**
	 * Logged-in doctor id read from preferences in onCreate and compared with the case doctor id
	 * before archiving.
	 */
	public String uid = "";
	public String status = "";        //0代表可修改状态，1代表已归档不可修改的状态			
	/**
	 * Holds the case's add date from the server and is sent by caseToFile; changeOneItem and
	 * submit use a local variable of the same name holding the current time.
	 */
	private String timestamp="";      //病例的添加时间
	private SVProgressHUD progressbar;

	 /**
	  * Becomes true when getBloodInfo sees more than two records, that is three or more.
	  */
	 private boolean inputBloodTimeIsEnough=false;//心率血压记录次数是否达到3次以上，默认不够
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.casenotes_details);
		// Binds the @ViewInject fields and @OnClick methods; every view field is null before this
		// call.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.casenotes_details));
		back_button.setImageResource(R.drawable.icon_back);
		uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras caseid stays the empty string and is still sent as rid.
			caseid = bundle.getString("caseid");
		}
		progressbar = new SVProgressHUD(this);
		// The spinner is dismissed in both getData callbacks, whatever the outcome.
		progressbar.showWithStatus("正在加载...");
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initEvent() {
		// initEvent runs from showview after the fields are filled with server text, so the
		// initial setText calls do not mark the case as changed.
		et_casetitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				caseIsChange=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		et_casedescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				caseIsChange=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		expandablelist
				.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {

					@Override
					public void updatePinnedHeader(View headerView,
							int firstVisibleGroupPos) {
						// The pinned header shows the name of the group at the first visible
						// position; adapter is already set because showview assigns it before
						// calling initEvent.
						String groupname = (String) adapter
								.getGroup(firstVisibleGroupPos);
						TextView textView = (TextView) headerView
								.findViewById(R.id.tv_group);
						textView.setText(groupname);
					}

					@Override
					public View getPinnedHeader() {
						View headerView = getLayoutInflater()
								.inflate(R.layout.group, null);
						headerView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
						return headerView;
					}
				});

		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				TextView tv_sicknessname = (TextView) view
						.findViewById(R.id.tv_sicknessname);
				String sicknessname = (String) tv_sicknessname.getText();
				// A read-only case ignores taps, so no dialog and no request can start.
				if(allowChange){
					//可修改时才能查看 
					showSelectedDialogListView(sicknessname,groupPosition,childPosition);
				}
				// Returning false leaves the click unconsumed, so the list keeps its default
				// handling.
				return false;
			}
		});

	}

	

	private void showSelectedDialogListView(final String sicknessname,final int groupPosition,final int childPosition) {

		List<Item> listcaseitem = listcasedtail.get(groupPosition)
				.getGroupContent();
		// All three lookups are keyed by the tapped display name; items and arrkey are read with
		// the same index, so the dialog position which picks both the label and the value to
		// submit.
		final String sicknessEnglishName = CaseDataService
				.getSelectedEnglishName(listcaseitem, sicknessname);
		final String[] items = CaseDataService
				.getSelectedArr(listcaseitem, sicknessname);
		final String[] arrkey = CaseDataService.getkeyArr(listcaseitem,
				sicknessname);
		// A null or empty option array shows a toast instead of an empty dialog.
		if (items != null && items.length > 0) {
			new AlertDialog.Builder(this)
					.setTitle(sicknessname)
					.setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String one_submitvalue = arrkey[which];
									String one_select_chinesename = items[which];
									changeOneItem(sicknessEnglishName,one_submitvalue,groupPosition,sicknessname,one_select_chinesename);
								}
							}).show();
		} else {
			ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
		}
	}

	protected void changeOneItem(final String sicknessEnglishName,final String one_submitvalue, final int groupPosition,
			final String sicknessname, final String one_select_chinesename) {

		progressbar.showWithStatus("正在修改...");
		
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The case id, current status, English key and chosen value go out as query parameters,
		// followed by a 14-digit yyyyMMddHHmmss timestamp of now and the session token.
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("key", sicknessEnglishName);
		params.addQueryStringParameter("value", one_submitvalue);
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp=sdf.format(date);
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/updateSingleEntry";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(),
								"操作失败，请检测网络连接");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						Log.i("BaseActivity","****************会诊室返回结果result="+result);
						// An empty or non-JSON body shows a failure toast; a parsed reply whose
						// code is not "0" only dismisses the spinner, with no toast.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result,
									CommonC.class);
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								// An empty English key is not stored, yet the displayed value is
								// still refreshed.
								if(!TextUtils.isEmpty(sicknessEnglishName)){
									submitMapData.put(sicknessEnglishName,
											one_submitvalue);
								}
								// The screen is updated only after the server confirms, so what is
								// shown follows the server state.
								refreshView(groupPosition, sicknessname,
										one_select_chinesename);
							} 
						}
						else{
							ToastUtil.showToast(getApplicationContext(),
									"操作失败");
						}
						progressbar.dismiss();
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the spinner so it does not stay attached to a finished activity.
		progressbar.dismiss();

	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The case is requested by the token plus rid, the case id passed in the intent.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("rid", caseid);
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getCaseDetail";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							CaseDetailsC caseDetailsC = new Gson().fromJson(
									result, CaseDetailsC.class);
							// description is kept so it can be shown as the toast when the code is
							// not "0".
							String description=caseDetailsC.getDescription();
							if (caseDetailsC != null
									&& "0".equals(caseDetailsC.getCode())) {

								CaseDetails caseDetails = caseDetailsC
										.getResult();
								if (caseDetails != null) {
									listcasedtail = caseDetails.getpGroups();
									currentCaseDoctorId = caseDetails
											.getDoctor_id();
									currentCaseDoctorName = caseDetails
											.getDoctor_name();
									status = caseDetails.getStatus();
									patientid = caseDetails.getUserid();
									// Must run before showview, which reads allowChange to decide
									// whether to add the submit footer.
									isAllowChangeCase(currentCaseDoctorId,status);
									//解析病例血压数据
									listbloods=caseDetails.getpBloods();
									// The formatted text is not shown anywhere; the call matters
									// for setting inputBloodTimeIsEnough, and a null result for no
									// records counts as empty.
									if(!TextUtils.isEmpty(getBloodInfo(listbloods))){
										getBloodInfo(listbloods);
									}
									// A null or empty group list leaves the header hidden and the
									// list without adapter or listeners.
									if (listcasedtail != null&&listcasedtail.size()>0) {
										primary_des=caseDetails.getPrimary_des();
										patients_des=caseDetails.getPatients_des();
										ll_head.setVisibility(View.VISIBLE);
										// Non-focusable fields cannot be edited, so a read-only
										// case never sets caseIsChange.
										if(!allowChange){
											//不允许修改
											et_casetitle.setFocusable(false);
											et_casedescription.setFocusable(false);
										}
										et_casetitle.setText(primary_des);
										et_casedescription.setText(patients_des);
										timestamp=caseDetails.getAdddate();
										showview(listcasedtail);
									} 
								}

							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}
						progressbar.dismiss();
					}

				});
	}

	/**
	 * 根据当前登录的医生的身份和病例状态判断是否允许修改此病例的状态
	 */
	protected void isAllowChangeCase(String currentCaseDoctorId,String status) {
		//情况1：当前登录的医生不是病例的负责医生，不允许修改病例，并隐藏掉确认提交按钮；
		//情况2：当前登录的医生是病例的负责医生，则允许修改此病例状态为归档，完成医生看病任务；
		//情况3：已经是归档病例，禁止修改，也隐藏掉确认提交按钮；
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		// Status "0" means still editable; for example status "1", or a different doctor, hides
		// the top-right button and leaves allowChange false.
		if(status.equals("0")&&currentCaseDoctorId.equals(uid)){
			allowChange=true;
			tv_topright.setText("归档");
		}
		else{
			tv_topright.setVisibility(View.GONE);
		}
		
	}

/**
 * 获取血压的信息
 * @param mlistbloods
 * @return 
 */
	 protected  String getBloodInfo(List<BloodItem> mlistbloods) {
		 String result="";
		if(mlistbloods!=null&&mlistbloods.size()>0){
			// More than two entries means at least three blood pressure and heart rate readings.
			if(mlistbloods.size()>2){
				//说明心率血压已达3次以上
				inputBloodTimeIsEnough=true;
			}
			for(int i=0;i<mlistbloods.size();i++){
				BloodItem blooditem=mlistbloods.get(i);
				// Each record becomes a numbered line, starting at 1, with high pressure, low
				// pressure, heart rate and time, each line ending in a newline.
				result+=(i+1)+"   高压："+blooditem.getHyper()+"   低压："+blooditem.getHypo()+"   心率："+blooditem.getHeartrate()+"   时间："+blooditem.getAdddate()+"\n";
			}
			return result;
		}else{
			// Null or an empty list returns null rather than an empty string.
			return null;
		}
	}

	private void showview(List<CaseDetailsItem> listcasedtail) {

		// The group names and the per-group display maps both come from the same group list, which
		// keeps positions and names in step.
		listGroupName = CaseDataService.getkey(listcasedtail);
		detailsmap = CaseDataService.getDetailsDataAndsetSubmitData(
				listcasedtail, submitMapData);

		adapter = new MyexpandableListAdapter(this, listGroupName, detailsmap);
		// The adapter is created here, and the header and child listeners in initEvent depend on
		// it.
		expandablelist.setAdapter(adapter);
		initEvent();
		if(allowChange){
			//如果允许修改才能添加提交布局
			addFooterView();
		}
		
	}


	/**
	 * 描述：添加底部提交布局.
	 */
	private void addFooterView() {
		footersubmit = (LinearLayout) View
				.inflate(this, R.layout.add_newcase_submit, null);
		TextView tv_footer = (TextView) footersubmit
				.findViewById(R.id.tv_footer);
		tv_footer.setText("提交");
		// The footer's tv_footer text is set to the submit label and its click calls submit
		// directly, with no confirmation.
		expandablelist.addFooterView(footersubmit);

		tv_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

	}
	
	private void submit() {
		// The latest text field contents replace the values loaded from the server before sending.
		primary_des=et_casetitle.getText().toString();
		patients_des=et_casedescription.getText().toString();

		progressbar.showWithStatus("正在提交...");
		String para_arrays = "";
		for (Map.Entry<String, String> entry : submitMapData.entrySet()) {
			para_arrays += entry.getKey() + ":" + entry.getValue() + "|";
			Log.i("BaseActivity", "*************************************提交的键值是"
					+ entry.getKey() + "对应的值是" + entry.getValue());
		}
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp=sdf.format(date);
		
		// The record title is today's date in yyyy/MM/dd followed by a fixed suffix, so a
		// resubmission on another day gets a new title.
		SimpleDateFormat sdfTitle=new SimpleDateFormat("yyyy/MM/dd");
		String titleDate=sdfTitle.format(date);
		
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("userid", patientid);
		// Identifiers, status, timestamp and token travel in the query string, while the text
		// fields go in the form-encoded UTF-8 body.
		params.addQueryStringParameter("status", status);
		params.addBodyParameter("patients_title", titleDate+"病历记录");
		params.addBodyParameter("primary_des", primary_des);
		params.addBodyParameter("patients_des", patients_des);
		// The doctor id and name come from the logged-in user's preferences, not from the case
		// data.
		params.addQueryStringParameter("doctor_id", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addBodyParameter("doctor_name", SPUtil.getStringValue(getApplicationContext(), "name"));
		params.addBodyParameter("doctor_treat_msg",doctor_treat_msg);
		params.addQueryStringParameter("timestamp", timestamp);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/saveCaseRecord";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(),
								"保存失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result,
									CommonC.class);
							String description=commonC.getDescription();
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										"保存成功");
								// Result code 888 tells the caller the record was saved; any
								// failure keeps the screen open.
								setResult(888);
								finish();
							} else{
							ToastUtil.showToast(getApplicationContext(),
									description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"保存失败");
						}
						progressbar.dismiss();
					}

				});
	}

	private void refreshView(int groupPosition, String itemCaseName,
			String selectedValue) {
		// The group map is found through the group name at this position, and putting the display
		// name overwrites the old value in place.
		String groupName = listGroupName.get(groupPosition);
		Map<String, String> oneGroupMap = detailsmap.get(groupName);
		oneGroupMap.put(itemCaseName, selectedValue);
		if (adapter != null) {
			// notifyDataSetChanged makes the list redraw from detailsmap.
			adapter.notifyDataSetChanged();
		}
	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View v) {
		// Unsaved text edits route through the save prompt; otherwise the screen closes at once.
		if(caseIsChange){
			showIsSaveDialog();
		}
		else{
			finish();
		}
	}

	@OnClick({ R.id.tv_topright })
	private void tv_topright(View v) {
		// The button is hidden for other doctors, but the check is repeated here against the uid
		// read in onCreate.
		if(!currentCaseDoctorId.equals(uid)){
			ToastUtil.showToast(getApplicationContext(), "你无权归档该病历");
		}
		else{
			// Status "1" marks an already archived case.
			if(status.equals("1")){
				ToastUtil.showToast(getApplicationContext(), "此病历已经归档");
			}
			else{
				showIsCaseToFileDialog();
			}
		}
		
	}
	private void showIsCaseToFileDialog() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("病历归档后将不能修改，您确定要此病历归档吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										caseToFile();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
	}
	
	private void caseToFile() {
		primary_des=et_casetitle.getText().toString();
		patients_des=et_casedescription.getText().toString();
		progressbar.showWithStatus("正在归档...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// This request names the case with caseId, where the other requests use id or rid.
		params.addQueryStringParameter("caseId", caseid);
		params.addQueryStringParameter("status", status);
		
		Date date=new Date();
		SimpleDateFormat sdfTitle=new SimpleDateFormat("yyyy/MM/dd");
		String titleDate=sdfTitle.format(date);
		
		params.addBodyParameter("patients_title", titleDate+"病历记录");
		params.addBodyParameter("primary_des", primary_des);
		params.addBodyParameter("patients_des", patients_des);
		params.addBodyParameter("doctor_treat_msg", doctor_treat_msg);
		// Sends the case's original add date, not the current time.
		params.addQueryStringParameter("timestamp", timestamp);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/sortCaseRecord";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(),
								"归档失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result,
									CommonC.class);
							String description=commonC.getDescription();
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										"归档成功");
								// Result code 999 tells the caller the case was archived.
								setResult(999);
								finish();
							} else{
							ToastUtil.showToast(getApplicationContext(),
									description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"归档失败");
						}
						progressbar.dismiss();
					}

				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if(caseIsChange){
				showIsSaveDialog();
				// Returning false while the dialog is open keeps the activity from closing on this
				// back press.
				return false;
			}
			else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 如果有修改给用户提示用户提交修改
	 */
	private void showIsSaveDialog() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您确定要修改此病例吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Confirming runs submit, which closes the screen only if the save
								// succeeds.
								submit();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancelling discards the edits but still returns 888 and closes
								// the screen.
								setResult(888);
								finish();
							}
						}).show();
	}
}
