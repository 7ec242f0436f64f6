/*
 * Asynchronous POST calls to the backend through xUtils HttpUtils, with JSON replies parsed by
 * Gson. videoCallingOver reports the end of a video call with its start and end times, then shows
 * the progress HUD and dismisses it. It always finishes the calling activity, whether the request
 * succeeds or fails. getPatientInfo looks up a patient by RongCloud id and, when the reply code is
 * "0", refreshes RongIM's cached name and avatar for that id.
 */
package com.selbevo.doctor.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.bean.RongPatientInfo;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetWorkingService {

    private static final String TAG = "NetWorkingService";


    public static void videoCallingOver(final Activity context, final SVProgressHUD progressbar, String callingId, String calledId,
                                        String room_id, String begin_time) {

        progressbar.showWithStatus("正在处理...");
        // The end time is taken now, when the request is built, in local time formatted as
        // yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String end_time = formatter.format(curDate);

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SPUtil.getStringValue(context.getApplicationContext(), "token");
        // All values, including the stored login token, go out as query-string parameters.
        params.addQueryStringParameter("calling", callingId);
        params.addQueryStringParameter("called", calledId);
        params.addQueryStringParameter("room_id", room_id);
        params.addQueryStringParameter("begin_time", begin_time);
        params.addQueryStringParameter("end_time", end_time);
        params.addQueryStringParameter("token", token);
        String url = "http://203.0.113.11:8080/online/video/getTimeSlice";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the HUD is still dismissed and the screen closed, so the user
                        // is never left waiting.
                        progressbar.dismiss();
                        context.finish();
                        context.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        String result = responseinfo.result;

                        Log.i(TAG, "获取结果是**************************************result=" + result);
                        if (!(TextUtils.isEmpty(result)) && JsonUtils.isGoodJson(result)) {
                            Gson gson = new Gson();
                            CommonC commonC = gson.fromJson(result, CommonC.class);

                            commonC.getDescription();

                        }
                        // This runs whether or not the reply parsed, so the activity closes in
                        // every success case.
                        progressbar.dismiss();
                        context.finish();
                        context.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                    }
                });
    }

    /**
     * 刷新用户信息
     *
     * @param context
     * @param mTargetId userid
     */
    public static void getPatientInfo(Context context, final String mTargetId) {
        // The request sends the target id together with the stored "uid" as "did". Failures are
        // ignored, so the cache keeps its old values.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String url = "http://203.0.113.11:8080/online/comm/getUserInfoByRongYun";
        params.addQueryStringParameter("id", mTargetId);
        params.addQueryStringParameter("did", SPUtil.getStringValue(context.getApplicationContext(), "uid"));

        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        String result = responseinfo.result;

                        Log.i(TAG, "进入登陆线程   获取数据成功      *************************************" + result);
                        if (!(TextUtils.isEmpty(result)) && JsonUtils.isGoodJson(result)) {
                            Gson gson = new Gson();

                            // The type describes ModelC parameterised with RongPatientInfo, so
                            // that Gson fills getResult with that class.
                            Type objectType = JsonUtils.getType(ModelC.class, RongPatientInfo.class);
                            ModelC<RongPatientInfo> rongPatientInfoC = gson.fromJson(result, objectType);

                            // Only reply code "0" counts as success. Any other code, or a null
                            // result, leaves the cache unchanged.
                            if (rongPatientInfoC != null && "0".equals(rongPatientInfoC.getCode())) {
                                RongPatientInfo rongPatientInfo = rongPatientInfoC.getResult();
                                if (rongPatientInfo != null) {
                                    //更新缓存中用户的昵称和头像信息
                                    Log.i(TAG, "设置用户提供者 *************************************");
                                    // The avatar string is parsed into a Uri, and the cached user
                                    // entry is then keyed by mTargetId.
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(mTargetId, rongPatientInfo.getName(), Uri.parse(rongPatientInfo.getImg())));
                                }
                            }

                        }
                    }
                });

    }


}
