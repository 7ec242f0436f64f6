/*
 * Shows a date and a time for an appointment, lets the user change them through picker dialogs,
 * and posts the result to the server. Without an "intenttime" extra the post agrees to the
 * appointment with a begin date. With that extra, the screen is retitled and prefilled from the
 * value, and the post changes the existing appointment time instead. Each pick button sends a
 * Handler message, and the handler calls showDialog. The managed-dialog callbacks onCreateDialog
 * and onPrepareDialog then build and refresh the pickers from the mYear to mMinute fields. Picker
 * callbacks write those fields back and redraw the text views, which tv_submit reads to build the
 * "date time" string.
 */
package com.selbevo.doctor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.Calendar;

/**
 * 回复订单
 */
public class ReplyOrderActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private ImageView back_button;

    @ViewInject(R.id.titleText)
    private TextView title;

    /**
     * tv_submit reads the values from showDate and showTime, so whatever they display is what gets
     * sent.
     */
    private TextView showDate = null;
    private TextView pickDate = null;

    private TextView showTime = null;
    private TextView pickTime = null;

    /* 年,月,日,时,分 */
    private int mYear;
    private int mMonth;
    private int mDay;

    private int mHour;
    private int mMinute;
    private SVProgressHUD progressbar;
    /**
     * Appointment id sent with either request; it stays empty when no extras arrive.
     */
    private String id = "";
    /**
     * A non-empty value switches the screen into change-time mode, which affects both the title
     * and the endpoint.
     */
    private String intenttime = "";


    /**
     * 日期、时间选择的消息和对话框标识
     */
    private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
    private static final int SHOW_TIMEPICK = 2;
    private static final int TIME_DIALOG_ID = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reply_order);
        ViewUtils.inject(this);
        title.setText(getResources().getString(R.string.reply_order));
        back_button.setImageResource(R.drawable.icon_back);
        progressbar = new SVProgressHUD(this);
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            id = b.getString("id");
            intenttime = b.getString("intenttime");
        }
        initializeViews();

        // The fields start at the current date and time. setDateTime and setTimeOfDay below then
        // read the clock again and fill the two text views.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        setDateTime();
        setTimeOfDay();

        // Only the text is overwritten: the picker fields keep the current time, so the dialogs
        // open at now rather than at intenttime. The value must hold a ten-character date, one
        // separator, then the time, because substring(0, 10) and substring(11) cut it at those
        // positions.
        if (!TextUtils.isEmpty(intenttime)) {
            title.setText("设置");
            showDate.setText(intenttime.substring(0, 10));
            showTime.setText(intenttime.substring(11, intenttime.length()));
        }
    }

    private void initializeViews() {

        showDate = (TextView) this.findViewById(R.id.showdate);
        pickDate = (TextView) this.findViewById(R.id.pickdate);

        showTime = (TextView) this.findViewById(R.id.showtime);
        pickTime = (TextView) this.findViewById(R.id.picktime);

        pickDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Message has a what of 0, which equals SHOW_DATAPICK.
                Message msg = new Message();
                if (pickDate.equals(v)) {
                    msg.what = SHOW_DATAPICK;
                }
                dateandtimeHandler.sendMessage(msg);
            }

        });

        pickTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();

                if (pickTime.equals(v)) {
                    msg.what = SHOW_TIMEPICK;
                }

                dateandtimeHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Created without a looper argument while the activity is being constructed, so it uses the
     * main thread's looper and showDialog runs there.
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    // The legacy managed-dialog API creates each dialog once through
                    // onCreateDialog and calls onPrepareDialog before every showing.
                    showDialog(DATE_DIALOG_ID);
                    break;
                case SHOW_TIMEPICK:
                    showDialog(TIME_DIALOG_ID);
                    break;

                default:
                    break;
            }
        }

    };


    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    /**
     * 更新日期显示
     */
    private void updateDateDisplay() {
        // Pads month and day to two digits; for example, mMonth 2 and mDay 5 display as "-03-05".
        showDate.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay));
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {


        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    private void setTimeOfDay() {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        updateTimeDisplay();
    }

    /**
     * 更新时间显示
     */
    private void updateTimeDisplay() {
        // Pads only the minutes: hour 9 and minute 5 display as "9:05", which splits into two
        // parts on submit.
        showTime.setText(new StringBuilder().append(mHour).append(":")
                .append((mMinute < 10) ? "0" + mMinute : mMinute));
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
            case TIME_DIALOG_ID:
                // true selects the 24-hour layout, which matches the HOUR_OF_DAY value held in
                // mHour.
                dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
                        mMinute, true);
                break;
            default:
                break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            case TIME_DIALOG_ID:
                ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
                break;
            default:
                break;
        }
    }


    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        finish();
    }


    @OnClick(R.id.tv_submit)
    private void tv_submit(View v) {
        String date = showDate.getText().toString();
        String time = showTime.getText().toString();
        // A time with two parts gets ":00" appended, so "9:05" becomes "9:05:00"; a prefilled time
        // that already has seconds splits into three parts and is kept as-is.
        String[] timearr = time.split(":");
        String dateAndTime = "";
        if (timearr.length > 2) {
            dateAndTime = date + " " + time;
        } else {
            dateAndTime = date + " " + time + ":00";
        }
        Log.i("BaseActivity", "**********************预约时间dateAndTime=" + dateAndTime);
        // If the date or time is empty, nothing is sent and no message is shown.
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {

        } else {
            submit(dateAndTime);
        }
    }


    private void submit(String dateAndTime) {
        progressbar.showWithStatus("正在提交...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("id", id);
        // Both endpoints take token and id; only the path and the name of the time parameter
        // differ.
        String url = "";
        if (!TextUtils.isEmpty(intenttime)) {//修改预约时间
            params.addQueryStringParameter("change_date", dateAndTime);
            url = "http://203.0.113.11:8080/online/pcweb/appointment/ChangeAppointmentTime";
        } else {//同意预约
            params.addQueryStringParameter("begin_date", dateAndTime);
            url = "http://203.0.113.11:8080/online/pcweb/appointment/AgreeMakeAppointment";
        }
        Log.i("BaseActivity", " *************************************url=" + url);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        ToastUtil.showToast(getApplicationContext(),
                                "提交失败");
                        progressbar.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        String result = responseinfo.result;
                        Log.i("BaseActivity",
                                "进入登陆线程   获取数据成功      *************************************"
                                        + result);
                        if (!TextUtils.isEmpty(result)
                                && JsonUtils.isGoodJson(result)) {
                            Gson gson = new Gson();
                            CommonC data = gson.fromJson(result, CommonC.class);
                            // The server's description is shown as the toast whether or not the
                            // code is "0"; only code "0" closes the screen.
                            String description = data.getDescription();
                            if (data != null && "0".equals(data.getCode())) {
                                ToastUtil.showToast(getApplicationContext(),
                                        description);
                                finish();
                            } else {
                                ToastUtil.showToast(getApplicationContext(),
                                        description);
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(),
                                    "提交失败");
                        }
                        // Reached on every success-callback path, so the HUD is hidden even when
                        // the screen stays open.
                        progressbar.dismiss();

                    }
                });
    }

}
