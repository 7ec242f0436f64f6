/*
 * Lets a doctor back-fill a patient's medication list and post it to the server. Entries come back
 * from AddRecipeActivity through onActivityResult and are kept in listrecipeObject. listrecipe
 * holds the display strings for the adapter, plus a trailing "连续添加" row that opens a new entry.
 * showRecipes rebuilds the display list from the objects after every change, so the two lists
 * share indexes except for that last row. A date picker fills begin_date and a radio group sets
 * is_current. tv_submit encodes every entry into one string and sends it with the patient id taken
 * from the launching Intent.
 */
package com.selbevo.doctor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.selbevo.doctor.adapter.DoctorRecipeAdapter;
import com.selbevo.doctor.bean.CommonC;
import com.selbevo.doctor.bean.Recipe;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.SPUtil;
import com.selbevo.doctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 医师添加用药界面
 * 
 *
 */
public class AddDrugsActivity extends BaseActivity{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.et_remark)
	private EditText et_remark;//备注
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	
	@ViewInject(R.id.rg_use)
	private RadioGroup rg_use;
	
	@ViewInject(R.id.lv_treatment)
	private ListView lv_treatment;
	
	/** 用药列表 */
	private List<String> listrecipe = new ArrayList<String>();
	/**
	 * Recipe entries in the same order as the display rows. A clicked row position indexes this
	 * list directly, and it is what gets encoded on submit.
	 */
	private List<Recipe> listrecipeObject=new ArrayList<Recipe>();
	/** 用药列表适配器 */
	private DoctorRecipeAdapter adapter = null;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;//用药提交按钮
	private SVProgressHUD progressbar;
	/**
	 * Patient id from the "patientid" extra, sent as the uid query parameter on submit. It stays
	 * "" when the Intent carries no extras.
	 */
	private String patientid="";
	
	/**
	 * What value sent to dateandtimeHandler to open the date dialog. It is kept separate from
	 * DATE_DIALOG_ID, which is the id passed to showDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;

    /**
     * Picker state. mMonth is zero-based, as Calendar and DatePicker give it, so it is shifted by
     * one only when formatted.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    /**
     * Row position of the entry being edited. It is set before request 11 is launched and used in
     * onActivityResult to remove and reinsert the entry at the same place.
     */
    private int changeIndex = 0;//编辑处方时记录位置
    
    private String remark="";
    /**
     * Start date as yyyy-MM-dd. It stays empty until the user picks a date, and tv_submit refuses
     * to send while it is empty.
     */
    private String begin_date="";
    /**
     * Sent as is_current. It is "1" until the radio group changes it, and "0" when rt_yes is
     * checked.
     */
    private String is_current="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_drugs);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		back_button.setImageResource(R.drawable.icon_back);
		
		 // 取得从上一个Activity当中传递过来的Intent对象
        Intent intent = this.getIntent();
		// 取得Bundle对象中的数据，Bundle对象以key-value的形式存放数据
		Bundle data = intent.getExtras();
		if (data != null) {
			 patientid= data.getString("patientid");
		}
		title.setText("补录用药");
		initEvent();
		
		// The add row is seeded before the adapter exists, so an empty list still shows one
		// clickable row at position 0.
		listrecipe.add("连续添加");
		initView();
		
		// The picker starts at today's date, but begin_date stays empty until a date is actually
		// confirmed.
		setDateTime();
	}
	
  
    /**
     * 获得系统当前日期，时间
     */
    private void setDateTime() {    	
		Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

	}
    
    /**
     * 更新显示时间控件
     */
    private void updateDateDisplay() {
    	// Month and day are zero-padded. For example, mMonth 2 and mDay 7 give "-03-07" after the
    	// year.
    	begin_date = new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
    	tv_date.setText(begin_date);
    }
    
    /**
     * Runs when the user confirms the date dialog. It stores the chosen values so onPrepareDialog
     * reopens on them, then rebuilds begin_date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
	private void initEvent() {
		lv_treatment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last row is always the add row. With two entries, listrecipe has three rows,
				// so position 2 adds a new entry and positions 0 or 1 edit one.
				int index=listrecipe.size()-1;
				if(position==index){//添加新数据
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), AddRecipeActivity.class);
					// Request code 10 appends a new entry on return, and 11 replaces the entry at
					// changeIndex.
					intent.putExtra("isChange", "0");
					startActivityForResult(intent, 10);
				}else{//修改数据
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), AddRecipeActivity.class);
					intent.putExtra("isChange", "1");
					changeIndex = position;
					Recipe recipe=listrecipeObject.get(position);
					intent.putExtra("medicinename", recipe.getName());
					intent.putExtra("medicinesubmitvalue", recipe.getSubmitValue());
					intent.putExtra("medicineQuantity", recipe.getMedicineQuantity());
					intent.putExtra("medicineFrequency", recipe.getMedicineFrequency());
					startActivityForResult(intent, 11);
					
				}				
			}
		});
		
		tv_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is posted through dateandtimeHandler, so the dialog is opened from the
				// main thread's message queue.
				Message msg = new Message();
				if (tv_date.equals(v)) {
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});
		
		rg_use.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rt_yes){//以服用
					is_current = "0";
				}else{//需服用
					is_current = "1";
				}
			}
		});
	}
	 Handler dateandtimeHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case SHOW_DATAPICK:
	                // showDialog builds the dialog once through onCreateDialog and reuses it
	                // afterwards, calling onPrepareDialog before every show.
	                showDialog(DATE_DIALOG_ID);
	                break;
	            }
	        }
	    };
	    
	    
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	 /**
     * 接收子Activity传回来的数据  选择用药时
     */
	protected void onActivityResult(
	        int requestCode, int resultCode, Intent data) 
	{
	    // Branches on resultCode first. RESULT_OK carries entry data, and 444 is what
	    // AddRecipeActivity returns when delete is pressed on an edited entry. Back or any other
	    // exit falls to default and changes nothing.
	    switch( resultCode )
	    {
	          case RESULT_OK:
	        	  if (requestCode == 10) {
	        			Bundle bundle = data.getExtras(); //数据
	        		    
	        		    String medicinename = bundle.getString("medicinename");
	        		    String medicinesubmitvalue = bundle.getString("medicinesubmitvalue");
	        		    String medicineQuantity = bundle.getString("medicineQuantity");
	        		    String medicineFrequency = bundle.getString("medicineFrequency");
	        		    
	        		    // A new entry is appended after the existing ones, so it appears just
	        		    // above the add row.
	        		    Recipe recipe = new Recipe(medicinename, medicinesubmitvalue, medicineQuantity, medicineFrequency);
	        			listrecipeObject.add(recipe);
	        			showRecipes(listrecipeObject);
	        		}else if (requestCode == 11) {
	        			// Removing and then inserting at the same index keeps the edited entry in
	        			// place. For example, editing row 1 of three removes it and puts the new
	        			// Recipe back at index 1.
	        			listrecipeObject.remove(changeIndex);//修改前先删除
	        			Bundle bundle = data.getExtras(); //数据
	        		    
	        		    String medicinename = bundle.getString("medicinename");
	        		    String medicinesubmitvalue = bundle.getString("medicinesubmitvalue");
	        		    String medicineQuantity = bundle.getString("medicineQuantity");
	        		    String medicineFrequency = bundle.getString("medicineFrequency");
	        		    
	        		    Recipe recipe = new Recipe(medicinename, medicinesubmitvalue, medicineQuantity, medicineFrequency);
	        			listrecipeObject.add(changeIndex, recipe);
	        			showRecipes(listrecipeObject);
	        		}
	            break;
	          case 444:
	        	  if (requestCode == 11) {
	        		  		// Delete applies only to request 11, where changeIndex still holds the
	        		  		// row that opened the editor.
	        		  		listrecipeObject.remove(changeIndex);//删除药品
	        				showRecipes(listrecipeObject);
	        			}
	        	  break;  
	          default:
	            break;
	    }
	}
	
	private void showRecipes(List<Recipe> listrecipeObject) {
		// All display rows are rebuilt from scratch. Each row shows the name, with dose and
		// frequency on a second line, and the add row goes back on the end.
		listrecipe.clear();
        for(int i=0;i<listrecipeObject.size();i++){
      	  Recipe recipe=listrecipeObject.get(i);
      	  listrecipe.add(recipe.getName()+"\n单次剂量："+recipe.getMedicineQuantity()+"，用药频次："+recipe.getMedicineFrequency());
        }
        listrecipe.add("连续添加");
		initView();
	}
	/**
	 * 数据设置到视图中
	 */
	private void initView() {
		// The adapter is created once over listrecipe and refreshed in place afterwards, so
		// listrecipe must stay the same list object and be mutated, never replaced.
		if(adapter==null){
			adapter=new DoctorRecipeAdapter(AddDrugsActivity.this, listrecipe);
			lv_treatment.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();	
		}
	}
	/**
	 * 点击界面退出
	 * 
	 * @param v
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	/**
	 * 点击提交用药按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		remark = et_remark.getText().toString();
		// Submitting needs at least one entry and a picked start date. Otherwise a toast says
		// which one is missing and nothing is sent.
		if(listrecipeObject!=null&&listrecipeObject.size()>0){
			if(!TextUtils.isEmpty(begin_date)){
				String recipeStrs="";
				for(int i=0;i<listrecipeObject.size();i++){
			    	Recipe recipe=listrecipeObject.get(i);
			    	// 用药频次转换为提交编码
			    	String medicineFrequency=recipe.getMedicineFrequency();
			    	if(medicineFrequency.equals("早")){
			    		medicineFrequency="0";
			    	}else if(medicineFrequency.equals("早晚")){
			    		medicineFrequency="4";
			    	}else if(medicineFrequency.equals("早中晚")){
			    		medicineFrequency="3";
			    	}else{
			    		medicineFrequency="0";
			    	}
			    	
			    	// 单次剂量转换为数值
			    	String medicineQuantity=recipe.getMedicineQuantity();
			    	if(medicineQuantity.equals("0.5粒（片）")){
			    		medicineQuantity="0.5";
			    	}else if(medicineQuantity.equals("1粒（片）")){
			    		medicineQuantity="1";
			    	}else if(medicineQuantity.equals("1.5粒（片）")){
			    		medicineQuantity="1.5";
			    	}else if(medicineQuantity.equals("2粒（片）")){
			    		medicineQuantity="2";
			    	}else if(medicineQuantity.equals("2.5粒（片）")){
			    		medicineQuantity="2.5";
			    	}else{
			    		medicineQuantity="0";
			    	}
			    	
			    	// Each entry is encoded as submitValue|name|frequency|dose, and entries are
			    	// joined with " $ ". Two entries give, for example, "a|A|0|1 $ b|B|4|0.5".
			    	if(i==0){
			    		recipeStrs=recipe.getSubmitValue()+"|"+recipe.getName()+"|"+medicineFrequency+"|"+medicineQuantity;
			    	}else {
			    		recipeStrs=recipeStrs+" $ "+recipe.getSubmitValue()+"|"+recipe.getName()+"|"+medicineFrequency+"|"+medicineQuantity;
			    	}			    	
			    }
				submit(recipeStrs);
			}else{
				ToastUtil.showToast(getApplicationContext(), "请设置开始用药时间！");
			}			
		}else {
			ToastUtil.showToast(getApplicationContext(), "请添加用药！");
		}
	}
	/**
	 * 提交网络请求
	 * 
	 * @param recipeStrs
	 *            处方字符串
	 */
	private void submit(String recipeStrs) {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The doctor id comes from the stored "uid" preference, while the uid parameter sent below
		// carries the patient id.
		String doctor_id=SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", patientid);
		params.addQueryStringParameter("doc_id", doctor_id);
		// remark and pres go in the form-encoded body, and the other fields go in the query
		// string.
		params.addBodyParameter("remark", remark);
		params.addQueryStringParameter("is_current", is_current);//0：以服用 1：需服用
		params.addQueryStringParameter("begin_date", begin_date);
		params.addBodyParameter("pres", recipeStrs);
		params.addQueryStringParameter("token", getToken());
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		
		String url = "http://203.0.113.1:8080/online/pcweb/ucenter/addMedicByDoc";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						ToastUtil.showToast(getApplicationContext(), "添加失败，请检查网络连接！");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "***********************获取提交结果result="+result);
						// The body is parsed only when it is non-empty and JsonUtils accepts it as
						// JSON. Otherwise a generic failure toast is shown.
						if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
							Gson gson = new Gson();
							CommonC commonC=gson.fromJson(result, CommonC.class);
							String description=commonC.getDescription();
							// A code of "0" closes the screen with a success toast. Any other code
							// shows the server's description instead.
							if(commonC!=null&&"0".equals(commonC.getCode())){	
								finish();
								ToastUtil.showToast(getApplicationContext(),  "添加成功");
							}else {
								ToastUtil.showToast(getApplicationContext(), description);
							}
						}else {
							ToastUtil.showToast(getApplicationContext(), "添加失败");
						}
						
						// The progress HUD is dismissed on every path through onSuccess, including
						// the failure toasts.
						progressbar.dismiss();
					}
				});
	}
	
}
