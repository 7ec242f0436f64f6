/*
 * Feeds a two-level expandable list: each group is a string from listkey, and its children are the
 * name/status pairs that mapdata holds under that string. getGroupView and getChildView reuse rows
 * through holder objects stored in each view's tag. getChildView takes its text from getChild,
 * which walks the inner map's keys to reach the asked position. The list and map passed to the
 * constructor are kept as given, so changes the caller makes to them show up the next time the
 * list asks for counts or views.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevo.doctor.R;
import com.selbevo.doctor.bean.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyexpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group key to its children, each child being a name mapped to a status; the constructor
	 * replaces this with the caller's map.
	 */
	private Map<String, Map<String, String>> mapdata = new HashMap<String, Map<String, String>>();
	/**
	 * Group keys in display order, so a group's position is its index here.
	 */
	private List<String> listkey = new ArrayList<String>();
	/**
	 * Created once from the context and used for every group and child row.
	 */
	private LayoutInflater inflater;
	private Context context = null;
	private static final String TAG = "MyexpandableListAdapter";

	public MyexpandableListAdapter(Context context, List<String> listkey, Map<String, Map<String, String>> mapdata) {
		this.context = context;
		this.listkey = listkey;
		this.mapdata = mapdata;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * 返回父组数目
	 */
	@Override
	public int getGroupCount() {
		return listkey.size();
	}
	
	/**
	 * 返回这个父组下有子组的数目
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group key needs a non-null entry in mapdata, since size() is called on the lookup
		// result.
		String key = listkey.get(groupPosition);
		return mapdata.get(key).size();
	}
	/**
	 * 返回给定父组ID的数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return listkey.get(groupPosition);
	}

	/**
	 * 返回父组下的子组
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key = listkey.get(groupPosition);
		Map<String,String> mapsickness = mapdata.get(key);
		Set<String> keySet = mapsickness.keySet();
		Iterator<String> it = keySet.iterator();
		// index counts every key visited, so childPosition follows the inner map's key iteration
		// order; for example, with keys A, B and C, position 1 yields B.
		int index = 0;
		KeyValue result = null;
		while(it.hasNext()){
			String sicknessname = it.next();
			String sicknessstatus = mapsickness.get(sicknessname);
			// An entry at the requested position whose name or status is empty is not returned:
			// the loop moves past it and the method ends with null, which getChildView logs.
			if(!TextUtils.isEmpty(sicknessname) && !TextUtils.isEmpty(sicknessstatus) && index == childPosition){
				 result = new KeyValue(sicknessname, sicknessstatus);
				 break;
			}
			index++;
		}
		return result;
	}
	/**
	 * 返回父组的组项ID，与groupPosition一样
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 返回子组的子组ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 返回数据是否稳定。也就是说当你在listview和gridview中用BaseAdapter子类的时候，物品ID是否可以适应变化
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 返回父组的视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// Only a new row is inflated and searched for its views; a recycled row gets the same
		// views back from its tag.
		if(convertView == null){
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group, null);
			groupHolder.tv_group = (TextView)convertView.findViewById(R.id.tv_group);
			groupHolder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			convertView.setTag(groupHolder);
			
		}else{
			groupHolder = (GroupHolder)convertView.getTag();
		}
		
		// The group's text is its key itself, as returned by getGroup.
		groupHolder.tv_group.setText((String)getGroup(groupPosition));
		if(isExpanded){// 已展开
			groupHolder.iv_image.setImageResource(R.drawable.expanded);
		}else{
			groupHolder.iv_image.setImageResource(R.drawable.collapse);
		}
		return convertView;
	}

	/**
	 * 返回子组的视图，这个简单只显示文本框
	 */
	@Override
     public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
             ViewGroup parent) {
         ChildHolder childHolder;
         // Same recycling as getGroupView, with the two child text views kept in a ChildHolder.
         if(convertView == null){
             childHolder = new ChildHolder();
             convertView = inflater.inflate(R.layout.child, null);
             childHolder.tv_sicknessname = (TextView)convertView.findViewById(R.id.tv_sicknessname);
             childHolder.tv_sicknessstatus = (TextView)convertView.findViewById(R.id.tv_sicknessstatus);
             convertView.setTag(childHolder);
         }
         else{
             childHolder = (ChildHolder)convertView.getTag();
         }
         
         // getChild yields a KeyValue or null, so this cast holds; on null the texts are not set
         // and the row keeps what it last showed.
         KeyValue child = (KeyValue)getChild(groupPosition, childPosition);
         if(child!=null){
           String sicknessname = child.getKey();
            String sicknessstatus = child.getValue();
            childHolder.tv_sicknessname.setText(sicknessname);
            childHolder.tv_sicknessstatus.setText(sicknessstatus);
       }else{
             Log.i(TAG, "**************************获取子数据为空groupPosition="+groupPosition);
             Log.i(TAG, "**************************获取子数据为空childPosition="+childPosition);
             Log.i(TAG, "**************************获取子数据为空child="+child);
       }
         return convertView;
     }


	/**
	 * 子项是否可选
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder{
		TextView tv_group;
		ImageView iv_image;
	}
	class ChildHolder{
		TextView tv_sicknessname;
		TextView tv_sicknessstatus;
	}
	
}
