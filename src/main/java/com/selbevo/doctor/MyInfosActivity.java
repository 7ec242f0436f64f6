/*
 * Loads the logged-in doctor's profile and shows it as labelled text rows, with a button that
 * opens an editing screen. getData runs on every onResume, so the rows refresh each time the
 * screen comes back, including after returning from MyInfosChangeActivity; the progress shown in
 * onCreate is dismissed by the first response. A response with code "0" and a result is stored in
 * myinfos and shown; only then does tv_change become visible. Its click handler passes the
 * department, title, specialty, experience and card number fields to MyInfosChangeActivity as
 * intent extras.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.Myinfos;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;

public class MyInfosActivity extends BaseActivity {
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.tv_change)
    private TextView tv_change;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_card)
    private TextView tv_card;
    @ViewInject(R.id.tv_cardno)
    private TextView tv_cardno;
    @ViewInject(R.id.tv_email)
    private TextView tv_email;
    @ViewInject(R.id.tv_first_department)
    private TextView tv_first_department;
    @ViewInject(R.id.tv_second_department)
    private TextView tv_second_department;
    @ViewInject(R.id.tv_dep_title)
    private TextView tv_dep_title;
    @ViewInject(R.id.tv_professional)
    private TextView tv_professional;
    @ViewInject(R.id.tv_practice_experience)
    private TextView tv_practice_experience;
    /**
     * Last loaded profile; null until a response with code "0" carries a result, and while it is
     * null the change button does nothing.
     */
    protected Myinfos myinfos;
    private SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_myinfos);
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");
        title.setText(getResources().getString(R.string.my_infos));
        back_button.setImageResource(R.drawable.icon_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the front, so changes made on the editing screen appear here
        // without extra wiring.
        getData();
    }

    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        // This endpoint takes the doctor's id under the name docId, together with the token.
        params.addQueryStringParameter("docId",uid);
        params.addQueryStringParameter("token",getToken());
        String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getDocBaseInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                progressbar.dismiss();
                ToastUtil.showToast(getApplicationContext(), "获取个人信息失败，请检测网络连接");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseActivity", "****************************获取个人信息result="+result);
                if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
                    Type objectType = JsonUtils.getType(ModelC.class,Myinfos.class);
                    ModelC<Myinfos> myinfosC = new Gson().fromJson(result, objectType);
                    String description = myinfosC.getDescription();
                    // Code "0" with a non-null result updates the rows; any other code shows the
                    // server's description and leaves the rows as they were.
                    if(myinfosC != null && "0".equals(myinfosC.getCode())){
                        myinfos = myinfosC.getResult();
                        if(myinfos != null){
                            showInfosView();
                        }
                    }else {
                        ToastUtil.showToast(getApplicationContext(), description);
                    }

                }
                // Dismissed for every response, whether or not the body parsed.
                progressbar.dismiss();
            }
        });
    }

    /**
     * 显示个人信息
     */
    protected void showInfosView() {
        // Each row is a fixed label followed by the field value; string concatenation turns a null
        // field into the text "null" rather than an empty row.
        tv_name.setText("姓        名："+myinfos.getName());
        tv_username.setText("用  户  名："+myinfos.getUsername());
        tv_sex.setText("性        别："+myinfos.getSex());
        tv_card.setText("证  件  号："+myinfos.getCard());
        tv_cardno.setText("银行卡号："+myinfos.getCardno());
        tv_email.setText("邮        箱："+myinfos.getEmail());
        tv_first_department.setText("科室名称："+myinfos.getFirst_department());
        tv_second_department.setText("二级科室："+myinfos.getSecond_department());
        tv_dep_title.setText("职        称："+myinfos.getDep_title());
        tv_professional.setText("专业特长："+myinfos.getProfessional());
        tv_practice_experience.setText("职业经历："+myinfos.getPractice_experience());
        // The change button becomes visible only after a profile has been shown, which is also
        // when myinfos is non-null.
        tv_change.setVisibility(View.VISIBLE);
    }
    @OnClick({R.id.tv_change})
    private void tv_change(View view){
        // Only six fields are passed on: both department names, the title, specialty, practice
        // experience and card number; name, username, sex, id number and email are not.
        if(myinfos != null){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),MyInfosChangeActivity.class);
            intent.putExtra("intentFirstPartName", myinfos.getFirst_department());
            intent.putExtra("intentSecondPartName", myinfos.getSecond_department());
            intent.putExtra("intentDepTitle", myinfos.getDep_title());
            intent.putExtra("professional", myinfos.getProfessional());
            intent.putExtra("practice_experience", myinfos.getPractice_experience());
            intent.putExtra("cardno", myinfos.getCardno());
            startActivity(intent);
        }
    }
    @OnClick({R.id.back_button})
    private void click_back_button(View view){
        finish();
    }
}
