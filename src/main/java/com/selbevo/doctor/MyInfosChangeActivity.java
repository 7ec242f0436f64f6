/*
 * Lets a doctor edit their department, position title, specialty, practice experience and card
 * number, then posts the changes to a server. onCreate fills the fields from intent extras, seeds
 * the select* fields with the incoming values, loads the hospital's departments and builds the
 * title spinner. The department reply feeds two linked spinners: a first-level name list and a map
 * from each first-level name to its second-level names. Spinner listeners keep the select* fields
 * current, and save() reads them when posting.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.Department;
import com.selbevo.doctor.bean.DepartmentItem;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfosChangeActivity extends BaseActivity{

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.sp_firstpart)
	private Spinner sp_firstpart;
	@ViewInject(R.id.sp_secondpart)
	private Spinner sp_secondpart;
	@ViewInject(R.id.sp_positiontitle)
	private Spinner sp_positiontitle;
	@ViewInject(R.id.et_profession)
	private EditText et_profession;
	@ViewInject(R.id.et_practice_experience)
	private EditText et_practice_experience;
	@ViewInject(R.id.et_cardno)
	private EditText et_cardno;
	private SVProgressHUD progressbar;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	// Selectable position titles of a doctor
	private static final String [] positionTitlearr = new String [] {"医士","医师","主治医师","副主任医师","主任医师"};  
	/**
	 * First-level department names in server order; spinner positions index straight into this
	 * list.
	 */
	private List<String> listFirstPartName = new ArrayList<String>();
	/**
	 * Maps each first-level name to its second-level names. A name repeated in the reply keeps
	 * only the last department's list.
	 */
	private Map<String,List<String>> mapFirstToSecond = new HashMap<String,List<String>>();
	private String professional;
	private String practice_experience;
	private String cardno;
	/**
	 * The three intent* values are the selections passed in by the caller. They are used only to
	 * find the initial spinner positions.
	 */
	private String intentFirstPartName;
	private String intentSecondPartName;
	private String intentDepTitle;
	/**
	 * Both indexes stay 0 when no name matches, so the spinners then open on their first entries.
	 */
	private int firstPartIndex;
	private int secondPartIndex;
	/**
	 * The values save() posts. They start as the intent values, so an unchanged spinner still
	 * sends the incoming value, or null if the extras lacked it.
	 */
	protected String selectFirstPartName;
	protected String selectSecondPartName;
	protected String selectpositiontitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_myinfoschange);
		// Must run after setContentView so the @ViewInject fields resolve. Otherwise the setText
		// calls below would hit null views.
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			intentFirstPartName = bundle.getString("intentFirstPartName");
			intentSecondPartName = bundle.getString("intentSecondPartName");
			intentDepTitle = bundle.getString("intentDepTitle");
			professional = bundle.getString("professional");
			practice_experience = bundle.getString("practice_experience");
			cardno = bundle.getString("cardno");
		}
		if (!TextUtils.isEmpty(professional)) {
			et_profession.setText(professional);
		}
		if (!TextUtils.isEmpty(practice_experience)) {
			et_practice_experience.setText(practice_experience);
		}
		if (!TextUtils.isEmpty(cardno)) {
			et_cardno.setText(cardno);
		}
		// Seeding here means a failed department request still saves the original department
		// names.
		selectFirstPartName = intentFirstPartName;
		selectSecondPartName = intentSecondPartName;
		selectpositiontitle = intentDepTitle;
		progressbar = new SVProgressHUD(this);
		title.setText(getResources().getString(R.string.my_infos_change));
		back_button.setImageResource(R.drawable.icon_back);
		// The request is asynchronous, so showSpTitle runs before the department spinners are
		// filled.
		getDepartmentData();
		showSpTitle();
	}

	private void showSpTitle() {
		ArrayAdapter<String> positontitle_adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, positionTitlearr);  
		positontitle_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		sp_positiontitle.setAdapter(positontitle_adapter);
		// Defaults to 0 when intentDepTitle is null or not in the array. The loop keeps the last
		// match, for example index 2 when the incoming title equals the third entry.
		int dpTitleIndex = 0;
		for(int i=0;i<positionTitlearr.length;i++){
			if (positionTitlearr[i].equals(intentDepTitle)) {
				dpTitleIndex = i;
			}
		}
		sp_positiontitle.setSelection(dpTitleIndex,true);
	}

	/**
	 * Listeners are attached only after the department request finishes. A successful load
	 * attaches them twice, once in showSPView and again in onSuccess, and each call replaces the
	 * earlier listeners.
	 */
	private void initEvent(){
		sp_firstpart.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a first-level item swaps the second spinner's whole list, so
				// selectSecondPartName is updated by the second listener once the new adapter
				// reports its selection.
				selectFirstPartName = listFirstPartName.get(position);
				secondSpViewChange(selectFirstPartName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		sp_secondpart.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up the list of the currently selected first-level name. This relies on
				// that name being a key put by showSPView.
				selectSecondPartName = mapFirstToSecond.get(selectFirstPartName).get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		sp_positiontitle.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectpositiontitle = positionTitlearr[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void getDepartmentData() {
		progressbar.showWithStatus("正在加载...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The hospital id comes from shared preferences and is sent as the query parameter id.
		String hospitalid = SPUtil.getStringValue(getApplicationContext(), "hospital_id");
		params.addQueryStringParameter("id", hospitalid);
		String url = "http://203.0.113.10:8080/online/pcweb/user/getHospitaldep";
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// initEvent runs on failure too, so the title spinner still records user changes.
				// With no department data, the department spinners have no items to select.
				initEvent();
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "获取科室信息失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result =responseInfo.result;
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){  
					Type type = JsonUtils.getType(ModelListC.class, Department.class);
					ModelListC<Department> departmentC = new Gson().fromJson(result, type);
					String description = departmentC.getDescription();
					// Only code "0" counts as success; any other code shows the server's
					// description. A success with an empty list leaves the department spinners
					// empty.
					if (departmentC!=null && "0".equals(departmentC.getCode())) {
						List<Department>listdepartment = departmentC.getResult();
						if(listdepartment!=null&&listdepartment.size()>0){
							showSPView(listdepartment);
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				// The progress dialog is dismissed on every path of onSuccess, including
				// unparsable or empty replies, which are silently ignored.
				initEvent();
				progressbar.dismiss();
			}
		});
	}

	protected void showSPView(List<Department> listdepartment) {
		// Builds both the first-level list and the name-to-children map in one pass. Along the way
		// it records where the incoming first and second names sit.
		for(int i=0;i<listdepartment.size();i++){
			String firstPartName = listdepartment.get(i).getName();
			if (firstPartName.equals(intentFirstPartName)) {
				firstPartIndex = i;
			}
			listFirstPartName.add(firstPartName);
			List<String> listSecondPartName = new ArrayList<String>();
			List<DepartmentItem> listSecondDep = listdepartment.get(i).getDep();
			if (listSecondDep!=null&&listSecondDep.size()>0) {
				for(int j=0;j<listSecondDep.size();j++){
					String secondPartName = listSecondDep.get(j).getName();
					// Every department's children are scanned. The index kept is the position of
					// the last matching child name found in any department.
					if (secondPartName.equals(intentSecondPartName)) {
						secondPartIndex = j;
					}
					listSecondPartName.add(secondPartName);
				}
			}
			mapFirstToSecond.put(firstPartName, listSecondPartName);
		}
		// Resets the selected first-level name to the matched department, or the first one when
		// nothing matched.
		selectFirstPartName = listdepartment.get(firstPartIndex).getName();
		ArrayAdapter<String> firstpart_adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, listFirstPartName);  
		firstpart_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		sp_firstpart.setAdapter(firstpart_adapter);
		sp_firstpart.setSelection(firstPartIndex,true);
		// Fills the second spinner from the chosen first-level entry's children. This must happen
		// before setSelection with secondPartIndex, which indexes that list.
		String firstSelectName = listFirstPartName.get(firstPartIndex);
		ArrayAdapter<String> secondpart_adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, mapFirstToSecond.get(firstSelectName));  
		secondpart_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		sp_secondpart.setAdapter(secondpart_adapter);
		sp_secondpart.setSelection(secondPartIndex,true);
		initEvent();
	}

	/**
	 * Replaces the adapter instead of the data, so the second spinner restarts at its first item
	 * whenever the first-level choice changes.
	 */
	protected void secondSpViewChange(String firstSelectName) {
		ArrayAdapter<String> secondpart_adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, mapFirstToSecond.get(firstSelectName));  
		secondpart_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		sp_secondpart.setAdapter(secondpart_adapter);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}

	@OnClick(R.id.tv_save)
	private void tv_save(View view){
		// Copies the current text into the fields save() posts. Only specialty and experience are
		// required; an empty card number is still sent.
		professional = et_profession.getText().toString();
		practice_experience = et_practice_experience.getText().toString();
		cardno = et_cardno.getText().toString();
		// The checks run in order, so only the first empty field's message is shown.
		if (TextUtils.isEmpty(professional)){
			ToastUtil.showToast(getApplicationContext(), "专业特长不能为空！");
		}else if (TextUtils.isEmpty(practice_experience)) {
			ToastUtil.showToast(getApplicationContext(), "职业经历不能为空！");
		} else {
			save();
		}
	}

	private void save() {
		progressbar.showWithStatus("正在保存...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String docId = SPUtil.getStringValue(getApplicationContext(), "uid");
		// The token and doctor id go in the query string, and the edited values go in the
		// form-encoded body below.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("docId", docId);
		params.addBodyParameter("first_department",selectFirstPartName);
		params.addBodyParameter("second_department",selectSecondPartName);
		params.addBodyParameter("dep_title", selectpositiontitle);
		params.addBodyParameter("professional", professional);
		params.addBodyParameter("practice_experience", practice_experience);
		params.addBodyParameter("cardno", cardno);
		// Form encoding with an explicit UTF-8 charset keeps non-ASCII department and title names
		// intact in the body.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/updateDocInfo";
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "保存失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result =responseInfo.result;
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){  
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					String description = commonC.getDescription();
					// On code "0" the server's description is shown and the screen closes. Any
					// other code keeps the screen open so the user can retry.
					if (commonC!=null && "0".equals(commonC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), description);
						finish();
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				// The progress dialog is dismissed even when the reply is empty or not valid JSON,
				// in which case nothing else is shown.
				progressbar.dismiss();
			}
		});
	}
}
