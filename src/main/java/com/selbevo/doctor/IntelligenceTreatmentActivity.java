/*
 * Shows one case's treatment for a doctor and lets them edit and submit a prescription. When
 * isIntelligence is "1" it also fetches a computed diagnosis and recommended prescription; in both
 * modes it loads the doctor's saved diagnosis, remark, photo and drugs for the case id and patient
 * id passed in the intent. Drugs are kept as Recipe objects in listrecipeObject and mirrored as
 * display strings in listrecipe, which the list adapter shows; showRecipes rebuilds those strings
 * after every add, edit or delete that AddRecipeActivity returns through onActivityResult. A photo
 * can be picked or taken, cropped and uploaded, and the name the server returns is kept in
 * attachment. Submitting encodes the drugs into one string and posts it with the text fields.
 */
package com.selbevo.doctor;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.DoctorRecipeAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.DoctorRecipe;
import com.selbevo.doctor.bean.Drug;
import com.selbevo.doctor.bean.IntelResultItem;
import com.selbevo.doctor.bean.IntelligenceRecipeResult;
import com.selbevo.doctor.bean.KeyValue;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.PresInfo;
import com.selbevo.doctor.bean.Recipe;
import com.selbevo.doctor.bean.UploadAvatarC;
import com.selbevo.doctor.utils.FileUtils;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IntelligenceTreatmentActivity extends BaseActivity {

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_intel_diagnoseresult)
	private TextView tv_intel_diagnoseresult;
	@ViewInject(R.id.tv_intel_recipes)
	private TextView tv_intel_recipes;
	@ViewInject(R.id.ll_patient_recipe)
	private LinearLayout ll_patient_recipe;
	@ViewInject(R.id.ll_intelligence_recipe)
	private LinearLayout ll_intelligence_recipe;
	@ViewInject(R.id.et_diagnose_result)
	private EditText et_diagnose_result;
	@ViewInject(R.id.et_remark)
	private EditText et_remark;
	@ViewInject(R.id.et_hand_pre)
	private EditText et_hand_pre;
	@ViewInject(R.id.lv_treatment)
	private ListView lv_treatment;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	@ViewInject(R.id.iv_upload)
	private ImageView iv_upload;
	private BitmapUtils bitmapUtils;

	/**
	 * Display strings, one per Recipe at the same index in listrecipeObject, plus a trailing
	 * "连续添加" row when isAllowChange is "1"; the adapter holds this exact list, so it is cleared
	 * and refilled rather than replaced.
	 */
	private List<String> listrecipe = new ArrayList<String>();
	/**
	 * Drugs that will be submitted, both those loaded from the server and those added or edited
	 * here.
	 */
	private List<Recipe> listrecipeObject = new ArrayList<Recipe>();
	private DoctorRecipeAdapter adapter = null;
	private SVProgressHUD progressbar;// 对话框

	private String caseid = "";
	private String patientid = "";
	private String timestamp = "";
	private String isAllowChange = "";
	private String isIntelligence = "";

	/**
	 * Position of the recipe opened for editing; the edit result (request 11) uses it to replace
	 * or delete that same entry.
	 */
	private int changeIndex = 0;// 修改处方时用到
	private String diagnoseResult = "";
	private String remark = "";
	private String hand_pre = "";
	/**
	 * Photo file name sent with the submission, set from the loaded prescription's photo path or
	 * from the upload response.
	 */
	private String attachment = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intelligence_treatment);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		progressbar = new SVProgressHUD(this);
		back_button.setImageResource(R.drawable.icon_back);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			caseid = bundle.getString("caseid");
			patientid = bundle.getString("patientid");
			timestamp = bundle.getString("timestamp");
			isAllowChange = bundle.getString("isAllowChange");
			isIntelligence = bundle.getString("isIntelligence");
		}
		// Only the non-computed branch changes panel visibility: it hides the computed-result
		// panel and shows the prescription panel and the submit button.
		if (isIntelligence.equals("1")) {
			title.setText("智能计算");
			getIntelligenceData();
		} else {
			title.setText("医生处方");
			ll_intelligence_recipe.setVisibility(View.GONE);
			ll_patient_recipe.setVisibility(View.VISIBLE);
			tv_submit.setVisibility(View.VISIBLE);
		}
		// Runs in both modes and answers asynchronously, so the list first shows only the add row
		// and is refilled when showDoctorSelfRecipe runs.
		getDoctorRecipeData();
		initEvent();
		// The add row is appended before the adapter is created so it is visible even if no drugs
		// load.
		if (isAllowChange.equals("1")) {
			listrecipe.add("连续添加");
		}
		initView();
		isAllowChangeView();
	}

	private void isAllowChangeView() {
		// Only the value "0" locks the screen; the diagnosis and remark fields lose focus and
		// submit is hidden, while other values leave them editable.
		if (!isAllowChange.equals("1")) {
			if (isAllowChange.equals("0")) {
				// 不可修改时，不可编辑、不可提交
				et_diagnose_result.setFocusable(false);
				et_remark.setFocusable(false);
				tv_submit.setVisibility(View.GONE);

			}
		}
	}

	private void initEvent() {
		lv_treatment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// When the value is "0", taps on the list do nothing.
				if (!isAllowChange.equals("0")) {// 不是不可修改，可查看
					// The last row is taken as the add row: with four drugs plus the add row,
					// listrecipe has five entries, so position 4 opens an empty form (request 10)
					// and positions 0 to 3 open the matching Recipe for editing (request 11).
					int index = listrecipe.size() - 1;
					if (position == index) {// 这里是“连续添加”，点击这个进入添加处方页面
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AddRecipeActivity.class);
						// "0" asks AddRecipeActivity for an empty form; "1" below asks for a form
						// filled from the extras.
						intent.putExtra("isChange", "0");
						startActivityForResult(intent, 10);
					} else {
						// 点击listview，根据position进入修改页面
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AddRecipeActivity.class);
						intent.putExtra("isChange", "1");
						changeIndex = position;
						Recipe recipe = listrecipeObject.get(position);
						intent.putExtra("medicinename", recipe.getName());// 传药品名称
						intent.putExtra("medicinesubmitvalue", recipe.getSubmitValue());// 传药品的提交值
						intent.putExtra("medicineQuantity", recipe.getMedicineQuantity());// 单次剂量
						intent.putExtra("medicineFrequency", recipe.getMedicineFrequency());// 药品频次
						startActivityForResult(intent, 11);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// The outer switch is on resultCode: RESULT_OK carries recipe and image results, and 444
		// is the delete result from the edit screen.
		switch (resultCode) {
		case Activity.RESULT_OK:// 添加或修改成功
			if (requestCode == 10) {// 添加
				Bundle bundle = data.getExtras();
				String medicinename = bundle.getString("medicinename");
				String medicinesubmitvalue = bundle.getString("medicinesubmitvalue");
				String medicineQuantity = bundle.getString("medicineQuantity");
				String medicineFrequency = bundle.getString("medicineFrequency");
				Recipe recipe = new Recipe(medicinename, medicinesubmitvalue, medicineQuantity, medicineFrequency);
				listrecipeObject.add(recipe);
				showRecipes(listrecipeObject);
			} else if (requestCode == 11) {// 修改
				// Removing and then inserting at the same index keeps the order; editing position
				// 2 of [A, B, C, D] gives [A, B, C', D].
				listrecipeObject.remove(changeIndex);
				Bundle bundle = data.getExtras();
				String medicinename = bundle.getString("medicinename");
				String medicinesubmitvalue = bundle.getString("medicinesubmitvalue");
				String medicineQuantity = bundle.getString("medicineQuantity");
				String medicineFrequency = bundle.getString("medicineFrequency");
				Recipe recipe = new Recipe(medicinename, medicinesubmitvalue, medicineQuantity, medicineFrequency);
				listrecipeObject.add(changeIndex, recipe);
				showRecipes(listrecipeObject);
			}

			// The image flow switches on requestCode; codes 10 and 11 match none of these
			// constants, so recipe results pass straight through.
			switch (requestCode) {
			// The picker is opened single-select, so only the first returned path is sent on to
			// cropping, whose result comes back as CAMERA_CROP_DATA.
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					ArrayList<String> paths = data.getStringArrayListExtra("paths");
					if (paths != null) {
						data.getData();
						String currentFilePath = paths.get(0);
						if (!TextUtils.isEmpty(currentFilePath)) {
							Intent intent = new Intent(this, CropImageActivity.class);
							intent.putExtra("PATH", currentFilePath);
							startActivityForResult(intent, CAMERA_CROP_DATA);
						} else {
							ToastUtil.showToast(getApplicationContext(), "未在存储卡中找到这个文件");
						}
					}
				}
				break;
			case CAMERA_CROP_DATA: {
				// The cropped file's path is kept in the field path, which uploadPic reads.
				path = data.getStringExtra("PATH");
				if (!TextUtils.isEmpty(path)) {
					progressbar.showWithStatus("正在上传...");
					uploadPic();
				}
				break;
			}
			case CAMERA_WITH_DATA:
				// The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so the path comes
				// from that field, set in doTakePhoto, rather than from the result intent.
				String currentFilePath = mCurrentPhotoFile.getPath();
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			}

			break;
		case 444:// 删除
			// A delete is applied only when it answers an edit request, since only then does
			// changeIndex point at the shown entry.
			if (requestCode == 11) {
				listrecipeObject.remove(changeIndex);
				showRecipes(listrecipeObject);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Each entry reads name, newline, then "单次剂量：" quantity "，用药频次：" frequency; a Recipe named A
	 * with "1粒（片）" and "早" gives "A\n单次剂量：1粒（片），用药频次：早".
	 */
	private void showRecipes(List<Recipe> listrecipeObject) {
		listrecipe.clear();
		for (int i = 0; i < listrecipeObject.size(); i++) {
			Recipe recipe = listrecipeObject.get(i);
			listrecipe.add(recipe.getName() + "\n单次剂量：" + recipe.getMedicineQuantity() + "，用药频次："
					+ recipe.getMedicineFrequency());
		}
		if (isAllowChange.equals("1")) {
			listrecipe.add("连续添加");
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		// The adapter is built once around listrecipe; later calls only notify it, which works
		// because the list object itself never changes.
		if (adapter == null) {
			adapter = new DoctorRecipeAdapter(this, listrecipe);
			lv_treatment.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 1、获取智能计算的诊断结果
	private void getIntelligenceData() {
		// The progress HUD is dismissed on every exit path of both callbacks.
		progressbar.showWithStatus("正在智能计算...");

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getWisDomResult";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************获取智慧诊疗数据result=" + result);
				// Empty or malformed JSON is rejected before Gson parses it.
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					progressbar.dismiss();
					return;
				}
				// A parameterized Type lets Gson fill ModelC's generic result as
				// IntelligenceRecipeResult instead of a generic map.
				Type objectType = JsonUtils.getType(ModelC.class, IntelligenceRecipeResult.class);// 创建Type
				ModelC<IntelligenceRecipeResult> intelligenceRecipeC = new Gson().fromJson(result, objectType); // 解析
				String description = intelligenceRecipeC.getDescription();
				// Code "0" means success; any other code shows the server's description.
				if (intelligenceRecipeC != null && "0".equals(intelligenceRecipeC.getCode())) {
					List<IntelResultItem> listIntelResultItem = intelligenceRecipeC.getResult().getValue();
					if (listIntelResultItem != null && listIntelResultItem.size() > 0) {
						showIntelligenceView(listIntelResultItem);
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), description);
				}
				progressbar.dismiss();
			}
		});
	}

	// 2、显示智能计算的诊断结果
	protected void showIntelligenceView(List<IntelResultItem> listIntelResultItem) {
		// This local diagnoseResult shadows the field, so the computed diagnosis is only displayed
		// and never submitted.
		String diagnoseResult = "";
		String recipeStr = "";
		for (IntelResultItem intelResultItem : listIntelResultItem) {
			String key = intelResultItem.getKey();
			List<KeyValue> listkeyvalue = intelResultItem.getValue();
			// Values are joined with newlines and no trailing one; values "a", "b", "c" give
			// "a\nb\nc".
			int size = listkeyvalue.size() - 1;
			String valueStr = "";
			for (int i = 0; i < listkeyvalue.size(); i++) {
				KeyValue keyvalue = listkeyvalue.get(i);
				if (i == size) {
					valueStr += keyvalue.getValue();
				} else {
					valueStr += keyvalue.getValue() + "\n";
				}
			}

			// Only the keys "诊断结果" and "推荐处方" are used; other keys are skipped, and a repeated key
			// keeps its last value.
			if (key.equals("诊断结果")) {
				diagnoseResult = valueStr;
			} else if (key.equals("推荐处方")) {
				recipeStr = valueStr;
			}
		}
		tv_intel_diagnoseresult.setText(diagnoseResult);// 显示诊断结果
		tv_intel_recipes.setText(recipeStr);// 显示智能诊断的处方
	}

	// 3、获取医生自己处方的数据
	private void getDoctorRecipeData() {
		// No progress HUD is shown for this load.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("uid", patientid);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/treatAndPres";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************获取医生处方result=" + result);
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					return;
				}

				Type objectType = JsonUtils.getType(ModelC.class, DoctorRecipe.class);// 创建Type
				ModelC<DoctorRecipe> doctorRecipeC = new Gson().fromJson(result, objectType); // 解析
				String description = doctorRecipeC.getDescription();
				if (doctorRecipeC != null && "0".equals(doctorRecipeC.getCode())) {
					PresInfo presInfo = doctorRecipeC.getResult().getPresInfo();
					// Only non-empty values overwrite the fields, so blank server values leave the
					// inputs as they are.
					if (presInfo != null) {
						String pres_result = presInfo.getPres_result();
						String remark = presInfo.getRemark();
						String attachment = presInfo.getAttachment();
						if (!TextUtils.isEmpty(pres_result)) {// 处方结果
							et_diagnose_result.setText(pres_result);
						}
						if (!TextUtils.isEmpty(remark)) {
							et_remark.setText(remark);
						}
						if (!TextUtils.isEmpty(attachment)) {// 照片
							// With a "|" present, the last character is dropped to get the image
							// path, and the text after the last "/" becomes the name resubmitted
							// later; "dir/a.jpg|" gives image "dir/a.jpg" and attachment "a.jpg".
							// Without "|", only the image is shown and the attachment field stays
							// unchanged.
							if (attachment.contains("|")) {
								String img = attachment.substring(0, attachment.length() - 1);
								int lastindex = img.lastIndexOf("/");
								IntelligenceTreatmentActivity.this.attachment = img.substring(lastindex + 1);
								attachment.split("|");
								bitmapUtils.display(iv_upload, img);
							} else {
								bitmapUtils.display(iv_upload, attachment);
							}
						}

						// Loaded drugs become Recipe entries, which are then shown in the list.
						List<Drug> listDrug = presInfo.getDrugs();
						if (listDrug != null && listDrug.size() > 0) {
							showDoctorSelfRecipe(listDrug);
						}
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), description);
				}
			}
		});
	}

	// 4、显示医生自己的处方数据
	protected void showDoctorSelfRecipe(List<Drug> listDrug) {
		// Entries are appended to listrecipeObject without clearing it first.
		for (int i = 0; i < listDrug.size(); i++) {
			Drug drug = listDrug.get(i);
			String medicineFrequency = drug.getDrugs_frequent();
			// Frequency codes "0", "4" and "3" become their labels; any other value is shown
			// unchanged, and tv_submit maps the labels back to the same codes.
			if (medicineFrequency.equals("0")) {
				medicineFrequency = "早";
			} else if (medicineFrequency.equals("4")) {
				medicineFrequency = "早晚";
			} else if (medicineFrequency.equals("3")) {
				medicineFrequency = "早中晚";
			}
			// The trimmed dose gets the "粒（片）" suffix only for 0.5, 1, 1.5, 2 and 2.5; tv_submit
			// strips exactly these five back to the bare numbers.
			String medicineQuantityStr = drug.getDrugs_does().trim();
			String medicineQuantity = medicineQuantityStr;
			if (medicineQuantityStr.equals("0.5")) {
				medicineQuantity = "0.5粒（片）";
			} else if (medicineQuantityStr.equals("1")) {
				medicineQuantity = "1粒（片）";
			} else if (medicineQuantityStr.equals("1.5")) {
				medicineQuantity = "1.5粒（片）";
			} else if (medicineQuantityStr.equals("2")) {
				medicineQuantity = "2粒（片）";
			} else if (medicineQuantityStr.equals("2.5")) {
				medicineQuantity = "2.5粒（片）";
			}
			// The drug code is stored as the submit value, the first field of each encoded entry.
			Recipe recipe = new Recipe(drug.getDrugs_name(), drug.getDrugs_code(), medicineQuantity, medicineFrequency);
			listrecipeObject.add(recipe);
		}
		showRecipes(listrecipeObject);
	}

	// 返回
	@OnClick(value = R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	// 提交（医生自己添加的处方）
	@OnClick(value = R.id.tv_submit)
	private void tv_submit(View view) {
		// These fields are stored in members because submit reads them when building the request.
		diagnoseResult = et_diagnose_result.getText().toString();
		remark = et_remark.getText().toString();
		hand_pre = et_hand_pre.getText().toString();

		// An empty diagnosis stops the submission; otherwise at least one drug is required.
		if (TextUtils.isEmpty(diagnoseResult)) {
			ToastUtil.showToast(getApplicationContext(), "请输入诊断结果！");
		} else {
			// 1、有处方就提交，没有就提示添加处方
			if (listrecipeObject != null && listrecipeObject.size() > 0) {
				// 2、有处方需要处理
				String recipeStrs = "";
				for (int i = 0; i < listrecipeObject.size(); i++) {
					Recipe recipe = listrecipeObject.get(i);
					// Labels are turned back into the codes the server expects; unknown labels are
					// sent as they are.
					String medicineFrequencyStr = recipe.getMedicineFrequency();
					String medicineFrequency = medicineFrequencyStr;
					if (medicineFrequencyStr.equals("早")) {
						medicineFrequency = "0";
					} else if (medicineFrequencyStr.equals("早晚")) {
						medicineFrequency = "4";
					} else if (medicineFrequencyStr.equals("早中晚")) {
						medicineFrequency = "3";
					}

					String medicineQuantityStr = recipe.getMedicineQuantity();
					String medicineQuantity = medicineQuantityStr;
					if (medicineQuantityStr.equals("0.5粒（片）")) {
						medicineQuantity = "0.5";
					} else if (medicineQuantityStr.equals("1粒（片）")) {
						medicineQuantity = "1";
					} else if (medicineQuantityStr.equals("1.5粒（片）")) {
						medicineQuantity = "1.5";
					} else if (medicineQuantityStr.equals("2粒（片）")) {
						medicineQuantity = "2";
					} else if (medicineQuantityStr.equals("2.5粒（片）")) {
						medicineQuantity = "2.5";
					}

					// Entries are "submitValue|name|frequency|quantity" joined by "$"; Recipe(A,
					// c1, "1粒（片）", "早") then Recipe(B, c2, "0.5粒（片）", "早中晚") gives
					// "c1|A|0|1$c2|B|3|0.5".
					if (i == 0) {
						recipeStrs = recipe.getSubmitValue() + "|" + recipe.getName() + "|" + medicineFrequency + "|"
								+ medicineQuantity;
					} else {
						recipeStrs = recipeStrs + "$" + recipe.getSubmitValue() + "|" + recipe.getName() + "|"
								+ medicineFrequency + "|" + medicineQuantity;
					}
				}
				// 3、提交
				Log.i("BaseActivity", "***********************提交的  处方  串  recipeStrs=" + recipeStrs);
				submit(recipeStrs);
			} else {
				ToastUtil.showToast(getApplicationContext(), "请添加处方！");
			}
		}

	}

	/**
	 * Ids, timestamp, attachment and token go in the query string, while diagnosis, remark,
	 * handwritten text and the drug string go in the form body.
	 */
	private void submit(String recipeStrs) {
		progressbar.showWithStatus("正在提交...");

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", caseid);
		params.addQueryStringParameter("uid", patientid);
		params.addQueryStringParameter("timestamp", timestamp);
		params.addBodyParameter("content", diagnoseResult);
		params.addBodyParameter("remark", remark);
		params.addBodyParameter("hand_pre", hand_pre);
		params.addBodyParameter("pres", recipeStrs);
		params.addQueryStringParameter("attachment", attachment);
		params.addQueryStringParameter("token", getToken());
		// 统一设置请求头类型
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/saveDiagnosticResults";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "保存失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************获取提交结果result=" + result);
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "保存失败");
					progressbar.dismiss();
					return;
				}

				CommonC commonC = new Gson().fromJson(result, CommonC.class);
				String description = commonC.getDescription();
				// On code "0" the screen closes and the toast is still shown through the
				// application context.
				if (commonC != null && "0".equals(commonC.getCode())) {
					finish();
					ToastUtil.showToast(getApplicationContext(), "保存成功");
				} else {
					ToastUtil.showToast(getApplicationContext(), description);
				}
				progressbar.dismiss();
			}
		});
	}

	@OnClick(value = R.id.iv_upload)
	private void iv_upload(View view) {
		// Photos are written under external storage, so an unmounted card stops the flow before
		// the dialog opens.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
			return;
		}
		showDialog();
	}

	private void showDialog() {
		// The photo directory is created before the dialog so doTakePhoto has a folder to write
		// into.
		initImageFile();
		new AlertDialog.Builder(this).setTitle("上传照片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 of items opens the single-select picker, and index 1 opens the camera.
				switch (which) {
				case 0:// 选择本地图片
					Intent intent = new Intent(IntelligenceTreatmentActivity.this, PhotoSelectFragAty.class);
					intent.putExtra("isMultiSelect", false);
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					break;
				case 1:// 拍照
					doTakePhoto();
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	// 拍照
	protected void doTakePhoto() {
		try {
			// A millisecond timestamp names the file, and mCurrentPhotoFile keeps it so the
			// CAMERA_WITH_DATA result can find it.
			String fileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
		}
	}

	private void initImageFile() {
		// The folder "zjkimage" sits at the root of external storage and is created when absent.
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + File.separator + "zjkimage");
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
	}

	private File mCurrentPhotoFile;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * These request codes differ from 10 and 11, so onActivityResult can tell the image flows from
	 * the recipe flows.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	private File PHOTO_DIR = null;

	/**
	 * Path of the cropped image, set by the crop result and read by uploadPic.
	 */
	private String path = "";

	private void uploadPic() {
		RequestParams params = new RequestParams();
		SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("token", getToken());
		// The cropped file is sent as the multipart part "file", with both timeouts raised to 60
		// seconds for the upload.
		params.addBodyParameter("file", new File(path));

		HttpUtils http = new HttpUtils();

		http.configTimeout(60000);
		http.configSoTimeout(60000);
		String url = "http://203.0.113.10:8080/online/pcweb/ucenter/uploadFile";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("BaseActivity", "上传成功******************" + responseInfo.result);
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "上传失败！");
					progressbar.dismiss();
					return;
				}

				UploadAvatarC uploadAvatar = new Gson().fromJson(result, UploadAvatarC.class);
				// On code "0" the server's result becomes the attachment name, and the local
				// cropped file is shown in the image view.
				if (uploadAvatar != null && "0".equals(uploadAvatar.getCode())) {
					attachment = uploadAvatar.getResult();
					if (!TextUtils.isEmpty(attachment)) {
						ToastUtil.showToast(getApplicationContext(), "上传成功！");
						bitmapUtils.display(iv_upload, path);
					} else {
						ToastUtil.showToast(getApplicationContext(), "上传失败！");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "上传失败！");
				}
				progressbar.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "上传失败！");
				progressbar.dismiss();
				// On a network failure the local cropped file is deleted.
				FileUtils.delete(path);
			}
		});
	}

}
