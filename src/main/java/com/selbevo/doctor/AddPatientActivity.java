/*
 * Runs the screen where a doctor enters a new patient and posts it to the server. onCreate loads
 * the layout, injects the annotated views, builds the job and education spinners and wires the
 * listeners. It then starts two requests: the province list and the doctor's contract-cost list.
 * Choosing a province loads its cities, and choosing a city loads its districts, each step
 * refilling the next spinner. The listeners copy choices into fields, and submit runs checkIsOk on
 * the text inputs before sending all fields as one form POST; a reply with code "0" closes the
 * screen.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.bean.Area;
import com.selbevo.doctor.bean.City;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ContractCost;
import com.selbevo.doctor.bean.ModelConsulListC;
import com.selbevo.doctor.bean.Province;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddPatientActivity extends BaseActivity{
	/**
	 * The order of this array matches the sp_job entries, so the job listener can read the chosen
	 * label as jobarr[position].
	 */
	private static final String[] jobarr={"计算机/互联网/通信","生产/工艺/制造","医疗/护理/制药","金融/银行/投资/保险","商业/服务业/个体经营","文化/广告/传媒",
		"娱乐/艺术/表演","法律/法务","教育/培训","公务员/行政/事业单位","模特","空姐","学生","其他"};
	/**
	 * Same position-to-label rule as jobarr, used by the sp_edu listener to fill education.
	 */
	private static final String[] eduarr={"小学","初中","高中","中专","大专","本科","硕士","博士"};
	@ViewInject(R.id.back_button) private ImageView back_button;
	@ViewInject(R.id.titleText) private TextView title;
	//输入框
	@ViewInject(R.id.et_name) private EditText et_name;//姓名
	@ViewInject(R.id.rg_sex) private RadioGroup rg_sex;//性别
	private String name = "";//姓名
	private String sex = "C1a";//性别 男=C1a 女=C1b
	private String birthday = "";//出生日期
	private String certificate = "";//身份证
	private String tel = "";//电话
	private String address = "";//地址
	private String email = "";//邮箱
	private String job = "";//职业
	private String education = "";//学历
	private String note = "";//备注
	/**
	 * Keeps "0" unless the starting intent carries extras; then it is replaced by the "origin"
	 * extra.
	 */
	private String origin = "0";//患者来源
	//签约费用
	private String issign = "0";//标识是否签约
	/**
	 * Filled from the first cost entry when the cost list arrives, then from each spinner pick,
	 * and reset to empty when rt_no is checked; cost below follows the same rule.
	 */
	private String costid = "";//费用标准ID
	private String cost = "";//费用标准
	/**
	 * Replaced by the server list on a successful cost response; sp_contract_fei positions index
	 * straight into it.
	 */
	private List<ContractCost> contractCostList = new ArrayList<ContractCost>();
	@ViewInject(R.id.rg_contract) private RadioGroup rg_contract;
	@ViewInject(R.id.tv_contract_fei) private TextView tv_contract_fei;//费用
	@ViewInject(R.id.sp_contract_fei) private Spinner sp_contract_fei;//费用
	//选择框s
	@ViewInject(R.id.sp_job) private Spinner sp_job;
	@ViewInject(R.id.sp_edu) private Spinner sp_edu;
	//地址选择框
	@ViewInject(R.id.sp_province) private Spinner sp_province;//省份
	@ViewInject(R.id.sp_city) private Spinner sp_city;//市
	@ViewInject(R.id.sp_area) private Spinner sp_area;//区县
	/**
	 * Each of these three lists is replaced by the latest response, and the matching spinner's
	 * positions index into it, so a list and its spinner must always come from the same response.
	 */
	private List<Province> listProvince = new ArrayList<Province>();
	private List<City> listCity = new ArrayList<City>();
	private List<Area> listArea = new ArrayList<Area>();
	/**
	 * These three names are joined in front of the typed street address in checkIsOk.
	 */
	private String province = "";//国家、省份名称	
	private String city = "";//城市
	private String area = "";//地区	
	/**
	 * The same list objects back city_adapter and area_adapter, so clearing them and calling
	 * notifyDataSetChanged empties the spinner on screen.
	 */
	private List<String> listCityName = new ArrayList<String>();
	private List<String> listAreaName = new ArrayList<String>();
	/**
	 * Both stay null until the first city or district list is shown, which is why the listeners
	 * check them before notifying.
	 */
	private ArrayAdapter<String> city_adapter,area_adapter;
	@ViewInject(R.id.et_tel) private EditText et_tel;
	@ViewInject(R.id.phone_num_pwd) private EditText phone_num_pwd;//电话
	@ViewInject(R.id.et_address) private EditText et_address;//地址
	@ViewInject(R.id.et_identification) private EditText et_identification;//身份证
	@ViewInject(R.id.et_email) private EditText et_email;//邮箱
	@ViewInject(R.id.et_extra) private EditText et_extra;//附加说明
	
	@ViewInject(R.id.tv_birthday) private TextView tv_birthday;//生日
	@ViewInject(R.id.tv_ok) private TextView tv_ok;//确认
	@ViewInject(R.id.dpPicker) private DatePicker dpPicker;
	//提交
	@ViewInject(R.id.submit) private Button submit;
	//SVProgressHUD
	private SVProgressHUD progressbar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this call
		// has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题	
		//设置内容
		setContentView(R.layout.add_patient);
		ViewUtils.inject(this);//注入【必须要先setContentView再inject】否则报空指针错误
		title.setText(getResources().getString(R.string.add_patient));	
		back_button.setImageResource(R.drawable.icon_back);
		//SVProgressHUD
		progressbar = new SVProgressHUD(this);
		//获取上一页面传过来的参数
		Bundle bundle = this.getIntent().getExtras();		
		// Bundle.getString returns null when the key is absent, so extras without "origin" leave
		// origin null rather than "0".
		if (bundle != null) {
			origin = bundle.getString("origin");
		}
		Log.i("BaseActivity", " 患者来源是*************************************origin="+origin);
		initView();
		initEvent();
		// getProvinceData shows the progress HUD; the cost request below does not show it but
		// dismisses it too, so whichever reply comes first hides it.
		getProvinceData();
		getContractCostData();		
	}
	
	
	/**
	 * 显示职业和学历选择框
	 */
	private void initView() {
		//职业
		ArrayAdapter<String> job_adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, jobarr);			
		job_adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		sp_job.setAdapter(job_adapter);		
		ArrayAdapter<String> edu_adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, eduarr);			
		edu_adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		sp_edu.setAdapter(edu_adapter);		
	}


	/**
	 * 事件监听
	 */
	private void initEvent() {
		//生日监听
		dpPicker.init(2013, 8, 20, new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// DatePicker and Calendar both count months from zero while the "MM" pattern
				// prints them from one, e.g. year 1990, monthOfYear 0, day 5 gives "1990-01-05".
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth);
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		         tv_birthday.setText(df.format(calendar.getTime()));
			}
		});
		//签约费用是否显示
		rg_contract.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing rt_no hides the cost views and blanks costid and cost, so an unsigned
				// patient is submitted with empty cost fields.
				if(checkedId==R.id.rt_no){
					tv_contract_fei.setVisibility(View.GONE);
					sp_contract_fei.setVisibility(View.GONE);
					//未签约
					issign = "1";
					//费用信息
					costid = "";//费用标准ID
					cost = "";//费用标准
				}else{
					tv_contract_fei.setVisibility(View.VISIBLE);
					sp_contract_fei.setVisibility(View.VISIBLE);
					//签约
					issign = "0";
					//费用下拉框不会再次触发选中，取回当前所选的费用
					int position = sp_contract_fei.getSelectedItemPosition();
					// getSelectedItemPosition returns -1 when the spinner has no adapter or no
					// items, which happens if the cost list never arrived; the guard keeps the
					// list lookup from failing.
					if (position >= 0) {
						cost = contractCostList.get(position).getCost();
						costid = contractCostList.get(position).getId();
					}
				}
			}
		});
		//性别被选监听
		rg_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rt_male){
					sex = "C1a";
				}else{
					sex = "C1b";
				}
			}
		});
		//被签约费用监听
		sp_contract_fei.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions line up with contractCostList because showSPContractCost builds the
				// labels in the same order.
				ContractCost contractCost = contractCostList.get(position);
				cost = contractCost.getCost();
				costid = contractCost.getId();
				Log.i("BaseActivity", "选取的收费标准是****************cost="+cost);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//选择行业
		sp_job.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs when the user picks an item and also when the spinner reports its first
				// item after the adapter is set.
				job = jobarr[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}				
		});
		//选择教育程度
		sp_edu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				education = eduarr[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}				
		});
		//选择省份
		sp_province.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//清空城市和区县
				listCityName.clear();
				// Clearing the shared lists right away removes the old province's cities and
				// districts while the new request is still running.
				if (city_adapter != null) {
					city_adapter.notifyDataSetChanged();
				}
				city = "";
				listAreaName.clear();
				if (area_adapter != null) {
					area_adapter.notifyDataSetChanged();
				}
				area = "";
				
				// Only the display name is kept for the address; the ID is sent to the city
				// request.
				province = listProvince.get(position).getProvince();
				String provinceId = listProvince.get(position).getProvinceID();
				Log.i("BaseActivity", "********************地址是="+province+city+area);
				// Android reports the first item as selected after an adapter is set, so loading
				// cities here also ends up loading the districts of the first city.
				getCityData(provinceId);				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}				
		});
		
		//选择城市
		sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				//清空区县
				listAreaName.clear();
				// Only the district list is cleared here; the city list stays because its spinner
				// is the one being used.
				if (area_adapter != null) {
					area_adapter.notifyDataSetChanged();
				}
				// Picking a city leads to getAreaData, whose result fills sp_area and in turn sets
				// area.
				city = listCity.get(position).getCity();
				String cityId = listCity.get(position).getCityID();
				getAreaData(cityId);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}				
		});
		
		//选择地区
		sp_area.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// area completes the address prefix that checkIsOk adds to the typed address.
				area = listArea.get(position).getArea();
				Log.i("BaseActivity", "********************地址是="+province+city+area);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}				
		});
		
	}
	
	//获取被签约收费标准
	private void getContractCostData() {
		// Asks the server for the logged-in doctor's contract cost options, sending the saved
		// "uid" as id along with the token.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		//医生ID  token
		params.addQueryStringParameter("id", SPUtil.getStringValue(
				getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.1:8080/online/pcweb/hzcon/getSignedCost";
		// 创建post请求
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取签约费用信息失败，请检测网络连接");
				// Dismisses the HUD that getProvinceData showed, since both requests share it.
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取签约费用******************result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(
							ModelConsulListC.class, ContractCost.class);
					ModelConsulListC<ContractCost> contractCostC = new Gson()
							.fromJson(result, objectType);
					// This endpoint reports success with code "1"; any other code leaves the
					// spinner empty and shows no message.
					if (null!=contractCostC && "1".equals(contractCostC.getCode())) {
						contractCostList = contractCostC.getResult();
						if (null!=contractCostList && contractCostList.size()>0) {
							//显示spinner
							showSPContractCost();
						}else{
							ToastUtil.showToast(getApplicationContext(), "请去我的界面设置签约费用");
						}
					}
				}
				// Runs on every reply, including an empty or unparsable one, so the HUD never
				// stays up after this request returns.
				progressbar.dismiss();
			}
		});
	}

	
	//开通签约数据
	private void showSPContractCost() {
		// Builds the spinner labels from contractCostList and sets the default cost before the
		// user touches the spinner.
		List<String> listContractCostName = new ArrayList<String>();
		for (int i = 0; i < contractCostList.size(); i++) {
			String day = contractCostList.get(i).getDay();
			String cost = contractCostList.get(i).getCost();
			String costid = contractCostList.get(i).getId();
			// The spinner opens on position 0, so the first entry becomes the default cost even if
			// its selection event never fires; the locals shadow the fields, hence the this.
			// prefix.
			if (i==0) {
				this.costid = costid;
				this.cost = cost;
			}
			// Each label reads days then price, e.g. day "30" and cost "200" give "30天200元".
			listContractCostName.add(i, day+"天"+cost+"元");
		}	
		if (null!=listContractCostName && listContractCostName.size()>0) {
			ArrayAdapter<String> contractCost_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listContractCostName);
			contractCost_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_contract_fei.setAdapter(contractCost_adapter);
		}
		
	}

	
	
	//获取省份数据
	private void getProvinceData(){		
		// Shown once here and hidden by whichever of the province or cost replies comes first.
		progressbar.showWithStatus("正在加载...");
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "http://203.0.113.1:8080/eshop/shop/province",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (null!=result&&!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
							// A TypeToken is needed because Gson cannot read the element type of a
							// generic list from a plain class literal.
							Type listType = new TypeToken<ArrayList<Province>>(){}.getType();					
							listProvince = new Gson().fromJson(result, listType);
							if (null!=listProvince&&listProvince.size()>0) {
								// Setting the province adapter makes the spinner select item 0,
								// which starts the city request for it.
								showSPProvince(listProvince);
							}else{
								ToastUtil.showToast(getApplicationContext(), "暂无省份数据");
							}										
						}else{
							ToastUtil.showToast(getApplicationContext(), "获取省份数据失败！");
						}	
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取省份数据失败！");
						progressbar.dismiss();
					}
				});		
	}
	
	//显示省数据
	private void showSPProvince(List<Province> listProvince) {
		// Builds a fresh name list for each call, unlike the city and district lists, which are
		// cleared and refilled in place.
		List<String> listProvinceName = new ArrayList<String>();
		for (int i = 0; i < listProvince.size(); i++) {
			String province = listProvince.get(i).getProvince();
			listProvinceName.add(province);
		}	
		if (null!=listProvinceName && listProvinceName.size()>0) {
			ArrayAdapter<String> province_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listProvinceName);
			province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(province_adapter);
		}
		
	}

	//给定省份查询城市数据
	private void getCityData(String provinceId){
		// Sends the chosen province ID as the "province" parameter; the reply replaces listCity
		// before the names are shown.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("province", provinceId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "http://203.0.113.1:8080/eshop/shop/city",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (null!=result&&!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
							Type listType = new TypeToken<ArrayList<City>>(){}.getType();					
							// listCity is replaced before showSPCity runs, so sp_city positions
							// index the new list.
							listCity = new Gson().fromJson(result, listType);
							if (null!=listCity&&listCity.size()>0) {
								showSPCity(listCity);
							}else{
								ToastUtil.showToast(getApplicationContext(), "暂无市级数据");
							}										
						}else{
							ToastUtil.showToast(getApplicationContext(), "获取市级数据失败！");
						}	
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取市级数据失败！");
					}
				});	
		
	}
	
	
	
	//显示市数据
	private void showSPCity(List<City> listCity) {
		// Names are added to the shared listCityName, which the province listener clears first;
		// without that clear, old cities would stay in front of the new ones.
		for (int i = 0; i < listCity.size(); i++) {
			String city = listCity.get(i).getCity();
			listCityName.add(city);
		}	
		if (null!=listCityName && listCityName.size()>0) {
			// A new adapter is made on each load, so the spinner selects item 0 again and loads
			// that city's districts.
			city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listCityName);
			city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(city_adapter);
		}
		
	}
	
	//给定城市查询区县数据
	private void getAreaData(String cityId){
		// Same flow as getCityData, one level down: the city ID goes in the "city" parameter and
		// the reply refills listArea.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("city", cityId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "http://203.0.113.1:8080/eshop/shop/area",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (null!=result&&!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
							Type listType = new TypeToken<ArrayList<Area>>(){}.getType();					
							listArea = new Gson().fromJson(result, listType);
							if (null!=listArea&&listArea.size()>0) {
								showSPArea(listArea);
							}else{
								ToastUtil.showToast(getApplicationContext(), "暂无县区数据");
							}										
						}else{
							ToastUtil.showToast(getApplicationContext(), "获取县区数据失败！");
						}	
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取县区数据失败！");
					}
				});	
		
	}
	
	//显示县区数据
	private void showSPArea(List<Area> listArea) {
		// Appends to listAreaName, which relies on the city or province listener having cleared it
		// before the request.
		for (int i = 0; i < listArea.size(); i++) {
			String area = listArea.get(i).getArea();
			listAreaName.add(area);
		}	
		if (null!=listAreaName && listAreaName.size()>0) {
			area_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,listAreaName);
			area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_area.setAdapter(area_adapter);
		}
	}
		
		
	
	
	/**
	 * Closes the screen without sending anything.
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}	
	
	/**
	 * Tapping the birthday text shows the picker and its confirm button; the text itself changes
	 * only through the picker's date listener.
	 */
	@OnClick(R.id.tv_birthday)
	private void tv_birthday(View v){
		tv_ok.setVisibility(View.VISIBLE);
		dpPicker.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * Hides the picker again; the date already shown stays as it is.
	 */
	@OnClick(R.id.tv_ok)
	private void tv_ok(View v){
		tv_ok.setVisibility(View.GONE);
		dpPicker.setVisibility(View.GONE);
	}	
	
	@OnClick(R.id.submit)
	private void submit(View v){
		submit();
	}
	
	/**
	 * 保存新增患者
	 */	
	private void submit() {
		// checkIsOk both validates the inputs and copies them into the fields, so it must run
		// before the parameters are built.
		if (checkIsOk()) {
			progressbar.showWithStatus("正在提交...");
			HttpUtils http = new HttpUtils();
			// The doctor ID and token go in the query string, while the patient data goes in the
			// form body.
			String docid = SPUtil.getStringValue(getApplicationContext(), "uid");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", getToken());
			params.addQueryStringParameter("id", docid);
			//姓名 性别 出生日期 身份证  电话 地址  邮箱  职业 教育程度  备注 来源
			params.addBodyParameter("name", name);
			params.addBodyParameter("sex", sex);
			params.addBodyParameter("birthday", birthday);
			params.addBodyParameter("certificate", certificate);
			params.addBodyParameter("tel", tel);
			params.addBodyParameter("address", address);
			params.addBodyParameter("email", email);
			params.addBodyParameter("job", job);
			params.addBodyParameter("education", education);
			params.addBodyParameter("note", note);
			params.addBodyParameter("origin", origin);
			//签约费用 是否签约 costid费用标准ID 费用标准
			params.addBodyParameter("issign", issign);
			params.addBodyParameter("costid", costid);
			params.addBodyParameter("cost", cost);
			
			// Declares the body as form-encoded UTF-8 so the Chinese text in the fields reaches
			// the server as sent.
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			String url = "http://203.0.113.1:8080/online/pcweb/ucenter/addNewPatient";
			// 创建post请求
			http.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast(getApplicationContext(), "新增患者失败，请重试");
							progressbar.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Log.i("BaseActivity", " 获取数据成功      *************************************"
									+ result);
							// Anything that is not well-formed JSON, including an empty reply,
							// gets the generic failure toast.
							if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
								CommonC commonC = new Gson().fromJson(
										result, CommonC.class);
								String description = commonC.getDescription();
								// This endpoint reports success with code "0"; only then does the
								// screen close.
								if (null!=commonC && "0".equals(commonC.getCode())) {		
									finish();
								}	
								// The server's description is shown both on success and on a
								// rejected request.
								ToastUtil.showToast(getApplicationContext(), description);
							}else{
								ToastUtil.showToast(getApplicationContext(), "新增患者失败，请重试");
							}
							progressbar.dismiss();
						}

					});
		}
	
	
		
	}

	private boolean checkIsOk() {
		// Returns true only when the name is not empty and the phone number is present and passes
		// checkMobile; each failure shows its own toast and the remaining inputs are not read.
		boolean ok = false;
		//姓名
		name = et_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(getApplicationContext(), "姓名不能为空");
		} else {
			// The phone is read only after the name passes, so an empty name reports that error
			// alone.
			tel = et_tel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				ToastUtil.showToast(getApplicationContext(), "联系电话不能为空");
			} else if(!checkMobile(tel)){
				ToastUtil.showToast(getApplicationContext(), "联系电话格式不正确");
			}else {
				// The birthday is taken from the label text, so it is sent as whatever the label
				// shows if the picker was never moved.
				birthday = tv_birthday.getText().toString();
				certificate = et_identification.getText().toString();
				address = et_address.getText().toString();
				// The typed address is read fresh each time before the region names are added,
				// e.g. province "P", city "C", area "A" and typed "Road 1" give "PCARoad 1".
				address = province+city+area+address;
				Log.i("BaseActivity", "******************填写地址是"+address);
				email = et_email.getText().toString();
				note = et_extra.getText().toString();
				
				ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * Matches a local part of letters, digits, underscore, hyphen or dot, then "@", then either
	 * dotted labels or a bracketed three-number prefix, and finally two to four letters or one to
	 * three digits with an optional closing bracket.
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);		
		return m.matches();
	}
	

	// 身份证号码的验证规则
	public static boolean isIDCard(String idCard) {
		// Needs a leading digit 1-9, then 13 to 16 digits, then one letter or digit, so valid
		// inputs are 15 to 18 characters long.
		String regex = "[1-9]\\d{13,16}[a-zA-Z0-9]{1}";
		return Pattern.matches(regex, idCard);
	}

	/**
	 * 手机号码正则表达式校验，可带+号国际区号前缀
	 */
	public static boolean checkMobile(String mobile) {
		// Pattern.matches tests the whole string: an optional "+" with digits, then "1", a digit
		// from 3 to 9 and nine more digits, e.g. "13812345678" and "+8613812345678" pass but
		// "12812345678" fails.
		String regex = "(\\+"+"\\d+)?1[3-9]\\d{9}$";
		return Pattern.matches(regex, mobile);
	}
	
}
