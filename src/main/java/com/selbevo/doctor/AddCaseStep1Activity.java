/*
 * Collects the first step of a new medical record for one patient and hands it to
 * AddCaseStep2Activity. The patient id, name and chat flag arrive as extras in onCreate and are
 * forwarded unchanged. tv_next validates the form, packs every field into the intent and starts
 * step two for a result. When step two reports 888, this screen reports 999 to its own caller and
 * closes, so both steps leave together.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.utils.ToastUtil;

/**
 * 添加病历第一步：主诉、病情描述、处理意见、血压心率，下一步进入AddCaseStep2Activity
 */
public class AddCaseStep1Activity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.et_primary_des)
	private EditText et_primary_des;//主诉
	@ViewInject(R.id.et_patients_des)
	private EditText et_patients_des;//病情描述
	@ViewInject(R.id.et_doctor_treat_msg)
	private EditText et_doctor_treat_msg;//处理意见
	@ViewInject(R.id.et_hyper)
	private EditText et_hyper;//高压
	@ViewInject(R.id.et_hypo)
	private EditText et_hypo;//低压
	@ViewInject(R.id.et_heartrate)
	private EditText et_heartrate;//心率

	/**
	 * Request code that ties onActivityResult to the step-two launch.
	 */
	private static final int REQUEST_STEP2 = 1;

	private String patientid = "";
	private String patientname = "";
	/**
	 * Stays "0" unless the launching intent carries a non-empty value.
	 */
	private String isneedchat = "0";//是否需要跳转到会话窗口:1 需要

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_case_step1);
		ViewUtils.inject(this);
		title.setText("添加病历");
		back_button.setImageResource(R.drawable.icon_back);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			patientid = bundle.getString("patientid");
			patientname = bundle.getString("patientname");
			if (!TextUtils.isEmpty(bundle.getString("isneedchat"))) {
				isneedchat = bundle.getString("isneedchat");
			}
		}
	}

	/**
	 * 下一步
	 */
	@OnClick(R.id.tv_next)
	private void tv_next(View v) {
		String primary_des = et_primary_des.getText().toString().trim();
		String patients_des = et_patients_des.getText().toString().trim();
		String doctor_treat_msg = et_doctor_treat_msg.getText().toString().trim();
		String hyper = et_hyper.getText().toString().trim();
		String hypo = et_hypo.getText().toString().trim();
		String heartrate = et_heartrate.getText().toString().trim();
		// Only the chief complaint is mandatory; the description and treatment opinion may go on
		// as empty strings.
		if (TextUtils.isEmpty(primary_des)) {
			ToastUtil.showToast(getApplicationContext(), "请填写主诉");
			return;
		}
		// 血压心率要么都填，要么都不填
		boolean anyBlood = !TextUtils.isEmpty(hyper) || !TextUtils.isEmpty(hypo) || !TextUtils.isEmpty(heartrate);
		boolean allBlood = !TextUtils.isEmpty(hyper) && !TextUtils.isEmpty(hypo) && !TextUtils.isEmpty(heartrate);
		// Example: hyper 140, hypo empty and heartrate 72 make anyBlood true and allBlood false,
		// so the toast shows and nothing is sent; all three empty passes and sends empty extras.
		if (anyBlood && !allBlood) {
			ToastUtil.showToast(getApplicationContext(), "请完整填写高压、低压和心率");
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddCaseStep2Activity.class);
		intent.putExtra("patientid", patientid);
		intent.putExtra("primary_des", primary_des);
		intent.putExtra("patients_des", patients_des);
		intent.putExtra("doctor_treat_msg", doctor_treat_msg);
		intent.putExtra("hyper", hyper);
		intent.putExtra("hypo", hypo);
		intent.putExtra("heartrate", heartrate);
		intent.putExtra("isneedchat", isneedchat);
		intent.putExtra("patientname", patientname);
		// Values are sent trimmed, so step two receives exactly the strings the checks above saw.
		startActivityForResult(intent, REQUEST_STEP2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第二步保存或取消都返回888，统一返回999让患者详情刷新病历
		if (requestCode == REQUEST_STEP2 && resultCode == 888) {
			setResult(999);
			finish();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
