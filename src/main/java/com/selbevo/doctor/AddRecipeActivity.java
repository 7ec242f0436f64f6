/*
 * Edits one medication entry for AddDrugsActivity. The drug is picked in SearchMedicineActivity,
 * while dose and frequency come from two spinners over fixed label arrays. When launched with
 * isChange "1", the four fields are prefilled from the extras and the cancel button becomes a
 * delete that returns result 444. Confirm returns the four strings under the same extra keys it
 * received, so the caller can build a Recipe from them. The spinner listeners keep
 * medicineQuantity and medicineFrequency holding the selected label, not an index.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.utils.ToastUtil;

/**
 * 添加处方界面
 * 
 *
 */
public class AddRecipeActivity extends BaseActivity{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.tv_select_medicine)
	private TextView tv_select_medicine;
	
	@ViewInject(R.id.sp_medicineQuantity)
	private Spinner sp_medicineQuantity;
	
	/**
	 * Labels are stored and returned exactly as shown. AddDrugsActivity matches these exact
	 * strings when submitting, so a label changed here must change there too.
	 */
	private static final String[] medicineQuantityarr = {
		"0.5粒（片）","1粒（片）","1.5粒（片）","2粒（片）","2.5粒（片）"
		};
	
	@ViewInject(R.id.sp_medicineFrequency)
	private Spinner sp_medicineFrequency;
	private static final String[] medicineFrequencyarr = {
		"早","早晚","早中晚"
		};
	
	@ViewInject(R.id.tv_cancel)
	private TextView tv_cancel;
	
	private SVProgressHUD progressbar;
	
	private String medicinename="";
	private String medicinesubmitvalue="";
	private String medicineQuantity="";
	private String medicineFrequency="";
	
	/**
	 * "1" when editing an existing entry. It stays "" when the Intent has no extras.
	 */
	private String isChange="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_recipe);
		ViewUtils.inject(this);		 
        // 取得从上一个Activity当中传递过来的Intent对象
        Intent intent = this.getIntent();
		// 取得Bundle对象中的数据，Bundle对象以key-value的形式存放数据
		Bundle data = intent.getExtras();
		if (data != null) {
			isChange= data.getString("isChange");
			// Only the edit path reads the entry fields. A new entry starts with an empty name, so
			// confirm is blocked until a drug is chosen.
			if (isChange.equals("1")) {
				medicinename= data.getString("medicinename");
				medicinesubmitvalue= data.getString("medicinesubmitvalue");
				medicineQuantity= data.getString("medicineQuantity");
				medicineFrequency= data.getString("medicineFrequency");
				
				tv_cancel.setText("删除");
				if(!TextUtils.isEmpty(medicinename)){
					tv_select_medicine.setText(medicinename);
				}
			}
		}
		title.setText("添加处方");
		progressbar = new SVProgressHUD(this);
		initEvent();
		initView();
	}
	private void initEvent() {
		sp_medicineQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same array the adapter was built from, so the stored label
				// matches the one displayed.
				medicineQuantity=medicineQuantityarr[position];
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		sp_medicineFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				medicineFrequency=medicineFrequencyarr[position];
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	private void initView() {
		// Both positions default to 0, so a new entry or an unmatched label selects the first item
		// in each spinner.
		int medicineFrequency_position=0;
		int medicineQuantity_position=0;
		if(medicineFrequency.equals("早")){
			medicineFrequency_position=0;
		}else if(medicineFrequency.equals("早晚")){
			medicineFrequency_position=1;
		}else if(medicineFrequency.equals("早中晚")){
			medicineFrequency_position=2;
		}
		
		if(medicineQuantity.equals("0.5粒（片）")){
			medicineQuantity_position=0;
		}else if(medicineQuantity.equals("1粒（片）")){
			medicineQuantity_position=1;
		}else if(medicineQuantity.equals("1.5粒（片）")){
			medicineQuantity_position=2;
		}else if(medicineQuantity.equals("2粒（片）")){
			medicineQuantity_position=3;
		}else if(medicineQuantity.equals("2.5粒（片）")){
			medicineQuantity_position=4;
		}
		ArrayAdapter<String> medicineQuantity_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, medicineQuantityarr);
		// 设置下拉列表的风格
		medicineQuantity_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_medicineQuantity.setAdapter(medicineQuantity_adapter);
		// Once the spinner lays out with this selection, the listener set in initEvent reports it.
		// That fills the field with the shown label even if the user never opens the spinner.
		sp_medicineQuantity.setSelection(medicineQuantity_position);
		
		ArrayAdapter<String> medicineFrequency_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, medicineFrequencyarr);
		// 设置下拉列表的风格
		medicineFrequency_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_medicineFrequency.setAdapter(medicineFrequency_adapter);
		sp_medicineFrequency.setSelection(medicineFrequency_position);
		
		
	}
	/**
	 * 选择药品
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_select_medicine)
	private void tv_select_medicine(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SearchMedicineActivity.class);
		intent.putExtra("isSelectMedicine", "1");
		// Request code 0 is the one onActivityResult handles. Only the name and submit value are
		// replaced there, so the dose and frequency chosen so far are kept.
		startActivityForResult(intent, 0);
	}
	/**
	 * 接收子Activity传回来的数据 
	 */
	@Override
	protected void onActivityResult(
	        int requestCode, int resultCode, Intent data) 
	{
	    switch( resultCode )
	    {
	          case RESULT_OK:
	            if( requestCode == 0 )
	            {               
	            	Bundle bundle = data.getExtras(); //数据
        		    
        		    medicinename = bundle.getString("medicinename");
        		    medicinesubmitvalue = bundle.getString("medicinesubmitvalue");
        		    
        		    tv_select_medicine.setText(medicinename);
	            }
	            break;
	          default:
	            break;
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
	 * 点击取消
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_cancel)
	private void tv_cancel(View v) {
		// When editing, result 444 tells the caller to remove the entry. For a new entry the
		// activity just closes with no result set, which AddDrugsActivity's default branch
		// ignores.
		if (isChange.equals("1")) {
			setResult(444);//修改-删除药品
			finish();
		}else {
			finish();
		}
	}
	/**
	 * 点击确定
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_confirm)
	private void tv_confirm(View v) {
		// A drug name is required before anything is returned.
		if(TextUtils.isEmpty(medicinename)){
			ToastUtil.showToast(getApplicationContext(), "请选择药品名称");
		}else {
			Intent intent = new Intent();
			//把返回数据存入Intent
			Bundle bundle = new Bundle();
			bundle.putString("medicinename", medicinename);
			bundle.putString("medicinesubmitvalue", medicinesubmitvalue);
			bundle.putString("medicineQuantity", medicineQuantity);
			bundle.putString("medicineFrequency", medicineFrequency);
			
  		    intent.putExtras(bundle); 
  		    //设置返回数据
  		    AddRecipeActivity.this.setResult(RESULT_OK, intent);
			finish();
		}		
	}
}
