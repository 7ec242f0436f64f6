/*
 * Shows a doctor's signing requests in a pull-to-refresh grid and lets the doctor agree to or
 * refuse each one. getData posts the stored uid, the current page number and the token, appends
 * the returned list to listitem, and then calls showview, which builds the adapter once and
 * afterwards only notifies it. page and listitem are shared by onResume, the pull handlers and
 * agreeContract: every full reload sets page to 1 and clears the list before calling getData,
 * while pulling up increments page and appends. A failed request undoes a page increment, so the
 * next pull-up asks for the same page again.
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
import com.selbevo.doctor.adapter.MyContractAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.ContractRequest;
import com.selbevo.doctor.bean.ContractRequestC;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyContractActivity extends BaseActivity {
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.gv_list)
    private PullToRefreshGridView gv_list;
    /**
     * Created by showview on the first successful response and kept afterwards; it wraps listitem
     * itself, so later changes to that list appear after notifyDataSetChanged.
     */
    private MyContractAdapter myContractAdapter = null;
    /**
     * Holds every page loaded since the last reset; the adapter shows this same list, so it is
     * cleared in place rather than replaced.
     */
    private List<ContractRequest> listitem = new ArrayList<ContractRequest>();
    /**
     * One-based page number sent as page_nums; 1 means a fresh load from the top.
     */
    protected int page = 1;
    public SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_myorder);
        ViewUtils.inject(this);
        title.setText("签约请求");
        back_button.setImageResource(R.drawable.icon_back);
        progressbar = new SVProgressHUD(this);
        // The progress shown here is dismissed by the first getData callback, which onResume
        // starts right after onCreate.
        progressbar.showWithStatus("正在加载...");
        initEvent();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reload from page 1 each time the screen comes to the front, so returning to it rebuilds
        // the list instead of appending a duplicate first page.
        page = 1;
        listitem.clear();
        getData();
    }
    /**
     * 获取签约请求列表
     */
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("doc_id",uid);
        params.addQueryStringParameter("page_nums",page+"");
        params.addQueryStringParameter("token",getToken());
        String url = "http://203.0.113.10:8080/online/pcweb/sign/getSignList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                progressbar.dismiss();
                gv_list.onRefreshComplete();
                // Undo the increment made by onPullUpToRefresh: if loading page 3 fails, page goes
                // back to 2, so the next pull-up requests page 3 again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showToast(getApplicationContext(), "获取信息失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseActivity", "签约请求列表数据*************************************result="+result);
                if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
                    // The body is read as a ModelC wrapping ContractRequestC, whose result carries
                    // the list of requests.
                    Type objectType = JsonUtils.getType(ModelC.class,ContractRequestC.class);
                    ModelC<ContractRequestC> contractRequestC = new Gson().fromJson(result,objectType);
                    String description = contractRequestC.getDescription();
                    // Code "0" marks success; any other code shows the server's description as a
                    // toast.
                    if(contractRequestC != null && "0".equals(contractRequestC.getCode())){
                        List<ContractRequest> temptList = contractRequestC.getResult().getList();
                        // An empty or missing page leaves listitem unchanged and only shows "no
                        // data"; page keeps its incremented value, so the next pull-up asks for
                        // the page after it.
                        if(temptList!=null&&temptList.size()>0){
                            listitem.addAll(temptList);
                        }else {
                            ToastUtil.showToast(getApplicationContext(),"暂无数据");
                        }
                    }else {
                        ToastUtil.showToast(getApplicationContext(),description);
                    }
                }

                // Runs for any response, even an empty or invalid body, so the pull indicator and
                // the progress always stop once the server answers.
                gv_list.onRefreshComplete();
                progressbar.dismiss();
                showview();
            }
        });
    }

    /**
     * 显示数据
     */
    private void showview() {
        // The first call attaches a new adapter to the grid; later calls only tell the existing
        // adapter that listitem changed.
        if(myContractAdapter == null){
            myContractAdapter = new MyContractAdapter(this,listitem);
            gv_list.setAdapter(myContractAdapter);
        }else {
            myContractAdapter.notifyDataSetChanged();
        }

    }

    private void initEvent() {
        // 初始化头尾刷新
        initIndicator();
        // OnRefreshListener2 gives separate callbacks for pulling down from the top (reload from
        // page 1) and pulling up from the bottom (load the next page).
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
        // The proxy for (true, false) sets the header labels shown while pulling down; the proxy
        // for (false, true) below sets the footer labels.
        ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
    }
    @OnClick({R.id.back_button})
    private void click_back_button(View view){
        finish();
    }

    /**
     * 同意/不同意
     * @param patientid
     * @param cost
     * @param isagree
     */
    public void agreeContract(String patientid,String cost, final boolean isagree) {
        progressbar.showWithStatus("正在处理...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("doc_id",uid);
        params.addQueryStringParameter("uid",patientid);
        String url = "";
        if(isagree){
            params.addQueryStringParameter("cost",cost);
            url = "http://203.0.113.10:8080/online/pcweb/sign/agressSign";
        }else {
            url = "http://203.0.113.10:8080/online/pcweb/sign/refustSign";
        }
        params.addQueryStringParameter("token",getToken());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                progressbar.dismiss();
                ToastUtil.showToast(getApplicationContext(),"处理失败，请检查网络是否异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
                    CommonC commonC = new Gson().fromJson(result,CommonC.class);
                    String description = commonC.getDescription();
                    if(commonC != null && "0".equals(commonC.getCode())){
                        ToastUtil.showToast(getApplicationContext(),isagree ? "已同意" : "已拒绝");
                        page = 1;
                        listitem.clear();
                        getData();
                    }else {
                        ToastUtil.showToast(getApplicationContext(),description);
                    }

                }
                // Dismissed for any response; on success getData has already been started and its
                // own callback dismisses the progress again when the reloaded list arrives.
                progressbar.dismiss();
            }
        });

    }

}
