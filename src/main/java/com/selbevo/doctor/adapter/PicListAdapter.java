/*
 * Shows a list of uploaded pictures, one row each, with the image loaded from its URL through
 * BitmapUtils, a type label, the creation time, a remark and the group image text. Rows are reused
 * through a ViewHolder kept in the view's tag, and the image is cleared before each load so a
 * reused row does not keep an earlier picture.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.Pic;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseAdapter{
	private List<Pic> listitem = new ArrayList<Pic>();
	private Context context = null;
    /**
     * Created once per adapter from the context and shared by every row.
     */
    private BitmapUtils bitmapUtils;
	public PicListAdapter(Context context,List<Pic> listitem){
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up only for a new row; a reused row gets them back from its tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_list_item, null);
			
			viewHolder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			viewHolder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
			viewHolder.tv_create_time = (TextView)convertView.findViewById(R.id.tv_create_time);
			viewHolder.tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
			viewHolder.tv_group_img = (TextView)convertView.findViewById(R.id.tv_group_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder)convertView.getTag();
		}
		Pic item = listitem.get(position);
		String imag = item.getImage();
		// The image is loaded only when the URL is non-empty.
		// 复用的行先清掉上一张图片
		viewHolder.iv_image.setImageDrawable(null);
		if(!TextUtils.isEmpty(imag)){
			bitmapUtils.display(viewHolder.iv_image, imag);
		}
		String type =item.getType(); 

		// type must be non-null. Codes 1–7 map to labels, and any other value is shown unchanged
		// after 类型：.
		if(type.equals("1")){
			type = "门诊病历";
		}else if(type.equals("2")){
			type = "住院病历";
		}else if(type.equals("3")){
			type = "处方";
		}else if(type.equals("4")){
			type = "化验检查单";
		}else if(type.equals("5")){
			type = "体检报告";
		}else if(type.equals("6")){
			type = "舌象";
		}else if(type.equals("7")){
			type = "其他";
		}
		viewHolder.tv_type.setText("类型："+ type);
		// The creation time is shown as stored, with no shortening.
		viewHolder.tv_create_time.setText("时间："+item.getCreate_time());
		// An empty remark still shows the 备注： prefix with nothing after it.
		String remark = "";
		if(!TextUtils.isEmpty(item.getRemark())){
			remark = item.getRemark();
		}
		viewHolder.tv_remark.setText("备注："+remark);
		// The group image value is shown as given, with no label.
		viewHolder.tv_group_img.setText(item.getGroup_img());
		return convertView;
	}
	

	static class ViewHolder{
		ImageView iv_image ;
		TextView tv_type;
		TextView tv_create_time;
		TextView tv_remark;
		TextView tv_group_img;
	}
}
