/*
 * Marks an entry as PARENT (1) or CHILD (0) through the public type field, which nothing checks;
 * new instances start as CHILD with empty name and id.
 */
package com.selbevo.doctor.bean;

public class KnowlegeItem {
	public static final int PARENT = 1;
	public static final int CHILD = 0;
	public int	type;
	public String		name;
	public String id;
	public KnowlegeItem()
	{
		type = CHILD;
		name = "";
		id = "";
	}
	
	@Override
	public String toString() {
		return "KnowlegeItem [type=" + type + ", name=" + name + ", id=" + id
				+ "]";
	}
	
	
	
}
