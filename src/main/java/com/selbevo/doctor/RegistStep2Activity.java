/*
 * Second registration screen for a doctor account: it collects contact, login and identity fields,
 * fills a province→city→area chain of spinners from three server lists, and posts the whole form
 * together with hospital and department values received in the launching Intent. onCreate binds
 * views, reads those extras, wires listeners in initEvent, starts the province load and refills
 * the text fields from values saved by saveTempData. Each spinner's selection clears the lower
 * levels and requests the next list, so the name lists and the bean lists stay index-aligned with
 * spinner positions. The code button runs a 60-second TimeCount while the SMS request is sent, and
 * bt_submit validates fields in a fixed order before submit sends the registration.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.bean.Area;
import com.selbevo.doctor.bean.City;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.Province;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.MD5Util;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistStep2Activity extends BaseActivity {

	@ViewInject(value = R.id.titleText)
	private TextView title;
	@ViewInject(value = R.id.back_button)
	private ImageView back_button;

	@ViewInject(value = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(value = R.id.et_code)
	private EditText et_code;
	@ViewInject(value = R.id.et_username)
	private EditText et_username;
	@ViewInject(value = R.id.et_password)
	private EditText et_password;
	@ViewInject(value = R.id.et_password_again)
	private EditText et_password_again;
	@ViewInject(value = R.id.et_realname)
	private EditText et_realname;
	@ViewInject(value = R.id.et_card_num)
	private EditText et_card_num;
	@ViewInject(value = R.id.et_email)
	private EditText et_email;
	@ViewInject(value = R.id.et_detailAddress)
	private EditText et_detailAddress;
	@ViewInject(value = R.id.rg_sex)
	private RadioGroup rg_sex;
	@ViewInject(value = R.id.sp_province)
	private Spinner sp_province;
	@ViewInject(value = R.id.sp_city)
	private Spinner sp_city;
	@ViewInject(value = R.id.sp_area)
	private Spinner sp_area;
	
	@ViewInject(value = R.id.cb_protocol)
	private CheckBox cb_protocol;
	
	@ViewInject(value = R.id.bt_getcode)
	private Button bt_getcode;
	@ViewInject(value = R.id.bt_submit)
	private Button bt_submit;
	
	/**
	 * Adapters for the lower two spinners are kept as fields so the selection listeners can notify
	 * them after clearing listCityName or listAreaName; they stay null until the first city or
	 * area list arrives, hence the null checks there.
	 */
	private ArrayAdapter<String> city_adapter;
	private ArrayAdapter<String> area_adapter;

	private String mobile = "";
	private String smscode = "";
	private String username = "";
	private String password = "";
	private String password_again = "";
	private String name = "";
	private String card_num;
	/**
	 * Value sent when the radio group never fires its listener; the listener overwrites it with 男
	 * for rt_male and 女 for any other checked id.
	 */
	private String sex = "男";
	private String address = "";
	/**
	 * province, city and area hold the display names last chosen in the spinners and are joined
	 * with detailAddress into address on submit; the province listener resets city and area to
	 * empty so a stale lower level never survives a province change.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	private String detailAddress = "";
	
	
	private String email;

	/**
	 * Hospital and department values arrive as Intent extras from the previous step and are
	 * forwarded unchanged in submit; they stay null when the Intent carries no extras.
	 */
	private String hospital_id;
	private String hospital_name;
	private String first_department;
	private String second_department;
	private String dep_title;
	private String certificates;
	private String professional;
	
	
	
	/**
	 * time locks bt_getcode during the countdown; progressbar is shared by the province load, the
	 * code request and submit.
	 */
	private TimeCount time;
	private SVProgressHUD progressbar;
	/**
	 * Bean lists from the last server responses; spinner positions index straight into them, so
	 * each list must keep the same order as the names shown in its spinner.
	 */
	private List<Province> listProvince=new ArrayList<Province>();
	private List<City> listCity=new ArrayList<City>();
	private List<Area> listArea=new ArrayList<Area>();
	/**
	 * Mirrors cb_protocol; bt_submit refuses to proceed while it is false.
	 */
	private boolean isagreeProtocol=false;

	/**
	 * Name lists backing city_adapter and area_adapter; showSPCity and showSPArea append to them,
	 * so they must be cleared before each new response or positions would stop matching listCity
	 * and listArea.
	 */
	private List<String> listCityName = new ArrayList<String>();
	private List<String> listAreaName = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_step2);// setContentView必须在ViewUtils.inject(this);之前调用
		ViewUtils.inject(this);
		title.setText("第二步");
		back_button.setImageResource(R.drawable.icon_back);

		// 60000 ms in total with a 1000 ms tick gives roughly sixty onTick calls, each relabelling
		// bt_getcode.
		time = new TimeCount(60000, 1000);
		progressbar = new SVProgressHUD(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hospital_id = bundle.getString("hospital_id");
			hospital_name = bundle.getString("hospital_name");
			first_department = bundle.getString("first_department");
			second_department = bundle.getString("second_department");
			dep_title = bundle.getString("dep_title");
			professional = bundle.getString("professional");
			certificates = bundle.getString("certificates");
		}

		initEvent();
		// getProvinceData only starts an asynchronous request, so showTempData runs at once and
		// the text fields are refilled while provinces are still loading; spinner choices are not
		// restored.
		getProvinceData();
		showTempData();
	}
	
	/**
	 * Restores the nine text fields from the tmp_ keys written by saveTempData, so a user
	 * returning from step 1 sees what they typed.
	 */
	private void showTempData() {
		et_phone.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_mobile"));
		et_code.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_smscode"));
		et_username.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_username"));
		et_password.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_password"));
		et_password_again.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_password_again"));
		et_realname.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_name"));
		et_card_num.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_card_num"));
		et_email.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_email"));
		et_detailAddress.setText(SPUtil.getStringValue(getApplicationContext(), "tmp_detailAddress"));
		
	}

	/**
	 * 获取省份数据
	 */
	private void getProvinceData() {
		// The loading indicator is dismissed in both callbacks, whether or not the reply parses.
		progressbar.showWithStatus("正在加载...");
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/eshop/shop/province", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A null, empty or non-JSON body gets the failure toast; valid JSON that yields no
				// entries gets the no-province-data toast instead.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type listType = new TypeToken<ArrayList<Province>>() {
					}.getType();
					listProvince = new Gson().fromJson(result, listType);
					if (listProvince != null && listProvince.size() > 0) {
						showSPProvince(listProvince);
					} else {
						ToastUtil.showToast(getApplicationContext(), "暂无省份数据");
					}
				} else {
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

	@SuppressWarnings("unchecked")
	private void showSPProvince(List<Province> listProvince) {
		// Builds a fresh name list in the same order as listProvince, so spinner position i maps
		// to listProvince.get(i) in the province listener.
		List<String> listProvinceName = new ArrayList<String>();
		for (int i = 0; i < listProvince.size(); i++) {
			String province = listProvince.get(i).getProvince();
			listProvinceName.add(province);
		}
		if (listProvinceName != null && listProvinceName.size() > 0) {
			ArrayAdapter<String> province_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					listProvinceName);
			province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(province_adapter);
		}

	}

	/**
	 * 获取城市数据
	 */
	private void getCityData(String provinceId) {
		RequestParams params = new RequestParams();
		// The ID of the selected province is sent as a query parameter; the reply replaces
		// listCity wholesale.
		params.addQueryStringParameter("province", provinceId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/eshop/shop/city", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("BaseActivity", "获取验证码成功******************" + responseInfo.result);
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type listType = new TypeToken<ArrayList<City>>() {
					}.getType();
					listCity = new Gson().fromJson(result, listType);
					if (listCity != null && listCity.size() > 0) {
						showSPCity(listCity);
					} else {
						ToastUtil.showToast(getApplicationContext(), "暂无市级数据");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取市级数据失败！");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取市级数据失败！");
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void showSPCity(List<City> listCity) {
		// Appends to listCityName instead of building a new list; alignment relies on the province
		// listener having cleared it first. Example: a province with 12 cities after a cleared
		// list yields positions 0 to 11 matching listCity.
		for (int i = 0; i < listCity.size(); i++) {
			String city = listCity.get(i).getCity();
			listCityName.add(city);
		}
		if (listCityName != null && listCityName.size() > 0) {
			// A new adapter is built for each response, replacing the one the listeners notify.
			city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					listCityName);
			city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(city_adapter);
		}

	}

	/**
	 * 获取区县数据
	 */
	private void getAreaData(String cityId) {
		RequestParams params = new RequestParams();
		// The ID of the selected city is sent as a query parameter; the reply replaces listArea
		// wholesale.
		params.addQueryStringParameter("city", cityId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/eshop/shop/area", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type listType = new TypeToken<ArrayList<Area>>() {
					}.getType();
					listArea = new Gson().fromJson(result, listType);
					if (listArea != null && listArea.size() > 0) {
						showSPArea(listArea);
					} else {
						ToastUtil.showToast(getApplicationContext(), "暂无县区数据");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取县区数据失败！");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取县区数据失败！");
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void showSPArea(List<Area> listArea) {
		// Same append rule as showSPCity; the city listener clears listAreaName before requesting
		// areas.
		for (int i = 0; i < listArea.size(); i++) {
			String area = listArea.get(i).getArea();
			listAreaName.add(area);
		}
		if (listAreaName != null && listAreaName.size() > 0) {
			area_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					listAreaName);
			area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_area.setAdapter(area_adapter);
		}

	}
	
	
	private void initEvent() {
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rt_male) {
					sex = "男";
				} else {
					sex = "女";
				}
			}
		});
		
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Clearing both lower name lists and notifying their adapters empties the city and
				// area spinners right away, before new cities arrive, and resetting city and area
				// keeps address from mixing an old selection with the new province.
				listCityName.clear();
				if (city_adapter != null) {
					city_adapter.notifyDataSetChanged();
				}
				city = "";
				
				listAreaName.clear();
				if (area_adapter != null) {
					area_adapter.notifyDataSetChanged();
				}
				area = "";

				// position indexes listProvince directly, which holds because showSPProvince built
				// the names in list order.
				province = listProvince.get(position).getProvince();
				String provinceId = listProvince.get(position).getProvinceID();
				getCityData(provinceId);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Only the area level is cleared here; the chosen province stays. city is read
				// from listCity, which the latest getCityData reply replaced.
				listAreaName.clear();
				if (area_adapter != null) {
					area_adapter.notifyDataSetChanged();
				}
				
				city = listCity.get(position).getCity();
				
				String cityId = listCity.get(position).getCityID();
				getAreaData(cityId);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		sp_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// area is taken from listArea, which is aligned with listAreaName as long as the
				// city listener cleared the names first.
				area = listArea.get(position).getArea();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isagreeProtocol=true;
				}else {
					isagreeProtocol=false;
				}
			}
		});
	}
	

	
	
	
	/**
	 * 查看注册协议
	 */
	@OnClick(value={R.id.tv_zhucexieyi})
	private void tv_zhucexieyi(View v){
		// Opens AboutUsActivity with type "4" to show the agreement text; this screen stays
		// underneath.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),AboutUsActivity.class);
		intent.putExtra("type", "4");
		startActivity(intent);
	}
	
	/**
	 * 返回
	 */
	@OnClick(value={R.id.back_button})
	private void click_back_button(View v){
		back();
	}

	
	/**
	 * 拦截手机返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same back() path as the title bar button instead of the
		// default handling; other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 返回
	 */
	private void back(){
		// Starts RegistStep1Activity and then writes the current field text through saveTempData;
		// this activity is not finished here.
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), RegistStep1Activity.class);
		startActivity(intent);
		saveTempData();
	}
	
	
	/**
	 * Writes each text field under its tmp_ key so showTempData can refill it later; spinner
	 * choices, sex and the protocol box are not saved.
	 */
	private void saveTempData() {
		SPUtil.setStringValue(getApplicationContext(), "tmp_mobile", et_phone.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_smscode", et_code.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_username", et_username.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_password", et_password.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_password_again", et_password_again.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_name", et_realname.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_card_num", et_card_num.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_email", et_email.getText().toString());
		SPUtil.setStringValue(getApplicationContext(), "tmp_detailAddress", et_detailAddress.getText().toString());
		
	}
	

	@OnClick(value = { R.id.bt_getcode })
	private void bt_getcode(View v) {
		// Whitespace anywhere in the number is removed, so "138 1234 5678" becomes "13812345678"
		// before the format check; bt_submit reads the field without this stripping.
		mobile = et_phone.getText().toString().trim().replaceAll("\\s*", "");
		if (!TextUtils.isEmpty(mobile)) {
			if (isMobileNO(mobile)) {
				// The countdown starts before the request is sent, so the button stays locked even
				// if the request then fails.
				time.start();
				sendAuthCode();
			} else {
				ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendAuthCode() {
		progressbar.showWithStatus("获取验证码...");
		RequestParams params = new RequestParams();
		SPUtil.getStringValue(getApplicationContext(), "uid");
		// The request carries type "1" and the stripped mobile number; the reply's description is
		// shown as a toast whether its code is "0" or not.
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("mobile", mobile);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/pcweb/user/getSmsCode", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("BaseActivity", "获取验证码成功******************" + responseInfo.result);
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Gson gson = new Gson();
					CommonC commonC = gson.fromJson(result, CommonC.class);
					String description = commonC.getDescription();
					if (commonC != null && "0".equals(commonC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), description);
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取验证码失败！");
				}
				progressbar.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取验证码失败！");
				progressbar.dismiss();
			}
		});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		/**
		 * Re-enables the button and relabels it so another code can be requested.
		 */
		public void onFinish() {
			bt_getcode.setText("重新验证");
			bt_getcode.setClickable(true);
		}

		/**
		 * Integer division truncates the remaining time, e.g. 45500 ms shows "45秒"; clickable is
		 * cleared again on every tick.
		 */
		public void onTick(long millisUntilFinished) {
			bt_getcode.setClickable(false);
			bt_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1 whose second digit is 3 to 9: "13812345678"
	 * matches, while "12812345678" and any 10-digit number do not.
	 */
	private boolean isMobileNO(String mobile) {

		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
	
	
	

	
	
	

	@OnClick(value = { R.id.bt_submit })
	private void bt_submit(View v) {
		// Fields are read raw, without trimming, and only mobile, code, password, name and the
		// protocol box are checked; username, card_num and email are sent as typed.
		mobile = et_phone.getText().toString();
		smscode = et_code.getText().toString();
		username = et_username.getText().toString();
		password = et_password.getText().toString();
		password_again = et_password_again.getText().toString();
		name = et_realname.getText().toString();
		card_num = et_card_num.getText().toString();
		email = et_email.getText().toString();
		detailAddress = et_detailAddress.getText().toString();
		// Checks run in this order and only the first failure is shown; e.g. mismatched passwords
		// of length 6 report the mismatch, not the length.
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.showToast(getApplicationContext(), "手机号码不能为空！");
		} else if (TextUtils.isEmpty(smscode)) {
			ToastUtil.showToast(getApplicationContext(), "验证码不能为空！");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(getApplicationContext(), "密码不能为空！");
		} else if (!password.equals(password_again)) {
			ToastUtil.showToast(getApplicationContext(), "两次密码输入不一致！");
		} else if (password.length() < 8) {
			ToastUtil.showToast(getApplicationContext(), "密码不能少于8位！");
		} else if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(getApplicationContext(), "真实姓名不能为空！");
		} else if (isNotChinese(name)) {
			ToastUtil.showToast(getApplicationContext(), "姓名必须为中文！");
		} else if(!isagreeProtocol){
			ToastUtil.showToast(getApplicationContext(), "请同意医生注册服务协议！");
		} else {
			// Empty parts drop out of the concatenation: with no area chosen, address is province
			// + city + detailAddress.
			address = province+city+area+detailAddress;
			submit();
		}
	}

	/**
	 * 验证用户名格式 true为合法
	 */
	public static boolean checkUsername(String username) {

		// matches() needs the whole string to fit, so this accepts 4 to 16 ASCII letters or
		// digits: "doc01" passes, "ab" and "doc_01" do not.
		String regex = "([a-zA-Z0-9]{4,16})";

		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(username);

		return m.matches();

	}

	/**
	 * 提交
	 */
	private void submit() {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Parameters are split between the request body and the query string; the password goes
		// through MD5Util.MD5 before it is added.
		params.addBodyParameter("username", username);
		String md5password = MD5Util.MD5(password);
		params.addQueryStringParameter("password", md5password);
		params.addBodyParameter("name", name);
		params.addQueryStringParameter("card_num", card_num);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("address", address);
		params.addQueryStringParameter("email", email);
		params.addQueryStringParameter("hospital_id", hospital_id);
		params.addBodyParameter("hospital_name", hospital_name);
		params.addBodyParameter("first_department", first_department);
		params.addBodyParameter("second_department", second_department);
		params.addBodyParameter("dep_title", dep_title);
		params.addQueryStringParameter("certificates", certificates);
		params.addBodyParameter("professional", professional);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("smscode", smscode);
		// type "5" is sent with the registration; the form encoding set below applies to the body
		// parameters.
		params.addQueryStringParameter("type", "5");

		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

		String url = "http://203.0.113.10:8080/online/pcweb/user/register";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "注册失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "提交之后*************************************result=" + result);

				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Gson gson = new Gson();
					CommonC commonC = gson.fromJson(result, CommonC.class);
					String description = commonC.getDescription();
					// On code "0" the activity returns result code 666 to its caller and closes;
					// any other code shows the server's description and keeps the form open.
					if (commonC != null && "0".equals(commonC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "注册成功，请等待管理员审核通过后登陆！");
						setResult(666);
						finish();
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "注册失败！");
				}
				progressbar.dismiss();
			}

		});

	}

	/**
	 * 判断字符串中是否含有非中文字符
	 */
	public boolean isNotChinese(String s) {
		// Returns false for null or blank input, otherwise true as soon as one character fails
		// isChinese; e.g. "Li" stops at 'L' (65), which is below the lower bound.
		boolean flag = false;
		if (s == null || "".equals(s.trim())) {
			return flag;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!isChinese(s.charAt(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public boolean isChinese(char c) {
		// Compares the char's numeric value against two inclusive bounds.
		int v = c;
		return v >= 19968 && v <= 171941;
	}

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	public static boolean isIDCard(String idCard){
		// Accepts 15 to 18 characters: a nonzero first digit, 13 to 16 more digits and one final
		// letter or digit; "123456789012345" matches, while any string starting with 0 does not.
		String reg="[1-9]\\d{13,16}[a-zA-Z0-9]{1}";
		return Pattern.matches(reg, idCard);
	}
}
