/*
 * Shows whether the logged-in user has a bound device, and lets them bind one by scanning a code
 * or unbind the current one. getDeviceInfo posts uid, type 1 and the token; on code "0" it fills
 * the status text, stores device_imei and shows the bound panel, and otherwise it shows the
 * unbound panel. Binding goes through CaptureActivity: onActivityResult stores the scanned string
 * in kangkangerweima and calls bindAndUnbind(true), while the unbind button calls
 * bindAndUnbind(false) with device_imei. A successful bind or unbind calls getDeviceInfo again,
 * which refreshes the panels and dismisses the progress that the request left showing.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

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
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.MyDevice;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;

public class MyEquipmentActivity extends BaseActivity {
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.ll_nobind_info)
    private LinearLayout ll_nobind_info;
    @ViewInject(R.id.ll_bind_info)
    private LinearLayout ll_bind_info;
    @ViewInject(R.id.tv_validate)
    private TextView tv_validate;
    /**
     * Text returned by the scanner, sent as device_str when binding.
     */
    private String kangkangerweima = "";

    /**
     * Request code passed to startActivityForResult when the scanner is opened.
     */
    private static final int SCANNER_CODE = 10;
    private static final int ZBAR_SCANNER_REQUEST = 0;
    /**
     * Set only by a successful getDeviceInfo; while it is empty the unbind button shows a toast
     * and sends no request.
     */
    private String device_imei = "";
    private SVProgressHUD progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_equipment);
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);
        title.setText(getResources().getString(R.string.my_equipment));
        back_button.setImageResource(R.drawable.icon_back);
        progressbar.showWithStatus("获取设备信息...");
        // The progress shown above stays up until this first device query answers.
        getDeviceInfo();
    }


    @OnClick({R.id.back_button})
    private void click_back_button(View view){
        finish();
    }
    @OnClick({R.id.tv_unbind})
    private void tv_unbind(View view){
        if(!TextUtils.isEmpty(device_imei)) {
            bindAndUnbind(false);
        }else {
            ToastUtil.showToast(getApplicationContext(),"设备imei不能为空！");
        }
    }
    @OnClick(R.id.tv_add_equipment)
    private void tv_add_equipment(View view){
        // hasSystemFeature(FEATURE_CAMERA) reports whether the device has a camera; without one
        // the scanner is not opened and a toast is shown instead.
        if(isCameraAvailable()){
            Intent intent = new Intent(this,CaptureActivity.class);
            startActivityForResult(intent, SCANNER_CODE);
        }else {
            ToastUtil.showToast(getApplicationContext(),"相机不可用！");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked: a RESULT_OK return from the scanner binds at once with its
        // string, while a cancelled scan falls to default and changes nothing.
        switch (resultCode){
            case RESULT_OK:
                Bundle extras = data.getExtras();
                // Reads the scanned text under the key dimensioncode_info from the returned
                // extras.
                kangkangerweima = extras.getString("dimensioncode_info");
                bindAndUnbind(true);
                break;
            default:
                break;
        }
    }

    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 绑定和解绑设备
     * @param isbind
     */
    private void bindAndUnbind(boolean isbind) {
        progressbar.showWithStatus("正在处理...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("uid",uid);
        String url;
        // Binding sends the scanned string as device_str to the bind endpoint; unbinding sends the
        // stored device_imei to the release endpoint. Both then add type 1 and the token.
        if(isbind){
            url = "http://203.0.113.10:8080/online/kang/bindDevice";
            params.addQueryStringParameter("device_str",kangkangerweima);
        }else {
            url = "http://203.0.113.10:8080/online/kang/releaseDevice";
            params.addQueryStringParameter("device_imei",device_imei);
        }
        params.addQueryStringParameter("type","1");
        params.addQueryStringParameter("token",getToken());
        Log.i("BaseActivity", "请求绑定 *************************************uid"+uid);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                progressbar.dismiss();
                ToastUtil.showToast(getApplicationContext(), "处理失败，请重试！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;

                if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
                    CommonC commonC = new Gson().fromJson(result, CommonC.class);
                    String description = commonC.getDescription();
                    // On code "0" the progress stays up with a new status and getDeviceInfo,
                    // started here, dismisses it after the refresh; on any other code it is
                    // dismissed at once and the server's description is shown.
                    if(commonC != null&& "0".equals(commonC.getCode())) {
                        progressbar.showWithStatus("正在刷新...");
                        getDeviceInfo();
                        ToastUtil.showToast(getApplicationContext(), description);
                    }else {
                        progressbar.dismiss();
                        ToastUtil.showToast(getApplicationContext(), description);
                    }
                }else {
                    // An empty or non-JSON body only dismisses the progress, without a message and
                    // without changing the panels.
                    progressbar.dismiss();
                }

            }
        });

    }
    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("uid",uid);
        params.addQueryStringParameter("type","1");
        params.addQueryStringParameter("token",getToken());
        String url = "http://203.0.113.10:8080/online/kang/getDeviceInfo";
        Log.i("BaseActivity", "获取设备是否绑定 *************************************uid"+uid);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                progressbar.dismiss();
                ToastUtil.showToast(getApplicationContext(), "获取设备信息失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;

                // The body is read as a ModelC wrapping a MyDevice; if it is empty or not valid
                // JSON the panels keep their current state.
                if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
                    Type objectType = JsonUtils.getType(ModelC.class,MyDevice.class);
                    ModelC<MyDevice> myDeviceC = new Gson().fromJson(result, objectType);
                    myDeviceC.getDescription();
                    // Any code other than "0" is treated as no device bound, so the unbound panel
                    // with the add button is shown.
                    if(myDeviceC != null && "0".equals(myDeviceC.getCode())){
                        MyDevice device = myDeviceC.getResult();
                        // One multi-line status text built from the validity date, the device
                        // phone number and the serial number of the returned device.
                        tv_validate.setText("设备状态：正常\n有限期至："+device.getValidateDate()+"\n设备手机号："+device.getDevice_phone()+"\n设备SN："+device.getDevice_sn());
                        device_imei = device.getDevice_imei();
                        ll_bind_info.setVisibility(View.VISIBLE);
                        ll_nobind_info.setVisibility(View.GONE);
                    }else {
                        ll_bind_info.setVisibility(View.GONE);
                        ll_nobind_info.setVisibility(View.VISIBLE);
                    }
                }
                progressbar.dismiss();
            }
        });
    }
}
