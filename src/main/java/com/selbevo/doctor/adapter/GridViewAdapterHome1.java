/*
 * Passes sixteen labels and sixteen colors to GridCellAdapter, paired by index. Adding, removing
 * or moving a label needs the same change in the color array to keep the pairs aligned.
 */
package com.selbevo.doctor.adapter;

import android.content.Context;

/**
 * 首页宫格，16 个固定入口，顺序与 HomeActivity 的点击分支一致。
 */
public class GridViewAdapterHome1 extends GridCellAdapter {

	public GridViewAdapterHome1(Context context) {
		super(context, new String[] { "全部患者", "签约请求", "社区患者", "门诊患者",
				"住院患者", "我的亲友", "专享VIP", "患者分组", "敬请期待", "我的设备", "知识库",
				"药品目录", "关于我们", "扫一扫", "论坛", "公告" },
				new int[] { 0xff2BB673, 0xff3F88E0, 0xff26A69A, 0xff5C6BC0, 0xffF5B400,
						0xffEC407A, 0xffE53935, 0xff8D6E63, 0xffBDBDBD, 0xff29B6F6, 0xff66BB6A,
						0xffFF7043, 0xffAB47BC, 0xff78909C, 0xffFFA726, 0xff42A5F5 });
	}
}
