/*
 * Runs the first page of a doctor's registration. It loads provinces from the server, then loads
 * cities and districts as each spinner changes, searches hospitals for the chosen region, loads
 * that hospital's two-level departments, and lets the user pick a title and upload a cropped
 * certificate photo. Each selection level clears the lists below it, so the state strings
 * (province, city, area, hospital_id, first_department, second_department) follow the current
 * chain. The certificate photo goes from the picker or the camera to CropImageActivity and then to
 * an upload, and the string the server returns is kept in certificates. Submitting checks the
 * hospital and the first department, then passes the collected values to RegistStep2Activity.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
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
import com.selbevo.doctor.bean.Department;
import com.selbevo.doctor.bean.DepartmentItem;
import com.selbevo.doctor.bean.Hospital;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.bean.Province;
import com.selbevo.doctor.bean.UploadAvatarC;
import com.selbevo.doctor.utils.FileUtils;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册第一步
 */
public class RegistStep1Activity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; both
	 * PHOTO_PICKED_WITH_DATA and CAMERA_WITH_DATA lead on to a CAMERA_CROP_DATA request.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 选择本地图片
	private static final int CAMERA_CROP_DATA = 3022;// 裁剪
	private static final int CAMERA_WITH_DATA = 3023;// 拍照
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.sp_positiontitle)
	private Spinner sp_positiontitle;
	@ViewInject(R.id.sp_hospital)
	private Spinner sp_hospital;

	@ViewInject(R.id.sp_firstpart)
	private Spinner sp_firstpart;

	@ViewInject(R.id.sp_secondpart)
	private Spinner sp_secondpart;

	@ViewInject(R.id.et_strongpoint)
	private EditText et_strongpoint;
	@ViewInject(R.id.iv_certificates)
	private ImageView iv_certificates;
	/**
	 * One HUD shared by the province, hospital, department and upload requests, each dismissing it
	 * in its callbacks; the city and area requests never show it.
	 */
	private SVProgressHUD progressbar;
	private BitmapUtils bitmapUtils;

	// 地址
	@ViewInject(R.id.sp_province)
	private Spinner sp_province;

	@ViewInject(R.id.sp_city)
	private Spinner sp_city;
	@ViewInject(R.id.sp_area)
	private Spinner sp_area;
	/**
	 * Both stay null until the first city or area list arrives, which is why the listeners
	 * null-check them before notifyDataSetChanged.
	 */
	private ArrayAdapter<String> city_adapter;
	private ArrayAdapter<String> area_adapter;

	/**
	 * listProvince is indexed directly by the province spinner position; listCity and listArea are
	 * indexed by position - 1 because their spinners start with "全部". Each one is replaced
	 * wholesale by the Gson result.
	 */
	private List<Province> listProvince = new ArrayList<Province>();
	private List<City> listCity = new ArrayList<City>();
	private List<Area> listArea = new ArrayList<Area>();
	/**
	 * The title spinner's position indexes this array directly to set dep_title.
	 */
	private static final String[] positionTitlearr = new String[] { "医士",
			"医师", "主治医师", "副主任医师", "主任医师" };
	/**
	 * An empty string means nothing is chosen at that level; the value is sent as-is in the
	 * hospital search body.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	/**
	 * Holds the hospitals from the last search; listhospitalName has "请选择" at index 0, so spinner
	 * position p maps to listhospital.get(p - 1).
	 */
	private List<Hospital> listhospital = new ArrayList<Hospital>();
	// 医院名称列表
	private List<String> listhospitalName = new ArrayList<String>();
	// 一级科室下拉框
	private ArrayAdapter<String> firstpart_adapter;
	// 二级科室下来框
	private ArrayAdapter<String> secondpart_adapter;
	// 一级科室名称列表
	private List<String> listFirstPartName = new ArrayList<String>();
	// 当前显示的二级科室名称列表
	private List<String> listSecondPartName = new ArrayList<String>();
	private String selectFirstPartName;// 选择的一级科室名称
	// <一级科室，二级科室名称列表>
	private Map<String, List<String>> mapFirstToSecond = new HashMap<String, List<String>>();

	/**
	 * Filled from the hospital spinner; on submit, typed text can replace hospital_name and
	 * first_department.
	 */
	private String hospital_id;
	private String hospital_name;
	private String first_department = "";
	private String second_department = "";
	private String dep_title;
	private String professional;
	/**
	 * Result string from a successful upload; it stays null if nothing was uploaded and is passed
	 * to step two as-is.
	 */
	private String certificates;
	@ViewInject(R.id.et_hospital_name)
	private EditText et_hospital_name;
	@ViewInject(R.id.et_first_department)
	private EditText et_first_department;

	// 裁剪选择照片
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * mCurrentPhotoFile is set when the camera launches and read back on CAMERA_WITH_DATA; path
	 * holds the cropped file, which is uploaded, then deleted on upload failure or on destroy.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Null until setImageFile runs from showDialog; doTakePhoto is reached only through that
	 * dialog, so the directory is set by the time it is used.
	 */
	private File PHOTO_DIR = null;
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_step1);
		//注入view和事件
		ViewUtils.inject(this);
		// The view fields are usable here only because inject ran on the previous line.
		title.setText("第一步");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		bitmapUtils = new BitmapUtils(this);
		// Listeners are attached before the province adapter arrives, so the first province
		// selection reaches initEvent's listener and starts the city request.
		initView();
		initEvent();
		//从网络获取省份数据
		getProvinceData();
	}

	// 初始化数据,与用户交互
	private void initView() {
		// 显示职称等级数据
		ArrayAdapter<String> positontitle_adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, positionTitlearr);
		positontitle_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_positiontitle.setAdapter(positontitle_adapter);
	}

	// 初始化事件监听
	private void initEvent() {
		// 根据省份名称选择对应的ID并获取城市列表数据
		sp_province
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// The province list has no leading "全部", so position indexes listProvince
					// directly. Hospital, department, city and area data are cleared first, and
					// then cities for the new province id are requested.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 切换省份后初始化数据
						clearHospitalData();
						// listCityName backs city_adapter, so clearing it and notifying empties
						// the spinner in place, without building a new adapter.
						listCityName.clear();
						if (city_adapter != null)
							city_adapter.notifyDataSetChanged();
						city = "";
						listAreaName.clear();
						if (area_adapter != null)
							area_adapter.notifyDataSetChanged();
						area = "";

						province = listProvince.get(position).getProvince();
						String provinceId = listProvince.get(position)
								.getProvinceID();
						getCityData(provinceId);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 根据城市名称选择对应的ID并获取县区列表数据
		sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Position 0 is "全部": city becomes "" and no area request is made. Otherwise
					// position is shifted down by one, e.g. position 3 reads listCity.get(2) and
					// requests that city's districts.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 切换城市后初始化数据
						clearHospitalData();
						listAreaName.clear();
						if (area_adapter != null)
							area_adapter.notifyDataSetChanged();

						if (position == 0) {
							city = "";
						} else {
							position = position - 1;
							city = listCity.get(position).getCity();
							String cityId = listCity.get(position).getCityID();
							getAreaData(cityId);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 根据地区名称选择对应的ID
		sp_area.setOnItemSelectedListener(new OnItemSelectedListener() {
					// Position 0 ("全部") leaves area as ""; position 1 reads listArea.get(0). The
					// hospital data is cleared afterwards because the search region has changed.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							area = "";// 全部
						} else {
							area = listArea.get(position - 1).getArea();
						}
						clearHospitalData();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 根据医院名称选择相应医院的ID，并获取相应科室
		sp_hospital
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// 当选择医院时，将科室数据清空
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Hospital and department state is reset before the branch, so choosing
						// "请选择" leaves hospital_id and hospital_name empty.
						hospital_id = "";
						hospital_name = "";
						first_department = "";
						second_department = "";
						listFirstPartName.clear();
						mapFirstToSecond.clear();
						if (firstpart_adapter != null)
							firstpart_adapter.notifyDataSetChanged();
						listSecondPartName.clear();
						if (secondpart_adapter != null)
							secondpart_adapter.notifyDataSetChanged();

						if (position == 0) {// 请选择
						} else {// 某个医院
							// Index is shifted past "请选择", e.g. position 1 is the first hospital;
							// the department request starts before the id and name are stored, but
							// its callback runs later.
							Hospital hospital = listhospital.get(position - 1);
							// 得到该医院的科室列表
							getDepartmentData(hospital.getId());
							hospital_id = hospital.getId();
							hospital_name = hospital.getName();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 一级科室
		sp_firstpart.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Second-level data and both department strings are reset first, so
						// position 0 leaves them empty.
						listSecondPartName.clear();
						if (secondpart_adapter != null)
							secondpart_adapter.notifyDataSetChanged();
						first_department = "";
						second_department = "";
						if (position == 0) {
							// 请选择
						} else {
							// listFirstPartName also has "请选择" at index 0, so position is used
							// without an offset.
							selectFirstPartName = listFirstPartName
									.get(position);
							first_department = selectFirstPartName;
							secondSpViewChange(selectFirstPartName);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 获取二级科室
		sp_secondpart
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The list copied from mapFirstToSecond starts with "请选择", so position
						// indexes it directly and 0 gives "".
						second_department = position == 0 ? "" : listSecondPartName.get(position);// 0为请选择
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 职称等级
				sp_positiontitle
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// dep_title stays null until this listener receives a selection.
								dep_title = positionTitlearr[position];
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
	}

	// 获取医院列表数据
	private void getHospitalData() {
		// Sends the current province, city and area names as form fields and parses the reply as
		// ModelListC<Hospital>; only code "0" counts as success.
		progressbar.showWithStatus("正在查询...");
		HttpUtils http=new HttpUtils();
		// 新建一个请求
		RequestParams params = new RequestParams();
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("area", area);
		Log.i("BaseActivity", "***************获取医院列表数据result="+province+city+area);
		// Form encoding with charset UTF-8 for the Chinese place names.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url =
				"http://203.0.113.1:8080/online/pcweb/user/getHospital";
		
		http.send(HttpMethod.POST,url,params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException httpException, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "获取医院信息失败");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type objectType = JsonUtils.getType(ModelListC.class, Hospital.class);
									ModelListC<Hospital> hospitalC = new Gson().fromJson(result, objectType);
							// 判断状态是否正常.
							String description = hospitalC.getDescription();
							// Code "0" with a non-empty list rebuilds the hospital spinner, an
							// empty list shows a toast, and any other code shows the server's
							// description.
							if (hospitalC != null
									&& "0".equals(hospitalC.getCode())) {
								// 得到结果集,并在设置
								listhospital = hospitalC.getResult();
								if (listhospital != null
										&& listhospital.size() > 0) {
									showSPHospitalView();
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											"该地区还没有合作的医院！");
								}
							} else {// 错误提示信息
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						} 
						// Reached on every success path, including an empty or non-JSON body, so
						// the HUD is always dismissed.
						progressbar.dismiss();
					}
				});
	}

	/**
	 * Null until the first successful search; clearHospitalData null-checks it.
	 */
	ArrayAdapter<String> hospital_adapter;

	/**
	 * 显示医院
	 */
	private void showSPHospitalView() {
		// Rebuilds the names as "请选择" followed by each hospital in order, so hospital i appears at
		// spinner position i + 1; each search gets a new adapter.
		listhospitalName.clear();
		listhospitalName.add("请选择");
		for (int i = 0; i < listhospital.size(); i++) {
			Hospital hospital = listhospital.get(i);
			listhospitalName.add(hospital.getName());
		}
		if (listhospitalName != null && listhospitalName.size() > 0) {
			hospital_adapter = new ArrayAdapter<String>(
					RegistStep1Activity.this,
					android.R.layout.simple_spinner_item, listhospitalName);
			hospital_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_hospital.setAdapter(hospital_adapter);
		}
	}

	// 获取科室列表数据
	private void getDepartmentData(String hospitalid) {
		// Sends the hospital id as a query-string parameter on a POST and parses
		// ModelListC<Department>; an empty list leaves the first-level spinner as the hospital
		// listener cleared it.
		progressbar.showWithStatus("查询科室...");
		HttpUtils http=new HttpUtils();
		// 新建一个请求
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", hospitalid);
		String url = "http://203.0.113.1:8080/online/pcweb/user/getHospitaldep";
		http.send(HttpMethod.POST,url,params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpException, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "获取科室信息失败");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type objectType = JsonUtils.getType(ModelListC.class, Department.class);
									ModelListC<Department> departmentC = new Gson()
											.fromJson(result, objectType);
							String description = departmentC.getDescription();
							if (departmentC != null
									&& "0".equals(departmentC.getCode())) {
								List<Department> listdepartment = departmentC.getResult();
								if (listdepartment != null
										&& listdepartment.size() > 0) {
									showFistDeptmentView(listdepartment);
								}
							} else {// 错误提示信息
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						}
						progressbar.dismiss();
					}
				});
	}

	// 展示一级科室下拉框
	protected void showFistDeptmentView(List<Department> listdepartment) {
		// Appends without clearing, relying on the hospital listener to have cleared the list and
		// the map just before the request. Example: department X with sub-departments Y and Z
		// gives the first list [请选择, X] and maps X to [请选择, Y, Z].
		listFirstPartName.add("请选择");
		for (int i = 0; i < listdepartment.size(); i++) {
			// 一级科室名称
			String firstPartName = listdepartment.get(i).getName();
			listFirstPartName.add(firstPartName);
			// 二级科室名称列表
			List<String> listSecondPartName = new ArrayList<String>();
			List<DepartmentItem> listSecondDep = listdepartment.get(i).getDep();
			listSecondPartName.add("请选择");
			if (listSecondDep != null && listSecondDep.size() > 0) {
				for (int j = 0; j < listSecondDep.size(); j++) {
					String secondPartName = listSecondDep.get(j).getName();
					listSecondPartName.add(secondPartName);
				}
			}
			mapFirstToSecond.put(firstPartName, listSecondPartName);
		}
		// A fresh adapter is set each time, so the spinner shows the newly built list.
		firstpart_adapter = new ArrayAdapter<String>(RegistStep1Activity.this,
				android.R.layout.simple_spinner_item, listFirstPartName);
		firstpart_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_firstpart.setAdapter(firstpart_adapter);
	}

	/**
	 * 一级科室变换，二级科室改变
	 */
	protected void secondSpViewChange(String firstSelectName) {
		// The key always exists because the name came from listFirstPartName, which is built from
		// the same names. addAll copies the entries, so later clears of listSecondPartName leave
		// the map's list intact.
		listSecondPartName.addAll(mapFirstToSecond.get(firstSelectName));
		secondpart_adapter = new ArrayAdapter<String>(RegistStep1Activity.this,
				android.R.layout.simple_spinner_item, listSecondPartName);
		secondpart_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_secondpart.setAdapter(secondpart_adapter);
	}

	@OnClick(R.id.tv_search_hospital)
	private void tv_search_hospital(View v) {
		// The search button is the only trigger for a hospital request, and it uses whatever
		// province, city and area strings are current.
		getHospitalData();
	}

	/**
	 * 清空医院及科室的数据
	 */
	private void clearHospitalData() {
		// 清空医院的后续数据
		listhospitalName.clear();
		// Each backing list is cleared and its adapter notified, which empties the spinners in
		// place.
		if (hospital_adapter != null)
			hospital_adapter.notifyDataSetChanged();
		// 清空科室的数据
		listFirstPartName.clear();
		mapFirstToSecond.clear();
		if (firstpart_adapter != null)
			firstpart_adapter.notifyDataSetChanged();
		listSecondPartName.clear();
		if (secondpart_adapter != null)
			secondpart_adapter.notifyDataSetChanged();
	}
	//返回键
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	//上传证件照片
	@OnClick(R.id.iv_certificates)
	private void iv_certificates(View v) {
		// The photo directory lives on external storage, so the dialog is offered only when that
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
			showDialog();
		else 
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
	}

	@SuppressWarnings("deprecation")
	private void showDialog() {
		// Creates PHOTO_DIR before any choice, so the camera branch has a directory to write into.
		setImageFile();
		new AlertDialog.Builder(this)
				.setTitle("上传照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of items: 0 is the local picker, 1 is the
						// camera.
						switch (which) {
						case 0:
							// 选择本地照片
							Intent intent = new Intent(RegistStep1Activity.this,
									PhotoSelectFragAty.class);
							// Single selection; the picker returns a "paths" list, of which only
							// the first entry is used.
							intent.putExtra("isMultiSelect", false);
							startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
							break;
						case 1:
							// 拍照
							doTakePhoto();// 用户点击了从照相机获取
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// Timestamped file in PHOTO_DIR. With EXTRA_OUTPUT the camera writes into that file,
			// so the result intent is not needed later. Any exception, such as no app handling the
			// capture intent, ends in the no-camera toast.
			String fileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));// 将拍照后的图片定义为临时图片
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
		}
	}
	//创建存放照片的目录
	private void setImageFile() {
		// Directory "zjkimage" under external storage; the result of mkdirs is not checked.
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "zjkimage");
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked for every request code before the RESULT_OK filter; 666 is not RESULT_OK, so
		// after finish() the next check returns.
		if (resultCode == 666) {
			finish();
		}

		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:

			if (data != null) {
				// A null paths list does nothing, and an empty first path shows a toast; otherwise
				// the chosen file goes to the cropper.
				ArrayList<String> paths = data
						.getStringArrayListExtra("paths");
				if (paths != null) {
					data.getData();
					String currentFilePath = paths.get(0);
					if (TextUtils.isEmpty(currentFilePath)) {
						ToastUtil.showToast(getApplicationContext(),
								"未在存储卡中找到这个文件");
						break;
					}
					Intent intent = new Intent(RegistStep1Activity.this,
							CropImageActivity.class);
					intent.putExtra("PATH", currentFilePath);
					startActivityForResult(intent, CAMERA_CROP_DATA);
				}
			}
			break;
		case CAMERA_WITH_DATA:// 未裁剪保存的相片路径
			// Reads the file chosen when the camera was launched, since the image was written
			// there rather than returned in data.
			String currentFilePath2 = mCurrentPhotoFile.getPath();
			Log.i("BaseActivity", "********************路径currentFilePath2="
					+ currentFilePath2);
			Intent intent2 = new Intent(RegistStep1Activity.this,
					CropImageActivity.class);
			intent2.putExtra("PATH", currentFilePath2);
			startActivityForResult(intent2, CAMERA_CROP_DATA);
			break;
		// 3022,获取裁剪图片并上传到服务器
		case CAMERA_CROP_DATA:
			// The cropper returns the cropped file under "PATH"; only a non-empty path shows the
			// HUD and starts the upload.
			path = data.getStringExtra("PATH");
			Log.i("BaseActivity", "********************路径path=" + path);
			if (null != path && !"".equals(path)) {
				progressbar.showWithStatus("正在上传...");
				uploadCertificate();// 上传到服务器
			}
			break;
		}
	}

	/**
	 * 上传证件照片到服务器
	 */
	private void uploadCertificate() {
		RequestParams params = new RequestParams();
		SPUtil.getStringValue(getApplicationContext(), "uid");
		// The file is sent as a multipart body field named "file".
		params.addBodyParameter("file", new File(path));
		HttpUtils http = new HttpUtils();
		// Connection and socket timeouts are both 60 * 1000 = 60000 ms.
		http.configTimeout(60 * 1000);
		http.configSoTimeout(60 * 1000);
		http.send(HttpMethod.POST,// 上传证件照片
				"http://203.0.113.1:8080/online/pcweb/user/uploadFile",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("BaseActivity", "上传成功******************"+responseInfo.result);
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Success needs a JSON body, code "0" and a non-empty result;
							// certificates takes the result even when it is empty, which then
							// shows "上传失败！".
							UploadAvatarC uploadAvatarC = new Gson().fromJson(result,
									UploadAvatarC.class);
							// 判断状态是否正常.
							if (uploadAvatarC != null && "0".equals(uploadAvatarC.getCode())) {
								// 得到结果集,并展示
								certificates = uploadAvatarC.getResult();
								if (!TextUtils.isEmpty(certificates)) {
								ToastUtil.showToast(getApplicationContext(),
										"上传成功！");
								// Shows the local cropped file in the certificate image view
								// rather than anything fetched from the server.
								bitmapUtils.display(iv_certificates, path);
								} else {
									ToastUtil.showToast(getApplicationContext(),
											"上传失败！");
								}
								
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"上传失败！");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"上传失败！");
						}
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "上传失败！");
						progressbar.dismiss();
						// Removes the local cropped file; path still holds its string afterwards.
						FileUtils.delete(path);
					}
				});
	}

	private void getProvinceData() {
		// The reply is a bare JSON array read with a TypeToken of ArrayList<Province>, replacing
		// listProvince; a non-empty list fills the province spinner.
		progressbar.showWithStatus("正在加载...");
		RequestParams params = new RequestParams();
		HttpUtils http=new HttpUtils();
		http.send(HttpMethod.POST,"http://203.0.113.1:8080/eshop/shop/province",params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type listType = new TypeToken<ArrayList<Province>>() {
							}.getType();
							listProvince = new Gson()
									.fromJson(result, listType);
							if (listProvince != null
									&& listProvince.size() > 0) {
								showSPProvince(listProvince);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无省份数据");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取省份数据失败！");
						}
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取省份数据失败！");
						progressbar.dismiss();
					}
				});
	}

	private void showSPProvince(List<Province> listProvince) {
		// Names are kept in the same order as listProvince with no leading entry, so spinner
		// positions map one-to-one.
		List<String> listProvinceName = new ArrayList<String>();
		for (int i = 0; i < listProvince.size(); i++) {
			String province = listProvince.get(i).getProvince();
			listProvinceName.add(province);
		}
		if (listProvinceName != null && listProvinceName.size() > 0) {
			ArrayAdapter<String> province_adapter = new ArrayAdapter<String>(
					RegistStep1Activity.this,
					android.R.layout.simple_spinner_item, listProvinceName);
			province_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(province_adapter);
		}
	}

	private void getCityData(String provinceId) {
		// Sends the province id as a query-string parameter and replaces listCity with the parsed
		// array; unlike the province request, no HUD is shown.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("province", provinceId);
		HttpUtils http=new HttpUtils();
		http.send(HttpMethod.POST,"http://203.0.113.1:8080/eshop/shop/city",params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)
						&& JsonUtils.isGoodJson(result)) {
					Type listType = new TypeToken<ArrayList<City>>() {
					}.getType();
					listCity = new Gson()
							.fromJson(result, listType);
					if (listCity != null
							&& listCity.size() > 0) {
						showSPCity(listCity);
					} else
						ToastUtil.showToast(
								getApplicationContext(),
								"暂无市级数据");
				} else
					ToastUtil.showToast(getApplicationContext(),
							"获取市级数据失败！");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),
						"获取市级数据失败！");
			}
		});
	}

	private List<String> listCityName = new ArrayList<String>();

	private void showSPCity(List<City> listCity) {
		// Appends after "全部" without clearing, relying on the province listener having emptied
		// listCityName first; each call sets a new adapter.
		listCityName.add("全部");
		for (int i = 0; i < listCity.size(); i++) {
			String city = listCity.get(i).getCity();
			listCityName.add(city);
		}
		if (listCityName != null && listCityName.size() > 0) {
			city_adapter = new ArrayAdapter<String>(
					RegistStep1Activity.this,
					android.R.layout.simple_spinner_item, listCityName);
			city_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(city_adapter);
		}
	}

	private void getAreaData(String cityId) {
		// Same pattern as getCityData, keyed by the city id, and it replaces listArea.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("city", cityId);
		HttpUtils http=new HttpUtils();
		http.send(HttpMethod.POST,"http://203.0.113.1:8080/eshop/shop/area",params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)
						&& JsonUtils.isGoodJson(result)) {
					Type listType = new TypeToken<ArrayList<Area>>() {
					}.getType();
					listArea = new Gson()
							.fromJson(result, listType);
					if (listArea != null
							&& listArea.size() > 0) {
						showSPArea(listArea);
					} else
						ToastUtil.showToast(
								getApplicationContext(),
								"暂无县区数据");
				} else
					ToastUtil.showToast(getApplicationContext(),
							"获取县区数据失败！");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),
						"获取县区数据失败！");
			}
		});
	}

	private List<String> listAreaName = new ArrayList<String>();

	private void showSPArea(List<Area> listArea) {
		// Relies on the city listener having emptied listAreaName; "全部" at index 0 is why the area
		// listener subtracts one.
		listAreaName.add("全部");
		for (int i = 0; i < listArea.size(); i++) {
			String area = listArea.get(i).getArea();
			listAreaName.add(area);
		}
		if (listAreaName != null && listAreaName.size() > 0) {
			area_adapter = new ArrayAdapter<String>(
					RegistStep1Activity.this,
					android.R.layout.simple_spinner_item, listAreaName);
			area_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_area.setAdapter(area_adapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the cropped certificate file and blanks the temporary registration values when
		// the activity is destroyed.
		FileUtils.delete(path);
		//清除注册信息页面保存的数据
		clearTempData();
	}

	private void clearTempData() {
		// Blanks nine tmp_ keys by writing empty strings rather than removing them.
		SPUtil.setStringValue(getApplicationContext(), "tmp_mobile","");
		SPUtil.setStringValue(getApplicationContext(), "tmp_smscode","");
		SPUtil.setStringValue(getApplicationContext(), "tmp_username","");
		SPUtil.setStringValue(getApplicationContext(), "tmp_password","");
		SPUtil.setStringValue(getApplicationContext(), "tmp_password_again", "");
		SPUtil.setStringValue(getApplicationContext(), "tmp_name", "");
		SPUtil.setStringValue(getApplicationContext(), "tmp_card_num","");
		SPUtil.setStringValue(getApplicationContext(), "tmp_email", "");
		SPUtil.setStringValue(getApplicationContext(), "tmp_detailAddress", "");
	}

	@OnClick(R.id.bt_submit)
	private void click_submit(View v) {
		professional = et_strongpoint.getText().toString();
		String inputHospitalName = et_hospital_name.getText().toString();
		String inputFirstDepartment = et_first_department.getText().toString();
		// Typed text overrides the spinner. Example: choosing hospital A in the spinner but typing
		// B sends hospital_name B with A's hospital_id still set.
		if (!TextUtils.isEmpty(inputHospitalName))
			hospital_name = inputHospitalName;
		if (!TextUtils.isEmpty(inputFirstDepartment))
			first_department = inputFirstDepartment;
		// Only a hospital (id or name) and a first-level department are required; second
		// department, title, specialty and certificates may be empty or null.
		if (TextUtils.isEmpty(hospital_id) && TextUtils.isEmpty(hospital_name)) {
			ToastUtil.showToast(getApplicationContext(), "请选择（或输入）所属医院名称！");
		} else if (TextUtils.isEmpty(first_department)) {
			ToastUtil.showToast(getApplicationContext(), "请选择（或输入）所属一级科室名称！");

		} else {
			//将信息传到下一步
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					RegistStep2Activity.class);
			intent.putExtra("hospital_id", hospital_id);
			intent.putExtra("hospital_name", hospital_name);
			intent.putExtra("first_department", first_department);
			intent.putExtra("second_department", second_department);
			intent.putExtra("dep_title", dep_title);
			intent.putExtra("professional", professional);
			intent.putExtra("certificates", certificates);
			// Request code 111; in onActivityResult, only the 666 result-code check applies to
			// this request.
			startActivityForResult(intent, 111);
		}
	}
}
