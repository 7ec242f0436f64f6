/*
 * Shows a paged, pull-to-refresh grid of a patient's past prescriptions fetched from a remote
 * endpoint. onCreate reads the patient id from the launching intent, sets up the title, the
 * progress overlay and the refresh listeners. onResume and pull-down reset to page 1 and clear the
 * list, while pull-up advances the page. getData posts the ids, page number and token, appends any
 * returned items to listitem, then ends the refresh animation, hides the overlay and calls
 * showview. listitem is the one list the adapter displays, so it is changed in place and never
 * replaced.
 */
package com.selbevo.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.HisDiagnoseAdapter;
import com.selbevo.doctor.bean.HisDiagnose;
import com.selbevo.doctor.bean.HisDiagnoseC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史处方列表
 */

public class HistoryDiagnoseActivity extends BaseActivity {
    @ViewInject(R.id.gv_list)
    private PullToRefreshGridView gv_list;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    /**
     * Created by showview on the first response; later responses only notify it, because it
     * already holds this same listitem instance.
     */
    private HisDiagnoseAdapter hisDiagnoseAdapter = null;
    /**
     * Accumulates items across pages; it is cleared only when paging restarts at page 1.
     */
    private List<HisDiagnose> listitem = new ArrayList<HisDiagnose>();
    /**
     * One-based page number sent as page_nums; pull-up raises it before the request, and onFailure
     * lowers it again.
     */
    protected int page = 1;
    public SVProgressHUD progressbar;
    /**
     * Read from the intent extra "patientid" and sent as the "uid" query parameter.
     */
    protected String patientid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_myorder);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patientid = bundle.getString("patientid");
        }
        title.setText("历史处方");
        back_button.setImageResource(R.drawable.icon_back);
        progressbar = new SVProgressHUD(this);
        // The overlay is shown here once; both response paths in getData dismiss it, so later
        // refreshes show only the pull-to-refresh indicator.
        progressbar.showWithStatus("正在加载...");
        initEvent();
    }

    protected void onResume() {
        super.onResume();
        // Restarts paging on every return to the screen, so after loading pages 1 to 3 and coming
        // back, only page 1 is reloaded.
        page = 1;
        listitem.clear();
        getData();
    };

    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        // The patient id goes in "uid", while the uid saved in SPUtil goes in "docId".
        params.addQueryStringParameter("uid", patientid);
        params.addQueryStringParameter("docId", uid);
        params.addQueryStringParameter("page_nums", page + "");
        params.addQueryStringParameter("token", getToken());
        String url = "http://203.0.113.11:8080/online/pcweb/ucenter/getHistroyTreat";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                progressbar.dismiss();
                gv_list.onRefreshComplete();
                // For example, a pull-up moves page from 1 to 2; if that request fails, page
                // returns to 1, so the next pull-up asks for page 2 again. Page 1 is never
                // lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil
                        .showToast(getApplicationContext(), "获取历史诊疗信息失败，请检查网络连接");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseActivity",
                        "签约请求列表数据*************************************result="
                                + result);
                // Empty or malformed bodies skip parsing but still reach the code that ends the
                // refresh and redraws the grid.
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    // Builds the generic type ModelC<HisDiagnoseC> so Gson can fill the nested
                    // result object.
                    Type objectType = JsonUtils.getType(ModelC.class,
                            HisDiagnoseC.class);
                    ModelC<HisDiagnoseC> hisDiagnoseC = new Gson().fromJson(result,
                            objectType);
                    String description = hisDiagnoseC.getDescription();
                    // Only code "0" counts as success; any other code shows the server's
                    // description as a toast.
                    if (hisDiagnoseC != null
                            && "0".equals(hisDiagnoseC.getCode())) {
                        List<HisDiagnose> temptList = hisDiagnoseC.getResult()
                                .getList();
                        // An empty page appends nothing, so pulling up past the last page leaves
                        // the list unchanged.
                        if (temptList != null && temptList.size() > 0) {
                            listitem.addAll(temptList);
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(),
                                description);
                    }
                }
                gv_list.onRefreshComplete();
                progressbar.dismiss();
                showview();

            }
        });
    }

    private void showview() {
        if (hisDiagnoseAdapter == null) {
            hisDiagnoseAdapter = new HisDiagnoseAdapter(this, listitem);
            gv_list.setAdapter(hisDiagnoseAdapter);
        } else {
            hisDiagnoseAdapter.notifyDataSetChanged();
        }
    }

    private void initEvent() {
        initIndicator();
        // OnRefreshListener2 gives separate callbacks for pulling from the top and from the bottom
        // of the grid.
        gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                listitem.clear();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                page++;
                getData();
            }
        });
    }

    private void initIndicator() {
        // The (true, false) proxy sets the top header labels; the (false, true) proxy below sets
        // the bottom footer labels.
        ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * The back arrow closes this screen.
     */
    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        finish();
    }

}
