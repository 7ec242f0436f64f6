/*
 * Shows one patient's summary for the signed-in doctor and opens related screens from two grids.
 * onCreate reads the patient id, injects the views, fills the first grid, wires the listeners and
 * calls getData. getData posts the token, the patient id and the doctor id, then stores
 * patientInfo, tel and currentCaseid from the reply. showview fills the header and rebuilds the
 * second grid, whose measurement item depends on IsUsingDevice. A result code of 999 from a
 * launched screen runs getData again with refreshCaseId set, so the stored fields change but the
 * header is not redrawn.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.selbevo.doctor.adapter.PatientDetailsLookAdapter;
import com.selbevo.doctor.adapter.PatientDetailsLookAdapter2;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.PatientInfo;
import com.selbevo.doctor.myview.CircularImage;
import com.selbevo.doctor.myview.FloatingActionButton;
import com.selbevo.doctor.myview.MyGridView;
import com.selbevo.doctor.service.TestPatientBloodPresure;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;

public class PatientDetailsActivity extends BaseActivity {
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.search_button)
    private ImageView search_button;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.gv_look)
    private MyGridView gv_look;
    @ViewInject(R.id.gv_handle)
    private MyGridView gv_handle;
    @ViewInject(R.id.chat_icon)
    private FloatingActionButton chat_icon;

    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.iv_photo)
    private CircularImage iv_photo;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_heart_level)
    private TextView tv_heart_level;
    @ViewInject(R.id.tv_details)
    private TextView tv_details;

    /**
     * Null until a load succeeds; item 0 of gv_look checks it before opening the info screen,
     * which receives it as a Serializable extra.
     */
    private PatientInfo patientInfo;
    /**
     * Patient id taken from the "searchid" extra; if the extras lack that key, Bundle.getString
     * returns null and replaces this empty default.
     */
    private String searchid = "";
    private String tel = "";
    /**
     * Filled from getUnfiled on each successful load; an empty value makes handle items 2, 3 and 5
     * show a toast instead of opening, and makes item 0 open the new-case flow instead of the
     * viewer.
     */
    private String currentCaseid = "";
    private String name = ""; // 用于跳转到聊天窗口传用患者姓名参数
    private SVProgressHUD progressbar;
    /**
     * Set only in onActivityResult and never cleared, so after the first refresh every later
     * getData skips showview.
     */
    private boolean refreshCaseId;
    /**
     * Chooses what the measurement item of gv_handle shows and does; showview and the two change
     * methods set it, and each of them rebuilds that grid afterwards.
     */
    public boolean IsUsingDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patient_details);
        ViewUtils.inject(this);
        title.setText(getResources().getString(R.string.patient_details));
        back_button.setImageResource(R.drawable.icon_back);
        search_button.setImageResource(R.drawable.setting);
        // getExtras returns null when the intent carries no extras, so searchid then keeps its
        // empty default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchid = bundle.getString("searchid");
        }
        // The HUD is shown before getData starts, and every branch of the request callback
        // dismisses it.
        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");
        bitmapUtils = new BitmapUtils(this);
        initGvView();
        initEvent();
        getData();
    }

    private void initEvent() {
        chat_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are only as current as the last load: name stays empty until
                // showview has run at least once.
                RongIM.getInstance().startPrivateChat(PatientDetailsActivity.this, searchid, name);
            }
        });
        gv_look.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the items of PatientDetailsLookAdapter, so changing its item
                // order means changing these cases to match; most of them forward only searchid as
                // "patientid".
                switch (position) {
                    case 0:// 点击基本信息
                        // Clicking before the first successful load, or after a failed one, leaves
                        // patientInfo null.
                        if (patientInfo == null) {
                            ToastUtil.showToast(getApplicationContext(), "暂无患者信息！");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), PatientInfoActivity.class);
                        intent.putExtra("patientInfo", patientInfo);
                        startActivity(intent);
                        break;
                    case 1:// 点击自诉病历
                        Intent intent1 = new Intent();
                        intent1.setClass(getApplicationContext(), SelfCaseDetailsActivity.class);
                        intent1.putExtra("patientid", searchid);
                        startActivity(intent1);
                        break;
                    case 2:// 点击测量数据
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(), PatientBloodPreHisActivity.class);
                        // Item 2 is the only entry that also passes tel, which getData copies from
                        // the loaded patient.
                        intent2.putExtra("isCaseBloodPre", "0");
                        intent2.putExtra("patientid", searchid);
                        intent2.putExtra("tel", tel);
                        startActivity(intent2);
                        break;
                    case 3:// 点击调阅影像
                        Intent intent3 = new Intent();
                        intent3.setClass(getApplicationContext(), PicTypeActivity.class);
                        intent3.putExtra("patientid", searchid);
                        startActivity(intent3);
                        break;
                    case 4:// 点击用药记录
                        Intent intent4 = new Intent();
                        intent4.setClass(getApplicationContext(), PatientUseDrugsActivity.class);
                        intent4.putExtra("patientid", searchid);
                        startActivity(intent4);
                        break;
                    case 5:// 点击病历
                        Intent intent5 = new Intent();
                        intent5.setClass(getApplicationContext(), CasenotesActivity.class);
                        intent5.putExtra("patientid", searchid);
                        startActivity(intent5);
                        break;
                    case 6:// 点击诊断历史
                        Intent intent6 = new Intent();
                        intent6.setClass(getApplicationContext(), HistoryDiagnoseActivity.class);
                        intent6.putExtra("patientid", searchid);
                        startActivity(intent6);
                        break;
                    case 7:// 点击会诊报告
                        Intent intent7 = new Intent();
                        intent7.setClass(getApplicationContext(), ConsulReportActivity.class);
                        intent7.putExtra("patientid", searchid);
                        startActivity(intent7);
                        break;
                    case 8:// 点击钱包详情
                        Intent intent8 = new Intent();
                        intent8.setClass(getApplicationContext(), MyWalletDetailsActivity.class);
                        intent8.putExtra("patientid", searchid);
                        startActivity(intent8);
                        break;
                }

            }
        });
        gv_handle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the items of PatientDetailsLookAdapter2; item 0 branches on
                // whether the patient has an open case.
                switch (position) {
                    case 0:
                        // 查看或填写病历
                        if (TextUtils.isEmpty(currentCaseid)) {
                            // 去填写
                            Intent in = new Intent();
                            in.setClass(getApplicationContext(), AddCaseStep1Activity.class);
                            in.putExtra("isneedchat", "1");
                            in.putExtra("patientname", name);
                            in.putExtra("patientid", searchid);
                            // Request code 8 is not checked on return; onActivityResult reacts
                            // only to resultCode 999.
                            startActivityForResult(in, 8);
                        } else {
                            // 去查看
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CaseNotesDetailsActivity.class);
                            intent.putExtra("caseid", currentCaseid);
                            startActivityForResult(intent, 8);
                        }
                        break;

                    case 1:// 点击调整用药
                        Intent intent6 = new Intent();
                        intent6.setClass(getApplicationContext(), AddDrugsActivity.class);
                        intent6.putExtra("patientid", searchid);
                        startActivity(intent6);
                        break;
                    case 2:// 点击开药
                        // Items 2, 3 and 5 all need an open case id; items 2 and 3 open the same
                        // screen and differ only in the "isIntelligence" extra, "1" versus "0".
                        if (TextUtils.isEmpty(currentCaseid)) {
                            ToastUtil.showToast(getApplicationContext(), "请先完善患者病历");
                        } else {

                            Intent intent1 = new Intent();
                            intent1.setClass(getApplicationContext(), IntelligenceTreatmentActivity.class);
                            intent1.putExtra("caseid", currentCaseid);
                            intent1.putExtra("isIntelligence", "1");
                            intent1.putExtra("timestamp", "");//用于拍照识别
                            intent1.putExtra("patientid", searchid);
                            intent1.putExtra("isAllowChange", "1");
                            startActivity(intent1);
                        }
                        break;
                    case 3:// 智能诊疗
                        if (TextUtils.isEmpty(currentCaseid)) {
                            ToastUtil.showToast(getApplicationContext(), "请先完善患者病历");
                        } else {

                            Intent intent2 = new Intent();
                            intent2.setClass(getApplicationContext(), IntelligenceTreatmentActivity.class);
                            intent2.putExtra("caseid", currentCaseid);
                            intent2.putExtra("isIntelligence", "0");
                            intent2.putExtra("timestamp", "");//用于拍照识别
                            intent2.putExtra("patientid", searchid);
                            intent2.putExtra("isAllowChange", "1");
                            startActivity(intent2);
                        }
                        break;
                    case 4:// 开始测量
                        // This branch does not change IsUsingDevice itself; the flag and the item
                        // label change only through showview or
                        // changeTestBloodBtToStop/changeTestBloodBtToStart.
                        if (IsUsingDevice) {
                            //变成停止测量
                            TestPatientBloodPresure.stopTest(PatientDetailsActivity.this, progressbar);
                        } else {
                            //变成正在测量
                            TestPatientBloodPresure.startTest(PatientDetailsActivity.this, searchid, progressbar);
                        }
                        break;
                    case 5:// 手动录入

                        if (TextUtils.isEmpty(currentCaseid)) {
                            ToastUtil.showToast(getApplicationContext(), "请先完善患者病历");
                        } else {
                            Intent intent3 = new Intent(getApplicationContext(), InputPatientBloodPreActivity.class);
                            intent3.putExtra("status", "0");//血压数据录入状态为0，血糖为1。
                            intent3.putExtra("patientid", searchid);
                            intent3.putExtra("caseid", currentCaseid);
                            startActivity(intent3);
                        }
                        break;
                }

            }
        });
    }

    // 刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored, so any launched screen that returns 999 triggers the refresh;
        // setting refreshCaseId first keeps getData from calling showview while still updating
        // currentCaseid and tel.
        if (resultCode == 999) {
            refreshCaseId = true;
            progressbar.showWithStatus("刷新病历...");
            getData();
        }
    }

    /**
     * 初始化基本信息Grid
     */
    private void initGvView() {
        // Only gv_look is filled here; gv_handle gets its adapter from showGv2View once the device
        // state is known.
        PatientDetailsLookAdapter adapter = new PatientDetailsLookAdapter(PatientDetailsActivity.this);
        gv_look.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here also covers a request that is still pending when the screen closes.
        progressbar.dismiss();
    }

    /**
     * 获得网络数据
     */
    private void getData() {
        // A new client is built for each call; onCreate and onActivityResult are the only callers.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The doctor's own id is read from stored preferences under key "uid", while "uid" in the
        // request carries the patient id.
        String docId = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", searchid);
        params.addQueryStringParameter("docId", docId);
        String url = "http://203.0.113.11:8080/online/pcweb/ucenter/getUserBaseInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // 请求的结果不为空，并且返回的是json格式的数据
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Gson gson = new Gson();
                    // The type is built as ModelC<PatientInfo> so Gson fills the generic result
                    // field with a PatientInfo rather than a plain map.
                    Type type = JsonUtils.getType(ModelC.class, PatientInfo.class);
                    ModelC<PatientInfo> patientInfoC = gson.fromJson(result, type);
                    // Code为0表示正常，否则有异常
                    if (patientInfoC != null && "0".equals(patientInfoC.getCode())) {
                        patientInfo = patientInfoC.getResult();
                        if (patientInfo != null) {
                            tel = patientInfo.getTel();
                            currentCaseid = patientInfo.getUnfiled();
                            // On the first load refreshCaseId is false, so the header and handle
                            // grid are built; after a refresh only the stored fields change.
                            if (!refreshCaseId) {
                                showview();
                            }
                            progressbar.dismiss();
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                            progressbar.dismiss();
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                        progressbar.dismiss();
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                    progressbar.dismiss();
                }
            }
        });
    }

    /**
     * 显示页面
     */
    private void showview() {
        // Sex text: the exact label "C1a" shows 男, any other non-empty label shows 女, and a null
        // or empty label leaves the text blank.
        String sex = "";
        String sexlabel = patientInfo.getSex();
        String photo = patientInfo.getPhoto();
        patientInfo.getIsImport();
        if (!TextUtils.isEmpty(sexlabel)) {
            if (sexlabel.equals("C1a")) {
                sex = "男";
            } else {
                sex = "女";
            }
        }
        String remark = patientInfo.getUremark();
        String username = "";
        // A non-empty remark takes the place of the registered user name, both on screen and in
        // name, which is later passed to chat and settings.
        if (TextUtils.isEmpty(remark)) {// 姓名备注为空
            username = patientInfo.getUsername();
        } else {
            username = remark;
        }
        name = username;
        tv_name.setText(username);

        String blood_level = "";
        if (!TextUtils.isEmpty(patientInfo.getBlood_level())) {
            blood_level = patientInfo.getBlood_level();
        }
        String heart_level = "";
        if (!TextUtils.isEmpty(patientInfo.getHeart_level())) {
            heart_level = patientInfo.getHeart_level();
        }
        // Null blood and heart levels become empty strings so the concatenation never prints
        // "null".
        tv_details.setText(sex + "     " + blood_level);
        tv_heart_level.setText(heart_level);
        if (!TextUtils.isEmpty(photo)) {
            bitmapUtils.display(iv_photo, photo);
        }
        // The device flag is decided from the patient's info text: any text containing "正在" marks
        // a measurement as running; the grid is then rebuilt to match.
        if(patientInfo.getInfos().contains("正在")){
            IsUsingDevice=true;
        }else {
            IsUsingDevice = false;
        }
       showGv2View();

    }

    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        // Result code 888 is returned to the caller; onKeyDown sets the same code for the hardware
        // back key.
        setResult(888);
        finish();
    }

    @OnClick(R.id.search_button)
    private void search_button(View v) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SettingActivity.class);
        intent.putExtra("patientid", searchid);
        intent.putExtra("remark", name);

        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key handled stays false even though the screen finishes; every other key is
        // passed to the superclass.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(888);
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public void showGv2View() {
        // A new adapter is created on every call so the measurement item reflects the current
        // value of IsUsingDevice.
        PatientDetailsLookAdapter2 adapter2 = new PatientDetailsLookAdapter2(PatientDetailsActivity.this,IsUsingDevice );
        gv_handle.setAdapter(adapter2);
    }

    /**
     * Public so other code can switch the item to its stop state; the grid is rebuilt right after
     * the flag changes.
     */
    public void changeTestBloodBtToStop() {

        IsUsingDevice = true;
        showGv2View();
    }
    /**
     * Counterpart of changeTestBloodBtToStop: clears the flag and rebuilds the grid with the start
     * state.
     */
    public void changeTestBloodBtToStart() {
        IsUsingDevice = false;
        showGv2View();
    }
}
