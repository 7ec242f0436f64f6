/*
 * Static helpers that flatten a list of case-record groups into maps and arrays for display and
 * submission. Each group has a name and a list of Item entries. An Item holds a display key, an
 * English name, a chosen key and its KeyValue options. The chosen text is found by matching an
 * option's key against the Item's choose value. Results are HashMaps keyed by group name, so group
 * order is lost; getkey returns the non-empty names in list order.
 */
package com.selbevo.doctor.service;

import android.text.TextUtils;

import com.selbevo.doctor.bean.CaseDetailsItem;
import com.selbevo.doctor.bean.Item;
import com.selbevo.doctor.bean.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseDataService {

	/**
	 * Builds a short preview. The first group always maps to null, whatever it contains. Every
	 * later group maps to at most two chosen entries, or to an empty map.
	 */
	public static Map<String, Map<String, String>> getMainData(
			List<CaseDetailsItem> listcasedtail) {

		Map<String, Map<String, String>> result=new HashMap<String, Map<String, String>>();
		for (int i = 0; i <listcasedtail.size(); i++) {
			
			Map<String, String> sicknessmap=new HashMap<String, String>();
			
			CaseDetailsItem caseitem=  listcasedtail.get(i);
			String caseitemname=caseitem.getGroupName();		
			List<Item> listsickness=caseitem.getGroupContent();
			
			if (i==0) {
				result.put(caseitemname, null);
			}	
			else {
				if ((listsickness!=null)&&(listsickness.size()>0)) {  
					for (int j = 0; j < listsickness.size(); j++) {
						Item sickness=listsickness.get(j);		
						String sicknessname=sickness.getKey();
						String choose=sickness.getChoose();   //当前选择项
						if (!(TextUtils.isEmpty(choose))) {  //如果有选择项
							List<KeyValue> listkeyvalue=sickness.getValue();
							for (KeyValue keyvalue:listkeyvalue) {
								String key=keyvalue.getKey();
								if (key.equals(choose)) {
									// Entries are capped at two rows. For example, if items A, B
									// and C all have a match, A and B are kept and C is skipped.
									if (sicknessmap.size()<2 ) {   //显示的病历信息行数
										sicknessmap.put(sicknessname, keyvalue.getValue());
									}									
								} 
							}	
						}								
					}
				}					
				result.put(caseitemname, sicknessmap);
			}			
		}	
		return result;
	}
	
	
	public static List<String> getkey(
			List<CaseDetailsItem> listcasedtail) {

		List<String> result=new ArrayList<String>();
		for (int i = 0; i <listcasedtail.size(); i++) {
			CaseDetailsItem caseitem=  listcasedtail.get(i);
			String caseitemname=caseitem.getGroupName();
			if (!(TextUtils.isEmpty(caseitemname))) {
				result.add(caseitemname);
			}			
		}	
		return result;
	}	
	
	/**
	 * Every group gets a map, and the map is empty if the group has no items. An unchosen item
	 * gets the placeholder text. A chosen key with no matching option leaves the item out, and if
	 * several options share the key, the last one wins.
	 */
	public static Map<String, Map<String, String>> getDetailsData(
			List<CaseDetailsItem> listcasedtail) {
		Map<String, Map<String, String>> result=new HashMap<String, Map<String, String>>();
		for (int i = 0; i <listcasedtail.size(); i++) {			
			Map<String, String> allsicknessmap=new HashMap<String, String>();   //所有病历信息集合
			CaseDetailsItem caseitem=  listcasedtail.get(i);
			String caseitemname=caseitem.getGroupName();		
			List<Item> listsickness=caseitem.getGroupContent();			
				if ((listsickness!=null)&&(listsickness.size()>0)) {
					for (int j = 0; j < listsickness.size(); j++) {
						Item sickness=listsickness.get(j);		
						String sicknessname=sickness.getKey();						
						String choose=sickness.getChoose();
						if (!(TextUtils.isEmpty(choose))) {
							List<KeyValue> listkeyvalue=sickness.getValue();
							for (KeyValue keyvalue:listkeyvalue) {
								String key=keyvalue.getKey();
								if (key.equals(choose)) {
									allsicknessmap.put(sicknessname, keyvalue.getValue());
								}		
							}
						}			
						else {
							allsicknessmap.put(sicknessname, "暂无信息录入");
						}
					}
				}
				result.put(caseitemname, allsicknessmap);
			}		
		return result;
	}
	
	/**
	 * Same as getDetailsData, but it also writes into the caller's submitMapData. Each English
	 * name maps to its chosen key, or to "" when nothing is chosen, and existing entries with the
	 * same name are overwritten.
	 */
	public static Map<String, Map<String, String>> getDetailsDataAndsetSubmitData(
			List<CaseDetailsItem> listcasedtail, Map<String, String> submitMapData) {
		Map<String, Map<String, String>> result=new HashMap<String, Map<String, String>>();
		for (int i = 0; i <listcasedtail.size(); i++) {			
			Map<String, String> allsicknessmap=new HashMap<String, String>();   //所有病历信息集合
			CaseDetailsItem caseitem=  listcasedtail.get(i);
			String caseitemname=caseitem.getGroupName();		
			List<Item> listsickness=caseitem.getGroupContent();			
				if ((listsickness!=null)&&(listsickness.size()>0)) {
					for (int j = 0; j < listsickness.size(); j++) {
						Item sickness=listsickness.get(j);		
						String sicknessname=sickness.getKey();	
						String sicknessEnglishname=sickness.getName();	
						String choose=sickness.getChoose();
						if (!(TextUtils.isEmpty(choose))) {
							submitMapData.put(sicknessEnglishname, choose);
							List<KeyValue> listkeyvalue=sickness.getValue();
							for (KeyValue keyvalue:listkeyvalue) {
								String key=keyvalue.getKey();
								if (key.equals(choose)) {
									allsicknessmap.put(sicknessname, keyvalue.getValue());
								}		
							}
						}			
						else {
							submitMapData.put(sicknessEnglishname, "");
							allsicknessmap.put(sicknessname, "暂无信息录入");
						}
					}
				}
				result.put(caseitemname, allsicknessmap);
			}		
		return result;
	}
	
	/**
	 * Uses the first Item whose key equals sicknessname and returns its non-empty option values,
	 * or null when no item matches. Because empty entries are skipped, the positions match
	 * getkeyArr only when neither method skips an entry.
	 */
	public static String[] getSelectedArr( List<Item> listcaseitem, String sicknessname) {
		List<String> listselectedValue=new ArrayList<String>();
		for (int i = 0; i < listcaseitem.size(); i++) {
			Item caseitem=listcaseitem.get(i);
			String caseitemkey=caseitem.getKey();
			if (caseitemkey.equals(sicknessname)) {
				List<KeyValue> listkeyvalue=caseitem.getValue();
				for (KeyValue keyvalue:listkeyvalue) {
					String value=keyvalue.getValue();
					if (!(TextUtils.isEmpty(value))) {
						listselectedValue.add(value);
					}
				}
				int size = listselectedValue.size();
				return listselectedValue.toArray(new String[size]);
			}
		}		
		return null;
	}

	/**
	 * Mirror of getSelectedArr that returns option keys instead, again skipping empty ones. It
	 * returns null when no item matches.
	 */
	public static String[] getkeyArr(  List<Item> listcaseitem, String sicknessname) {
		List<String> listselectedKey=new ArrayList<String>();
		for (int i = 0; i < listcaseitem.size(); i++) {
			Item caseitem=listcaseitem.get(i);
			String caseitemkey=caseitem.getKey();
			if (caseitemkey.equals(sicknessname)) {
				List<KeyValue> listkeyvalue=caseitem.getValue();
				for (KeyValue keyvalue:listkeyvalue) {
					String key=keyvalue.getKey();
					if (!(TextUtils.isEmpty(key))) {
						listselectedKey.add(key);
					}
				}
				int size = listselectedKey.size();
				return listselectedKey.toArray(new String[size]);
			}
		}		
		return null;
	}

	/**
	 * Returns the English name of the first Item whose key equals sicknessname, or null if there
	 * is none.
	 */
	public static String getSelectedEnglishName(List<Item> listcaseitem, String sicknessname) {
		for (int i = 0; i < listcaseitem.size(); i++) {
			Item caseitem=listcaseitem.get(i);
			String caseitemkey=caseitem.getKey();
			if (caseitemkey.equals(sicknessname)) {
				return caseitem.getName();
			}
		}		
		return null;
	}
}
