/*
 * Shows a two-level medicine category browser in which a list of main categories (lv_main) drives
 * a list of sub-categories (lv_sub). Both lists are filled from server replies parsed with Gson.
 * onCreate starts getMainCategory, and when it succeeds showMainCategoryListview selects the first
 * entry and at once requests that entry's sub-categories. Each later tap on a main entry clears
 * the sub list and requests it again. The isSelectMedicine extra decides what a sub-category tap
 * does: "1" fetches that category's medicines and offers them in a dialog whose choice goes back
 * to the caller through setResult, and "0" opens MedicineListActivity for that category; in "0"
 * mode a search icon also opens that screen in search mode.
 */
package com.selbevo.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.adapter.SearchMedicineAdapterMain;
import com.selbevo.doctor.adapter.SearchMedicineAdapterSub;
import com.selbevo.doctor.bean.MedicineItem;
import com.selbevo.doctor.bean.MedicineMain;
import com.selbevo.doctor.bean.ModelListC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索药品/选择药品
 */
public class SearchMedicineActivity extends BaseActivity {
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;
	
	@ViewInject(R.id.lv_main)
	private ListView lv_main;
	
	@ViewInject(R.id.lv_sub)
	private ListView lv_sub;
	
	/**
	 * Mode flag from the launching intent; sub-category taps act only on "0" and "1", and any
	 * other value makes them do nothing.
	 */
	private String isSelectMedicine;
	/**
	 * One progress HUD is shared by every request below, and each request's callbacks dismiss it.
	 */
	private SVProgressHUD progressbar;
	
	/**
	 * Both adapters are created lazily. The sub adapter is set back to null on each main tap so
	 * that showSubCategoryListview builds a new one over the new list.
	 */
	private SearchMedicineAdapterMain searchMedicineAdapterMain;
	private SearchMedicineAdapterSub searchMedicineAdapterSub;
	
	/**
	 * Each successful response assigns a new list object to these fields, which is why the sub
	 * adapter is rebuilt rather than only notified.
	 */
	private List<MedicineMain> listMedicineMain = new ArrayList<MedicineMain>();
	private List<MedicineMain> listMedicineSub = new ArrayList<MedicineMain>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.search_medicine);
		ViewUtils.inject(this);
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			isSelectMedicine=bundle.getString("isSelectMedicine");
		}
		
		title.setText(getResources().getString(R.string.search_medicine));
		back_button.setImageResource(R.drawable.icon_back);
		
		// The search icon is set on the top-right view only in search mode ("0").
		if(isSelectMedicine.equals("0")){
			iv_topright.setImageResource(R.drawable.search);
		}
		
		progressbar=new SVProgressHUD(this);
		// Shown before the first request; getMainCategory's callbacks dismiss it.
		progressbar.showWithStatus("正在加载...");
		
		// Listeners are attached before the request so that rows are clickable as soon as data
		// arrives.
		initEvent();
		getMainCategory();
	}
	
	private void initEvent() {
		// 主分类点击事件
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				progressbar.showWithStatus("正在查询...");
				
				Log.i("BaseActivity", "*****************点击位置position="+position);
				
				// Marks the tapped row as the selected one and redraws the main list.
				searchMedicineAdapterMain.setSelectedItem(position);
				searchMedicineAdapterMain.notifyDataSetChanged();
				
				// The category parameter is read from the row's tv_para text view, not from
				// listMedicineMain by position.
				TextView tv_para = (TextView) view.findViewById(R.id.tv_para);
				String para = (String) tv_para.getText();
				
				// Dropping the old adapter and detaching lv_sub empties the sub list while the new
				// request runs, and it makes showSubCategoryListview create a fresh adapter for
				// the new list.
				searchMedicineAdapterSub=null;
				if (listMedicineSub != null) {
					listMedicineSub.clear();
				}
				lv_sub.setAdapter(null);
				getSubCategory(para);
				
			}
		});
		
		
		lv_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In sub-category rows, tv_para holds the category id used for the medicine query
				// or passed to the list screen.
				TextView tv_para = (TextView) view.findViewById(R.id.tv_para);
				String medicineCategoryId = (String) tv_para.getText();
				
				// 选择药品
				if(isSelectMedicine.equals("1")){
					showSelectedDialogListView(medicineCategoryId);
				}else if(isSelectMedicine.equals("0")){ // 搜索药品
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), MedicineListActivity.class);
					// isSearch "0" opens the list screen for one category; the search icon below
					// uses "1" with an empty id.
					intent.putExtra("isSearch", "0");
					intent.putExtra("medicineCategoryId", medicineCategoryId);
					startActivity(intent);
				}
				
			}
		});
		
	}


	/**选择药品界面的下拉框
	 * @param medicineCategoryId ：子分类的参数，用于查询该分类下的药品
	 */
	private void showSelectedDialogListView(String medicineCategoryId) {
		
		// Only starts the request; the dialog itself is shown from that request's success
		// callback.
		getMedicinList(medicineCategoryId);
		
	}
	
	/**
	 * Posts the sub-category id as form field "id" and expects a bare JSON array of MedicineItem,
	 * unlike the category endpoints, which wrap their list in ModelListC with a code.
	 */
	private void getMedicinList(String medicineCategoryId) {
		progressbar.showWithStatus("正在查询...");
		
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", medicineCategoryId);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");  
		
		String url="http://203.0.113.11:8080/eshop/shop/getProFromCode";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),"网络失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity","**************result="+result);
				
				// An empty or malformed body gets the failure toast without parsing, and a valid
				// but empty array gets the no-data toast instead of a dialog.
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					// The TypeToken keeps the generic element type, so Gson builds MedicineItem
					// objects rather than generic maps.
					Type listType = new TypeToken<ArrayList<MedicineItem>>(){}.getType();  
					List<MedicineItem> temptlist=new Gson().fromJson(result,listType);
					if(temptlist!=null&&temptlist.size()>0){
						showSelectedDialog(temptlist);
					}else{ 
						ToastUtil.showToast(getApplicationContext(), "暂无数据");
					}
					
				}else{
					ToastUtil.showToast(getApplicationContext(),"获取数据失败");
				}
				// The HUD is dismissed on every success path, after any dialog has been opened.
				progressbar.dismiss();
			}
		});
	}
	
	
	
	
	/**选择药品的提示框
	 * @param temptlist
	 */
	protected void showSelectedDialog(List<MedicineItem> temptlist) {
		// Two parallel lists share the same indexes: the dialog shows the full names, and the same
		// index picks the zjk code to return. For example, with three items, tapping the second
		// row (which = 1) returns the second name together with the second code.
		final List<String> listselectedName=new ArrayList<String>();
		final List<String> listselectedSubmitValue=new ArrayList<String>();
		for (int i = 0; i < temptlist.size(); i++) {
			MedicineItem medicineItem = temptlist.get(i);
			
			listselectedName.add(medicineItem.getFull_name());
			listselectedSubmitValue.add(medicineItem.getZjk_code());
		}
		
		int size=listselectedName.size();
		String[] items = listselectedName.toArray(new String[size]);
		// If the array is empty, a toast is shown instead of an empty dialog.
		if(items!=null&&items.length>0){
			
			new AlertDialog.Builder(SearchMedicineActivity.this)
			.setTitle("选择药品")
			.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("medicinename", listselectedName.get(which));
							bundle.putString("medicinesubmitvalue", listselectedSubmitValue.get(which));
							intent.putExtras(bundle);
							// Returns the extras medicinename and medicinesubmitvalue to the
							// activity that started this one for a result, and finish then closes
							// this screen.
							setResult(RESULT_OK, intent);
							finish();
						}
					})
			.show();
		}else{
			ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
		}
	}
	
	
	/**获取主分类
	 */
	private void getMainCategory() {
		
		// Sends no parameters. The reply is a ModelListC wrapper in which code "0" means success;
		// for any other code, its description is shown as the toast.
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		
		
		String url="http://203.0.113.11:8080/online/comm/getMedicinePara";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),"获取数据失败");
				progressbar.dismiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity","*****************主类数据result="+result);
				
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					
					// Builds the parameterised type ModelListC<MedicineMain> so that Gson fills
					// the wrapper's result with MedicineMain items.
					Type type = JsonUtils.getType(ModelListC.class,MedicineMain.class);//指定集合对象属性的类型
					ModelListC<MedicineMain> medicineMainC=new Gson().fromJson(result, type);
					String description = medicineMainC.getDescription();
					if(medicineMainC!=null&&"0".equals(medicineMainC.getCode()))
					{
						// Replaces the field list; showMainCategoryListview builds the main
						// adapter from this list.
						listMedicineMain=medicineMainC.getResult();
						if(listMedicineMain!=null&&listMedicineMain.size()>0){
							showMainCategoryListview();
						}else{
							ToastUtil.showToast(getApplicationContext(), "暂无分类数据");
						}
					}else 
					{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				// A body that fails the JSON check shows no toast here and only dismisses the HUD.
				progressbar.dismiss();
			}

			
		});
		
	}


	/**获取子分类
	 * @param para ：主分类传递的参数
	 */
	private void getSubCategory(String para) {
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		// The main category's para value is posted as form field "para".
		params.addBodyParameter("para", para);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");  
		
		Log.i("BaseActivity","*****************主分类para="+para);
		
		String url="http://203.0.113.11:8080/online/comm/getMedicineChildPara";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(),"获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity","*****************获取子分类数据result="+result);
				
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					
					Type type = JsonUtils.getType(ModelListC.class,MedicineMain.class);//指定集合对象属性的类型
					ModelListC<MedicineMain> medicineMainC=new Gson().fromJson(result, type);
					String description = medicineMainC.getDescription();
					if(medicineMainC!=null&&"0".equals(medicineMainC.getCode()))
					{
						// Replaces the sub list; the adapter was set to null beforehand, so
						// showSubCategoryListview binds a new adapter to this object.
						listMedicineSub=medicineMainC.getResult();
						if(listMedicineSub!=null&&listMedicineSub.size()>0){
							showSubCategoryListview();
						}else{
							ToastUtil.showToast(getApplicationContext(), "该分类下暂无数据");
						}
					}else 
					{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				// Dismisses the HUD shown by the main-row tap or by the initial load.
				progressbar.dismiss();
			}
		});
	}
	
	
	
	
	/**
	 * 显示主分类
	 */
	private void showMainCategoryListview() {
		// The first load builds the adapter with row 0 selected, to match the sub-categories then
		// fetched for the first main entry. This method runs only when listMedicineMain is
		// non-empty, so get(0) has an element.
		if(searchMedicineAdapterMain==null){
			searchMedicineAdapterMain=new SearchMedicineAdapterMain(SearchMedicineActivity.this, listMedicineMain);
			searchMedicineAdapterMain.setSelectedItem(0);
			lv_main.setAdapter(searchMedicineAdapterMain);
		}else{
			searchMedicineAdapterMain.notifyDataSetChanged();
		}
		
		// 查询出第一个主分类的子分类
		getSubCategory(listMedicineMain.get(0).getPara());
	}
	
	/**
	 * 显示子分类
	 */
	private void showSubCategoryListview() {
		// The adapter is null here on first load and after every main tap, so a new one is built
		// over the current listMedicineSub and flagged with setIsSubAdapter(true).
		if(searchMedicineAdapterSub==null){
			searchMedicineAdapterSub=new SearchMedicineAdapterSub(SearchMedicineActivity.this, listMedicineSub);
			searchMedicineAdapterSub.setIsSubAdapter(true);
			lv_sub.setAdapter(searchMedicineAdapterSub);
		}else{
			searchMedicineAdapterSub.notifyDataSetChanged();
		}
	}
	
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}
	
	
	/**点击搜索按钮：打开药品搜索界面
	 * @param view
	 */
	@OnClick(R.id.iv_topright)
	private void iv_topright(View view){
		
		// Opens MedicineListActivity in search mode with an empty category id.
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), MedicineListActivity.class);
		intent.putExtra("isSearch", "1");
		intent.putExtra("medicineCategoryId", "");
		startActivity(intent);
		
	}
	
	
}
