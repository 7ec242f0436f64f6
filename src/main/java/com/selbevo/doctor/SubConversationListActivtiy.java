/*
 * Shows a conversation list screen whose title depends on the "type" query parameter of the
 * launching intent's data URI. The values "group", "private", "discussion" and "system" map to
 * fixed titles, and any other value falls back to a generic list title.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SubConversationListActivtiy extends FragmentActivity {

    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.subconversationlist);
        // Fills the @ViewInject fields and binds click_back_button, so it must precede
        // setActionBarTitle.
        ViewUtils.inject(this);

        back_button.setImageResource(R.drawable.icon_back);

        setActionBarTitle();

    }

    /**
     * 设置 标题
     */
    private void setActionBarTitle() {
        Intent intent = getIntent();
        // The title comes from the URI query rather than the extras, so the intent must carry a
        // data URI with a "type" parameter.
        String type = intent.getData().getQueryParameter("type");
        if (type.equals("group")) {
            title.setText("群组");

        } else if (type.equals("private")) {
            title.setText("单聊");

        } else if (type.equals("discussion")) {
            title.setText("讨论组");

        } else if (type.equals("system")) {
            title.setText("系统会话");

        } else {
            title.setText("会话列表");
        }
    }

    /* ---------------------------------------------------------------------------------------------- *
    *  点击事件
    * ---------------------------------------------------------------------------------------------- */

    @OnClick(R.id.back_button)
    private void click_back_button(View target) {
        // Closes only this screen and returns to whatever started it.
        this.finish();
    }

}
