/*
 * Loads and shows blood-pressure statistics for one patient over a date range. onCreate reads the
 * patient id from the intent extras, sets both dates to today and calls getStatisticsBloodData,
 * which posts id, dates and token and, when the JSON reply has code "0", passes the parsed result
 * to showView to fill the text views. The today, week and month buttons go through select, which
 * resets end_date, picks begin_date and fetches again. The custom option instead reveals a picker
 * panel and fetches only from tv_confirm_time. The two date fields open a DatePickerDialog through
 * dateandtimeHandler, and settingtimeIndex records which field receives the chosen date.
 */
package com.selbevo.doctor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.selbevo.doctor.bean.StatisticsBlood;
import com.selbevo.doctor.utils.GetDayUtil;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * 统计血压
 */
public class StatisticsBloodActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title;

    @ViewInject(R.id.tv_total_num) // 总测量次数
    private TextView tv_total_num;
    @ViewInject(R.id.tv_max_ss) // 收缩压最大值
    private TextView tv_max_ss;
    @ViewInject(R.id.tv_ss_avg) // 收缩压平均值
    private TextView tv_ss_avg;
    @ViewInject(R.id.tv_min_ss) // 收缩压最小值
    private TextView tv_min_ss;
    @ViewInject(R.id.tv_max_dd) // 舒张压最大值
    private TextView tv_max_dd;
    @ViewInject(R.id.tv_sz_avg) // 舒张压平均值
    private TextView tv_sz_avg;
    @ViewInject(R.id.tv_min_dd) // 舒张压最小值
    private TextView tv_min_dd;
    @ViewInject(R.id.tv_max_rr) // 心率最大值
    private TextView tv_max_rr;
    @ViewInject(R.id.tv_xl_avg) // 心率平均值
    private TextView tv_xl_avg;
    @ViewInject(R.id.tv_min_rr) // 心率最小值
    private TextView tv_min_rr;

    @ViewInject(R.id.tv_numDay) // 白天有效测量条数
    private TextView tv_numDay;
    @ViewInject(R.id.tv_ssAvgDay) // 白天收缩压平均值
    private TextView tv_ssAvgDay;
    @ViewInject(R.id.tv_rateShousuo_day) // 白天收缩压偏高率
    private TextView tv_rateShousuo_day;
    @ViewInject(R.id.tv_shouSuo_num_day) // 白天收缩压偏高天数/有效测量天数
    private TextView tv_shouSuo_num_day;
    @ViewInject(R.id.tv_szAvgDay) // 白天舒张压平均值
    private TextView tv_szAvgDay;
    @ViewInject(R.id.tv_rateShuZ_day) //白天舒张压偏高率
    private TextView tv_rateShuZ_day;
    @ViewInject(R.id.tv_shuZ_num_day) // 白天舒张压偏高天数/有效测量天数
    private TextView tv_shuZ_num_day;
    @ViewInject(R.id.tv_yaLiCha_day) // 压力差
    private TextView tv_yaLiCha_day;
    @ViewInject(R.id.tv_shuoS_max_day) //白天收缩压最大
    private TextView tv_shuoS_max_day;
    @ViewInject(R.id.tv_shuoS_min_day) //白天收缩压最小
    private TextView tv_shuoS_min_day;
    @ViewInject(R.id.tv_shuZ_max_day) //白天舒张压最大
    private TextView tv_shuZ_max_day;
    @ViewInject(R.id.tv_shuZ_min_day) //白天舒张压最小
    private TextView tv_shuZ_min_day;

    @ViewInject(R.id.tv_numNight) // 晚上有效测量条数
    private TextView tv_numNight;
    @ViewInject(R.id.tv_ssAvgNight) // 晚上收缩压平均值
    private TextView tv_ssAvgNight;
    @ViewInject(R.id.tv_rateShousuo_night) // 晚上收缩压偏高率
    private TextView tv_rateShousuo_night;
    @ViewInject(R.id.tv_shouSuo_num_night) // 晚上收缩压偏高天数/有效测量天数
    private TextView tv_shouSuo_num_night;
    @ViewInject(R.id.tv_szAvgNight) // 晚上舒张压平均值
    private TextView tv_szAvgNight;
    @ViewInject(R.id.tv_rateShuZ_night) // 晚上舒张压偏高率
    private TextView tv_rateShuZ_night;
    @ViewInject(R.id.tv_shuZ_num_night) // 晚上舒张压偏高天数/有效测量天数
    private TextView tv_shuZ_num_night;
    @ViewInject(R.id.tv_yaLiCha_night) // 压力差
    private TextView tv_yaLiCha_night;
    @ViewInject(R.id.tv_shuoS_max_night) // 晚上收缩压最大
    private TextView tv_shuoS_max_night;
    @ViewInject(R.id.tv_shuoS_min_night) // 晚上收缩压最小
    private TextView tv_shuoS_min_night;
    @ViewInject(R.id.tv_shuZ_max_night) // 晚上舒张压最大
    private TextView tv_shuZ_max_night;
    @ViewInject(R.id.tv_shuZ_min_night) // 晚上舒张压最小
    private TextView tv_shuZ_min_night;

    @ViewInject(R.id.ll_day_analsys) // 白天分析
    private View ll_day_analsys;
    @ViewInject(R.id.ll_night_analsys) // 夜间分析
    private View ll_night_analsys;

    //下面选择时间部分
    @ViewInject(R.id.tv_currentday) //选择今天
    private TextView tv_currentday;
    @ViewInject(R.id.tv_currentweek) //选择本周
    private TextView tv_currentweek;
    @ViewInject(R.id.tv_currentmonth) //选择本月
    private TextView tv_currentmonth;
    @ViewInject(R.id.tv_select) //选择选择时间
    private TextView tv_select;

    @ViewInject(R.id.ll_selecttime) //选择时间父布局
    private View ll_selecttime;

    @ViewInject(R.id.et_set_begintime) //开始时间
    private EditText et_set_begintime;
    @ViewInject(R.id.et_set_endtime) //结束时间
    private EditText et_set_endtime;

    @ViewInject(R.id.sv_showdata) //数据展示滚动视图
    private ScrollView sv_showdata;

    /**
     * Shown before each fetch and dismissed in both the failure and success callbacks, so every
     * request path clears it.
     */
    private SVProgressHUD progressbar;

    //判断日历选择了哪个时间
    private int settingtimeIndex = 0;

    //选择日历 日期和时间
    private static final int DATE_DIALOG_ID = 1;
    /**
     * Message code that dateandtimeHandler turns into showDialog(DATE_DIALOG_ID).
     */
    private static final int SHOW_DATAPICK = 0;
    private static final int SHOW_TIMEPICK = 2;
    /**
     * Last chosen date, seeded with today in onCreate; mMonth is zero-based as Calendar and
     * DatePickerDialog use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


    /**
     * Stays "" without extras; if the extras lack the "patientid" key, Bundle.getString yields
     * null instead.
     */
    private String patientid = ""; //病人id
    /**
     * Sent as the date range of each request; select and tv_confirm_time overwrite them before
     * fetching.
     */
    private String begin_date = "";//开始时间
    private String end_date = ""; //结束时间

    /**
     * Each flag mirrors whether its analysis section is visible, so one click handler can toggle
     * it.
     */
    private boolean isDayOpen = false;//白天是否已经打开
    private boolean isNightOpen = false;// 晚上是否已经打开

    @ViewInject(R.id.iv_day_right)
    private ImageView iv_day_right;
    @ViewInject(R.id.iv_night_right)
    private ImageView iv_night_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.statistics_blood);

        // Fills every @ViewInject field and binds the @OnClick methods, so it must follow
        // setContentView and precede any use of those fields.
        ViewUtils.inject(this);

        Bundle exts = getIntent().getExtras();
        if (exts != null) {
            patientid = exts.getString("patientid");
        }

        // Both ends default to today, so the first load covers only the current day.
        begin_date = GetDayUtil.getCurrentDay();
        end_date = GetDayUtil.getCurrentDay();

        // Non-focusable so no keyboard opens; taps reach the click handlers, which open the date
        // picker instead.
        et_set_begintime.setFocusable(false);
        et_set_endtime.setFocusable(false);

        /* 取得当前时间 */
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        title.setText("统计血压");
        back_button.setImageResource(R.drawable.icon_back);

        progressbar = new SVProgressHUD(this);
        // The first fetch starts here; the callbacks dismiss this progress view.
        progressbar.showWithStatus("正在加载...");
        getStatisticsBloodData();
    }

    //获取统计血压数据
    private void getStatisticsBloodData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        // The parameters go on the query string even though the request is sent as POST.
        params.addQueryStringParameter("id", patientid);
        params.addQueryStringParameter("begin_date", begin_date);
        params.addQueryStringParameter("end_date", end_date);
        // getToken comes from BaseActivity.
        params.addQueryStringParameter("token", getToken());

        String url = "http://203.0.113.10:8080/online/pcweb/ucenter/getBloodData";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Network or HTTP failure: only a toast is shown, and the current views stay as
                // they are.
                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseActivity", "   获取数据成功      *************************************" + result);
                // An empty body or one that fails the JSON check falls through to the generic
                // failure toast.
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    // Builds the parameterized type ModelC<StatisticsBlood> so Gson can fill the
                    // generic result field with a StatisticsBlood.
                    Type objectType = JsonUtils.getType(ModelC.class, StatisticsBlood.class);
                    Gson gson = new Gson();
                    ModelC<StatisticsBlood> statisticsBloodC = gson.fromJson(result, objectType);
                    String description = statisticsBloodC.getDescription(); //描述

                    // Only code "0" counts as success; any other code shows the server's
                    // description text as the toast.
                    if (statisticsBloodC != null && "0".equals(statisticsBloodC.getCode())) {
                        StatisticsBlood statisticsBlood = statisticsBloodC.getResult();
                        if (statisticsBlood != null) {
                            showView(statisticsBlood);
                        } else {
                            // A success reply with no result body leaves the data view hidden and
                            // says there is no data yet.
                            ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), description);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                }
                // Runs after every branch of the success path, so the progress view never stays up
                // after a reply.
                progressbar.dismiss();
            }
        });
    }

    //显示数据
    private void showView(StatisticsBlood model) {
        // Values are shown as the server returns them, with no local computation; only labels and
        // units are added around them.
        tv_total_num.setText("测量次数总计：" + model.getNumCount() + "次");

        tv_max_ss.setText(model.getMax_ss());
        tv_ss_avg.setText(model.getSs_avg());
        tv_min_ss.setText(model.getMin_ss());

        tv_max_dd.setText(model.getMax_dd());
        tv_sz_avg.setText(model.getSz_avg());
        tv_min_dd.setText(model.getMin_dd());

        tv_max_rr.setText(model.getMax_rr());
        tv_xl_avg.setText(model.getXl_avg());
        tv_min_rr.setText(model.getMin_rr());

        // select and tv_select hide the scroll view before fetching, so it reappears only when a
        // result is actually shown.
        sv_showdata.setVisibility(View.VISIBLE);
        tv_numDay.setText("有效测量条数:" + model.getNumDay());
        tv_ssAvgDay.setText(model.getSsAvgDay());
        // The rate arrives without a unit and gets "%" appended, so a rate of 12.5 is shown as
        // "12.5%".
        tv_rateShousuo_day.setText(model.getRateShousuo_day() + "%");
        tv_shouSuo_num_day.setText(model.getShouSuo_num_day());
        tv_szAvgDay.setText(model.getSzAvgDay());
        tv_rateShuZ_day.setText(model.getRateShuZ_day() + "%");
        tv_shuZ_num_day.setText(model.getShuZ_num_day());

        // Label, value and unit go into one text view, with spaces used for alignment.
        tv_yaLiCha_day.setText("白天压力差      " + model.getYaLiCha_day() + "(mmHg)");

        // Each extreme is followed by the time it was measured, as supplied by the model.
        tv_shuoS_max_day.setText("收缩压最大      " + model.getShuoS_max_day() + "(mmHg)  " + model.getShuoS_max_day_time());
        tv_shuoS_min_day.setText("收缩压最小      " + model.getShuoS_min_day() + "(mmHg)  " + model.getShuoS_min_day_time());

        tv_shuZ_max_day.setText("舒张压最大      " + model.getShuZ_max_day() + "(mmHg)  " + model.getShuZ_max_day_time());
        tv_shuZ_min_day.setText("舒张压最小      " + model.getShuZ_min_day() + "(mmHg)  " + model.getShuZ_min_day_time());

        tv_numNight.setText("有效测量条数:" + model.getNumNight());
        tv_ssAvgNight.setText(model.getSsAvgNight());
        tv_rateShousuo_night.setText(model.getRateShousuo_night() + "%");
        tv_shouSuo_num_night.setText(model.getShouSuo_num_night());
        tv_szAvgNight.setText(model.getSzAvgNight());
        tv_rateShuZ_night.setText(model.getRateShuZ_night() + "%");
        tv_shuZ_num_night.setText(model.getShuZ_num_night());
        tv_yaLiCha_night.setText("晚上压力差      " + model.getYaLiCha_night() + "(mmHg)");

        tv_shuoS_max_night.setText("收缩压最大      " + model.getShuoS_max_night() + "(mmHg)  " + model.getShuoS_max_night_time());
        tv_shuoS_min_night.setText("收缩压最小      " + model.getShuoS_min_night() + "(mmHg)  " + model.getShuoS_min_night_time());

        tv_shuZ_max_night.setText("舒张压最大      " + model.getShuZ_max_night() + "(mmHg)  " + model.getShuZ_max_night_time());
        tv_shuZ_min_night.setText("舒张压最小      " + model.getShuZ_min_night() + "(mmHg)  " + model.getShuZ_min_night_time());
    }

    /* ---------------------------------------------------------------------------------------------- *
     *  点击事件
     * ---------------------------------------------------------------------------------------------- */

    @OnClick(R.id.back_button)
    private void click_back_button(View target) {
        this.finish();
    }

    /**
     * Flag, section visibility and arrow icon change together: closed shows the right arrow, open
     * shows the down arrow.
     */
    @OnClick(R.id.ll_day)
    private void ll_day(View v) {
        // 如果白天没有打开
        if (!isDayOpen) {
            isDayOpen = true;
            ll_day_analsys.setVisibility(View.VISIBLE);
            iv_day_right.setImageResource(R.drawable.down);
        } else {
            isDayOpen = false;
            ll_day_analsys.setVisibility(View.GONE);
            iv_day_right.setImageResource(R.drawable.right);
        }
    }

    /**
     * Same toggle as ll_day, driven by the separate isNightOpen flag, so both sections can be open
     * at once.
     */
    @OnClick(R.id.ll_night)
    private void ll_night(View v) {
        // 如果夜间没有打开
        if (!isNightOpen) {
            isNightOpen = true;
            ll_night_analsys.setVisibility(View.VISIBLE);
            iv_night_right.setImageResource(R.drawable.down);
        } else {
            isNightOpen = false;
            ll_night_analsys.setVisibility(View.GONE);
            iv_night_right.setImageResource(R.drawable.right);
        }
    }

    @OnClick(R.id.tv_currentday) //选择今天
    private void tv_currentday(View v) {

        // Options 1 to 3 fetch at once inside select.
        select(1);
    }

    @OnClick(R.id.tv_currentweek) //选择本周
    private void tv_currentweek(View v) {
        select(2);
    }

    @OnClick(R.id.tv_currentmonth) //选择本月
    private void tv_currentmonth(View v) {

        select(3);
    }

    @OnClick(R.id.tv_select) //选择选择时间
    private void tv_select(View v) {
        // Custom range: the picker panel is shown and the old data hidden; select(4) only updates
        // the highlight, and fetching waits for tv_confirm_time.
        ll_selecttime.setVisibility(View.VISIBLE); //选择时间父布局

        sv_showdata.setVisibility(View.GONE); // 数据展示滚动视图

        select(4);
    }

    @OnClick(R.id.et_set_begintime) //开始时间
    private void et_set_begintime(View v) {
        // Tells updateDateDisplay to write the picked date into the begin field; the handler then
        // posts the message so the dialog opens on the main thread after this click returns.
        settingtimeIndex = 1;
        Message msg = new Message();
        msg.what = SHOW_DATAPICK;
        dateandtimeHandler.sendMessage(msg);
    }

    @OnClick(R.id.et_set_endtime) //结束时间
    private void et_set_endtime(View v) {
        // Same as the begin field, but index 2 routes the picked date to the end field.
        settingtimeIndex = 2;
        Message msg = new Message();
        msg.what = SHOW_DATAPICK;
        dateandtimeHandler.sendMessage(msg);
    }

    @OnClick(R.id.tv_confirm_time) //选择时间确定后
    private void tv_confirm_time(View v) {
        // Dates are taken from the field texts, so a field never picked stays empty and stops the
        // request with a toast.
        begin_date = et_set_begintime.getText().toString();
        end_date = et_set_endtime.getText().toString();
        if (TextUtils.isEmpty(begin_date)) {
            ToastUtil.showToast(getApplicationContext(), "请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(end_date)) {
            ToastUtil.showToast(getApplicationContext(), "请选择结束时间");
            return;
        }

        // The panel closes only after both dates pass the checks.
        ll_selecttime.setVisibility(View.GONE);

        progressbar.showWithStatus("正在加载...");
        getStatisticsBloodData();
    }

    //选择哪一个时间
    private void select(int select) {
        // end_date is reset to today for every option; for option 4 this value is replaced again
        // when the range is confirmed.
        end_date = GetDayUtil.getCurrentDay();
        if (select == 1) {
            // Each if/else pair colors its own button, so exactly the chosen one of the four ends
            // up green and the rest black.
            tv_currentday.setTextColor(getResources().getColor(R.color.all_green));
            begin_date = GetDayUtil.getCurrentDay();
        } else {
            tv_currentday.setTextColor(getResources().getColor(R.color.black));
        }
        if (select == 2) {
            tv_currentweek.setTextColor(getResources().getColor(R.color.all_green));
            begin_date = GetDayUtil.getLastWeek();
        } else {
            tv_currentweek.setTextColor(getResources().getColor(R.color.black));
        }
        if (select == 3) {
            begin_date = GetDayUtil.getLastMonth();
            tv_currentmonth.setTextColor(getResources().getColor(R.color.all_green));
        } else {
            tv_currentmonth.setTextColor(getResources().getColor(R.color.black));
        }
        // Options 1 to 3 close the picker panel, hide the old data and refetch; option 4 leaves
        // the panel to tv_select.
        if (select == 4) {
            tv_select.setTextColor(getResources().getColor(R.color.all_green));
        } else {
            tv_select.setTextColor(getResources().getColor(R.color.black));
            ll_selecttime.setVisibility(View.GONE);
            sv_showdata.setVisibility(View.GONE);
            progressbar.showWithStatus("正在加载...");
            getStatisticsBloodData();
        }
    }

    /* ---------------------------------------------------------------------------------------------- *
     *  选择日历
     * ---------------------------------------------------------------------------------------------- */

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by showDialog only the first time DATE_DIALOG_ID is shown; other ids get null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showing, so the reused dialog reopens at the last chosen date rather than
        // the one it was created with.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * 设置日期 利用StringBuilder追加
     */
    private void updateDateDisplay() {
        // Produces year-month-day with month and day zero-padded, e.g. mMonth 2 and mDay 5 give
        // "-03-05" after the year; index 0 writes nothing.
        if (settingtimeIndex == 1) {
            et_set_begintime.setText(new StringBuilder().append(mYear).append("-")
                    .append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                    .append((mDay < 10) ? "0" + mDay : mDay));
        } else if (settingtimeIndex == 2) {
            // 月份从0开始的，所以要month+1天
            et_set_endtime.setText(new StringBuilder().append(mYear).append("-")
                    .append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                    .append((mDay < 10) ? "0" + mDay : mDay));
        }
    }

    /**
     * 日期控件的事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The chosen date is stored first so updateDateDisplay and the next onPrepareDialog
            // both use it.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // 在输入框上显示日期
            updateDateDisplay();
        }
    };

    /**
     * 日期控件的处理  显示日期选择
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SHOW_DATAPICK is handled; other message codes are ignored.
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }
    };

}
