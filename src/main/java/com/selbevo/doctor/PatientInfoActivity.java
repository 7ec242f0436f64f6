/*
 * Displays a patient's personal details from a PatientInfo passed as the Serializable extra
 * "patientInfo", which PatientDetailsActivity supplies. No request is made: onCreate reads the
 * extra, fills the labelled text views through showPatientInfo and dismisses the progress HUD
 * right away. Each missing field is shown as an empty value after its label.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.bean.PatientInfo;
import com.selbevo.doctor.utils.ToastUtil;

public class PatientInfoActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_certification)
    private TextView tv_certification;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_email)
    private TextView tv_email;
    @ViewInject(R.id.tv_job)
    private TextView tv_job;
    @ViewInject(R.id.tv_edu)
    private TextView tv_edu;


    private SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patient_info);
        ViewUtils.inject(this);
        title.setText(getResources().getString(R.string.patient_info));
        back_button.setImageResource(R.drawable.icon_back);
        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");
        // getSerializableExtra returns null when the extra is absent; showPatientInfo then shows a
        // toast and leaves the views unfilled.
        PatientInfo patientInfo = (PatientInfo) getIntent().getSerializableExtra("patientInfo");
        showPatientInfo(patientInfo);
        progressbar.dismiss();
    }

    private void showPatientInfo(PatientInfo patientInfo) {
        // A null patient leaves every text view at its layout default.
        if (patientInfo == null) {
            ToastUtil.showToast(getApplicationContext(), "暂无患者信息！");
        } else {
            String sex = "";
            String sexlabel = patientInfo.getSex();
            if (!TextUtils.isEmpty(sexlabel)) {
                // Same sex mapping as the details screen: "C1a" gives 男, any other non-empty label
                // gives 女, and an empty label leaves it blank.
                if (sexlabel.equals("C1a")) {
                    sex = "男";
                } else {
                    sex = "女";
                }
            }
            String birthday = patientInfo.getBirthday();
            // Each null or empty field is replaced with "" because Java string concatenation would
            // otherwise print "null" after the label.
            if (TextUtils.isEmpty(birthday)) {
                birthday = "";
            }
            String certification = patientInfo.getCertificate();
            if (TextUtils.isEmpty(certification)) {
                certification = "";
            }
            String province = patientInfo.getProvince();
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            String tel = patientInfo.getTel();
            if (TextUtils.isEmpty(tel)) {
                tel = "";
            }
            String city = patientInfo.getCity();
            if (TextUtils.isEmpty(city)) {
                city = "";
            }
            String area = patientInfo.getArea();
            if (TextUtils.isEmpty(area)) {
                area = "";
            }
            String address = patientInfo.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = "";
            }
            String email = patientInfo.getEmail();
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
            String job = patientInfo.getJob();
            if (TextUtils.isEmpty(job)) {
                job = "";
            }
            String edu = patientInfo.getEdu();
            if (TextUtils.isEmpty(edu)) {
                edu = "";
            }
            String username = patientInfo.getUsername();
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
            String age = patientInfo.getAge();
            if (TextUtils.isEmpty(age)) {
                age = "";
            }

            tv_username.setText("姓        名：" + username);
            tv_sex.setText("性        别：" + sex);
            tv_birthday.setText("出生年月：" + birthday);
            tv_age.setText("年        龄：" + age);
            tv_certification.setText("身  份  证：" + certification);
            tv_tel.setText("联系电话：" + tel);
            // Address parts are joined without separators, for example province "A", city "B",
            // empty area and address "C" give "联系地址：ABC".
            tv_address.setText("联系地址：" + province + city + area + address);
            tv_email.setText("邮        箱：" + email);
            tv_job.setText("从事职业：" + job);
            tv_edu.setText("教育程度：" + edu);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The HUD was already dismissed in onCreate; this repeats the call when the screen closes.
        progressbar.dismiss();
    }

    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        // Unlike the details screen, no result code is set, so the caller receives the default
        // result.
        finish();
    }


}
